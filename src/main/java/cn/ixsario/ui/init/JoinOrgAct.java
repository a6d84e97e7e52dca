/*
 * Lets a user search organizations by name and apply to join one, then sends them on according to
 * the server's answer and the "from" extra. Typing only updates the list view's search key. The
 * search button hides the keyboard and makes OrgListView reload from the first page. Tapping a row
 * opens a menu whose first two items are join, after a confirm prompt, and view details. A join
 * runs joinTask. When from is 0 and no approval is needed, a chained loginTask signs in and picks
 * the next screen; otherwise the screen finishes or hands off to LoginAct.
 */
package cn.ixsario.ui.init;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppSession;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.Oauth2Biz;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.Auth;
import cn.ixsario.model.Organization;
import cn.ixsario.model.Token;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.GuideAct;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.find.OrganizationAct;
import cn.ixsario.ui.home.OrgAppsAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class JoinOrgAct extends BaseReceiverAct implements View.OnClickListener {
    /**
     * Background join request, kept in a field so onDestroy can cancel it.
     */
    private BizDataAsyncTask<Integer> joinTask;
    /**
     * Sign-in started after a join only when from is 0 and the server reports that no approval was
     * needed.
     */
    private BizDataAsyncTask<Auth> loginTask;

    /**
     * Backing list handed to OrgAdapter, which reads each row from it by position.
     */
    private List<BaseModel> orgs;

    private EditText edtName;
    private EditText edtEmail;

    private EditText edtSearchKey;

    private WaitingView waitView;

    private OrgListView lvOrgList;

    /**
     * User passed in under OrgAppsAct.KEY_CURRENT_USER. It prefills the form, supplies the user
     * name for the join request, and supplies the phone number and password for the follow-up
     * sign-in.
     */
    private User currentUser;

    /**
     * 请求层级
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_org);
        // Read first because init() and the step indicator below both use it.
        currentUser = getIntent().getParcelableExtra(
                OrgAppsAct.KEY_CURRENT_USER);
        // An inited value of 1 hides the third step marker, so an already initialized user sees
        // one step fewer.
        if (currentUser.getInited() == 1) {
            findViewById(R.id.iv_step_3).setVisibility(View.GONE);

        }
        // A missing extra gives 1, which is nonzero and so takes the close-after-join branch in
        // onExecuteSucceeded; only callers that pass 0 get the sign-in chain.
        from = getIntent().getIntExtra("from", 1);
        init();
    }

    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        // This action is broadcast by this class itself after a join that needs no approval, so
        // the screen closes once that broadcast comes back through onFeedback.
        if (intent.getAction().equals("ixsario.action.apply.org.ok")) {
            finish();
        }
    }

    private void init() {
        waitView = (WaitingView) findViewById(R.id.waiting_view);

        edtName = (EditText) findViewById(R.id.edt_name);
        edtEmail = (EditText) findViewById(R.id.edt_email);
        edtSearchKey = (EditText) findViewById(R.id.edt_search_org_key);

        // Prefills name and email from the user object so the user only has to enter a search key.
        if (currentUser != null) {
            edtName.setText(currentUser.getUserName());
            edtEmail.setText(currentUser.getEmail());
            // Focus goes to the search box because the other two fields are already filled.
            edtSearchKey.requestFocus();
        }

        ViewGroup llNoDataPrompt = (ViewGroup) findViewById(R.id.viewgroup_no_data_prompt);

        lvOrgList = (OrgListView) findViewById(R.id.lv_org_list);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        Button btnSearchOrg = (Button) findViewById(R.id.tv_search_org);
        btnSearchOrg.setOnClickListener(this);

        Button btnCreateOrg = (Button) findViewById(R.id.btn_create_org);
        btnCreateOrg.setOnClickListener(this);

        // 组织
        orgs = new ArrayList<BaseModel>();

        // Starts with an empty key so a refresh before any typing searches with "" rather than
        // null.
        lvOrgList.setOrgName("");
        // Must be set before the first refresh, because OrgListView hides this layout at every top
        // refresh and shows it when results are empty.
        lvOrgList.setNoDataPromptLayout(llNoDataPrompt);
        lvOrgList.setAdapter(new OrgAdapter(orgs, this));

        edtSearchKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies each keystroke, untrimmed, into the list's key without making a request;
                // the search button later stores the trimmed text and reloads.
                lvOrgList.setOrgName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                finishWithAnim();
                break;

            case R.id.tv_search_org:
                SoftInputUtil.hideSoftKeyboard(edtName);
                searchOrganization();
                break;

            case R.id.btn_create_org: // 单独创建组织
                Intent intent = new Intent(this, CreateOrgAct.class);
                // The create flow gets the same user, but the from level is not forwarded to it.
                intent.putExtra(OrgAppsAct.KEY_CURRENT_USER, currentUser);
                ActivityUtil.startActivity(this, intent);
                break;

            default:

                break;
        }
    }

    private void searchOrganization() {
        // Trimmed before use, so " abc " is searched as "abc".
        String orgName = edtSearchKey.getText().toString().trim();
        lvOrgList.setOrgName(orgName);
        // Reloads from the first page, which also clears the no-data prompt before the request.
        lvOrgList.refreshNew();
    }

    /**
     * Checks name first, then email. It toasts only the first empty field and returns true only
     * when both trimmed values are non-empty.
     */
    protected boolean checkForm() {
        boolean result = false;
        String userName = edtName.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            App.Logger.t(this, R.string.msg_user_name_empty);
        } else if (StringUtil.isEmpty(email)) {
            App.Logger.t(this, R.string.msg_user_email_empty);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Sends the join request for the chosen organization and branches on the returned code and on
     * from. The waiting view covers the whole request.
     */
    private void doJoinOrganization(final Organization org) {
        joinTask = new BizDataAsyncTask<Integer>() {
            @Override
            protected Integer doExecute() throws ZYException, BizFailure {
                // Returned code: 1 means approval is pending and 2 means joined directly; any
                // other value reaches onExecuteSucceeded without a matching branch.
                return OrganizationBiz.joinOrganization(org.getId(), currentUser.getUserName());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitView.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Hides the waiting view once the task ends, whatever the outcome.
                waitView.hide();
            }

            @Override
            protected void onExecuteSucceeded(Integer result) {
                // A nonzero from means the user reached this screen from inside the app, so the
                // screen only reports the result and closes.
                if (from != 0) {
                    if (result == 1) { // 需要验证
                        App.Logger.t(JoinOrgAct.this,
                                R.string.msg_apply_org_need_verify_success, 1);
                    } else if (result == 2) { // 无需验证
                        App.Logger.t(JoinOrgAct.this,
                                R.string.msg_apply_org_no_need_verify_success_2, 0);
                        // Inserts the new organization at index 1, keeping index 0 where it is;
                        // the list must already hold at least one entry or add throws
                        // IndexOutOfBoundsException. The changed user is then written back to the
                        // session cache.
                        currentUser.getOrganizations().add(1, org);
                        getAppSession().updateCacheUser(currentUser);
                    }
                    // Runs for every result code in this branch, including codes other than 1 and
                    // 2.
                    finishWithAnim();
                } else {
                    if (result == 1) { // 需要验证 进入登陆界面
                        // Tells other screens the flow is over before handing off; OrgApplyAct
                        // finishes when it receives this action.
                        sendBroadcast(new Intent("ixsario.action.apply.org.without.approve.ok"));
                        App.Logger.t(JoinOrgAct.this,
                                R.string.msg_apply_org_need_verify_success, 1);
                        Intent intent = new Intent(JoinOrgAct.this,
                                LoginAct.class);
                        intent.putExtra("user", currentUser);
                        ActivityUtil.startActivity(JoinOrgAct.this, intent);
                        finish();
                    } else if (result == 2) { // 无需验证
                        // Both OrgApplyAct and this activity finish when they receive this action.
                        sendBroadcast(new Intent("ixsario.action.apply.org.ok"));
                        App.Logger.t(JoinOrgAct.this,
                                R.string.msg_apply_org_no_need_verify_success, 0);
                        // Signs in with the phone number and password already held in currentUser,
                        // so nothing has to be retyped.
                        doLogin(currentUser.getPhoneNumber(),currentUser.getPassword());
                    }
                }
            }
        };

        joinTask.execute();
    }

    /**
     * Gets an OAuth token for the account, then fetches the user's profile with that token, and
     * packages both as an Auth. The next screen depends on whether the returned user is
     * initialized.
     */
    private void doLogin(final String account, final String password) {
        loginTask = new BizDataAsyncTask<Auth>() {

            @Override
            protected Auth doExecute() throws ZYException, BizFailure {
                User user = new User(account, password);
                // Token first, because the profile request on the next line needs its access
                // token.
                Token token = Oauth2Biz.accessToken(user);

                user = UserBiz.getUserInfo(token.getAccessToken());

                return new Auth(token.getAccessToken(), user);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitView.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitView.hide();
            }

            @Override
            protected void onExecuteSucceeded(Auth result) {
                // An initialized user (inited == 1) gets a persistent session and enters the app.
                // The guide screen is shown first if it has not been read yet.
                if (result.getUser().getInited() == 1) {
                    cacheAuthInfo(result, true);
                    if (AppLocalCache.isGuideReaded()) {
                        ActivityUtil.startActivity(JoinOrgAct.this,
                                new Intent(JoinOrgAct.this, MainAct.class));
                    } else {
                        ActivityUtil.startActivity(JoinOrgAct.this,
                                new Intent(JoinOrgAct.this, GuideAct.class));
                    }
                    // Finishes so that back from the main or guide screen does not return here.
                    finish();
                } else {
                    // An uninitialized user's session is cached without persistence, and this
                    // screen stays open under OrgApplyAct.
                    cacheAuthInfo(result, false);
                    App.Logger.t(JoinOrgAct.this, R.string.msg_user_not_init);

                    Intent intent = new Intent(JoinOrgAct.this,
                            OrgApplyAct.class);
                    intent.putExtra(OrgAppsAct.KEY_CURRENT_USER,
                            result.getUser());
                    ActivityUtil.startActivity(JoinOrgAct.this, intent);
                }
            }
        };

        loginTask.execute();
    }

    /**
     * Thin wrapper around AppSession.cacheAuthInfo; persistence decides whether the session is
     * kept beyond the cache.
     */
    private void cacheAuthInfo(Auth auth, boolean persistence) {
        AppSession session = getAppSession();
        session.cacheAuthInfo(auth, persistence);
    }

    /**
     * Row adapter for the organization list. It binds logo, names and the attestation tag, and
     * attaches the row's tap menu.
     */
    private class OrgAdapter extends ZYAdapter {
        public OrgAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder vh;
            // Inflates a row and caches its child views in a ViewHolder the first time; recycled
            // rows reuse the holder stored in the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View
                        .inflate(JoinOrgAct.this, R.layout.org_list_item, null);
                vh.ivlogo = (ImageView) convertView
                        .findViewById(R.id.iv_org_logo);
                vh.tvName = (TextView) convertView
                        .findViewById(R.id.tv_org_name);
                vh.tvShortName = (TextView) convertView
                        .findViewById(R.id.tv_org_short_name);
                vh.ivAttestation = (ImageView) convertView
                        .findViewById(R.id.iv_attestation_tag);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Reads from the orgs list this adapter was built with, so position must be in range
            // for that list.
            final Organization org = (Organization) orgs.get(position);

            ImageHolder.setAvatar(vh.ivlogo, org.getLogUrl(),
                    R.drawable.default_org_logo);
            vh.tvName.setText(org.getName());
            vh.tvShortName.setText(org.getShortName());

            // The attestation tag is shown only when getIsAttestation() returns exactly 2; every
            // other value hides it.
            if (org.getIsAttestation() != 2) {
                vh.ivAttestation.setVisibility(View.GONE);
            } else {
                vh.ivAttestation.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every bind so that it captures this row's org and not
            // the org of the row the view was recycled from.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the keyboard so it does not sit over the menu.
                    SoftInputUtil.hideSoftKeyboard(edtSearchKey);

                    AlertDialog.Builder builder = new AlertDialog.Builder(JoinOrgAct.this);

                    builder.setItems(R.array.org_opreation, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 asks for confirmation and then joins; item 1 opens the
                            // organization's detail screen by id.
                            switch (which) {
                                case 0:
                                    new PromptOkCancel(JoinOrgAct.this) {
                                        @Override
                                        protected void onOk() {
                                            // The join starts only after the user confirms the
                                            // prompt.
                                            doJoinOrganization(org);
                                        }
                                    }.show(getString(R.string.confirm_join_org)
                                            + org.getName());
                                    break;

                                case 1:
                                    Intent i = new Intent(JoinOrgAct.this,
                                            OrganizationAct.class);
                                    i.putExtra("ORGANIZATION_ID", org.getId());
                                    ActivityUtil.startActivity(JoinOrgAct.this, i);
                                    break;

                                default:

                                    break;
                            }
                        }
                    });
                    builder.create().show();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the four child views of an org_list_item row so getView does not look them up again.
     */
    private class ViewHolder {
        public ImageView ivlogo;
        public TextView tvName;
        public TextView tvShortName;
        public ImageView ivAttestation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the join request (interrupting if running) so its callbacks do not run against a
        // destroyed screen.
        if (joinTask != null) {
            joinTask.cancel(true);
        }
    }
}
