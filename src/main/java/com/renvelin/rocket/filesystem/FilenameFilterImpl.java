/*
 * A FilenameFilter whose conditions come from setFilter: an optional name pattern and optional
 * time bounds held as decimal strings, all of which accept requires to hold.
 */
package com.renvelin.rocket.filesystem;

import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class FilenameFilterImpl implements FilenameFilter {

	static final String TAG = "FilenameFilter";
	private Pattern mPattern = null;
	private String mStartModified = null;
	private String mEndModified = null;
	private String mStartCreated = null;
	private String mEndCreated = null;
	
	public FilenameFilterImpl() {
		
	}
	/*
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(File dir, String filename) {
		if (filename != null) {
			String filterPath = filename;
			File file = new File(dir, filterPath);
			
			// Unset conditions pass. The name must match the whole pattern, and each bound is
			// strict and parsed on every call, so a non-numeric bound throws NumberFormatException
			// here.
			return ((mPattern == null ? true : mPattern.matcher(filename).matches()) &&
					(mStartModified == null ? true : (Long.parseLong(mStartModified) < file.lastModified())) &&
					(mEndModified == null ? true : (Long.parseLong(mEndModified) > file.lastModified())) &&
					(mStartCreated == null ? true : (Long.parseLong(mStartCreated) < file.lastModified())) &&
					(mEndCreated == null ? true : (Long.parseLong(mEndCreated) > file.lastModified())));
		}
		
		return false;
	}
	
	/**
	 * A null argument keeps the value already stored, so later calls add to earlier filters rather
	 * than clearing them.
	 */
	public void setFilter(String pattern, String startModified, String endModified, String startCreated, String endCreated) {
		if (pattern != null) {
			Log.i(TAG, pattern);
			String specialchar = "\\%";
			
			String formatted = "";
			
			// An escaped "%" stays literal, otherwise "%" is a wildcard
			if (pattern.contains(specialchar)) {
				// Example: 50\%% becomes 50\%.* after the lookbehind step, then 50%.* once the
				// escape is dropped.
				formatted = pattern.replaceAll("(?<!\\\\)%", ".*").replace("\\%", "%");
				Log.i(TAG, "formatted " + formatted);
			} else {
				// Only % is translated and other regex characters keep their meaning, so img%.jpg
				// becomes img.*.jpg, whose dot matches any character.
				formatted = pattern.replace("%", ".*");
				Log.i(TAG, "formatted " + formatted);
			}
			
			mPattern = Pattern.compile(formatted);
		}
		if (startModified != null) {
			mStartModified = startModified;
		}
		if (endModified != null) {
			mEndModified = endModified;
		}
		if (startCreated != null) {
			mStartCreated = startCreated;
		}
		if (endCreated != null) {
			mEndCreated = endCreated;
		}
	}
}
