/*
 * Maps the virtual root names (images, documents, wgt-private and the rest) to real directories
 * for each instance, converts paths in both directions, and serves file and stream requests from
 * the web view as JSON strings. Each instance is stored in a static map under an id, and the
 * operation classes find it through getInstance; release removes it again. Stream methods find an
 * open RandomAccessFileImpl by the id the stream manager gave it. Path checks go through
 * isInsideBase, which compares canonical paths, so a path whose ".." segments lead out of a root
 * is rejected.
 */
package com.renvelin.rocket.filesystem;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.renvelin.rocket.RocketApiBase;
import com.renvelin.rocket.RocketView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSystemManager extends RocketApiBase {
	private int mId;
	static final String TAG = "FileSystemManager";
	/**
	 * Each constant indexes both DIRECTORY_KEY and mFileAbsolutePath, and DIRECTORY_KEY_NUM is the
	 * length of both arrays.
	 */
	public static final int IMAGES = 0;
	public static final int VIDEOS = 1;
	public static final int MUSIC = 2;
	public static final int DOCUMENTS = 3;
	public static final int DOWNLOADS = 4;
	public static final int WGT_PACKAGE = 5;
	public static final int WGT_PRIVATE = 6;
	public static final int WGT_PRIVATE_TMP = 7;
	public static final int REMOVABLE = 8;
	public static final int DIRECTORY_KEY_NUM = 9;
	/**
	 * Shared by all instances: add returns the id kept in mId, and getInstance looks instances up
	 * by that id.
	 */
	private static FileVector mFileMap = new FileVector();
	private static String[] DIRECTORY_KEY = new String[DIRECTORY_KEY_NUM];
	/**
	 * Holds the real directory for each key in this instance; an entry is null when its source is
	 * absent, such as the widget paths when there is no view, or REMOVABLE after media is removed.
	 */
	private String[] mFileAbsolutePath = new String[DIRECTORY_KEY_NUM];
	static {
		DIRECTORY_KEY[0] = "images";
		DIRECTORY_KEY[1] = "videos";
		DIRECTORY_KEY[2] = "music";
		DIRECTORY_KEY[3] = "documents";
		DIRECTORY_KEY[4] = "downloads";
		DIRECTORY_KEY[5] = "wgt-package";
		DIRECTORY_KEY[6] = "wgt-private";
		DIRECTORY_KEY[7] = "wgt-private-tmp";
		DIRECTORY_KEY[8] = "removable";
	}

	public FileSystemManager(Context c, RocketView rockwebview) {
		super(c, rockwebview);
		// Without a view the three widget paths stay null, and so does DOCUMENTS on API 8 and
		// above, because it is built from the widget root.
		if (rockwebview != null) {
			String widgetRoot = rockwebview.getWidgetRootPath(c);
			mFileAbsolutePath[WGT_PACKAGE] = widgetRoot;
			mFileAbsolutePath[WGT_PRIVATE] = widgetRoot + "/wgt-private";
			mFileAbsolutePath[WGT_PRIVATE_TMP] = widgetRoot + "/wgt-private-tmp";
		}
		String root = mFileAbsolutePath[WGT_PACKAGE];
		/**
		 * API level 8 supports path setting.
		 */
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			mFileAbsolutePath[IMAGES] = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES).toString();
			mFileAbsolutePath[VIDEOS] = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_MOVIES).toString();
			mFileAbsolutePath[MUSIC] = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_MUSIC).toString();
			mFileAbsolutePath[DOCUMENTS] = root == null ? null : root + "/MyDocument";
			mFileAbsolutePath[DOWNLOADS] = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).toString();
			mFileAbsolutePath[REMOVABLE] = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			mFileAbsolutePath[IMAGES] = "/sdcard" + "/Pictures";
			mFileAbsolutePath[VIDEOS] = "/sdcard" + "/Movies";
			mFileAbsolutePath[MUSIC] = "/sdcard" + "/Music";
			mFileAbsolutePath[DOCUMENTS] = "/sdcard" + "/lbswidget/MyDocument";
			mFileAbsolutePath[DOWNLOADS] = "/sdcard" + "/Download";
			mFileAbsolutePath[REMOVABLE] = "/sdcard";
		}
		// Creates each missing root directory; null entries are skipped.
		for (int i = 0; i < DIRECTORY_KEY_NUM; i++) {
			if (mFileAbsolutePath[i] == null)
				continue;
			File file = new File(mFileAbsolutePath[i]);
			if (!file.exists()) {
				file.mkdirs();
			}

		}
		// The instance is registered only after all its paths are set. The three media actions
		// registered next are the ones onReceive handles to track REMOVABLE.
		mId = mFileMap.add(this);
		registerReceiver(new String[] { "android.intent.action.MEDIA_MOUNTED",
				"android.intent.action.MEDIA_REMOVED",
				"android.intent.action.MEDIA_UNMOUNTED" }, null);
	}
	public static FileSystemManager create(Context c, RocketView rockwebview) {
		return new FileSystemManager(c, rockwebview);
	}

	/**
	 * FileSystemCallback return Error
	 * 
	 * @param type
	 *            The error code.
	 * @return a Json String
	 */
	private String errorCallback(int type) {
		// Builds the {"Exception": code, "Message": text} error form returned by the String
		// methods; if put throws, null is returned instead.
		JSONObject ret = new JSONObject();
		try {
			ret.put("Exception", type);
			ret.put("Message",FileSystemManager.getErrorMessage(type));
			return ret.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Error code and error message are taken from the DeviceAPIErrorException.
	 */
	private String errorCallback(DeviceAPIErrorException e) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("Exception", e.getErrorCode());
			// Unlike the int overload, the message here is the exception's toString rather than
			// the getErrorMessage text.
			ret.put("Message", e.toString());
			return ret.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	/**
	 * Get the error message for an error code.
	 */
	public static String getErrorMessage(int errorCode) {
		String error = null;
		switch (errorCode) {
		case IO_ERROR:
			error = "IO Error";
			break;
		case INVALID_VALUES_ERR:
			error = "Invalid Values Error";
            break;
        case NOT_FOUND_ERR:
            error = "Not Found Error";
			break;
		case NOT_SUPPORTED_ERR:
			error = "Not Supported Error";
			break;
		case SECURITY_ERR:
			error = "Permission Denied Error";
			break;
		case TYPE_MISMATCH_ERR:
			error = "Type Mismatch Error";
			break;
		case UNKNOWN_ERR:
			error = "Unknown Error";
			break;
		// Any code without its own case is logged and reported as "Unknown Error".
		default:Log.e(TAG, "Unknown code " + errorCode);
			error = "Unknown Error";
			break;
		}
		return error;
	}
    public static FileSystemManager getInstance(int id) {
		return (FileSystemManager)mFileMap.get(id);
	}

    /**
     * Attempt to create a directory on file system.
     * @param dirPath a directory's path
     * @return the result of FileImpl.createDirectory(), or an error in Json format
     * @throws DeviceAPIErrorException if dirPath is null
     */
	public String createDirectory(String dirPath) throws DeviceAPIErrorException {
		// A null dirPath is thrown to the caller because it is checked before the try; other
		// DeviceAPIErrorExceptions come back as JSON.
		if (dirPath == null)
			throw new DeviceAPIErrorException(INVALID_VALUES_ERR);
		try {
			FileImpl f = new FileImpl(this, dirPath);
			if (f == null) {
				throw new DeviceAPIErrorException(INVALID_VALUES_ERR);
			}
			return f.createDirectory();
		} catch (DeviceAPIErrorException e) {
			return errorCallback(e);
		}
	}

    /**
     * Attempt to create a file on file system.
     * @param path a file's path
     * @return the result of FileImpl.createFile(), or a json Object with error code and error message
     */
	public String createFile(String path) {
		try {
			// Here a null path is caught below and returned as a JSON error, unlike in
			// createDirectory.
			if (path == null)
				throw new DeviceAPIErrorException(INVALID_VALUES_ERR);
			FileImpl f = new FileImpl(this, path);
			return f.createFile();
		} catch (DeviceAPIErrorException e) {
			return errorCallback(e);
		}
	}

	/**
	 * Returns the JSON description of the file at path itself, or an empty string when path is
	 * null or the file does not exist.
	 */
	public String createParentFile(String path) {
		if (path == null){
			return "";
		}
		FileImpl f = new FileImpl(this, path);
		if (f == null ||(!f.exists())) {
			return "";
		}
		return f.createJsonObject().toString();
	}

	@Override
	public void destroy(){
		// Removes this instance from the shared map before the base class tears down.
		release();
		super.destroy();
	}

	public void fileStreamClose(int sid){
		RandomAccessFileImpl stream = (RandomAccessFileImpl)RandomAccessFileImpl.getManager().get(sid);
		if(null != stream){
			stream._close(sid);
		}
	}

	/**
	 * Passes charCount to _read and wraps the returned data with createJsonObject. An unknown sid
	 * gives UNKNOWN_ERR, and a DeviceAPIErrorException gives its own code.
	 */
	public String fileStreamRead(int sid,int charCount){
		RandomAccessFileImpl stream = (RandomAccessFileImpl)RandomAccessFileImpl.getManager().get(sid);
		if(null != stream) {
			try {
				String data = stream._read(charCount);
				JSONObject obj = stream.createJsonObject(data);
				if(null == obj) {
					return errorCallback(UNKNOWN_ERR);
				}
				return obj.toString();
			}
			catch(DeviceAPIErrorException e) {
				return errorCallback(e);
			}
			catch(Exception e) {
				e.printStackTrace();
				return errorCallback(UNKNOWN_ERR);
			}
		}
		else
		return errorCallback(UNKNOWN_ERR);
	}

	/**
	 * Any exception here, including a DeviceAPIErrorException, is printed and falls through to
	 * UNKNOWN_ERR.
	 */
	public String fileStreamReadBase64(int sid,int charCount){
		RandomAccessFileImpl stream = (RandomAccessFileImpl)RandomAccessFileImpl.getManager().get(sid);
		if(null != stream){
			try{
				String data = stream._readBase64(charCount);
				JSONObject obj = stream.createJsonObject(data);
				if(null == obj) {
					return errorCallback(UNKNOWN_ERR);
				}
				return obj.toString();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return errorCallback(UNKNOWN_ERR);
	}

	/**
	 * Follows fileStreamRead, with byteCount going to _readBytes; exceptions other than
	 * DeviceAPIErrorException fall through to UNKNOWN_ERR.
	 */
	public String fileStreamReadBytes(int sid,int byteCount){
		RandomAccessFileImpl stream = (RandomAccessFileImpl)RandomAccessFileImpl.getManager().get(sid);
		if(null != stream){
			try{
				String data = stream._readBytes(byteCount);
				JSONObject obj = stream.createJsonObject(data);
				if(null == obj) {
					return errorCallback(UNKNOWN_ERR);
				}
				return obj.toString();
			}catch(DeviceAPIErrorException e){
				return errorCallback(e);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return errorCallback(UNKNOWN_ERR);
	}

	/**
	 * After _write, the JSON comes from createJsonObject with no data argument.
	 */
	public String fileStreamWrite(int sid,String data){
		RandomAccessFileImpl stream = (RandomAccessFileImpl)RandomAccessFileImpl.getManager().get(sid);
		if(null != stream){
			try{
				stream._write(data);
				JSONObject obj = stream.createJsonObject();
				if(null == obj) {
					return errorCallback(UNKNOWN_ERR);
				}
				return obj.toString();
			}catch(DeviceAPIErrorException e){
				return errorCallback(e);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return errorCallback(UNKNOWN_ERR);
	}
	public String fileStreamWriteBase64(int sid,String data){
		RandomAccessFileImpl stream = (RandomAccessFileImpl)RandomAccessFileImpl.getManager().get(sid);
		if(null != stream){
			try{
				stream._writeBase64(data);
				JSONObject obj = stream.createJsonObject();
				if(null == obj) {
					return errorCallback(UNKNOWN_ERR);
				}
				return obj.toString();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return errorCallback(UNKNOWN_ERR);
	}

	public String fileStreamWriteBytes(int sid,String data){
		RandomAccessFileImpl stream = (RandomAccessFileImpl)RandomAccessFileImpl.getManager().get(sid);
		if(null != stream){
			try{
					stream._writeBytes(data);
					JSONObject obj = stream.createJsonObject();
					if(null == obj) {
						return errorCallback(UNKNOWN_ERR);
					}
					return obj.toString();
			}catch(DeviceAPIErrorException e){
				return errorCallback(e);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return errorCallback(UNKNOWN_ERR);
	}

	/**
	 * Indices outside 0 to 8 give null, and a valid index can still give null, as noted for
	 * mFileAbsolutePath.
	 */
	public String getAbsolutePath(int nLabel) {
		if (nLabel < 0 || nLabel >= DIRECTORY_KEY_NUM)
			return null;
		return mFileAbsolutePath[nLabel];
	}

	/**
	 * Maps a virtual path to a real one by its first segment. For "documents/a/b.txt" the key is
	 * "documents", and "/a/b.txt", taken from the first separator on, is appended to that root,
	 * giving the widget root plus "/MyDocument/a/b.txt". A bare key returns its root as it is.
	 */
	public String getAbsolutePath(String virtualpath) {
		if (virtualpath == null)
			return null;
		String firstLevelPath;
		String secondLevelPath = null;
		String absPath = null;
		if (!virtualpath.contains(File.separator))
			firstLevelPath = virtualpath;
		else {
			int index = virtualpath.indexOf(File.separator);
			String[] temp = virtualpath.split(File.separator);
			firstLevelPath = temp[0];
			secondLevelPath = virtualpath.substring(index);
		}
		// If no key matches, absPath stays null and so does the result; a leading separator gives
		// an empty first segment and therefore no match.
		for (int i = 0; i <= REMOVABLE; i++) {
			if (DIRECTORY_KEY[i].equals(firstLevelPath)) {
				if (secondLevelPath == null) {
					return mFileAbsolutePath[i];
				} else {
					// If the root is null, the concatenation yields the text "null" plus the rest,
					// and isInsideBase rejects it because base is null, so the result is null.
					absPath = mFileAbsolutePath[i];
					absPath += secondLevelPath;
					// A tail such as "/../../x" lands outside the root once canonicalized, so null
					// is returned.
					if (!isInsideBase(mFileAbsolutePath[i], absPath)) {
						return null;
					}
					return absPath;
				}
			}
		}
		return absPath;
	}

	private static boolean isInsideBase(String base, String path) {
		if (base == null || path == null)
			return false;
		try {
			// getCanonicalPath resolves "." and ".." segments and, where the file system allows,
			// symbolic links, so both sides are compared in resolved form.
			String canonicalBase = new File(base).getCanonicalPath();
			String canonicalPath = new File(path).getCanonicalPath();
			// The trailing separator keeps out a sibling that only shares a prefix: with base
			// "/a/b", "/a/bc" fails, while "/a/b/c" and "/a/b" itself pass.
			String prefix = canonicalBase.endsWith(File.separator) ? canonicalBase
					: canonicalBase + File.separator;
			return canonicalPath.equals(canonicalBase) || canonicalPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

 	public int getID() {
		return mId;
	}

	/**
	 * Works as the reverse of getAbsolutePath. The first root, in index order, whose text begins
	 * baseURL has that text replaced by its key, so the Music root plus "/x.mp3" becomes
	 * "music/x.mp3". Returns null when no root matches.
	 */
	public String getVirtualPath(String baseURL) {
		if (baseURL == null)
			return null;
		for (int i = 0; i <= DIRECTORY_KEY_NUM - 1; i++) {
			if(mFileAbsolutePath[i] != null && baseURL.length() >= mFileAbsolutePath[i].length()){
				String temp = baseURL.substring(0, mFileAbsolutePath[i].length());
				if (temp.equals(mFileAbsolutePath[i])) {
					baseURL = baseURL.replace(mFileAbsolutePath[i],
							DIRECTORY_KEY[i]);
					return baseURL;
				}
			}

		}
		return null;
	}

	@Override
	public RocketView getWebView() {
		return super.getWebView();
	}

	public void log(String message) {
		Log.w(TAG, message);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A mount fills REMOVABLE only when it is null, from the same source the constructor uses.
		// A removal or unmount sets it to null, so "removable" paths stop resolving until the next
		// mount.
		if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
			if (mFileAbsolutePath[REMOVABLE] == null) {
				if (Integer.parseInt(Build.VERSION.SDK) >= 8)
					mFileAbsolutePath[REMOVABLE] = Environment
							.getExternalStorageDirectory().getAbsolutePath();
				else
					mFileAbsolutePath[REMOVABLE] = "/sdcard";
				return;
			}
		} else if ("android.intent.action.MEDIA_REMOVED".equals(action)
				|| "android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
			mFileAbsolutePath[REMOVABLE] = null;
			return;
		}
	}

	public void release() {
		mFileMap.remove(mId);
	}

    /**
     * Resolve subPathOrURI to a file object on file system.
     * @param path current path
     * @param subPathOrURI dest path
     * @param isCreate passed on to FileImpl.resolve
     * @return the result of FileImpl.resolve(), or an error in Json format
     */
    public String resolve(String path, String subPathOrURI, boolean isCreate) {
        try {
            if (null == path) {
                throw new DeviceAPIErrorException(UNKNOWN_ERR);
            }
            if (null == subPathOrURI) {
                throw new DeviceAPIErrorException(INVALID_VALUES_ERR);
            }
            // A subPathOrURI that names a root is used directly. Otherwise it is appended to path
            // with no separator added, so path needs its own trailing separator.
            String relativeRealPath = getAbsolutePath(subPathOrURI);
            String absPath;
            if(null == relativeRealPath){
                absPath= path + subPathOrURI;
                boolean allowed = false;
                // The joined path only has to lie inside some root, not the one path came from.
                // With REMOVABLE at "/sdcard", "/sdcard/Music/" plus "../x" canonicalizes to
                // "/sdcard/x" and passes; with REMOVABLE null and no other root holding it, the
                // result is SECURITY_ERR.
                for (int i = 0; i < DIRECTORY_KEY_NUM; i++) {
                    if (isInsideBase(mFileAbsolutePath[i], absPath)) {
                        allowed = true;
                    }
                }
                if (!allowed) {
                    throw new DeviceAPIErrorException(SECURITY_ERR);
                }
            } else {
                absPath = relativeRealPath;
            }
            FileImpl file = new FileImpl(this, absPath);
            return file.resolve(isCreate);
        } catch (DeviceAPIErrorException e) {
            return errorCallback(e);
        }
    }
	public String toURI(String absPath) {
		try {
			if (absPath == null)
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			FileImpl file = new FileImpl(this, absPath);
			if (null == file) {
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("Data", file.toUri());
			} catch (JSONException e) {
				e.printStackTrace();
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			}
			return obj.toString();
		} catch (DeviceAPIErrorException e) {
			return errorCallback(e);
		}
	}

	/**
	 * Moves the stream found by sid to nOffset, and returns false for an unknown sid or when seek
	 * throws an IOException.
	 */
	public boolean updateStreamPosition(int sid,int nOffset){
		RandomAccessFileImpl stream = (RandomAccessFileImpl)RandomAccessFileImpl.getManager().get(sid);
		if(null != stream){
			try {
				stream.seek(nOffset);
				return true;
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
