package cn.ixsario.util.audio;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;
import cn.ixsario.util.FileUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频文件信息
 * 
 */
public class ZYAudio extends BaseModel implements Parcelable {
	@Expose
	@SerializedName("url")
	private String audioUrl;
	@Expose
	private int duration;
	@Expose
	@SerializedName("file_name")
	private String fileName;

	private AudioStatus status = AudioStatus.IDLE;

	public static enum AudioStatus {
		/**
		 * 播放中
		 */
		PLAYING,
		/**
		 * 未播放
		 */
		IDLE,
		/**
		 * 缓冲中
		 */
		LOADING
	}

	public ZYAudio() {
	}

	/**
	 * url, duration and file_name must all be present, otherwise getString or getInt throws
	 * JSONException.
	 */
	public ZYAudio(JSONObject jo) throws JSONException {
		audioUrl = jo.getString("url");
		duration = jo.getInt("duration");
		fileName = jo.getString("file_name");
	}

	public String getAudioUrl() {
		// http, https and file urls are returned unchanged; anything else counts as relative, e.g.
		// "v/a.amr" becomes AppConfig.VOICE_STORAGE_URL + "v/a.amr".
		if (audioUrl.startsWith("http://") || audioUrl.startsWith("https://")
				|| audioUrl.startsWith("file://")) {
			return audioUrl;
		}
		return AppConfig.VOICE_STORAGE_URL + audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public AudioStatus getStatus() {
		return status;
	}

	public void setStatus(AudioStatus status) {
		this.status = status;
	}

	/**
	 * 获取音频在本地的绝对路径
	 * 
	 * @return
	 */
	public String getAudioLocalPath() {
		return audioUrl.startsWith("file://") ? audioUrl.replace("file://", "")
				: FileUtil.getAudioCacheDir().getAbsolutePath() + File.separator
						+ getCacheFileName();
	}

	/**
	 * 缓存目录中使用的文件名(仅取最后一段)
	 * 
	 * @return
	 */
	private String getCacheFileName() {
		return fileName == null ? null : new File(fileName).getName();
	}

	/**
	 * 检测本地音频文件缓存是否存在
	 * 
	 * @return
	 */
	public boolean hasSavedToLocalAudioCache() {
		File file;
		if (audioUrl.startsWith("file://")) {
			file = new File(audioUrl.replace("file://", ""));
		} else {
			file = new File(FileUtil.getAudioCacheDir(), getCacheFileName());
		}
		// True only for an existing regular file; a directory at that path counts as not cached.
		return file.exists() && file.isFile();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String toJsonString() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create().toJson(this);
	}

	@Override
	public boolean equals(Object o) {
		// Compares the raw stored url, before any prefixing, so the player treats clips with the
		// same raw url as the same clip.
		return (o instanceof ZYAudio && ((ZYAudio) o).audioUrl
				.equals(this.audioUrl));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<ZYAudio> CREATOR = new Parcelable.Creator<ZYAudio>() {
		public ZYAudio createFromParcel(Parcel source) {
			return (ZYAudio) QuickSetParcelableUtil.read(source,
					ZYAudio.class);
		}

		public ZYAudio[] newArray(int size) {
			return new ZYAudio[size];
		}
	};

}
