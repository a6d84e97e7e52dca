package cn.ixsario.util.ui.image;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads whole pictures, decoded up to the screen's size rather than the small size the app's
 * Universal Image Loader set-up uses for list images.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Sets the picture at url on imageView once it is loaded; until then, and on failure, the view
	 * is left as it is.
	 */
	public void loadOriginalImage(String url, final ImageView imageView) {
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url,
				new ImageSize(dm.widthPixels, dm.heightPixels), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
					}
				});
	}
}
