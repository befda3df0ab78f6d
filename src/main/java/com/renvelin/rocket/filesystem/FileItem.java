/*
 * Package-private holder that pairs an integer id and an arbitrary object with the FileVector it
 * belongs to; the static getters read the id and the object from a given item.
 */
package com.renvelin.rocket.filesystem;

class FileItem
{
	private int mId;
	FileVector mVector;
	private Object mObject;

	private FileItem(FileVector vector, int id, Object object)
	{
        mVector = vector;
        mId = id;
        mObject = object;
	}

	public FileItem(FileVector vector, int id, Object object, FileItem item)
	{
		this(vector, id, object);
	}

	static int getId(FileItem obj)
	{
		return obj.mId;
	}

	static Object getObject(FileItem obj)
	{
		return obj.mObject;
	}
};
