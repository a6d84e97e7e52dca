/*
 * Gives a user without an organization two ways on: JoinOrgAct to search for one and join it, or
 * CreateOrgAct to create one. Both receive the user from the intent; only JoinOrgAct also receives
 * the from level, which decides whether a join leads to sign-in or just closes. The screen
 * finishes itself when onFeedback gets a create-ok, join-without-approval or join-ok action.
 */
package cn.ixsario.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.ixsario.R;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.home.OrgAppsAct;

/**
 * 组织申请
 */
public class OrgApplyAct extends BaseReceiverAct implements View.OnClickListener {

    private User user;

    /**
     * 请求层级
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_apply);

        Intent intent = getIntent();
        user = intent.getParcelableExtra(OrgAppsAct.KEY_CURRENT_USER);
        // A missing extra gives 1, so JoinOrgAct closes after a join unless a caller passes 0
        // explicitly.
        from = intent.getIntExtra("from", 1);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        TextView tvEnterOrg = (TextView) findViewById(R.id.tv_apply_enter_org);
        TextView tvCreateOrg = (TextView) findViewById(R.id.tv_apply_create_org);

        tvEnterOrg.setOnClickListener(this);
        tvCreateOrg.setOnClickListener(this);
    }

    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        String action = intent.getAction();
        // Each of these marks the end of the join or create flow, so this chooser is no longer
        // kept on the back stack.
        if (action.equals("ixsario.action.create.org.ok")
                || action.equals("ixsario.action.apply.org.without.approve.ok")
                || action.equals("ixsario.action.apply.org.ok")) {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithAnim();
                break;

            case R.id.tv_apply_enter_org:
                Intent intent = new Intent(this, JoinOrgAct.class);
                intent.putExtra(OrgAppsAct.KEY_CURRENT_USER, user);
                intent.putExtra("from", from);
                ActivityUtil.startActivity(this, intent);
                break;

            case R.id.tv_apply_create_org:
                Intent i = new Intent(this, CreateOrgAct.class);
                i.putExtra(OrgAppsAct.KEY_CURRENT_USER, user);
                ActivityUtil.startActivity(this, i);
                break;

            default:

                break;

        }

    }

}
