/*
 * onCreate decodes the source file with Compress.compressPicToBitmap and cuts its centred square
 * with ImageZoomUtil.clipImage. It keeps the square in cropped for both the preview and the save.
 * Save and cancel share onClick.
 */
package cn.ixsario.util.ui.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jalvodor.android.utils.Compress;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at extra "key_source_image_path" to its centred square (shown as the
 * preview). Save writes it as a JPEG into the avatar cache and returns result code 46 with the
 * File under "key_croped_image_path"; cancel returns nothing.
 */
public class CropImageActivity extends BaseAct implements View.OnClickListener {

	/**
	 * Callers test for this code, not RESULT_OK.
	 */
	private static final int RESULT_CROP_OK = 46;
	private static final String KEY_SOURCE_IMAGE_PATH = "key_source_image_path";
	private static final String KEY_CROPED_IMAGE_PATH = "key_croped_image_path";

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		File source = new File(getIntent().getStringExtra(KEY_SOURCE_IMAGE_PATH));
		cropped = ImageZoomUtil.clipImage(Compress.compressPicToBitmap(source));
		((ImageView) findViewById(R.id.gl_modify_avatar_image)).setImageBitmap(cropped);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gl_modify_avatar_save) {
			// The current time in milliseconds names the file, so each save creates a new file.
			File file = new File(FileUtil.getAvatarPicCacheDir(), System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// The quality is 90 on JPEG's 0 to 100 scale.
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				// The method returns before finishing, so after a failed save the screen stays
				// open for another try or a cancel.
				App.Logger.t(this, R.string.pic_save_failure);
				return;
			}
			// File is Serializable, so this uses the putExtra(String, Serializable) overload.
			// Callers read it back with getSerializableExtra.
			setResult(RESULT_CROP_OK, new Intent().putExtra(KEY_CROPED_IMAGE_PATH, file));
		}
		// Cancel closes the screen without setting a result.
		finishWithAnim();
	}
}
