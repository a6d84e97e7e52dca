/*
 * Fixed Sina OAuth settings: the app key, the redirect URL that SinaWebAuthAct watches for in
 * loaded pages, and a permission scope.
 */
package cn.ixsario.ui.auth;

public class AuthConfig {
	/**
	 * 新浪第三方认证配置
	 */
	public static class Sina{
		//App Key
		public static final String APP_KEY="YOUR_SINA_APP_KEY";
		//授权url
		public static final String AUTH_URL="https://open.weibo.cn/oauth2/authorize?";
		//重定向URL
		public static final String REDIRECT_URL = "http://auth-redirect.example";
		
		/**
		 * The scope list is comma-separated with no spaces.
		 */
		public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
			+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+"follow_app_official_microblog,"+"invitation_write";
	}
}
