/*
 * Opens a file stream for a script request. It checks the path, encoding and mode arguments,
 * builds a RandomAccessFileImpl on the file, registers it with the shared stream manager and
 * returns the stream's JSON description as "result". Every failure ends in errorCallback with a
 * code, and successCallback runs only when the try block finishes without returning.
 */
package com.renvelin.rocket.filesystem;

import com.renvelin.rocket.PendingOperation;

import java.io.FileNotFoundException;

import org.json.JSONObject;

public class FileOpenStream extends PendingOperation {
	static final String TAG = "FileOpenStream";
	private static final String FUNC_NAME = "FileOpenCallback";

	@Override
	protected String getJSDummyFuncName() {
		return FUNC_NAME;
	}

	@Override
	protected void operate() {
		try {
			String mode = getArgumentValue("mode");
			String encoding = getArgumentValue("encoding");
			String path = getArgumentValue("path");
			int fsId = Integer.parseInt(getArgumentValue("filesystemid"));
			FileSystemManager fsMgr = FileSystemManager.getInstance(fsId);

			if (null == path) {
				throw new DeviceAPIErrorException(IO_ERROR);
			}
			// A missing encoding defaults to UTF-8, and only UTF-8 and ISO-8859-1 pass; a null
			// mode fails the r/w/a test below because equals(null) is false.
			if (encoding == null) {
				encoding = "UTF-8";
			}
			if (!"UTF-8".equals(encoding) && !"ISO-8859-1".equals(encoding)) {
				throw new DeviceAPIErrorException(INVALID_VALUES_ERR);
			}
			if (!"r".equals(mode) && !"w".equals(mode) && !"a".equals(mode)) {
				throw new DeviceAPIErrorException(INVALID_VALUES_ERR);
			}
			try {
				FileImpl file = null;
				RandomAccessFileImpl stream = null;
				file = new FileImpl(fsMgr, path);
				stream = new RandomAccessFileImpl(file, mode, encoding);
				if (null == file || null == stream || file.isDirectory()) {
					throw new DeviceAPIErrorException(IO_ERROR);
				}
				// The id from the shared manager is the sid that FileSystemManager's fileStream
				// methods pass to get(sid) to find this stream again.
				int id = RandomAccessFileImpl.getManager().add(stream);
				stream.setId(id);
				JSONObject obj = stream.createJsonObject();
				if (null == obj) {
					errorCallback(UNKNOWN_ERR);
					return;
				}
				setReturnArgument("result", obj);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new DeviceAPIErrorException(IO_ERROR);
			}
		} catch (DeviceAPIErrorException e) {
			e.printStackTrace();
			errorCallback(e.getErrorCode());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			errorCallback(UNKNOWN_ERR);
			return;
		}
		callJSDummyFunc("successCallback");
	}

	protected void errorCallback(int type) {
		setReturnArgument("code", type);
		setReturnArgument("message", FileSystemManager.getErrorMessage(type));
		callJSDummyFunc("errorCallback");
	}
}
