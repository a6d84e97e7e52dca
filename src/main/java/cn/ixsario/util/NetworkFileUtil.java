/*
 * Fetches an attachment through WeiboBiz into a cache folder under the external storage root, then
 * opens it with an app that handles its type; a file already in the cache is opened without
 * downloading. The download runs in a FileTransferProgressTask, writes to a temporary file,
 * renames it, and opens the result in onExecuteSucceeded. installApk hands a local APK to the
 * package installer.
 */
package cn.ixsario.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.FileTransferProgressTask;
import cn.ixsario.model.AttachFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Attachment downloads (StatusesApi/downloadFile) into a local cache, then opened with an app
 * that views the file's type; and installing a downloaded APK.
 */
public class NetworkFileUtil {

	/**
	 * Relative to AppConfig.EXT_STORAGE_ROOT; the files inside are named by
	 * AttachFile.genCacheName.
	 */
	private static final String CACHE_DIR = "edumobileteacher" + File.separator + "download";

	/** Downloads a file of the user's default organization. */
	public static void download(Context context, AttachFile attachFile) {
		download(true, context, attachFile);
	}

	/**
	 * @param inDefaultOrg false for files of the official organization (groups, servings)
	 */
	public static void download(final boolean inDefaultOrg, final Context context,
			final AttachFile attachFile) {
		final File file = new File(new File(AppConfig.EXT_STORAGE_ROOT, CACHE_DIR),
				attachFile.genCacheName());
		// Existence alone decides here, so the cache name must only ever hold a complete file.
		if (file.exists()) {
			openFile(context, file, attachFile.getType());
			return;
		}
		new FileTransferProgressTask<File>(context, R.string.downloading, R.string.download) {
			@Override
			protected File doExecute() throws ZYException, BizFailure {
				// The one-argument form serves the default organization; otherwise the
				// two-argument form is used with the official organization id.
				InputStream in = inDefaultOrg ? WeiboBiz.download(attachFile.getId())
						: WeiboBiz.download(AppConfig.OFFICIAL_ORG_ID, attachFile.getId());
				// Bytes go to a .tmp sibling so the cache name never exists half-written.
				File temp = new File(file.getPath() + ".tmp");
				OutputStream out = null;
				try {
					// Creates the cache folder on first use.
					temp.getParentFile().mkdirs();
					out = new FileOutputStream(temp);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				} catch (IOException e) {
					closeQuietly(out);
					closeQuietly(in);
					// On a read or write failure both streams are closed, the partial file is
					// removed, and the error is rethrown as ZYException to the task.
					temp.delete();
					throw new ZYException(e);
				}
				temp.renameTo(file);
				return file;
			}

			@Override
			protected void onExecuteSucceeded(File result) {
				openFile(context, result, attachFile.getType());
			}
		}.execute();
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void openFile(Context context, File file, String extName) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extName == null ? "" : extName.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// With no app for the type, the user gets the no_app_to_open_file message instead of a
			// crash.
			App.Logger.t(context, R.string.no_app_to_open_file);
		}
	}
}
