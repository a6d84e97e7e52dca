/*
 * Lets the user pick at most one video from the device in a grid and returns it to the caller.
 * onCreate inflates the shared image-select layout, and init starts a background thread that loads
 * the video list, builds a 60×60 thumbnail for each video and restores any preselection passed in
 * by display name. The handler then sets the grid adapter and draws the selected strip on the UI
 * thread. Grid taps and strip taps both go through addOneSelectedVideo and deleteSelectedVideo,
 * which keep curSelectedVideoList and the strip's child views in the same order. The OK button
 * returns the list only if the file exists and is under 21 MiB.
 */
package cn.ixsario.util.ui.video;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.utils.DensityUtil;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.ui.image.SelectPictureUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频选择界面，最多选择一个视频
 */
public class VideoSelectAct extends BaseAct implements View.OnClickListener {
	/** 启动时传入的已选视频集合 */
	private ArrayList<Video> createViewSelectedVideoList;
	/** 当前已经选定的视频集合 */
	private ArrayList<Video> curSelectedVideoList = new ArrayList<Video>();

	private TextView tvHeaderText;
	private TextView tvSelectedImageCount;
	private Button btnBackToImageFolder;
	private LinearLayout llSelectedImagesContainer;
	private ListView lvImageFloders;
	private GridView gvImages;
	private HorizontalScrollView hsSelectedImage;
	private LinearLayout llOk;
	/**
	 * Replaced by the loaded list once the background thread finishes; the adapter and the grid
	 * click handler index into it.
	 */
	private List<Video> curVideoList = new ArrayList<Video>();// 当前的视频集合

	/**
	 * Set only once loading is done; strip tap listeners call notifyDataSetChanged on it to
	 * refresh the grid marks.
	 */
	private ImageAdapter imageAdapter;
	/** 当视频个数超过最大限制时，执行晃动动画 */
	private Animation shakXAnim;

	/**
	 * The handler is built on the main thread without a Looper argument, so handleMessage runs on
	 * the UI thread; the message's what value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 设置视频列表的adapter
			imageAdapter = new ImageAdapter();
			gvImages.setAdapter(imageAdapter);
			// Draws strip entries for videos restored from the preselection, which the loader put
			// in curSelectedVideoList.
			setSelectedVideoView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select_act);
		init();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("CutPasteId")
	private void init() {
		new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.transparent_image).cacheInMemory(true)
				.cacheOnDisc(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent intent = getIntent();
		// Without the extra, the list stays null and no preselection is restored.
		if (intent.hasExtra(SelectPictureUtil.MULTIPLE_SELECT_VIDEO_KEY)) {
			createViewSelectedVideoList = intent
					.getParcelableArrayListExtra(SelectPictureUtil.MULTIPLE_SELECT_VIDEO_KEY);
		}
		// 启动一个线程去获取视频和缩略图，完成后回调
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread because reading the provider and decoding a thumbnail for
				// every video can be slow; no views are touched here.
				AbstructProvider provider = new VideoProvider(
						VideoSelectAct.this);
				List<Video> videoInFolder = provider.getList();
				for (Video v : videoInFolder) {
					// Each thumbnail is a MICRO_KIND frame scaled to 60×60 pixels, or the default
					// screenshot drawable when no frame can be taken.
					Bitmap b = getVideoThumbnail(v.getPath(), 60, 60,
							MediaStore.Images.Thumbnails.MICRO_KIND);
					v.setImage(b);
					// 恢复上次已选择的视频
					if (createViewSelectedVideoList != null
							&& createViewSelectedVideoList.size() > 0) {
						for (Video selectedImage : createViewSelectedVideoList) {
							// Matching is by display name only; the first match marks the video
							// selected, adds it to the current selection and stops the inner loop.
							if (selectedImage.getDisplayName().equals(
									v.getDisplayName())) {
								v.setSelected(true);
								curSelectedVideoList.add(v);
								createViewSelectedVideoList.remove(v);
								break;
							}
						}
					}
				}
				// Assigned only after every thumbnail is set, just before the message that builds
				// the adapter.
				curVideoList = videoInFolder;
				handler.sendEmptyMessage(1);
				super.run();
			}
		}.start();
		shakXAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		llOk = (LinearLayout) findViewById(R.id.ll_ok);
		tvSelectedImageCount = (TextView) findViewById(R.id.tv_image_count);
		llOk.setOnClickListener(this);
		btnBackToImageFolder = (Button) findViewById(R.id.btn_back);
		btnBackToImageFolder.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		tvHeaderText = (TextView) findViewById(R.id.tv_header_center_text);
		hsSelectedImage = (HorizontalScrollView) findViewById(R.id.hs_selected_images);
		llSelectedImagesContainer = (LinearLayout) findViewById(R.id.ll_selected_images);
		lvImageFloders = (ListView) findViewById(R.id.lv_image_folders);
		// 由于listView上有卡片，listView的背景有多出一段，所以增加一个高度来填充
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 84));
		View footerView = new View(this);
		footerView.setLayoutParams(lp);
		lvImageFloders.addFooterView(footerView);
		gvImages = (GridView) findViewById(R.id.gv_images);
		// The grid is shown from the start, and the folder list and back button are hidden, since
		// videos are not grouped into folders here.
		gvImages.setVisibility(View.VISIBLE);
		lvImageFloders.setVisibility(View.GONE);
		btnBackToImageFolder.setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_header_center_text)).setText("视频");
		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Positions at or past the list size are the padding cells added by getCount, so
				// taps on them do nothing.
				if (position < curVideoList.size()) {
					// 选择视频
					Video image = curVideoList.get(position);
					View view = itemView.findViewById(R.id.view_mark);
					if (image.isSelected()) {
						view.setVisibility(View.GONE);
						deleteSelectedVideo(image);
					} else {
						// The limit is one video: with one already chosen, tapping another shakes
						// the OK bar instead of selecting it.
						if (curSelectedVideoList.size() >= 1) {
							llOk.startAnimation(shakXAnim);
						} else {
							// The tapped cell's mark is switched directly, so the grid needs no
							// full refresh.
							view.setVisibility(View.VISIBLE);
							addOneSelectedVideo(image);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			if (gvImages.getVisibility() == View.VISIBLE)
				showVideoView();
			else
				finishWithAnim();
			break;
		case R.id.btn_cancel:
			finishWithAnim();
			break;
		case R.id.ll_ok:
			Intent i = new Intent();
			// Nothing happens when no video is chosen or its file is missing; the activity stays
			// open.
			if (curSelectedVideoList.size() > 0) {
				Video video = curSelectedVideoList.get(0);
				File file = new File(video.getPath());
				if (file.exists()) {
					// 21*1024*1024 = 22,020,096 bytes; a file of that size or larger only shows a
					// toast and is not returned.
					if (file.length() >= 21 * 1024 * 1024) {
						Toast.makeText(this, R.string.video_size_limit,
								Toast.LENGTH_LONG).show();
					} else {
						i.putParcelableArrayListExtra(
								SelectPictureUtil.MULTIPLE_SELECT_VIDEO_KEY,
								curSelectedVideoList);
						setResult(SelectPictureUtil.SELECTED_IMAGE_OK, i);
						finishWithAnim();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示图片文件夹 将界面上的header相关的改变掉
	 */
	private void showVideoView() {
		btnBackToImageFolder.setVisibility(View.GONE);
		tvHeaderText.setText(R.string.photo_album);
		gvImages.setVisibility(View.GONE);
		lvImageFloders.setVisibility(View.VISIBLE);
	}

	/**
	 * 在顶部显示已选中的视频
	 */
	private void setSelectedVideoView() {
		// Builds one strip entry per selected video in list order, so child index i matches
		// curSelectedVideoList index i, as deleteSelectedVideo expects.
		for (Video video : curSelectedVideoList) {
			View view = View.inflate(this, R.layout.selected_image_item, null);
			ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
			ivImage.setImageBitmap(video.getImage().getBitmap());
			view.setTag(video);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing through the strip also clears the video's selected flag, and the
					// adapter refresh then hides its grid mark.
					deleteSelectedVideo((Video) v.getTag());
					imageAdapter.notifyDataSetChanged();
				}
			});
			llSelectedImagesContainer.addView(view);
		}
		setSelectedVideoCountText();
		hsSelectedImage.post(new Runnable() {
			@Override
			public void run() {
				// post defers the scroll until the new children are laid out, so the strip ends at
				// its right edge where entries are appended.
				hsSelectedImage.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * 增加一个被选择的视频
	 * 
	 * @param video
	 */
	private void addOneSelectedVideo(Video video) {
		video.setSelected(true);
		// The list add and the addView below both append, which keeps list entries and strip
		// children aligned by index.
		curSelectedVideoList.add(video);
		// 在顶部创建一个视图
		View view = View.inflate(this, R.layout.selected_image_item, null);
		ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
		ivImage.setImageBitmap(video.getImage().getBitmap());
		view.setTag(video);
		llSelectedImagesContainer.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectedVideo((Video) v.getTag());
				imageAdapter.notifyDataSetChanged();
			}
		});
		setSelectedVideoCountText();
		hsSelectedImage.post(new Runnable() {
			@Override
			public void run() {
				hsSelectedImage.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * 删除选中的视频
	 * 
	 * @param video
	 */
	private void deleteSelectedVideo(Video video) {
		video.setSelected(false);
		// indexOf relies on Video.equals; the same index is removed from both the list and the
		// strip so the two stay in step.
		int index = curSelectedVideoList.indexOf(video);
		curSelectedVideoList.remove(index);
		llSelectedImagesContainer.removeViewAt(index);
		setSelectedVideoCountText();
	}

	/**
	 * 设置已选择视频的个数
	 */
	private void setSelectedVideoCountText() {
		// The count reads "n/1", e.g. "1/1" with one video chosen, and is hidden at zero.
		if (curSelectedVideoList.size() == 0) {
			tvSelectedImageCount.setVisibility(View.GONE);
		} else {
			tvSelectedImageCount.setVisibility(View.VISIBLE);
			tvSelectedImageCount.setText(curSelectedVideoList.size() + "/1");
		}
	}

	/**
	 * Fills a four-column grid with square cells: the side is the screen width minus three 5dp
	 * gaps, divided by four. For example, a 1080 px width with 5dp as 15 px gives (1080 − 45) / 4
	 * ≈ 258 px.
	 */
	private class ImageAdapter extends BaseAdapter {
		/** 图片的宽高 */
		private int imageSize = (int) ((App.screenWidth - DensityUtil.dip2px(
				VideoSelectAct.this, 5) * 3) / 4);
		/** 绑定的gridViewItem的布局参数 */
		private AbsListView.LayoutParams itemLp = new AbsListView.LayoutParams(
				imageSize, imageSize);

		@Override
		public int getCount() {
			// Four cells beyond the videos are added; getView draws them with the mark hidden, and
			// the click handler ignores them.
			return curVideoList.size() + 4;
		}

		@Override
		public Object getItem(int pos) {
			// Only positions below the video count are valid here.
			return curVideoList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		private class ViewHolder2 {
			ImageView ivImage;
			View viewMark;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder2 vh;
			// Recycled views keep their ViewHolder2 in the tag, so inflation and view lookups
			// happen only for new cells.
			if (view == null) {
				vh = new ViewHolder2();
				view = View.inflate(VideoSelectAct.this,
						R.layout.image_for_select_item, null);
				view.setLayoutParams(itemLp);
				vh.ivImage = (ImageView) view.findViewById(R.id.iv_image);
				vh.viewMark = view.findViewById(R.id.view_mark);
				view.setTag(vh);
			} else {
				vh = (ViewHolder2) view.getTag();
			}
			if (pos < curVideoList.size()) {
				Video video = curVideoList.get(pos);
				vh.ivImage.setImageBitmap(video.getImage().getBitmap());
				// 判断是否被选择，若被选择
				if (video.isSelected())
					vh.viewMark.setVisibility(View.VISIBLE);
				else
					vh.viewMark.setVisibility(View.GONE);
			} else {
				vh.viewMark.setVisibility(View.GONE);
			}
			return view;
		}

	}

	/**
	 * Looks up the thumbnail file path for an image id in the media store thumbnails table and
	 * returns null when no row matches. The cursor is closed in finally on every path.
	 */
	protected String getThumbPath(int id) {
		String thumbPath = null;
		ContentResolver cr = getContentResolver();
		String[] projection = { MediaStore.Images.Thumbnails.DATA };
		String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
		String[] selectionArgs = { id + "" };
		Cursor cursor = cr.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, null);
		try {
			// 只取第一条记录
			if (cursor != null && cursor.moveToNext()) {
				thumbPath = cursor.getString(cursor.getColumnIndex(projection[0]));
				App.Logger.e("ssss", "thumb_path= " + thumbPath);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return thumbPath;
	}

	/**
	 * Reads the _ID of the first row under the given URI and fetches the media store MICRO_KIND
	 * thumbnail for that id; a null or empty cursor, or a null id, gives null.
	 */
	public Bitmap getVideoThumbnail(Uri uri) {
		Bitmap bitmap = null;
		ContentResolver cr = this.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		String[] columns = { MediaStore.Video.Media._ID };
		Cursor cursor = cr.query(uri, columns, null, null, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String videoId = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media._ID));
		cursor.close();
		if (videoId == null) {
			return null;
		}

		long videoIdLong = Long.parseLong(videoId);
		bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoIdLong,
				MediaStore.Images.Thumbnails.MICRO_KIND, options);
		return bitmap;
	}

	/**
	 * 
	 * @param videoPath
	 *            视频的路径
	 * @param width
	 *            指定输出视频缩略图的宽度
	 * @param height
	 *            指定输出视频缩略图的高度度
	 * @param kind
	 *            参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
	 *            其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
	 * @return 指定大小的视频缩略图
	 */
	@SuppressLint("NewApi")
	public Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;

		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// When no frame can be extracted, the bundled default screenshot is used, so a bitmap is
		// always returned.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_video_screenshot);
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// extractThumbnail centers and crops to the requested size, and OPTIONS_RECYCLE_INPUT
		// recycles the source bitmap, so only the returned one stays usable.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
}
