/*
 * Collects a comment or a reply for an item and posts it through SquareBiz in a background task.
 * Launch extras supply the item id, the owner uid, an optional reply target id and name, a "from"
 * value passed to the server call, and a WHERE value that decides what goes back to the caller.
 * Send hides the keyboard and checks the text in comment(). doComment() then shows the waiting
 * view and posts. On success it sets a result code from 37 to 44 carrying either a row position or
 * the new AppComment, then finishes. Finishing cancels any running post.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.SquareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AppComment;
import cn.ixsario.ui.BaseReceiverAct;

public class AppCommentAct extends BaseReceiverAct implements View.OnClickListener {
  public static final String KEY_COMMENT_INFO = "comment_info";
  public static final String KEY_APP_ITEM_ID = "app_id";
  public static final String KEY_APP_ITEM_UID = "app_uid";
  public static final String KEY_USER_NAME = "user_name";// 被评论人的名字
  public static final String TOID = "toid";// 被评论人的id
  /**
   * Key for the int extra that is matched against the FROM_* values in onExecuteSucceeded; it
   * picks the result code and the payload returned to the caller.
   */
  public static final String WHERE = "where";
  
  public static final int FROM_RECRUITMENT_LIST = 1;
  public static final int FROM_RECRUITMENT_DETAIL = 2;
  public static final int FROM_SUPPLY_DEMAND_LIST = 3;
  public static final int FROM_SUPPLY_DEMAND_DETAIL = 4;
  public static final int FROM_POLICY_LIST = 5;
  public static final int FROM_POLICY_DETAIL = 6;
  public static final int FROM_ACTIVITY_LIST = 7;
  public static final int FROM_ACTIVITY_DETAIL = 8;
  
  private Button btnBack;
  private WaitingView waitingView;
  private TextView tvTitleText;
  private EditText edtContent;
  private Button btnSend;
  
  /**
   * Passed unchanged as the first argument of SquareBiz.comment; it is read from the literal
   * "from" extra and defaults to 0.
   */
  private int from = 0;
  
  // 评论的必要参数
  private int appItemId = 0;
  private int appuid = 0;
  /**
   * Non-zero means reply mode: it switches the title, prefills the reply prefix and enables prefix
   * stripping in comment().
   */
  private int toid = 0;// userid

  private BizDataAsyncTask<AppComment> commentTask;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.app_comment);
    findViewById();
    
    setOnClickListener();
  }
  
  /**
   * Besides binding views, this reads every launch extra, so it must run before any click can
   * reach comment(); onCreate calls it right after setContentView.
   */
  public void findViewById() {
    waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
    tvTitleText = (TextView) findViewById(R.id.tv_comment_title_text);
    edtContent = (EditText) findViewById(R.id.edt_comment_content);
    btnBack = (Button) findViewById(R.id.btn_back);
    btnSend = (Button) findViewById(R.id.btn_comment_send);
    
    Intent intent = getIntent();
    this.from = intent.getIntExtra("from", 0);
    this.appItemId = intent.getIntExtra(KEY_APP_ITEM_ID, 0);
    this.toid = intent.getIntExtra(TOID, 0);
    this.appuid = intent.getIntExtra(KEY_APP_ITEM_UID, 0);
    
    // In reply mode the field starts with "回复@", the name, a colon and two spaces, and the cursor
    // is moved to the end so typing continues after the prefix.
    if (toid != 0) {
      edtContent.setText("回复@" + getIntent().getStringExtra(KEY_USER_NAME) + ":  ");
      Editable editable = edtContent.getText();
      Selection.setSelection(editable, editable.length());
      tvTitleText.setText(R.string.reply_comment);
    } else {
      tvTitleText.setText(R.string.comment);
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Runs on every resume, so the keyboard comes back after returning to this screen.
    SoftInputUtil.setSoftInputAlwaysVisiable(this);
  }
  
  public void setOnClickListener() {
    btnBack.setOnClickListener(AppCommentAct.this);
    btnSend.setOnClickListener(AppCommentAct.this);
  }
  
  @Override
  public void onClick(View v) {
    // The keyboard is hidden before either action, so it is already gone when the send request
    // starts.
    SoftInputUtil.hideSoftKeyboard(edtContent);
    switch (v.getId()) {
      case R.id.btn_back:
        finishWithAnim();
        break;
      
      case R.id.btn_comment_send:
        comment();
        break;
    }
  }
  
  private void comment() {
    String content = edtContent.getText().toString();
    // Built like the prefill but without its two trailing spaces, so it still matches as the start
    // of the text. For name N and text "回复@N:  ok", the remainder is "  ok", which trims to "ok"
    // and passes; if the user edits the prefix, nothing is stripped and the whole text is checked.
    String replyPrefix = "回复@" + getIntent().getStringExtra(KEY_USER_NAME) + ":";
    if (toid != 0 && content.startsWith(replyPrefix)) {
      content = content.substring(replyPrefix.length());
    }
    if (content.trim().length() == 0) {
      App.Logger.t(this, R.string.please_input_content);
    } else {
      // The text is sent untrimmed; the prefilled reply prefix alone does not pass this check.
      doComment();
    }
  }
  
  private void doComment() {
    commentTask = new BizDataAsyncTask<AppComment>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        waitingView.show();
      }
      
      @Override
      protected AppComment doExecute() throws ZYException, BizFailure {
        // Runs off the UI thread and sends the full field text, reply prefix included, with the
        // ids read in findViewById.
        return SquareBiz.comment(from, appItemId, appuid, edtContent.getText().toString(), toid);
      }
      
      @Override
      protected void onPostExecute(Boolean result) {
        // Hides the waiting view once the task ends, whatever its outcome.
        super.onPostExecute(result);
        waitingView.hide();
      }
      
      @Override
      protected void onExecuteSucceeded(AppComment result) {
        App.Logger.t(AppCommentAct.this, R.string.comment_weibo_success);
        
        Intent resultIntent = new Intent();
        // A missing or unknown WHERE value matches no case, so no result is set and the caller
        // receives the default cancelled result.
        int where = getIntent().getIntExtra(WHERE, 0);
        switch (where) {
          case FROM_RECRUITMENT_LIST:
            // List callers get back the row position they passed in, under the same adapter key;
            // detail callers instead receive the created AppComment under KEY_COMMENT_INFO.
            int recruitmentPosition = getIntent().getIntExtra(
                RecruitmentAdapter.RECRUITMENT_POSITION, 0);
            resultIntent.putExtra(RecruitmentAdapter.RECRUITMENT_POSITION, recruitmentPosition);
            setResult(41, resultIntent);
            break;
          
          case FROM_RECRUITMENT_DETAIL:
            resultIntent.putExtra(KEY_COMMENT_INFO, result);
            setResult(42, resultIntent);
            break;
          
          case FROM_SUPPLY_DEMAND_LIST:
            int supplyDemandPosition = getIntent().getIntExtra(
                SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, 0);
            resultIntent.putExtra(SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, supplyDemandPosition);
            setResult(37, resultIntent);
            break;
          
          case FROM_SUPPLY_DEMAND_DETAIL:
            resultIntent.putExtra(KEY_COMMENT_INFO, result);
            setResult(38, resultIntent);
            break;
          
          case FROM_POLICY_LIST:
            int policyPosition = getIntent().getIntExtra(PolicyAdapter.POLICY_POSITION, 0);
            resultIntent.putExtra(PolicyAdapter.POLICY_POSITION, policyPosition);
            setResult(43, resultIntent);
            break;
          
          case FROM_POLICY_DETAIL:
            resultIntent.putExtra(KEY_COMMENT_INFO, result);
            setResult(44, resultIntent);
            break;
          
          case FROM_ACTIVITY_LIST:
            int activityPosition = getIntent().getIntExtra(ActivityAdapter.ACTIVITY_POSITION, 0);
            resultIntent.putExtra(ActivityAdapter.ACTIVITY_POSITION, activityPosition);
            setResult(39, resultIntent);
            break;
          
          case FROM_ACTIVITY_DETAIL:
            resultIntent.putExtra(KEY_COMMENT_INFO, result);
            setResult(40, resultIntent);
            break;
        }
        finishWithAnim();
      }
    };
    commentTask.execute();
  }
  
  @Override
  protected void onPreFinish() {
    super.onPreFinish();
    // Cancels the post when the screen is closing, requesting interruption of its background work;
    // commentTask stays null if send was never pressed.
    if (commentTask != null) {
      commentTask.cancel(true);
    }
  }
  
}
