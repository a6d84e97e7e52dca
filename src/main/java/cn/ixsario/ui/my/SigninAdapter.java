/*
 * Binds a caller-owned list of sign-in records to rows of R.layout.signin_item, each showing the
 * sign-in time and a status name whose colour depends on the status. The list is kept by
 * reference, not copied. Every element must be a SignInModel, or the cast in getView fails. Rows
 * are recycled through a Holder kept as the view's tag.
 */
package cn.ixsario.ui.my;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.SignInModel;

import java.util.List;

public class SigninAdapter extends BaseAdapter {

	/**
	 * Caches the two row TextViews so a recycled row skips findViewById. It is attached with
	 * setTag when a row is inflated and read back with getTag on reuse.
	 */
	private class Holder {
		public TextView tvSignInTime;
		public TextView tvSignInStatus;
	}

	private Context mContext;
	private List<BaseModel> mSigninList;

	public SigninAdapter(Context context, List<BaseModel> listSignIn) {
		this.mContext = context;
		this.mSigninList = listSignIn;
	}

	@Override
	public int getCount() {
		return mSigninList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSigninList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.signin_item, null);
			holder.tvSignInTime = (TextView) convertView.findViewById(R.id.tv_signin_time);
			holder.tvSignInStatus = (TextView) convertView.findViewById(R.id.tv_signin_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SignInModel signInModel = (SignInModel) mSigninList.get(position);
		holder.tvSignInTime.setText(signInModel.getSignInTime());
		holder.tvSignInStatus.setText(signInModel.getSignInStatusName());
		// status 1 means a successful sign-in
		if(signInModel.getSignInStatus() == 1){
			holder.tvSignInStatus.setTextColor(Color.GREEN);
		}else{
			// Any status other than 1 gets orange-red (255, 69, 0). Both branches set a colour, so
			// a recycled row never keeps the previous row's green.
			holder.tvSignInStatus.setTextColor(Color.rgb(255, 69, 0));
		}
		
		return convertView;
	}

}
