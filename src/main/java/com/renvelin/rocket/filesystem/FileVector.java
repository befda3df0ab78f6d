/*
 * Stores objects in insertion order, each tagged with an id from a running counter; add returns
 * the id, and get and remove act on the first entry holding that id.
 */
package com.renvelin.rocket.filesystem;

import java.util.Vector;

public class FileVector {

	private Vector mFileMap = new Vector(0);
	private int mFileNumber = 0;
	
	public FileVector() {
	}
	
	public int add(Object obj) {
		int id;
		// Once the counter reaches 0x7FFFFF, every later add gets id 0.
		if(mFileNumber >= 0x7FFFFF)
			id = 0;
		else
			id = mFileNumber;
		
		FileItem fileItem = new FileItem(this, id, obj, null);
		mFileMap.add(fileItem);
		mFileNumber++;
		
		return id;
	}
	
	public Object get(int id) {
		for(int i = 0; i < mFileMap.size(); i++) {
			if(FileItem.getId((FileItem)(mFileMap.get(i))) == id) 
				return FileItem.getObject((FileItem)(mFileMap.get(i)));
		}
		return null;
	}
	
	public void remove(int id) {
		for(int i = 0; i < mFileMap.size(); i++) {
			if(FileItem.getId((FileItem)(mFileMap.get(i))) == id) {
				mFileMap.remove(i);
				break;
			}
		}
	}
}
