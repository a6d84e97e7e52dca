/*
 * Starts camera, gallery and in-app pickers for images and videos, each with its own request code
 * so the calling activity's onActivityResult can tell the results apart. The camera methods build
 * a timestamped file under CAMERA_FOLDER, hand its URI to the capture app and return the file, so
 * the caller must keep it until the result arrives. getPicRealPathFromURI turns a single gallery
 * pick into a file path, and notifySystemScanOneFile asks the media scanner to index a new file.
 * The multiple-select pickers pass the current selection in and read the chosen list back under
 * the same keys, with SELECTED_IMAGE_OK as the result code.
 */
package cn.ixsario.util.ui.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.R;
import cn.ixsario.util.ui.MediaRecorderActivity;
import cn.ixsario.util.ui.video.Video;
import cn.ixsario.util.ui.video.VideoSelectAct;

import java.io.File;
import java.util.ArrayList;

public abstract class SelectPictureUtil {
	/**
	 * 这是所有点击拍照都会生成图片到这个目录中的
	 */
	public static final File CAMERA_FOLDER = new File( Environment.getExternalStorageDirectory(), "DCIM/Camera/" );
	/**
	 * Request codes for images are 4765 to 4767 and for videos 5765 and 5767, so the two groups
	 * never collide in one onActivityResult.
	 */
	public static final int SELECT_PIC_FROM_CAMERA = 4765;
	public static final int SELECT_PIC_FROM_SD_CARD = 4766;
	public static final int SELECT_PIC_FROM_SD_CARD_MULTIPLE = 4767;
	
	public static final int SELECT_VIDEO_FROM_CAMERA = 5765;
	public static final int SELECT_VIDEO_FROM_SD_CARD_MULTIPLE = 5767;
	
	
	
	
	

	/**
	 * 图片多选用到的key值
	 */
	public static final String MULTIPLE_SELECT_PIC_KEY = "selected_image_list";
	/**
	 * Used both to send the current selection to VideoSelectAct and to read the chosen list from
	 * its result.
	 */
	public static final String MULTIPLE_SELECT_VIDEO_KEY = "selected_video_list";
	/**
	 * 图片多选成功时返回的resultCode
	 */
	public static final int SELECTED_IMAGE_OK = 83921;
	
	
	/**
	 * 从相机中选择照片
	 * @return 保存图片的路径
	 */
	public static File selectPicFromCamera( Activity act ) {
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );// 动作：图像捕获.
		// The name is the current time in milliseconds plus .jpg; this is only a target path, and
		// the camera app is what writes the file.
		File tempCameraImageFile = new File( CAMERA_FOLDER, System.currentTimeMillis() + ".jpg" );
		Uri uri = Uri.fromFile( tempCameraImageFile );
		intent.putExtra( MediaStore.EXTRA_OUTPUT, uri );// 指定图片输出地址
		// The file is returned right after the launch, before anything is written; it exists only
		// once the camera app has saved the picture.
		act.startActivityForResult( intent, SELECT_PIC_FROM_CAMERA );
		return tempCameraImageFile;
	}
	
	/**
	 * 从相机中选择视频
	 * @return 视频文件的路径
	 */
	@SuppressLint("InlinedApi")
	public static File selectVideoFromCamera( Activity act ) {
		Intent intent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );// 动作：视频捕获.
		// The duration limit is in seconds, so capture stops after 10 s; quality 1 asks for high
		// quality, where 0 would be low.
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,10);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
		
		// 16*1024*1024 = 16,777,216 bytes, a 16 MiB cap on the recorded file.
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 16*1024*1024);
		File tempCameraImageFile = new File( CAMERA_FOLDER, System.currentTimeMillis() + ".3gp" );
		intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( tempCameraImageFile ) );
		act.startActivityForResult( intent, SELECT_VIDEO_FROM_CAMERA );
		return tempCameraImageFile;
	}
	/**
	 * 从相机中选择视频----样式是surfaceview
	 */
	public static void selectVideoFromCameraBySurfaceView( Activity act ) {
		
		
		// This variant returns nothing, so the path is known only to the recording activity that
		// receives it under the "path" extra.
		String strPath = CAMERA_FOLDER.getPath()+File.separator+System.currentTimeMillis()+".mp4";
		Intent intent = new Intent(act,MediaRecorderActivity.class);
		intent.putExtra("path", strPath);
		// Shares SELECT_VIDEO_FROM_CAMERA with selectVideoFromCamera, so one result handler serves
		// both launches.
		act.startActivityForResult( intent, SELECT_VIDEO_FROM_CAMERA );
	}
	
	/**
	 * 从SD卡中选择一张照片
	 */
	public static void selectPicFromSdCard( Activity act ) {
		Intent intent = new Intent();
		intent.setType( "image/*" );
		intent.setAction( Intent.ACTION_PICK );
		try {
			act.startActivityForResult( intent, SELECT_PIC_FROM_SD_CARD );
		} catch( ActivityNotFoundException e ) {
			// When no app can handle the pick, a dialog explains this instead of the launch
			// exception propagating.
			AlertDialog.Builder builder = new AlertDialog.Builder( act );
			builder.setTitle( R.string.prompt );
			builder.setMessage( R.string.no_watch_pic_app );
			builder.setPositiveButton( R.string.i_see, null );
			builder.create().show();
		}
	}

	/**
	 * 从SD卡中选择多张张照片
	 */
	public static void selectPicFromSdCard( Activity act, ArrayList<ImageInFolder> selectedImageArrList ) {
		Intent intent = new Intent( act, ImageSelectAct.class );
		// A null or empty list sends no extra, so the picker starts with nothing preselected.
		if( selectedImageArrList != null && selectedImageArrList.size() > 0 )
			intent.putParcelableArrayListExtra( MULTIPLE_SELECT_PIC_KEY, selectedImageArrList );
		ActivityUtil.startActivityForResult( act, intent, SELECT_PIC_FROM_SD_CARD_MULTIPLE );
	}
	/**
	 * 从SD卡中选择视频
	 */
	public static void selectVideoFromSdCard( Activity act,ArrayList<Video> selectedVideoArrList ) {
		Intent intent = new Intent( act, VideoSelectAct.class );
		
		// As with images, only a non-empty list is passed, and VideoSelectAct restores it by
		// display name.
		if( selectedVideoArrList != null && selectedVideoArrList.size() > 0 )
			intent.putParcelableArrayListExtra( MULTIPLE_SELECT_VIDEO_KEY, selectedVideoArrList );
		ActivityUtil.startActivityForResult( act, intent, SELECT_VIDEO_FROM_SD_CARD_MULTIPLE );
	}

	/**
	 * 通过从相册中选择得到的data来返回图片的绝对路径
	 * @param act
	 * @param data
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getPicRealPathFromURI( Activity act, Intent data ) {
		Uri contentUri = data.getData();
		String result = contentUri.toString();
		if( result.startsWith( "file:" ) ) {
			result = result.substring( 7, result.length() );
		} else if( result.startsWith( "content:" ) ) {
			String[ ] proj = {
				MediaStore.Images.Media.DATA
			};
			// A content URI is resolved through the media store's DATA column, which holds the
			// file path.
			Cursor cursor = act.managedQuery( contentUri, proj, null, null, null );
			// A null cursor aborts with a NullPointerException rather than falling back to the URI
			// string.
			if( cursor == null )
				throw new NullPointerException( "reader file field" );
			if( cursor != null ) {
				int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
				// Only the first row is read; a URI with any other scheme is returned unchanged as
				// its string.
				cursor.moveToFirst();
				result = cursor.getString( column_index );
				try {
					// The managed cursor is closed here only when the SDK level is below 14; any
					// failure while parsing the level is swallowed.
					if( Integer.parseInt( Build.VERSION.SDK ) < 14 ) {
						cursor.close();
					}
				} catch( Exception e ) {
				}
			}
		}
		return result;
	}

    public static void notifySystemScanOneFile(Context context, File scannedFile) {  
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE for the file's URI asks the media scanner to
        // add it, so a fresh capture shows up in gallery queries.
        Uri uri = Uri.fromFile(scannedFile);  
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));  
    }  
}
