/*
 * Displays one image loaded from the fixed AppConfig.TWO_DIMENSION_CODE_TEACHER source, with a
 * back button that finishes the activity. The ImageLoader instance is fetched once into a static
 * field shared by every instance of this activity.
 */
package cn.ixsario.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.image.ImageLoader;

public class TwoDimensionCodeAct extends BaseReceiverAct {

	private Button btnBack;
	private ImageView ivTwoDimensionCodeTeacher;
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dimension_code);
		init();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.btn_back);
		ivTwoDimensionCodeTeacher = (ImageView) findViewById(R.id.iv_two_dimension_code_teacher);
		// Called from onCreate, so the image is requested again whenever the activity is
		// recreated.
		imageLoader.loadOriginalImage(AppConfig.TWO_DIMENSION_CODE_TEACHER, ivTwoDimensionCodeTeacher);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}

}
