/*
 * Extends Result with a list of UserComment entries. The list stays null until setDataList or
 * addObject is called. For that reason isHaveData and getObject check for null or empty first, and
 * getObject returns null instead of throwing.
 */
package com.welnelio.elocal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserCommentResult extends Result implements Serializable{
	private static final long serialVersionUID = -8035086970474093472L;
	public ArrayList<UserComment> datalist;
	
	
	/**
	 * 判断是否有数据
	 */
	public boolean isHaveData(){
		if(datalist == null || datalist.size() == 0){
			return false;
		}else{
			return true;
		}
	}
	
	public void setDataList(ArrayList<UserComment> datalist){
		this.datalist = datalist;
	}

	public void addObject(UserComment comm) {
		if(datalist == null){
			// Creates the list lazily, so the first add works on a result that arrived without a
			// list.
			datalist = new ArrayList<UserComment>();
		}
		datalist.add(comm);
	}

	public UserComment getObject(int position) {
		if(!isHaveData()){
			return null;
		}
		// With a list of 3, positions 0 to 2 return entries, while -1 or 3 return null.
		if(position >= 0 && position < datalist.size()){
			return datalist.get(position);
		}else{
			return null;
		}
	}

}
