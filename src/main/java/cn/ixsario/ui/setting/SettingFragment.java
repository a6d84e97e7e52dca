/*
 * Settings tab: supplies its layout and does nothing on auto refresh.
 */
package cn.ixsario.ui.setting;

import cn.ixsario.R;
import cn.ixsario.ui.fragment.BaseTabFragment;

public class SettingFragment extends BaseTabFragment {


	@Override
	protected int getContentViewID() {
		return R.layout.setting_fragment;
	}

	@Override
	public void autoRefresh() {
		
	}


}
