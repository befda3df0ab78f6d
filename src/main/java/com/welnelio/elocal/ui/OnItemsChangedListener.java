package com.welnelio.elocal.ui;

import java.util.List;

/**
 * Told the items of every ScrollLayout page, one list a page in page order, after a drop or a delete.
 */
public interface OnItemsChangedListener {
	void onItemsChanged(List pages);
}
