/*
 * Base class for the app's fragments. It works out whether the host is MainAct or
 * GrowUpFragment_new, wraps the subclass layout from getContentViewID in a shared frame that holds
 * a waiting view, and slides the view in when the activity is created and out when the view is
 * destroyed. The slide animations are static and shared by every instance, and tab fragments turn
 * both slides off through isTabFragment and onDestroyViewWithAnim. The remaining methods are hooks
 * with empty or null defaults.
 */
package cn.ixsario.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jalvodor.android.widget.WaitingView;
import cn.ixsario.App;
import cn.ixsario.AppSession;
import cn.ixsario.R;
import cn.ixsario.ui.BaseFragmentAct;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.growup.GrowUpFragment_new;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Slides from its place to one screen width right over 300 ms and keeps the end position
     * through fill-after, so the view stays off-screen once it finishes.
     */
    public static Animation fragmentOut = new TranslateAnimation
            (0, App.screenWidth, 0, 0);
    public static Animation fragmentIn;

    static {
        fragmentOut.setDuration(300);
        fragmentOut.setFillEnabled(true);
        fragmentOut.setFillAfter(true);

        // Built once when the class loads, so it uses App.screenWidth as it is at that moment; it
        // slides from one screen width right back to 0.
        fragmentIn = new TranslateAnimation
                (App.screenWidth, 0, 0, 0);
        fragmentIn.setDuration(300);
    }

    /**
     * onCreate sets only one of mainAct and growupAct; the other stays null.
     */
    protected MainAct mainAct;
    protected GrowUpFragment_new growupAct;

    protected WaitingView waitingView;

    /**
     * 获取FragmentActivity
     */
    protected BaseFragmentAct getAct() {
        // With no attached activity, this casts the application context to BaseFragmentAct.
        return getActivity() == null ? (BaseFragmentAct) App.getAppContext() : (BaseFragmentAct) getActivity();
    }

    public App getApp() {
        return getActivity() == null ? (App) App.getAppContext() : (App) getActivity().getApplication();
    }

    public AppSession getAppSession() {
        return getApp().getAppSession();
    }

    public boolean isTabFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default toString() is "package.Class@hash". For example,
        // "cn.ixsario.ui.MainAct@41a2b3c8" gives "MainAct".
        String context = getActivity().toString();
        int indexStart = context.lastIndexOf(".") + 1;
        int indexEnd = context.indexOf("@");
        // Any host whose simple name does not contain MainAct is cast to GrowUpFragment_new.
        if (context.substring(indexStart, indexEnd).indexOf("MainAct") > -1) {
            mainAct = (MainAct) getActivity();
        } else {
            growupAct = (GrowUpFragment_new) getActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tab fragments skip the slide-in.
        if (!isTabFragment()) {
            getView().startAnimation(fragmentIn);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout baseView = (FrameLayout) inflater.inflate(R.layout.base_fragment, null);
        LinearLayout fragmentContainer = (LinearLayout) baseView.findViewById(R.id.fragment_container);
        waitingView = (WaitingView) baseView.findViewById(WaitingView.WAITING_VIEW_ID);
        // The subclass layout fills the container, so getContentViewID must name a real layout for
        // this inflate.
        fragmentContainer.addView(inflater.inflate(getContentViewID(), null),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        baseView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // The empty listener makes the frame clickable, so taps on its empty parts are consumed
        // instead of reaching views underneath.
        baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return baseView;
    }

    protected abstract int getContentViewID();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Plays the slide-out; subclasses override onDestroyViewWithAnim to change or skip it.
        onDestroyViewWithAnim();
    }

    protected void onDestroyViewWithAnim() {
        getView().startAnimation(fragmentOut);
    }

    public void onFeedback(Intent intent) {
    }

    /**
     * Overridden as a no-op without calling the Fragment implementation; subclasses add their own
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onFragmentResult(Bundle bundle) {
    }

    /**
     * Default: no result bundle.
     */
    public Bundle genFragmentResult() {
        return null;
    }

    public WaitingView getWaitView() {
        return waitingView;
    }

    protected View findViewById(int id) {
        // Works only after onCreateView has returned a view.
        return getView().findViewById(id);
    }
}
