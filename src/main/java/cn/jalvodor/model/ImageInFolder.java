/*
 * Holds one picture's path, media id and selection flag, and is passed between screens as a
 * Parcelable that QuickSetParcelableUtil writes and reads back. Equality rests on the path alone.
 */
package cn.jalvodor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;

/**
 * One picture of the media store (or a camera shot): its path, media id and selection mark.
 * Two images are equal when their paths are equal.
 */
public class ImageInFolder extends BaseModel {

    private String path;
    private int id;
    private boolean selected;

    public ImageInFolder() {
    }

    /**
     * A path-only image: id stays at 0 and selected at false.
     */
    public ImageInFolder(String path) {
        this.path = path;
    }

    public ImageInFolder(String path, int id) {
        this.path = path;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageInFolder)) {
            return false;
        }
        // Only the path counts: two objects with the same path but different ids or selection
        // marks are equal, and two null paths match.
        String other = ((ImageInFolder) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes just the path so it agrees with equals; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    public static final Parcelable.Creator<ImageInFolder> CREATOR = new Parcelable.Creator<ImageInFolder>() {
        @Override
        public ImageInFolder createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, ImageInFolder.class);
        }

        @Override
        public ImageInFolder[] newArray(int size) {
            return new ImageInFolder[size];
        }
    };
}
