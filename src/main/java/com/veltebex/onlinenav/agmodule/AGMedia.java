/*
 * One queued voice item: a type code and its text. Type 0 plays the ding file, type 1 speaks the
 * text through TTS, and any other type is ignored by the player.
 */
package com.veltebex.onlinenav.agmodule;

public class AGMedia {
	//媒体种类 0 叮咚 1字符串
	private int type = 1;
	private String name = "";
	
	
	public String GetMediaStr(){
		return name;
	}
	
	public int GetType(){
		return type;
	}
	public void SetMediaStr(String name){
		this.name = name;
	}
	public void SetType(int type){
		this.type = type; 
	}
	
}
