package cn.ixsario.ui.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixsario.R;
import cn.ixsario.model.ServingMenu;

import java.util.List;

/**
 * Pop-up list of a service menu's sub-menus, shown just above the parent menu item. Tapping a
 * sub-menu closes it and calls onSubMenuClick; tapping outside only closes it.
 */
public abstract class ServingSubMenuPopupWindow {

	private View parentMenuItem;
	private PopupWindow popupWindow;

	public ServingSubMenuPopupWindow(View parentMenuItem, List<ServingMenu> subMenus) {
		this.parentMenuItem = parentMenuItem;
		Context context = parentMenuItem.getContext();
		LinearLayout llSubMenus = (LinearLayout) View.inflate(context,
				R.layout.serving_message_sub_menus_pop, null);
		for (final ServingMenu subMenu : subMenus) {
			TextView tvSubMenu = (TextView) View.inflate(context,
					R.layout.serving_message_sub_menu_item, null);
			tvSubMenu.setText(subMenu.getMenuName());
			tvSubMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					onSubMenuClick(subMenu);
				}
			});
			llSubMenus.addView(tvSubMenu);
		}
		popupWindow = new PopupWindow(llSubMenus, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside dismiss the window.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	protected abstract void onSubMenuClick(ServingMenu subMenu);

	/**
	 * Shows the list width pixels wide with its bottom on the parent menu item's top.
	 */
	public void show(int width) {
		View content = popupWindow.getContentView();
		content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popupWindow.setWidth(width);
		popupWindow.setHeight(content.getMeasuredHeight());
		int[] location = new int[2];
		parentMenuItem.getLocationOnScreen(location);
		popupWindow.showAtLocation(parentMenuItem, Gravity.NO_GRAVITY, location[0],
				location[1] - content.getMeasuredHeight());
	}
}
