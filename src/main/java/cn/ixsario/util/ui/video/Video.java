package cn.ixsario.util.ui.video;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video: a local file (from VideoProvider or the recorder), or a "video" entry of a post's
 * type_data, whose path is relative to AppConfig.SERVER_STORAGE_UPLOAD_URL. The thumbnail is not
 * parcelled.
 */
public class Video extends BaseModel implements Parcelable {

	private String path;
	private String displayName;
	private long size;
	private boolean selected;
	private transient BitmapDrawable image;

	public Video() {
	}

	/**
	 * Reads a type_data "video" entry, as the upload answers it: "picurl" is the path and
	 * "file_name" the display name; both are required.
	 */
	public Video(JSONObject jo) throws JSONException {
		path = jo.getString("picurl");
		displayName = jo.getString("file_name");
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Null until setImage is called. After that it is never null, though its bitmap may be.
	 */
	public BitmapDrawable getImage() {
		return image;
	}

	@SuppressWarnings("deprecation")
	public void setImage(Bitmap bitmap) {
		image = new BitmapDrawable(bitmap);
	}

	public static final Parcelable.Creator<Video> CREATOR = new Creator<Video>() {
		@Override
		public Video createFromParcel(Parcel source) {
			return QuickSetParcelableUtil.read(source, Video.class);
		}

		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
	};
}
