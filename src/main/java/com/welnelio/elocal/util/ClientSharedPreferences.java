/*
 * Stores two boolean flags, prompted and disclaimer, each in its own private SharedPreferences
 * file, behind one lazily created shared instance. Call createPromptedShPre or
 * createDisclaimerShPre with a Context before the matching getter or setter. Those methods use the
 * preferences and editor that the create call stores, and they throw NullPointerException if it
 * has not run.
 */
package com.welnelio.elocal.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientSharedPreferences {
	
	private String mPromptedShPreStr = "promptedShPre";
	private String mDisclaimerShPreStr = "disclaimerShPre";
	private String mIsPromptedBoolen = "IsPromptedBoolen";
	private String mIsDisclaimerBoolen = "IsDisclaimerBoolen";
	
	private SharedPreferences mPromptedShPre;
	private SharedPreferences.Editor mPromptedShPreEditor;
	
	private SharedPreferences mDisclaimerShPre;
	private SharedPreferences.Editor mDisclaimerShPreEditor;
	
	/**
	 * Created on the first getInstance call; the preferences it holds persist until a create
	 * method is called again.
	 */
	private static ClientSharedPreferences mSharedPreferences = null;

	
	private ClientSharedPreferences(){
		
	}
	
	public static ClientSharedPreferences getInstance() {
	   if (mSharedPreferences == null) {
		   mSharedPreferences = new ClientSharedPreferences();
	   } 
	   return mSharedPreferences;
	}
	
	/**
	 * Calling this again replaces the stored preferences and editor.
	 */
	public void createPromptedShPre(Context context){
		mPromptedShPre = context.getSharedPreferences(mPromptedShPreStr, Context.MODE_PRIVATE);
		mPromptedShPreEditor = mPromptedShPre.edit();
	}
	
	public void createDisclaimerShPre(Context context){
		mDisclaimerShPre = context.getSharedPreferences(mDisclaimerShPreStr, Context.MODE_PRIVATE);
		mDisclaimerShPreEditor = mDisclaimerShPre.edit();
	}
	
	/**
	 * 设置是否已提示
	 * @param isPromptedBoolen 是否已提示
	 */
	public void setIsPromptedBoolen(boolean isPromptedBoolen){
		mPromptedShPreEditor.putBoolean(mIsPromptedBoolen, isPromptedBoolen);
		// commit writes to disk synchronously before returning, and its success result is ignored.
		mPromptedShPreEditor.commit();
	}
	/**
	 * 获取是否已提示
	 * @return 已保存的值，默认false
	 */
	public boolean getIsPromptedBoolen(){
		return mPromptedShPre.getBoolean(mIsPromptedBoolen, false);
	}
	
	/**
	 * 设置声明标志
	 * @param isDisclaimerBoolen 声明标志
	 */
	public void setIsDisclaimerBoolen(boolean isDisclaimerBoolen){
		mDisclaimerShPreEditor.putBoolean(mIsDisclaimerBoolen, isDisclaimerBoolen);
		mDisclaimerShPreEditor.commit();
	}
	/**
	 * 获取声明标志
	 * @return 已保存的值，默认false
	 */
	public boolean getIsDisclaimerBoolen(){
		return mDisclaimerShPre.getBoolean(mIsDisclaimerBoolen, false);
	}
	
	
}
