package cn.ixsario.ui;

import android.support.v4.app.FragmentActivity;

import cn.jalvodor.android.widget.WaitingView;
import cn.ixsario.App;
import cn.ixsario.AppSession;
import cn.ixsario.R;

/**
 * FragmentActivity twin of BaseAct.
 */
public abstract class BaseFragmentAct extends FragmentActivity{
	
	/**
	 * The application object must be an App, or this cast throws ClassCastException.
	 */
	public App getApp(){
		return (App)getApplication();
	}
	
	public AppSession getAppSession(){
		return getApp().getAppSession();
	}
	
	@Override
	public void onBackPressed() {
		finishWithAnim();
	}
	
	protected void onPreFinish(){
		
	}
	
	protected void finishWithAnim(){
		finishWithAnim(R.anim.none, R.anim.left_to_right);
	}
	
	protected void finishWithAnim(int enterAnim, int exitAnim){
		onPreFinish();
		finish();
	}
	
	/**
	 * Never returns null: a layout without a view carrying WaitingView.WAITING_VIEW_ID makes this
	 * throw.
	 */
	public WaitingView getWaitingView(){
		WaitingView waitingView = (WaitingView)findViewById(WaitingView.WAITING_VIEW_ID);
		if(waitingView!=null){
			return waitingView;
		}
		throw new RuntimeException("your layout has not included the \"waitingView\"");
	}
}
