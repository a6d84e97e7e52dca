/*
 * Queries the media store's external video table for path, display name and size. Both public
 * methods use the shared query: getList with no filter, and getVideo with an exact match on the
 * file path. query turns each row into a Video.
 */
package cn.ixsario.util.ui.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Videos known to the media store (external storage).
 */
public class VideoProvider implements AbstructProvider {

	/**
	 * query reads the columns by index 0, 1 and 2, so this order must stay the same.
	 */
	private static final String[] COLUMNS = { MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE };

	private Context context;

	public VideoProvider(Context context) {
		this.context = context;
	}

	@Override
	public List<Video> getList() {
		return query(null, null);
	}

	/**
	 * The media store's video at path, or null if it has none.
	 */
	@Override
	public Video getVideo(String path) {
		// The path is bound as a selection argument. If several rows match, the first one is
		// returned.
		List<Video> list = query(MediaStore.Video.Media.DATA + "=?", new String[] { path });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Video> query(String selection, String[] selectionArgs) {
		List<Video> list = new ArrayList<Video>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS, selection, selectionArgs, null);
		// The resolver can return a null cursor, and then the result is an empty list.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			Video video = new Video();
			video.setPath(cursor.getString(0));
			video.setDisplayName(cursor.getString(1));
			video.setSize(cursor.getLong(2));
			list.add(video);
		}
		cursor.close();
		return list;
	}
}
