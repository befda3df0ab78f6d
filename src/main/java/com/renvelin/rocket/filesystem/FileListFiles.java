/*
 * Lists the entries of a directory in the chosen file system that pass a FilenameFilterImpl built
 * from the name pattern and the modified and created date bounds. Each matching entry is described
 * by FileImpl.createJsonObject. The array is returned as "result" through FileSystemListCallback,
 * which is a different JS function from the one the other file operations use.
 */
package com.renvelin.rocket.filesystem;

import com.renvelin.rocket.PendingOperation;

import java.io.File;

import org.json.JSONArray;

public class FileListFiles extends PendingOperation {

	private static final String FUNC_NAME = "FileSystemListCallback";
	static final String TAG = "FileListFiles";

	protected void errorCallback(int errorCode)
	{
		setReturnArgument("code", errorCode);
		setReturnArgument("message", FileSystemManager.getErrorMessage(errorCode));

		callJSDummyFunc("errorCallback");
	}

	@Override
	protected String getJSDummyFuncName()
	{
		return FUNC_NAME;
	}

	@Override
	protected void operate()
	{
		String filter_pattern;
		String filter_startModified;
		String filter_endModified;
		String filter_startCreated;
		String filter_endCreated;
		FileSystemManager fsMgr;
		FileImpl dir;

		try {
		// Get arguments
		filter_pattern = getArgumentValue("filter_name");
		filter_startModified = getArgumentValue("filter_startModified");
		filter_endModified = getArgumentValue("filter_endModified");
		filter_startCreated = getArgumentValue("filter_startCreated");
		filter_endCreated = getArgumentValue("filter_endCreated");
		fsMgr = FileSystemManager.getInstance(Integer.parseInt(getArgumentValue("filesystemid")));

		String dirName = getArgumentValue("path");
		if (null == dirName) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}
		// The path is normalized through a URI, which collapses "." and ".." segments ("/s/a/../b"
		// becomes "/s/b"), so the virtual-path check sees the resolved location.
		dir = new FileImpl(fsMgr, new File(dirName).toURI().normalize().getPath());
		if (null == fsMgr.getVirtualPath(dir.getAbsolutePath())) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}

        if (null == dir || dir.isFile() || !dir.exists()) {
			errorCallback(IO_ERROR);
			return;
		}
        } catch (Exception e) {
            e.printStackTrace();
        	errorCallback(UNKNOWN_ERR);
        	return;
        }

		// Build the filter and list the matching files
		FilenameFilterImpl filter = new FilenameFilterImpl();
		if (null == filter) {
			errorCallback(UNKNOWN_ERR);
			return;
		}

		filter.setFilter(filter_pattern, filter_startModified, filter_endModified,
				filter_startCreated, filter_endCreated);

		// listFiles returns null when the directory cannot be listed, which is reported as
		// UNKNOWN_ERR.
		File[] files = dir.listFiles(filter);
		if (null == files) {
			errorCallback(UNKNOWN_ERR);
			return;
		}
		JSONArray jsonArr = new JSONArray();

		if (null != jsonArr) {
			for (int i = 0; i < files.length; i++)
				jsonArr.put(dir.createJsonObject(files[i]));

			// An empty listing still succeeds, returning an empty array.
			setReturnArgument("result", jsonArr);

			callJSDummyFunc("successCallback");
		} else {
			errorCallback(UNKNOWN_ERR);
			return;
		}
	}

}
