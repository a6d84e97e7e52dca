/*
 * Runs the login screen. It checks that account, password and area are filled in, then signs in on
 * a background task: it fetches an OAuth token and then the user's profile, and sends the user to
 * the main screen, the guide screen or the organisation apply screen. The area field opens the
 * province and city pickers, and the chosen area comes back as a broadcast that onFeedback
 * handles. onFeedback also reacts to the register, reset-password and organisation broadcasts.
 * Each create may also fetch a server notice and show it in a dialog, at most once per day after
 * it has been shown.
 */
package cn.ixsario.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.AppSession;
import cn.ixsario.R;
import cn.ixsario.api.biz.Oauth2Biz;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.AreaInfo;
import cn.ixsario.model.Auth;
import cn.ixsario.model.City;
import cn.ixsario.model.Token;
import cn.ixsario.model.User;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.home.OrgAppsAct;
import cn.ixsario.ui.init.OrgApplyAct;
import cn.ixsario.ui.init.PasswordForgottenAct;
import cn.ixsario.ui.init.RegisterAct;
import cn.ixsario.ui.login.view.ArrayWheelAdapter;
import cn.ixsario.ui.login.view.OnWheelChangedListener;
import cn.ixsario.ui.login.view.WheelView;
import cn.ixsario.util.ui.PromptOk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginAct extends BaseReceiverAct implements View.OnClickListener{
	/**
	 * Wheel-picker dialog built by showSelectAreaDialog; its OK and Cancel handlers dismiss it
	 * only while it is showing.
	 */
	private Dialog mDialog;
	/**
	 * Provinces with their cities, which showSelectAreaDialog turns into the two wheels; a
	 * province wheel index is the index into this list.
	 */
	private List<AreaInfo> areaInfoList;
	/**
	 * Day stamp in yyyyMMdd form for the notice; checkPrompt sets it to today before fetching, and
	 * it is written to AppConfig only after a notice is actually shown.
	 */
	private String promptDate;
	// =========================================
	private EditText edtAccount, edtPassword ,edtArea;
	/**
	 * 等待提示控件
	 */
	private WaitingView waitingView;
	/**
	 * 登录的异步任务
	 */
	private BizDataAsyncTask<Auth> loginTask;
	// =========================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Binds the edit fields that onNewIntent and onFeedback later write to.
		init();
		
		// Starts the daily notice check; when today's stamp already matches the saved one it
		// returns without any request.
		checkPrompt();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is brought back with a "user" extra, the account field gets the user's
		// phone number and the password field gets the stored password; without the extra both
		// fields keep their text.
		if (intent != null) {
			User user = (User) intent.getParcelableExtra("user");

			if (user != null) {
				edtAccount.setText(user.getPhoneNumber());
				edtPassword.setText(user.getPassword());
			}
		}
	}

	@Override
	protected void onFeedback(Intent intent) {
		// Each action is tested on its own, so only the matching branch runs. Organisation
		// created, organisation applied and registration success all close this screen. A password
		// reset copies the account back and moves focus to the password. An area selection shows
		// the picked "province—city" name.
		String action = intent.getAction();
		if (action.equals("ixsario.action.create.org.ok")) {
			finish();
		}
		if (action.equals("ixsario.action.reset.password.ok")) {
			edtAccount.setText(intent.getStringExtra("account"));
			edtPassword.requestFocus();
		}
		if (action.equals("ixsario.action.apply.org.ok")
				|| action.equals("ixsario.action.register.ok")) {
			finish();
		}
		if (action.equals("ixsario.action.select.area.ok")) {
			String areaname = intent.getStringExtra("areaName");
			// A missing areaName extra leaves the current area text unchanged.
			if(areaname!=null){
				edtArea.setText(areaname);
			}
		}
	}

	/**
	 * 初始化方法
	 */
	@SuppressLint("HandlerLeak")
	private void init() {
		// 使用应用logo
		ImageView imageView = (ImageView) findViewById(R.id.iv_icon_login);
		imageView.setImageResource(R.drawable.icon);

		// Looked up by the library's fixed WAITING_VIEW_ID rather than a layout id; doLogin shows
		// it before the request and hides it afterwards.
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);

		// 账号输入框
		edtAccount = (EditText) findViewById(R.id.edt_account);
		// 密码输入框
		edtPassword = (EditText) findViewById(R.id.edt_password);
		//区域输入框(点击进入区域选择，并回显配置的区域)
		edtArea = (EditText) findViewById(R.id.edt_area);
		// Clicking the area field opens the province picker; the result returns through the
		// select.area.ok broadcast, not as an activity result.
		edtArea.setOnClickListener(selectAreaListener);
		
		String areaname = AppConfig.getAreaName();
		//保证配置文件中返回的有效性
		if(areaname!=null && !areaname.trim().equals("") && !areaname.equals("error")){
			edtArea.setText(areaname);
		}
		// 登陆按钮
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		// 注册按钮
		TextView tvRegist = (TextView) findViewById(R.id.tv_regist);
		tvRegist.setOnClickListener(this);
		// 忘记密码按钮
		TextView tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		tvForgetPassword.setOnClickListener(this);
		
	}
	
	View.OnClickListener selectAreaListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent gotoSelectProvince = new Intent(LoginAct.this,SelectProvinceAct.class);
			ActivityUtil.startActivity(LoginAct.this, gotoSelectProvince);
		}
	};
	
	/**
	 * Builds an in-place province and city wheel picker from areaInfoList. On OK it writes the
	 * same AppConfig settings as SelectCityAct, except the school id. The list must hold at least
	 * one province, because the first province's cities are loaded up front.
	 */
	private void showSelectAreaDialog(){
		final String[] countries = new String[areaInfoList.size()];
		final Map<String, List<City>> cities = new HashMap<String, List<City>>();
		for(int i = 0 ; i < areaInfoList.size(); i++){
			countries[i] = areaInfoList.get(i).getpName();
			// A province with a null or empty city list is mapped to an empty list, so a lookup by
			// any listed province name finds a list.
			if(areaInfoList.get(i).getCity()!=null&&areaInfoList.get(i).getCity().size()>0){
				cities.put(areaInfoList.get(i).getpName(), areaInfoList.get(i).getCity());
			}else{
				cities.put(areaInfoList.get(i).getpName(), new ArrayList<City>());
			}
		}
		
		// 区域选择对话框
		View view = View.inflate (LoginAct. this , R.layout. login_select_area , null );       
		final WheelView country = (WheelView) view.findViewById(R.id.country);       
		final WheelView city = (WheelView) view.findViewById(R.id.city);       
		final  Button buttonOk = (Button) view.findViewById(R.id.buttonOk);       
		final  Button buttonCancel = (Button) view.findViewById( R.id.buttonCancel);       
		// Five rows of each wheel are visible at once.
		country.setVisibleItems( 5);       
		city.setVisibleItems( 5);      
		
		country.setAdapter(new ArrayWheelAdapter<String>(countries));       
		
		country.addChangingListener( new  OnWheelChangedListener() {           
			@Override           
			public  void onChanged(WheelView wheel, int oldValue, int newValue) {              
				// When the province wheel moves, the city wheel gets that province's city names
				// and resets to the first. If the new province has no cities, the previous city
				// names stay on the wheel.
				List<City> tempC = cities.get(countries[newValue]);              
				if(tempC!=null&&tempC.size()>0){
					city.setAdapter(new ArrayWheelAdapter<String>(processData(tempC)));     
					city.setCurrentItem( 0);                 
				}
			}       
		});       
		// Selects the first province and fills the city wheel for it directly, so the dialog opens
		// with both wheels populated.
		country.setCurrentItem( 0);       
		List<City> tempC = cities.get(countries[0]);       
		if(tempC!=null&&tempC.size()>0){
			city.setAdapter(new ArrayWheelAdapter<String>(processData(tempC)));       
			city.setCurrentItem( 0);       
		}
		buttonOk.setOnClickListener( new View.OnClickListener() {          
			@Override           
			public  void onClick(View v) {        
				int areaPosition = country.getCurrentItem();
				// These bounds checks make OK do nothing and leave the dialog open when the city
				// index falls outside the selected province's list. An example is a province with
				// zero cities whose wheel still shows the previous names.
				if(areaPosition < countries.length){
					AreaInfo tempAI = areaInfoList.get(areaPosition);
					int cityPosition = city.getCurrentItem();
					if(cityPosition < tempAI.getCity().size()){
						City tempC = tempAI.getCity().get(cityPosition);
						// The field text and the saved area name both use "province—city"; for
						// example "A" and "B" give "A—B".
						edtArea.setText(tempAI.getpName()+"—"+tempC.getcName());
						// Stores the city's server root URL and MQTT address, and points the IM
						// service's broker at that same MQTT address.
						AppConfig.setServerRootUrl(tempC.getUrl());
						AppConfig.setMqtt(tempC.getMqtt());
						AppConfig.setAreaName(tempAI.getpName()+"—"+tempC.getcName());
						
						IMService.setBROKER_URL(tempC.getMqtt());
						
						if(mDialog.isShowing()){
							mDialog.dismiss();
						}
					}
				}
				
			}       
		});       
		buttonCancel.setOnClickListener( new View.OnClickListener() {          
			@Override           
			public  void onClick(View v) {              
				if(mDialog.isShowing()){
					mDialog.dismiss();            
				}           
			}      
		});       
		mDialog = new Dialog(this); 
		mDialog.setContentView(view);       
		mDialog.setTitle("选择区域");
		mDialog.show();        
		
		// Resizes the dialog after show(): its width becomes the display width minus 40 pixels, so
		// a 720-pixel display gives 680, while the height is left as it is.
		Window dialogWindow = mDialog.getWindow();
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() - 40); // 宽度设置为屏幕宽度减40
		mDialog.onWindowAttributesChanged(p);
		dialogWindow.setAttributes(p);
	}
	
	/**
	 * Copies city names in list order, so a city wheel index maps straight back to
	 * getCity().get(index) when OK is pressed.
	 */
	private String[] processData(List<City> tempC) {
		String[] tempCities = new String[tempC.size()];
		for(int i = 0; i < tempC.size(); i++){
			tempCities[i] = tempC.get(i).getcName();
		}
		return tempCities;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登陆按钮
		case R.id.btn_login:
			login();
			break;

		// 注册按钮
		case R.id.tv_regist:
			// 进入注册页面
			Intent i = new Intent(this, RegisterAct.class);
			// Register receives the account and password only when they are non-empty, and the
			// values are passed untrimmed.
			if (!StringUtil.isEmpty(edtAccount.getText().toString())) {
				i.putExtra("account", edtAccount.getText().toString());
			}
			if (!StringUtil.isEmpty(edtPassword.getText().toString())) {
				i.putExtra("password", edtPassword.getText().toString());
			}
			ActivityUtil.startActivity(this, i);
			break;

		// 忘记密码按钮
		case R.id.tv_forget_password:
			// 进入重置密码页面
			Intent intent = new Intent(this, PasswordForgottenAct.class);
			// The forgot-password screen always receives the trimmed account, which may be an
			// empty string.
			intent.putExtra("account", edtAccount.getText().toString().trim());
			ActivityUtil.startActivity(this, intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 登陆操作
	 */
	private void login() {
		// 账号
		final String account = edtAccount.getText().toString().trim();
		// All three inputs are trimmed, so whitespace-only input counts as empty. The checks run
		// in the order account, password, area. Only the first empty field gets a toast and focus,
		// and no request is made.
		final String password = edtPassword.getText().toString().trim();
		final String area = edtArea.getText().toString().trim();
		// ###############################################################
		// 输入账号验证
		if (StringUtil.isEmpty(account)) {
			App.Logger.t(App.getAppContext(), R.string.msg_account_empty);
			edtAccount.requestFocus();
		} else if (StringUtil.isEmpty(password)) {// 密码验证
			App.Logger.t(App.getAppContext(), R.string.msg_password_empty);
			edtPassword.requestFocus();
		} else if (StringUtil.isEmpty(area)) {// 区域验证
			App.Logger.t(App.getAppContext(), R.string.msg_area_empty);
			edtArea.requestFocus();
		} else {
			// ###############################################################
			// 隐藏输入法
			SoftInputUtil.hideSoftKeyboard(edtAccount);
			// 登陆操作
			doLogin(account, password);
		}
	}
	
	/**
	 * 执行登陆操作
	 * 
	 * @param account
	 *            账号
	 * @param password
	 *            密码
	 */
	private void doLogin(final String account, final String password) {

		// Replaces any earlier task reference, so onDestroy cancels only the most recent login
		// task.
		loginTask = new BizDataAsyncTask<Auth>() {

			@Override
			protected Auth doExecute() throws ZYException, BizFailure {
				// Runs in order on the background thread: the password's MD5 is stored, a token is
				// requested with account and password, then the profile is fetched with the access
				// token. An exception from either call stops the method before an Auth is built.
				User user = new User(account, password);
				// 保存密码的MD5值，并获取token
				AppConfig.savePassword(StringUtil.toMD5String(password));
				Token token = Oauth2Biz.accessToken(user);
				// 用token获取用户信息
				user = UserBiz.getUserInfo(token.getAccessToken());
				// 构建Auth
				return new Auth(token.getAccessToken(), user);
			}

			@Override
			protected void onPreExecute() {
				// The waiting view is shown here and hidden in onPostExecute whatever the Boolean
				// result is.
				super.onPreExecute();
				// 显示等待进度，锁定UI
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// 隐藏等待进度
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Auth result) {
				App.Logger.e("-----------------", "login succeeded");
				// Users of type "P" or "S" only get a toast and stay on this screen, with nothing
				// cached and no app modules cached; every other type continues below.
				User user = result.getUser();

				// 处理错误
				if ("P".equals(user.getUserType())) {
					App.Logger
							.t(LoginAct.this, R.string.msg_user_twi_parent_type);
				} else if ("S".equals(user.getUserType())) {
					App.Logger
							.t(LoginAct.this, R.string.msg_user_twi_student_type);
				} else {
					// inited为1时进入应用主页面（或引导页），否则进入登记页面
					if (result.getUser().getInited() == 1) {
						// 缓存用户信息
						cacheAuthInfo(result, true);
						// For an inited user, the auth is cached with persistence true, and the
						// next screen is the main screen if the guide was read, otherwise the
						// guide.
						if (AppLocalCache.isGuideReaded()) {
							// 进入主页面
							ActivityUtil.startActivity(LoginAct.this, new Intent(
									LoginAct.this, MainAct.class));
						} else {
							// 进入引导页
							ActivityUtil.startActivity(LoginAct.this, new Intent(
									LoginAct.this, GuideAct.class));
						}
						// Only the inited path closes the login screen; the apply path below
						// leaves it open.
						finish();
					} else {

						// A user whose inited value is not 1 is cached with persistence false and
						// sent to the organisation apply screen.
						cacheAuthInfo(result, false);

						App.Logger.t(LoginAct.this, R.string.msg_user_not_init);
						// 进入登记页面
						Intent intent = new Intent(LoginAct.this, OrgApplyAct.class);
						// The apply screen receives the user carrying the trimmed password typed
						// here, plus a "from" value of 0.
						user.setPassword(password);
						intent.putExtra("from", 0);
						intent.putExtra(OrgAppsAct.KEY_CURRENT_USER, user);
						ActivityUtil.startActivity(LoginAct.this, intent);
					}

					// 缓存用户应用模块
					cacheAppExtend();
				}
			}
		};

		// 执行登陆异步任务
		loginTask.execute();
	}
	
	/**
	 * 缓存账号信息到本地
	 * 
	 * @param auth
	 *            认证信息
	 * @param persistence
	 *            是否持久保存
	 */
	private void cacheAuthInfo(Auth auth, boolean persistence) {
		// Passes the persistence flag through unchanged: true for inited users and false
		// otherwise.
		AppSession session = getAppSession();
		session.cacheAuthInfo(auth, persistence);
	}

	/**
	 * 缓存应用模块
	 */
	private void cacheAppExtend() {
		AppLocalCache.cacheAppExtend();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// When the screen is destroyed, cancels the latest login task with interruption allowed.
		super.onDestroy();
		// 任务不为空
		if (loginTask != null) {
			// 取消任务
			loginTask.cancel(true);
		}
	}
	
	
	
	@SuppressLint("SimpleDateFormat")
	private void checkPrompt() {
		// Today is formatted as an eight-digit year-month-day string and compared with the stamp
		// saved after the last shown notice; a match returns before any request.
		Calendar calendar = Calendar.getInstance();  //得到日历     
		Date date=calendar.getTime();   //当前时间
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String strDate = format.format(date);
		promptDate = AppConfig.getPromptDate();
		
		if(strDate.equals(promptDate)){
			return;
		}else{
			// Today's stamp is kept in the field and saved only once a notice is shown. A notice
			// that is hidden, blank or failed is therefore checked again on the next create.
			promptDate = strDate;
		}
		
		
		@SuppressWarnings("rawtypes")
		EasyLocalTask<Void, String> queryPICAreas = new EasyLocalTask<Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				// Stays empty unless the server answers with status 200, so other statuses and
				// network errors produce nothing to show.
				String tempResult = "";
				// HttpGet请求
		        HttpGet httpGet = new HttpGet(AppConfig.PROMPT_TEXT_URL);
		        HttpResponse httpResponses;
		        DefaultHttpClient httpClient = new DefaultHttpClient();
		        
				try {
					httpResponses = httpClient.execute(httpGet);
					if(httpResponses.getStatusLine().getStatusCode()==200)  
		            {  
		                // 获取返回数据  
		                InputStream is = httpResponses.getEntity().getContent();  
		                try {
		                BufferedReader buReader = new BufferedReader( new InputStreamReader(is));  
		                String s= buReader.readLine();  
		                // Lines are joined without their line breaks, and each line is also
		                // logged.
		                while(s!=null) {
		                	Log.e("LoginAct java ", "the result is : "+s);
		                	tempResult+=s;
		                	s= buReader.readLine();
		                }
		                } finally {
		                // Closes the response stream even when reading throws.
		                is.close();
		                }
		            }
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shuts down the client's connection manager after every attempt, whether it
					// succeeded or failed.
					httpClient.getConnectionManager().shutdown();
				}
				return tempResult;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// A null or blank result ends here, with no dialog and no saved stamp.
					if(result==null || result.trim().equals("")){
						return;
					}
					JSONObject tempJSO = new JSONObject(result.toString());
					// A dialog appears only when "show" equals 1 and a "msg" field is present;
					// only then is today's stamp saved.
					if(tempJSO.has("show") && tempJSO.getInt("show") == 1){
						if(tempJSO.has("msg")){
							String msg = tempJSO.getString("msg");
							// 无取消按钮提示框操作
							PromptOk pok = new PromptOk(LoginAct.this){};
							pok.show("提示", msg, "确定");
							// 缓存提示日期到本地，当天不再提示
							AppConfig.savePromptDate(promptDate);
						}
					}
				} catch (JSONException e) {
					// A body that is not JSON, or a "show" value that is not an int, ends here
					// with nothing shown and no stamp saved.
					e.printStackTrace();
				}
				
			}
		};
		queryPICAreas.execute();
	}
}
