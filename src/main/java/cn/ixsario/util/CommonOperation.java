/*
 * Static helpers that open screens from a list dialog or a user tap and pass the chosen item along
 * in intent extras. AppProcessor.showShareDialog maps a tapped list index to a target screen.
 * showUserInfo picks one of two profile screens by comparing the requested id with the logged-in
 * user's id. Each path casts the given Context to Activity before starting the next screen, so
 * callers must pass an Activity.
 */
package cn.ixsario.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.model.AppBaseModel;
import cn.ixsario.model.User;
import cn.ixsario.ui.find.GroupSelectAct;
import cn.ixsario.ui.find.OrganizationSelectAct;
import cn.ixsario.ui.message.ChooseMemberCanChangeOrgAct;
import cn.ixsario.ui.my.MyDetailInfoAct;
import cn.ixsario.ui.my.UserDetailInfoAct;

public class CommonOperation {

	public static class AppProcessor {

		/**
		 * Extra key under which the shared AppBaseModel travels to whichever target screen was
		 * chosen.
		 */
		public final static String KEY_APP_BASE_MODEL = "key_app_base_model";

		public static void showShareDialog(final Context context,
				final AppBaseModel appModel) {

			AlertDialog.Builder b = new AlertDialog.Builder(context);
			// The index in onClick follows the item order of R.array.shares, so reordering that
			// array sends the model to a different screen: 0 opens organization selection, 1 group
			// selection and 2 member selection, and any other index does nothing.
			b.setItems(R.array.shares, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case 0:
						Intent intent = new Intent(context,
								OrganizationSelectAct.class);
						// Action code 12 marks this as an app share; the weibo dialog in
						// WeiboMoreOperationUtil sends 13 to the same two selection screens.
						intent.putExtra("share_action_key", 12);

						intent.putExtra(KEY_APP_BASE_MODEL, appModel);

						ActivityUtil.startActivity((Activity) context, intent);
						break;
					case 1:
						Intent intent1 = new Intent(context,
								GroupSelectAct.class);
						intent1.putExtra("share_action_key", 12);

						intent1.putExtra(KEY_APP_BASE_MODEL, appModel);

						ActivityUtil.startActivity((Activity) context, intent1);
						break;
					case 2:
						Intent intent2 = new Intent(context,
								ChooseMemberCanChangeOrgAct.class);
						// This screen reads its action from AppConfig.ActionCode.ACTION_KEY
						// instead of share_action_key; 59 is the same value the weibo share uses.
						intent2.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
						intent2.putExtra(KEY_APP_BASE_MODEL, appModel);
						ActivityUtil.startActivity((Activity) context, intent2);
						break;
					default:
						break;
					}

				}
			});
			b.create().show();
		}

		public static void comment() {

		}

		public static void replyComment() {

		}

		public static void deleteComment() {

		}

	}

	public static class WeiboProcessor {

		public static void favoriteWeibo() {

		}

		public static void unfavoriteWeibo() {

		}

		public static void deleteWeibo() {

		}

		public static void copyWeibo() {

		}

		public static void likeWeibo() {

		}

		public static void unlikeWeibo() {

		}

		public static void comment() {

		}

		public static void replyComment() {

		}

		public static void deleteComment() {

		}
	}

	public static void showAppDetail() {

	}

	public static void setAttachPicsView() {

	}

	public static void setAttachFilesView() {

	}

	/**
	 * 点击图片附件的时候
	 */
	public static void browseAttachPics() {

	}

	/**
	 * 显示用户信息详细界面
	 * 
	 * @param userId
	 *            查看的用户id
	 * @param userName
	 *            查看的用户名字
	 */
	public static void showUserInfo(int userId, String userName,
			Context context) {
		Intent intent;
		// 判断是否是当前用户
		if (isLoginUser(userId)) {
			intent = new Intent(context, MyDetailInfoAct.class);
		} else {
			intent = new Intent(context, UserDetailInfoAct.class);
		}
		intent.putExtra("key_user_id", userId);
		intent.putExtra("key_user_name", userName);
		ActivityUtil.startActivity((Activity) context, intent);
	}

	/**
	 * 判断是否为登入用户
	 * 
	 * @param id
	 *            需要判断的id
	 * @return 返回是否为登入用户
	 */
	private static boolean isLoginUser(int id) {
		User user = App.getCurrentUser();
		// Compares the argument with the id of the user returned by App.getCurrentUser(). For
		// example, if the current id is 42, an argument of 42 gives true and 43 gives false.
		if (id == user.getId())
			return true;
		return false;
	}
}
