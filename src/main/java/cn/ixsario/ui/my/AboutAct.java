package cn.ixsario.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.DeviceUtil;
import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;

/**
 * 版权声明、版本号等信息
 */
public class AboutAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);
        init();
	}
	
    private void init () {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        
        TextView tvVerName = (TextView) findViewById(R.id.tv_version);

        // Joins the current_version label, one space and the version name from DeviceUtil, so a
        // version name of 1.2 shows as the label followed by " 1.2".
        tvVerName.setText(getString(R.string.current_version) + " " + DeviceUtil.getVesionName(this));
        
        ImageView ivIconAbout = (ImageView) findViewById(R.id.iv_icon_about);
        TextView tvOwner = (TextView) findViewById(R.id.tv_owner);
        TextView tvcopyright = (TextView) findViewById(R.id.tv_copyright);
        TextView tvIntro = (TextView) findViewById(R.id.tv_intro);
        
        // These four views show only static resources, so changing them means editing drawables
        // and strings, not this method.
        ivIconAbout.setImageResource(R.drawable.about_icon);
        tvOwner.setText(R.string.app_name);
        tvcopyright.setText(R.string.copyright);
        tvIntro.setText(R.string.intro);
    }
}
