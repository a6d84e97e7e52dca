package cn.ixsario.util.ui.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.ixsario.R;

/**
 * Shows network images in image views through the app's Universal Image Loader (set up in
 * App), cached in memory and on disk.
 */
public class ImageHolder {

	private static final DisplayImageOptions THUMB_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Falls back on R.drawable.default_avatar.
	 */
	public static void setAvatar(ImageView imageView, String url) {
		setAvatar(imageView, url, R.drawable.default_avatar);
	}

	/**
	 * Shows defaultResId while loading, and keeps it for a null or empty url or a failed load.
	 */
	public static void setAvatar(ImageView imageView, String url, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * The view keeps whatever it shows (callers set a placeholder first) until the image is
	 * loaded.
	 */
	public static void setThumbImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, THUMB_OPTIONS);
	}
}
