/*
 * Same listener under another name; all its behaviour comes from SearchEditorActionListener.
 */
package com.veltebex.lthandmap.poisearch;

class SearchKeyListener extends SearchEditorActionListener {

	SearchKeyListener(MyStationSearchActivity activity) {
		super(activity);
	}
}
