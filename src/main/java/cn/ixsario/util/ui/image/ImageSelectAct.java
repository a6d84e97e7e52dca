/*
 * Lets the user pick up to nine images from the device's MediaStore pictures, grouped by their
 * parent directory. init wires the views and reads any preselected list from the launching intent.
 * It then calls getImageFolders, which groups the images, sets cameraFolder and marks preselected
 * images. Next it fills the selected-image strip and opens either the Camera folder or the folder
 * list. Grid taps and strip taps go through addOneSelectedImage and deleteSelectedImage, which
 * keep curSelectedImageList and the strip's child views in the same order. The OK button returns
 * the selection with result code 83921.
 */
package cn.ixsario.util.ui.image;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.model.ImageFolder;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSelectAct extends BaseAct implements OnClickListener {

	/**
	 * Directory name that getImageFolders puts first in the folder list and that init opens at
	 * startup when present.
	 */
	private static final String CAMERA_FOLDER_NAME = "Camera";

	/**
	 * Images whose immediate parent directory has exactly this name are left out of every folder.
	 */
	private static final String EXCLUDED_FOLDER_NAME = "thumbnail";

	private static final String FILE = "file://";

	// 已选择图片列表
	private ArrayList<ImageInFolder> curSelectedImageList = new ArrayList<>();

	/**
	 * Holds one thumbnail view per entry of curSelectedImageList, at the same index;
	 * deleteSelectedImage removes from both by one shared index.
	 */
	private LinearLayout llSelectedImagesContainer;

	private GridView gvImages;
	private ListView lvImageFloders;

	/**
	 * Replaced in init by the result of getImageFolders; ImageFolderAdapter reads this field on
	 * every call.
	 */
	private List<ImageFolder> imageFolders = new ArrayList<>(); // 所有图片文件夹

	/**
	 * Backs the image grid; showImageListView refills this same list in place so the adapter keeps
	 * its reference.
	 */
	private List<ImageInFolder> curImageList = new ArrayList<>(); // 当前文件夹图片数据

	private ImageAdapter imageAdapter;

	private ImageLoader imageLoader = ImageLoader.getInstance(); // 图片加载器

	private DisplayImageOptions options;

	private TextView tvHeaderText;

	private Button btnBackToImageFolder;

	private TextView tvSelectedImageCount;

	private HorizontalScrollView hsSelectedImage;

	private LinearLayout llOk;

	/**
	 * Set by getImageFolders when a directory named Camera is found; left null otherwise, which
	 * makes init open the folder list instead.
	 */
	private ImageFolder cameraFolder;// 相机文件夹

	// 传入的已选择图片集合，在加载图片时选中这些图片
	private ArrayList<ImageInFolder> createViewSelectedImageList;
	private Animation shakXAnim; // 选择数量到达上限后，确定按钮的抖动动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select_act);
		init();
	}

	private void init() {
		// Images show a stub while loading, are cached in memory only, and are downsampled by
		// powers of two and decoded as RGB_565 to keep many grid thumbnails small.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.transparent_image).cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// Adds an empty 84dp footer below the last folder row; tapping it gives a position equal
		// to imageFolders.size().
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ImageSelectAct.this, 84));
		View footerView = new View(this);
		footerView.setLayoutParams(lp);
		lvImageFloders.addFooterView(footerView);
		gvImages = (GridView) findViewById(R.id.gv_images);
		// Pauses image loading while the grid scrolls or flings and resumes it when scrolling
		// stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
		gvImages.setOnScrollListener(listener);
		imageAdapter = new ImageAdapter();
		gvImages.setAdapter(imageAdapter);
		lvImageFloders.setAdapter(new ImageFolderAdapter());
		lvImageFloders.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips the footer row, which is one past the last folder.
				if (position < imageFolders.size())
					showImageListView(imageFolders.get(position));
			}
		});
		gvImages.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reports four blank cells after the images; taps on them land here
				// and are ignored.
				if (position < curImageList.size()) {
					ImageInFolder image = curImageList.get(position);
					// The mark is toggled on the tapped cell directly, so it changes without
					// redrawing the grid.
					View view_mark = view.findViewById(R.id.view_mark);
					if (image.isSelected()) {
						view_mark.setVisibility(View.GONE);
						deleteSelectedImage(image);
					} else {
						// Nine is the cap, matching the "/9" count text; a tap past it shakes the
						// OK button and selects nothing.
						if (curSelectedImageList.size() >= 9) {
							llOk.startAnimation(shakXAnim);
						} else {
							view_mark.setVisibility(View.VISIBLE);
							addOneSelectedImage(image);
						}
					}
				}
			}
		});
		// The preselected list has to be read before getImageFolders, which matches images against
		// it while grouping.
		Intent intent = getIntent();
		if (intent.hasExtra("selected_image_list")) {
			createViewSelectedImageList = intent.getParcelableArrayListExtra("selected_image_list");
		}
		imageFolders = getImageFolders();
		// Builds the strip from the images getImageFolders already moved into
		// curSelectedImageList, so it has to run after that call.
		setSelectedImageView();
		if (cameraFolder != null)// 有相机文件夹则打开相机文件夹
			showImageListView(cameraFolder);
		else
			// 否则打开文件夹列表
			showImageFolderView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:// 返回按钮，当显示图片列表的时候，点击返回时显示文件夹列表，否则退出此界面
				if (gvImages.getVisibility() == View.VISIBLE)
					showImageFolderView();
				else
					finishWithAnim();
				break;
			case R.id.btn_cancel:
				finishWithAnim();
				break;
			case R.id.ll_ok: {
				Intent i = new Intent();
				// Returns the selection under the same key it was passed in with.
				i.putParcelableArrayListExtra("selected_image_list", curSelectedImageList);
				setResult(83921, i);
				finishWithAnim();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 显示选定文件夹内图片列表
	 *
	 * @param folder 选定文件夹
	 */
	private void showImageListView(ImageFolder folder) {
		// Hides the folder list, copies the folder's images into curImageList and shows the grid
		// with the back button.
		tvHeaderText.setText(folder.getFolderName());
		lvImageFloders.setVisibility(View.GONE);
		curImageList.clear();
		curImageList.addAll(folder.getImageList());
		imageAdapter.notifyDataSetChanged();
		gvImages.setVisibility(View.VISIBLE);
		btnBackToImageFolder.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示文件夹列表
	 */
	private void showImageFolderView() {
		// Leaves curImageList untouched, so the hidden grid keeps the last folder's images until
		// another folder is opened.
		btnBackToImageFolder.setVisibility(View.GONE);
		tvHeaderText.setText(R.string.photo_album);
		gvImages.setVisibility(View.GONE);
		lvImageFloders.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds a strip view for each image already in curSelectedImageList, updates the count text and
	 * scrolls the strip to its right end.
	 */
	private void setSelectedImageView() {
		for (ImageInFolder image : curSelectedImageList) {
			View view = View.inflate(ImageSelectAct.this, R.layout.selected_image_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
			setImage(imageView, image.getPath());
			view.setTag(image);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelectedImage((ImageInFolder) v.getTag());
					// Redraws the grid so the removed image's mark disappears if its cell is on
					// screen.
					imageAdapter.notifyDataSetChanged();
				}
			});
			llSelectedImagesContainer.addView(view);
		}
		setSelectedImageCountText();
		// The scroll is posted so it runs after layout has measured the new views; run at once,
		// the strip's width would not yet include them.
		hsSelectedImage.post(new Runnable() {
			@Override
			public void run() {
				hsSelectedImage.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Marks the image and appends it to both the list and the strip at the tail, so their indexes
	 * stay aligned.
	 */
	private void addOneSelectedImage(ImageInFolder image) {
		image.setSelected(true);
		curSelectedImageList.add(image);
		View view = View.inflate(this, R.layout.selected_image_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
		setImage(imageView, image.getPath());
		view.setTag(image);
		llSelectedImagesContainer.addView(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectedImage((ImageInFolder) v.getTag());
				imageAdapter.notifyDataSetChanged();
			}
		});
		setSelectedImageCountText();
		hsSelectedImage.post(new Runnable() {
			@Override
			public void run() {
				hsSelectedImage.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * The image must already be in curSelectedImageList, found through ImageInFolder's equals;
	 * indexOf returns -1 otherwise, and remove(-1) throws IndexOutOfBoundsException.
	 */
	private void deleteSelectedImage(ImageInFolder image) {
		image.setSelected(false);
		int index = curSelectedImageList.indexOf(image);
		curSelectedImageList.remove(index);
		llSelectedImagesContainer.removeViewAt(index);
		setSelectedImageCountText();
	}

	private void setSelectedImageCountText() {
		// Hidden when nothing is selected; otherwise, e.g. with three selected, it shows "3/9".
		if (curSelectedImageList.size() == 0) {
			tvSelectedImageCount.setVisibility(View.GONE);
		} else {
			tvSelectedImageCount.setVisibility(View.VISIBLE);
			tvSelectedImageCount.setText(new StringBuilder(String.valueOf(curSelectedImageList.size())).append("/9").toString());
		}

	}

	/**
	 * Queries all external images newest first and keeps those that have a parent segment and are
	 * not inside a thumbnail directory. It groups them by that parent's name, in first-seen order
	 * with Camera at the front. Along the way it moves matching entries from
	 * createViewSelectedImageList into curSelectedImageList.
	 */
	public List<ImageFolder> getImageFolders() {
		Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();
		Cursor cursor = mContentResolver.query(mImageUri, new String[]{Images.Media._ID, Images.Media.DATA}, null, null, Images.Media.DATE_MODIFIED + " desc");
		List<ImageInFolder> imageList = new ArrayList<>();
		if (null != cursor) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
				int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
				// The length check guarantees getFolderNameFromFullPath has an element at
				// length-2: "a.jpg" splits to one element and is skipped, while "/a.jpg" splits to
				// ["", "a.jpg"] and gets folder name "".
				if (path != null && path.split("/").length >= 2 && !getFolderNameFromFullPath(path).equals(EXCLUDED_FOLDER_NAME))
					imageList.add(new ImageInFolder(path, id));
			}
			cursor.close();
		}
		List<ImageFolder> imageFolderList = new ArrayList<>();
		// Folders are keyed by directory name alone, so same-named directories under different
		// parents merge into one folder.
		Map<String, ImageFolder> imageFolderMap = new HashMap<>();
		for (ImageInFolder image : imageList) {// 对所有图片按文件夹进行归类
			String tempFolderName = getFolderNameFromFullPath(image.getPath());
			ImageFolder tempImageFolder;
			if (imageFolderMap.containsKey(tempFolderName)) {
				tempImageFolder = imageFolderMap.get(tempFolderName);
			} else {
				tempImageFolder = new ImageFolder(tempFolderName);
				imageFolderMap.put(tempFolderName, tempImageFolder);
				if (tempFolderName.equals(CAMERA_FOLDER_NAME)) {
					cameraFolder = tempImageFolder;
					// Since rows arrive newest first, each folder's images are newest first and
					// folders follow the order of their newest image, except Camera, which goes to
					// index 0.
					imageFolderList.add(0, tempImageFolder);// 如果是相机文件夹，则放在第一位进行显示
				} else {
					imageFolderList.add(tempImageFolder);
				}
			}
			tempImageFolder.getImageList().add(image);
			// Each match is removed from the passed list so it is added once; selected images end
			// up in query order, not the order they were passed in.
			if (createViewSelectedImageList != null && createViewSelectedImageList.size() > 0 && createViewSelectedImageList.indexOf(image) != -1) {
				image.setSelected(true);
				curSelectedImageList.add(image);
				createViewSelectedImageList.remove(image);
			}
		}
		return imageFolderList;
	}

	/**
	 * Looks up the thumbnail row whose image id equals imageId and returns its data path, or null
	 * when there is none; the cursor is closed in finally on both paths.
	 */
	protected String getThumbPath(int imageId) {
		ContentResolver cr = this.getContentResolver();
		String thum_DATA = MediaStore.Images.Thumbnails.DATA;
		String thum_image_id = MediaStore.Images.Thumbnails.IMAGE_ID;
		String[] projection = {thum_DATA};
		String selection = thum_image_id + "=?";
		String[] selectionArgs = {imageId + ""};
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		try {
			if (cursor != null && cursor.moveToNext()) {
				String thum_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				App.Logger.e("ssss", "thumb_path= " + thum_path);
				return thum_path;
			} else
				return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 从全路径中提取文件夹的名称
	 *
	 * @param fullPath
	 * @return folderName
	 */
	private String getFolderNameFromFullPath(String fullPath) {
		// Returns the second-to-last segment, e.g. "/sdcard/DCIM/Camera/a.jpg" gives "Camera";
		// callers must pass at least two segments.
		String[] strs = fullPath.split("/");
		return strs[strs.length - 2];
	}

	private void setImage(ImageView imageView, String imagePath) {
		imageLoader.displayImage(FILE + imagePath, imageView, options);
	}

	@Override
	public void onBackPressed() {
		// From the grid, back returns to the folder list as the header button does; from the
		// folder list it leaves through the default handling, not finishWithAnim.
		if (gvImages.getVisibility() == View.VISIBLE) {
			showImageFolderView();
		} else {
			super.onBackPressed();
		}
	}

	private class ImageAdapter extends BaseAdapter {
		/**
		 * Four columns with three 5dp gaps: on a 1080px screen where 5dp is 15px, (1080 - 45) / 4
		 * = 258px per cell after integer division.
		 */
		private int imageSize = (App.screenWidth - DensityUtil.dip2px(ImageSelectAct.this, 5) * 3) / 4;
		private AbsListView.LayoutParams itemLp = new AbsListView.LayoutParams(imageSize, imageSize);

		@Override
		public int getCount() {
			// The four extra cells are drawn blank; getItem indexes curImageList directly, so it
			// is only valid for positions below its size.
			return curImageList.size() + 4;
		}

		@Override
		public Object getItem(int position) {
			return curImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder vh;
			if (null == convertView) {
				vh = new ImageViewHolder();
				convertView = View.inflate(ImageSelectAct.this, R.layout.image_for_select_item, null);
				// Fixes each cell to a square of imageSize.
				convertView.setLayoutParams(itemLp);
				vh.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				vh.viewMark = convertView.findViewById(R.id.view_mark);
				convertView.setTag(vh);
			} else {
				vh = (ImageViewHolder) convertView.getTag();
			}
			if (position < curImageList.size()) {
				ImageInFolder image = curImageList.get(position);
				imageLoader.displayImage(FILE + image.getPath(), vh.ivImage, options);
				if (image.isSelected()) {
					vh.viewMark.setVisibility(View.VISIBLE);
				} else
					vh.viewMark.setVisibility(View.GONE);
			} else {
				// Binds the recycled view to a URI with no file, so it no longer shows an image
				// from an earlier position.
				imageLoader.displayImage(FILE, vh.ivImage, options);
				vh.viewMark.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ImageViewHolder {
			ImageView ivImage;
			View viewMark;
		}
	}

	private class ImageFolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return imageFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderViewHolder vh;
			if (null == convertView) {
				convertView = View.inflate(ImageSelectAct.this, R.layout.image_folder_list_item, null);
				vh = new FolderViewHolder();
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tvCount = (TextView) convertView.findViewById(R.id.tv_image_count);
				convertView.setTag(vh);
			} else {
				vh = (FolderViewHolder) convertView.getTag();
			}
			ImageFolder folder = imageFolders.get(position);
			vh.tvName.setText(folder.getFolderName());
			// For example, a folder with 12 images shows "12张图片".
			vh.tvCount.setText(new StringBuilder(String.valueOf(folder.getImageList().size())).append("张图片").toString());
			return convertView;
		}


		private class FolderViewHolder {
			TextView tvName;
			TextView tvCount;
		}
	}

}
