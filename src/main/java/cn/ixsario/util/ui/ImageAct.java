/*
 * The activity reads the picture list and start index from its intent, then gives the ViewPager a
 * PicAdapter whose pages each load their picture at screen size through the app's own ImageLoader.
 * A page-change listener keeps the "n/total" indicator in step with the pager. The save button and
 * every picture view share one click handler, which saves or closes. Saving reads the Universal
 * Image Loader disk cache, so it works only for a url the loader has already cached.
 */
package cn.ixsario.util.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.model.AttachPic;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.FileUtil;
import cn.ixsario.util.ui.image.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Full-screen pager over the pictures in extra "pics" (AttachPic list), opened at extra "index"
 * (default 0). A tap on a picture closes it; the save button copies the shown picture into
 * FileUtil.getSavedPicCacheDir().
 */
public class ImageAct extends BaseAct implements View.OnClickListener {

	/**
	 * Every pager position is an index into this list, and the adapter, the indicator and the
	 * saver all read it.
	 */
	private ArrayList<AttachPic> pics;
	private ViewPager viewPager;
	private TextView tvIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		pics = getIntent().getParcelableArrayListExtra("pics");
		int index = getIntent().getIntExtra("index", 0);

		tvIndicator = (TextView) findViewById(R.id.tv_pic_num_indicator);
		findViewById(R.id.btn_save).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PicAdapter());
		// The listener fires only when the selected page changes.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// For index 0 the pager is already on that page and reports no change, so the next line
		// sets the indicator directly.
		viewPager.setCurrentItem(index);
		showIndicator(index);
	}

	/**
	 * Shows "3/5" for the third of five pictures.
	 */
	private void showIndicator(int position) {
		tvIndicator.setText((position + 1) + "/" + pics.size());
	}

	@Override
	public void onClick(View v) {
		// Only the save button and the picture views are registered with this listener, so any
		// other id is a tap on a picture.
		if (v.getId() == R.id.btn_save) {
			savePicture(pics.get(viewPager.getCurrentItem()).getPicUrl());
		} else {
			finishWithAnim();
		}
	}

	/**
	 * Copies the loader's disk-cached file of url, so a picture not yet loaded is not saved.
	 */
	private void savePicture(String url) {
		// The full name is needed because this package's own ImageLoader class shadows the library
		// class.
		File cached = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.getDiskCache().get(url);
		if (cached == null || !cached.exists()) {
			App.Logger.t(this, R.string.pic_save_failure);
			return;
		}
		// The name is the url's last path segment, e.g. ".../a/b.jpg" gives "b.jpg". Saving the
		// same url again overwrites the earlier copy.
		File saved = new File(FileUtil.getSavedPicCacheDir(), url.substring(url.lastIndexOf('/') + 1));
		try {
			// The nested finally blocks close the output stream and then the input stream, even
			// when the copy throws. Any IOException from opening, copying or closing reaches the
			// catch and shows the failure message.
			InputStream in = new FileInputStream(cached);
			try {
				OutputStream out = new FileOutputStream(saved);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			App.Logger.t(this, R.string.pic_save_success);
		} catch (IOException e) {
			App.Logger.t(this, R.string.pic_save_failure);
		}
	}

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so the key and the view are
			// the same object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The item is inflated with no parent, and container.addView below attaches it.
			View item = View.inflate(ImageAct.this, R.layout.image_show_item, null);
			ImageView ivPic = (ImageView) item.findViewById(R.id.weibo_image_show);
			ivPic.setOnClickListener(ImageAct.this);
			ImageLoader.getInstance().loadOriginalImage(pics.get(position).getPicUrl(), ivPic);
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the view that instantiateItem returned for this position.
			container.removeView((View) object);
		}
	}
}
