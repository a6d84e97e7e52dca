/*
 * Shows the find tab's list of services, with a search box above it and a button that opens a page
 * of more services. onActivityCreated builds the views and adapter through init. It then registers
 * a broadcast receiver that swaps updated Serving objects into the list or just redraws it, and
 * onDestroy unregisters that receiver. The text watcher, the click handler and the list's cancel
 * callback together switch the right side of the search box between a search icon, a "search"
 * label and a "cancel" label. Tapping the label hands the typed key to the list and reloads it.
 */
package cn.ixsario.ui.find.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Serving;
import cn.ixsario.ui.find.ServingAdapter;
import cn.ixsario.ui.find.ServingListView;
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.util.OnSearchCanceledListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现tab中的服务页
 */
public class FindTabService extends BaseTabFragment implements View.OnClickListener, OnSearchCanceledListener {
    /**
     * Looked up from this fragment's own layout in init and handed to the adapter.
     */
    private WaitingView waitingView;
    private ServingListView lvServing;

    /**
     * Backing list given to servingAdapter; the receiver replaces entries in it and then tells the
     * adapter to redraw.
     */
    private List<BaseModel> servingModels;
    private ServingAdapter servingAdapter;

    private Button btnMoreService;

    private EditText edtSearch;
    private TextView tvSearch;
    private ImageView ivClear;
    private ImageView ivSearch;

    /**
     * Registered on the host activity in onActivityCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Empty: this tab starts no refresh of its own when asked.
     */
    @Override
    public void autoRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the layout directly instead of the base class's wrapping frame, so
        // getContentViewID is never used to build this fragment's view.
        return inflater.inflate(R.layout.find_tab_service, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base call plays no slide-in here, because isTabFragment returns true for tab
        // fragments.
        super.onActivityCreated(savedInstanceState);
        init();
        // Any earlier receiver is unregistered before a new one replaces it, so this fragment
        // never leaves two receivers registered at once.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        //接收订阅、取消订阅服务及更新条目的广播
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(
                        "ixsario.action.subscribe.one.serving") || action.equals(
                        "ixsario.action.unsubscribe.one.serving")) {
                    Serving backServing = intent.getParcelableExtra("serving");
                    // indexOf matches the broadcast copy against listed entries through equals; a
                    // service that is not in the list gives -1 and is ignored.
                    int index = servingModels.indexOf(backServing);
                    if (index != -1) {
                        servingModels.set(index, backServing);
                        servingAdapter.notifyDataSetChanged();
                    }
                } else if (action.equals("ixsario.action.updateItemSize.one.serving")) {
                    if (servingAdapter != null) {
                        servingAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ixsario.action.subscribe.one.serving");
        filter.addAction("ixsario.action.unsubscribe.one.serving");
        filter.addAction("ixsario.action.updateItemSize.one.serving");
        getActivity().registerReceiver(receiver, filter);
    }

    private final void init() {
        // Relies on the view from onCreateView, since getView() has no view before that.
        waitingView = (WaitingView) getView().findViewById(WaitingView.WAITING_VIEW_ID);
        lvServing = (ServingListView) getView().findViewById(R.id.mlv_serving);
        tvSearch = (TextView) getView().findViewById(R.id.tv_search);
        edtSearch = (EditText) getView().findViewById(R.id.edt_search);
        ivClear = (ImageView) getView().findViewById(R.id.iv_clear);
        ivSearch = (ImageView) getView().findViewById(R.id.iv_search);
        btnMoreService = (Button) getView().findViewById(R.id.btn_more_service);

        btnMoreService.setOnClickListener(this);

        lvServing.setFromMain(true);

        servingModels = new ArrayList<BaseModel>();
        servingAdapter = new ServingAdapter(servingModels, getActivity());
        servingAdapter.setFromMain(true);
        servingAdapter.setWaitingView(waitingView);
        lvServing.setAdapter(servingAdapter);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With an empty field the label reads cancel and the clear icon hides. The label
                // shows only while the list still holds a search key: after searching "abc" and
                // then clearing the text, the cancel label stays so the search can be undone,
                // while with no key the plain search icon returns.
                if (s.length() == 0) {
                    tvSearch.setText(R.string.cancel);
                    ivClear.setVisibility(View.INVISIBLE);
                    if (lvServing.getCurKey().equals("")) {
                        tvSearch.setVisibility(View.GONE);
                        ivSearch.setVisibility(View.VISIBLE);
                    } else {
                        tvSearch.setVisibility(View.VISIBLE);
                        ivSearch.setVisibility(View.GONE);
                    }
                } else {
                    // Any typed text shows the search label and the clear icon in place of the
                    // search icon.
                    tvSearch.setVisibility(View.VISIBLE);
                    ivSearch.setVisibility(View.GONE);
                    tvSearch.setText(R.string.search);
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both views are handled in onClick, which switches on the view id.
        ivClear.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        // The list calls onSearchCanceled below when its search is canceled.
        lvServing.setOnSearchCanceledListener(this);
    }

    @Override
    protected int getContentViewID() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Emptying the text fires the watcher, which resets the label and icons.
                edtSearch.setText("");
                break;
            case R.id.tv_search:
                SoftInputUtil.hideSoftKeyboard(edtSearch);
                // Passes the field's text as the new key; when the label reads cancel the field is
                // empty, so the key becomes the empty string before the list reloads.
                lvServing.setKey(edtSearch.getText().toString());
                if (edtSearch.getText().length() != 0) {
                }
                lvServing.refreshNew();
                break;
            case R.id.btn_more_service:
                // Request code 0; onActivityResult reloads the list whatever codes come back.
                startActivityForResult(new Intent(mainAct, FindTabMoreService.class), 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request or result code, including a canceled return.
        lvServing.refreshNew();
    }

    @Override
    public void onSearchCanceled() {
        // Shows the plain search icon again once the list reports that its search was canceled.
        ivSearch.setVisibility(View.VISIBLE);
        tvSearch.setVisibility(View.GONE);
    }
}
