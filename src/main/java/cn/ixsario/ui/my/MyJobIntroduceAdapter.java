/*
 * Binds a list of organizations to rows that show the short name, a round logo, the user's
 * headership text and two badge icons. Rows are recycled through a tagged Holder, so every field
 * is set on each bind. Each visibility switch sets both branches, which clears whatever the
 * previous organization left in the row.
 */
package cn.ixsario.ui.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.R;
import cn.ixsario.model.Organization;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.widget.RoundImageView;

import java.util.List;

public class MyJobIntroduceAdapter extends BaseAdapter {
	private Context mContext;
	private List<Organization> mOrgList;

	public MyJobIntroduceAdapter(Context mContext, List<Organization> mOrgList) {
		this.mContext = mContext;
		this.mOrgList = mOrgList;
	}

	@Override
	public int getCount() {
		return mOrgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so the id does not identify an organization.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.my_fragment_job_item,
					null);
			holder.ivLogo = (RoundImageView) convertView
					.findViewById(R.id.my_fragment_job_org_logo);
			// Done once per inflated row, since the Holder keeps the same logo view for later
			// binds.
			holder.ivLogo.setImageSize(DensityUtil.dip2px(mContext, 48));
			holder.tvOrgName = (TextView) convertView
					.findViewById(R.id.my_fragment_job_org_name);
			holder.tvHeaderShip = (TextView) convertView
					.findViewById(R.id.my_fragment_job_item_name);
			holder.ivSpokesman = (ImageView) convertView
					.findViewById(R.id.my_fragment_job_item_spokesman);
			holder.ivAttestationTag = (ImageView) convertView
					.findViewById(R.id.iv_attestation_tag);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Organization org = mOrgList.get(position);
		holder.tvOrgName.setText(org.getShortName());

		// 设置机构logo
		if (!StringUtil.isEmpty(org.getLogUrl())) {
			// A non-empty URL is loaded by ImageHolder with the default organization logo passed
			// as its fallback. Otherwise the default is shown directly.
			ImageHolder.setAvatar(holder.ivLogo, org.getLogUrl(),
					R.drawable.default_org_logo);
		} else {
			holder.ivLogo.setImageResource(R.drawable.default_org_logo);
		}

		// 设置职务，为空时显示为成员
		if (StringUtil.isEmpty(org.getHeadership())) {
			// An empty headership shows the member label, so no row is ever left with blank or
			// stale text.
			holder.tvHeaderShip.setText(R.string.org_member);
		} else {
			holder.tvHeaderShip.setText(org.getHeadership());
		}

		// 设置发言人标志
		if (org.getSpokesmanLevel() == 1) {
			// Only spokesman level 1 shows the badge; every other level hides it.
			holder.ivSpokesman.setVisibility(View.VISIBLE);
		} else {
			holder.ivSpokesman.setVisibility(View.GONE);
		}

		// 设置认证标志
		if (org.getIsAttestation() != 2) {
			// Only attestation value 2 shows the tag; any other value, including 0 and 1, hides
			// it.
			holder.ivAttestationTag.setVisibility(View.GONE);
		} else {
			holder.ivAttestationTag.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class Holder {
		/** 机构名称 */
		TextView tvOrgName;
		/** 机构logo */
		RoundImageView ivLogo;
		/** 发言人标志 */
		ImageView ivSpokesman;
		TextView tvHeaderShip;
		ImageView ivAttestationTag;
	}
}
