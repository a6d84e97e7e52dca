package cn.ixsario.util.ui.image;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Sizes and cuts for picture thumbnails.
 */
public class ImageZoomUtil {

	/**
	 * Side in pixels of an attached picture's square thumbnail in a list: 80dp on this device.
	 */
	public static final int ATTACH_PIC_MAX_SIZE = (int) (80 * Resources.getSystem()
			.getDisplayMetrics().density + 0.5f);

	/**
	 * Cuts the largest centred square out of the bitmap, e.g. 400x300 gives the 300x300 square
	 * from x=50. A square bitmap is returned as it is.
	 */
	public static Bitmap clipImage(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == h) {
			return bitmap;
		}
		int side = Math.min(w, h);
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}
}
