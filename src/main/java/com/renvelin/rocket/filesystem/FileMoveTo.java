package com.renvelin.rocket.filesystem;

import com.renvelin.rocket.PendingOperation;

import java.io.File;

public class FileMoveTo extends PendingOperation
{
	static final String TAG = "FileMoveTo";
	private static final String FUNC_NAME = "RocketFramework_Callback";
	@Override
	protected String getJSDummyFuncName(){
		return FUNC_NAME;
	}
	@Override
	protected void operate(){
    	String originFilePath 		= null;		/** originFilePath argument, path of origin file 		 */
    	String destinationFilePath	= null;		/** destinationFilePath argument, path of destination file */
    	String currentPath			= null;		/** currentPath argument, current location in file system  */
    	String overwrite			= null;		/** overwrite argument, overwrite if file exists			 */
		String originAbsolutePath	= null;
		FileSystemManager fsMgr = null;
		try {
			originFilePath 		= getArgumentValue("originFilePath");
			destinationFilePath = getArgumentValue("destinationFilePath");
			currentPath = getArgumentValue("currentPath");
			overwrite 	= getArgumentValue("overwrite");
			int fsId = Integer.parseInt(getArgumentValue("filesystemid"));
			fsMgr = FileSystemManager.getInstance(fsId);
			if( null == originFilePath || null == destinationFilePath || null == overwrite ||
				originFilePath.length() <= 0 || destinationFilePath.length() <= 0 ||
				overwrite.length() <= 0 )	{
				errorCallback(INVALID_VALUES_ERR);
				return;
			}
			originAbsolutePath	= fsMgr.getAbsolutePath(originFilePath);
			destinationFilePath = fsMgr.getAbsolutePath(destinationFilePath);
			if (null == originAbsolutePath || null == destinationFilePath)
			{
				errorCallback(INVALID_VALUES_ERR);
				return;
			}
		} catch	(Exception e)	{
			e.printStackTrace();
            errorCallback(UNKNOWN_ERR);
			return;
		}
		/* boundary check : the origin path must lie below the current path, otherwise throw an error		*/
		if (currentPath.endsWith(File.separator))
		{
			currentPath = currentPath.substring(0, currentPath.length() - 1);
		}
		if (originFilePath.endsWith(File.separator))		/* ignore separator of the tail.			*/
		{
			originFilePath = originFilePath.substring(0, originFilePath.length() - 1);
		}
		if (currentPath.equals(originFilePath) || !originFilePath.startsWith(currentPath + File.separator))
		{
			errorCallback(INVALID_VALUES_ERR);
			return;
		}

		FileImpl originFile 		= new FileImpl(fsMgr, originAbsolutePath);
		FileImpl destinationFile	= null;
		if (null == originFile || originFile.isDirectory() || !originFile.canRead() || !originFile.exists()) {
			errorCallback(IO_ERROR);
			return;
		}
		if (destinationFilePath.endsWith(File.separator)){
			/** if the destination is a directory, create it when missing and keep the origin file's name */
			FileImpl destinationDirectory = new FileImpl(fsMgr, destinationFilePath);
			if (false == destinationDirectory.exists()) {
				destinationDirectory.mkdirs();
			}
			destinationFilePath = destinationFilePath + originFile.getName();
		}
		destinationFile	= new FileImpl(fsMgr, destinationFilePath);
		if (null == destinationFile)	{
			errorCallback(IO_ERROR);
		}
		if (true == destinationFile.exists() && true == destinationFile.isFile())	{	/* target file exists.					*/
			if (true == overwrite.equals("false") || false == destinationFile.canWrite()){	/* overwrite not granted.		*/
				errorCallback(IO_ERROR);
				return;
			}
		}

		if (!originFile.renameTo(destinationFile))	{
			errorCallback(IO_ERROR);
			return;
		}
		callJSDummyFunc("successCallback");
	}
	protected void errorCallback(int type){
		setReturnArgument("code", type);
		setReturnArgument("message",FileSystemManager.getErrorMessage(type));
		callJSDummyFunc("errorCallback");
	}
}
