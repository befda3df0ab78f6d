package com.renvelin.rocket.filesystem;

import android.util.Base64;
import com.renvelin.rocket.RocketError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileImpl extends File implements RocketError {
	private FileSystemManager mFileSystemManager = null;
	private static String FILE_SCHEMAL = "wacfs://";
	private static final long serialVersionUID = -1778668631203124338L;

	public FileImpl(FileSystemManager fileSystemManager, File file) {
		super(file.getAbsolutePath());
		mFileSystemManager = fileSystemManager;
	}

	public FileImpl(FileSystemManager fileSystemManager, String path) {
		super(path);
		mFileSystemManager = fileSystemManager;
	}

	/**
	 * Returns the last segment after splitting on the separator: "/docs/x.txt" gives "x.txt", and
	 * a name with no separator gives "".
	 */
	private String getName(String fullname) {
		String name = null;
		if (null != fullname) {
			String[] splitName = fullname.split(File.separator);
			name = (1 == splitName.length) ? "" : splitName[splitName.length
					- 1];
		}
		return name;
	}

	/**
	 * Returns the text before the last separator: "/docs/x.txt" gives "/docs", "/x.txt" gives "",
	 * and a path with no separator gives null.
	 */
	private String getPath(String fullname) {
		String path = null;

		if (null != fullname) {
			int i = fullname.lastIndexOf(File.separator);
			if (0 <= i) {
				path = fullname.substring(0, i);
			}
		}

		return path;
	}

	/**
	 * Streams the data in 1 KB chunks until read returns no more bytes, and the destination is
	 * opened fresh, so its old content is replaced. Any failure closes both streams and becomes
	 * IO_ERROR.
	 */
	public void copyTo(FileImpl dstFile) throws DeviceAPIErrorException {
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(this);
			fos = new FileOutputStream(dstFile);

			int len = 0;
			byte[] buf = new byte[1024];

			while (0 < (len = fis.read(buf))) {
				fos.write(buf, 0, len);
			}

			if (null != fis) {
				fis.close();
			}
			if (null != fos) {
				fos.close();
			}
		} catch (Exception e) {
			closeQuietly(fis);
			closeQuietly(fos);
			throw new DeviceAPIErrorException(IO_ERROR);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (null != c) {
			try {
				c.close();
			} catch (java.io.IOException ignored) {
			}
		}
	}

	public String createDirectory() throws DeviceAPIErrorException {
		try {
			// An existing entry gives IO_ERROR and a failed mkdirs gives UNKNOWN_ERR. Any other
			// exception, including a null JSON object, becomes UNKNOWN_ERR.
			if (exists()) {
				throw new DeviceAPIErrorException(IO_ERROR);
			}

			if (!mkdirs()) {
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			}

			return FileImpl.this.createJsonObject().toString();
		} catch (Exception e) {
			if (e instanceof DeviceAPIErrorException) {
				throw (DeviceAPIErrorException) e;
			} else {
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			}
		}
	}

	public String createFile() throws DeviceAPIErrorException {
		try {
			// Missing parent directories are created first. A parent that cannot be made or is
			// unwritable gives UNKNOWN_ERR, and createNewFile returning false gives
			// INVALID_VALUES_ERR.
			if (exists() || isDirectory()) {
				throw new DeviceAPIErrorException(IO_ERROR);
			}

			File parentFile = getParentFile();
			if (null == parentFile) {
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			} else {
				if (!parentFile.exists()) {
					if (!parentFile.mkdirs()) {
						throw new DeviceAPIErrorException(UNKNOWN_ERR);
					}
				} else if (!parentFile.canWrite()) {
					throw new DeviceAPIErrorException(UNKNOWN_ERR);
				}
			}

			if (!createNewFile()) {
				throw new DeviceAPIErrorException(INVALID_VALUES_ERR);
			}

			return createJsonObject().toString();
		} catch (Exception e) {
			if (e instanceof DeviceAPIErrorException) {
				throw (DeviceAPIErrorException) e;
			} else {
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			}
		}
	}

	public JSONObject createJsonObject() {
		JSONObject jsonObj = new JSONObject();

		try {
			String localPath = getAbsolutePath();
			// Returns null when the local path has no virtual counterpart, so callers must handle
			// a null result.
			String path = mFileSystemManager.getVirtualPath(localPath);
			if (null == path) {
				return null;
			}
			String name = getName(path);
			String parent = getPath(path);
			boolean hasParent = (null != parent);

			// The local forms end with a separator for directories. For a file "/s/d/x.txt", the
			// private path is "/s/d/" and the full path is the file itself.
			String private_path = (isFile() ? (getParent() + File.separator) : (localPath + File.separator));
			String private_fullPath = (isFile() ? localPath : (localPath + File.separator));

			// Example: virtual path "/docs/x.txt" gives path "/docs/" and name "x.txt". A virtual
			// path without a separator becomes its own "path" and gets an empty "parentPath".
			if (null != parent) {
				parent += File.separator;
			} else {
				parent = path;
			}

			jsonObj.put("parentPath", (hasParent ? getParent() : ""));
			jsonObj.put("readOnly", !canWrite());
			jsonObj.put("isFile", isFile());
			jsonObj.put("isDirectory", isDirectory());

			jsonObj.put("created", lastModified()); // files can not get crated
													// time, only can get
													// modified time
			jsonObj.put("modified", lastModified());
			jsonObj.put("path", parent);
			jsonObj.put("name", name);
			jsonObj.put("fullPath", path);
			jsonObj.put("fileSize", length());
			jsonObj.put("length", (isFile() ? "undefined" : list().length));
			jsonObj.put("private_path", private_path);
			jsonObj.put("private_fullPath", private_fullPath);
		} catch (JSONException e) {
			e.printStackTrace();

			jsonObj = null;
		}

		return jsonObj;
	}

	public JSONObject createJsonObject(File file) {
		return (new FileImpl(mFileSystemManager, file)).createJsonObject();
	}

	public String resolve(boolean isDirectory) throws DeviceAPIErrorException {
		// A missing entry gives NOT_FOUND_ERR, and a file gives IO_ERROR unless isDirectory is
		// true. A null JSON object surfaces as UNKNOWN_ERR through the catch.
		if (!exists()) {
			throw new DeviceAPIErrorException(NOT_FOUND_ERR);
		} else if (!isDirectory && isFile()) {
			throw new DeviceAPIErrorException(IO_ERROR);
		}

		try {
			return createJsonObject().toString();
		} catch (Exception e) {
			if (e instanceof DeviceAPIErrorException) {
				e.printStackTrace();
				throw (DeviceAPIErrorException) e;
			} else {
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			}
		}
	}

	public String toUri() throws DeviceAPIErrorException {
		String uri;
		String localPath = getAbsolutePath();

		if (null == localPath) {
			throw new DeviceAPIErrorException(UNKNOWN_ERR);
		} else if (isFile()) {
			// For files, the encoded part is "widget-id:" plus the widget ID and the parent
			// directory, followed by the plain file name after a separator. For directories, the
			// bare local path is encoded with no widget prefix.
			int i = localPath.lastIndexOf(File.separator);
			String prefix = "widget-id:"
					+ mFileSystemManager.getWebView().getWidgetID()
					+ File.separator;
			String basedir = prefix + localPath.substring(0, i);
			byte[] basedirBytes = basedir.getBytes();
			// The flags value passed here matches the one in validatePath, so the two calls
			// round-trip.
			String encoded = Base64.encodeToString(basedirBytes, 0,
					basedirBytes.length, 3);

			if (null == encoded) {
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			}

			uri = FILE_SCHEMAL + encoded + File.separator
					+ localPath.substring(i + 1);
		} else {
			byte[] localPathBytes = localPath.getBytes();
			int len = localPathBytes.length;
			String encoded = Base64.encodeToString(localPathBytes, 0,
					len, 3);

			if (null == encoded) {
				throw new DeviceAPIErrorException(UNKNOWN_ERR);
			}

			uri = FILE_SCHEMAL + encoded;
		}
		return uri;
	}

	public String validatePath(String filename) {
		String path = null;
		int i = filename.lastIndexOf(File.separator);

		byte[] decoded = Base64.decode(filename.substring(FILE_SCHEMAL.length(), i),
				3);
		String basePath = new String(decoded);

		if (basePath.startsWith("widget-id:")) {
			int j = basePath.indexOf(File.separator);
			String hostname = basePath.substring("widget-id:".length(), j);
			String realPath = basePath.substring(j + 1);

			// Null is returned for another widget's ID, or when the directory has no virtual
			// mapping.
			if (mFileSystemManager.getWebView().getWidgetID().equals(hostname)) {
				if (null != mFileSystemManager.getVirtualPath(realPath)) {
					path = "file://" + realPath + File.separator
							+ filename.substring(i + 1);
				}
			}
		}

		return path;
	}

}
