package com.valtalia.enews.protocol.files;

import android.content.Context;
import android.os.Environment;

import com.valtalia.enews.util.CCIeNewsAndroidResourceManager;
import com.valtalia.enews.util.StorageUtil;
import com.valtalia.enews.util.logger.TimberUtils;

import java.io.File;

import timber.log.Timber;

/**
 * Lazily created singleton that caches the app's external files directory as a path ending in "/".
 */
public class FileManager {

	/** The m file manager. */
	private static FileManager mFileManager = null;
	/** The app dir. */
	private String appDir = null;
	private static final String TAG = "FileManager";

	/**
	 * Instantiates a new file manager.
	 */
	private FileManager() {
	}

	/**
	 * Gets the single instance of FileManager.
	 * 
	 * @return single instance of FileManager
	 */
	public static synchronized FileManager getInstance() {
		// The synchronized accessor keeps concurrent first calls from creating two instances.
		if (mFileManager == null) {
			mFileManager = new FileManager();
		}
		return mFileManager;
	}

	/**
	 * Initializes the app directory if external storage is mounted.
	 */
	public void initialize(Context context) {
		// appDir is resolved only while storage is mounted. Otherwise it stays null until a later
		// getAppDirPath call.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			appDir = getAppDirPath();
		}else {
			Timber.w(TimberUtils.processTimberLogMessage("During initialize : " + TimberUtils.processTimberLogMessage(StorageUtil.INSTANCE.externalStorageInfo())));

		}
	}

	/**
	 * Gets the app dir path.
	 * 
	 * @return the app dir path
	 */
	private String getAppDirPath() {
		// A resolved path is cached. A null result is retried on the next call.
		if (appDir == null) {
			File fileDir = CCIeNewsAndroidResourceManager.getInstance().getContextWeakReference().get().getExternalFilesDir(null);
			if(fileDir != null) {
				// The trailing slash lets callers append relative names directly, e.g. "<dir>/" +
				// "a.png".
				appDir = fileDir.getAbsolutePath() + "/";
			}else {
				Timber.w(TimberUtils.processTimberLogMessage("appDir is null"));
				Timber.w(TimberUtils.processTimberLogMessage(StorageUtil.INSTANCE.externalStorageInfo()));
                Timber.w(TimberUtils.processTimberLogMessage("Storage permission : " + StorageUtil.INSTANCE.storagePermissionInfo(CCIeNewsAndroidResourceManager.getInstance().getContextWeakReference().get())));
			}
		}
		return appDir;
	}

	/**
	 * Checks for s d card.
	 * 
	 * @return true, if successful
	 */
	public boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Gets the path.
	 * 
	 * @param path
	 *            the path
	 * @return the path
	 */
	public String getPath(String path) {
		// If the directory is unresolved, string concatenation yields a path starting with "null".
		return getAppDirPath() + path;
	}

	/**
	 * Gets the file.
	 * 
	 * @param path
	 *            the path
	 * @return the file
	 */
	public File getFile(String path) {
		return new File(getPath(path));
	}

	/**
	 * Gets the temp path.
	 *
	 * @param path
	 *            the path
	 * @return the path
	 */
	public String getTempPath(String path) {
		// Temp files mirror the main layout, e.g. "a/b.png" becomes "<appDir>temp/a/b.png".
		return getPath("temp/" + path);
	}

	/**
	 * Gets the temp file.
	 *
	 * @param path
	 *            the path
	 * @return the file
	 */
	public File getTempFile(File path) {
		// path must lie under appDir. The prefix is cut by length, so "<appDir>x/y.png" becomes
		// "<appDir>temp/x/y.png".
		return new File(getTempPath(path.getPath().substring(getAppDirPath().length())));
	}

	/**
	 * Delete.
	 * 
	 * @param path
	 *            the path
	 */
	public void delete(String path) {
		// Removes both the file and its temp mirror.
		delete(getFile(path));
		deleteTemp(path);
	}

	/**
	 * Delete.
	 * 
	 * @param file
	 *            the file
	 */
	public void delete(File file) {
		// Children are deleted first because a directory must be empty before File.delete can
		// remove it.
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				delete(f);
			}
		}
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes the given path inside the temp folder.
	 */
	public void deleteTemp(String path) {
		delete(new File(getTempPath(path)));
	}
}
