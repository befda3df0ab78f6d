/*
 * Reads a whole file as text and returns it as "data". The path and encoding must be non-empty and
 * the encoding must be UTF-8 or ISO-8859-1; the file is then opened read-only, read into one
 * buffer sized to its length and decoded. The path goes to FileImpl as given, without the
 * virtual-root mapping that FileSystemManager.getAbsolutePath offers.
 */
package com.renvelin.rocket.filesystem;

import com.renvelin.rocket.PendingOperation;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileReadAsText extends PendingOperation {
	static final String TAG = "FileReadAsText";
	private static final String FUNC_NAME = "FileReadAsTextCallback";

	@Override
	protected String getJSDummyFuncName() {
		return FUNC_NAME;
	}

	@Override
	protected void operate() {
		RandomAccessFileImpl stream = null;
		/** path argument String */
		String path = null;
        /** encoding argument String  UTF-8 ISO-8859-1 */
		String encoding = null;
		FileImpl file;
		FileSystemManager fsMgr;

		try {
			path = getArgumentValue("path");
			encoding = getArgumentValue("encoding");
			int fsId = Integer.parseInt(getArgumentValue("filesystemid"));
			fsMgr = FileSystemManager.getInstance(fsId);
			if (null == path || null == encoding || path.length() <= 0
					|| encoding.length() <= 0) {
				errorCallback(INVALID_VALUES_ERR);
				return;
			}
            /**
             * encoding only support "UTF-8" "ISO-8859-1"
             */
			if ((!"UTF-8".equals(encoding))
					&& (!"ISO-8859-1".equals(encoding))) {
				errorCallback(INVALID_VALUES_ERR);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCallback(UNKNOWN_ERR);
			return;
		}
		file = new FileImpl(fsMgr, path);
		if (null == file || file.isDirectory()) {
			errorCallback(IO_ERROR);
			return;
		}
		try {
			stream = new RandomAccessFileImpl(file, "r", encoding);
			if (null == stream) {
				errorCallback(IO_ERROR);
				return;
			}
			// The buffer holds the whole length, so one readFully call fills it; a zero-length
			// file gives a zero-length buffer and an empty string.
			byte buff[] = new byte[(int) stream.length()];
			if (null == buff) {
				errorCallback(UNKNOWN_ERR);
				return;
			}
			stream.readFully(buff);
			String res = new String(buff, stream.getEncoding());
			setReturnArgument("data", res);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errorCallback(IO_ERROR);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			errorCallback(IO_ERROR);
			return;
		} finally {
			if (null != stream) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		callJSDummyFunc("successCallback");
	}

	protected void errorCallback(int type) {
		setReturnArgument("code", type);
		setReturnArgument("message", FileSystemManager.getErrorMessage(type));
		callJSDummyFunc("errorCallback");
	}
}
