package com.welnelio.elocal.ui;

/**
 * An item of a DragGridView page (the cell's tag).
 */
public interface DraggableItem {
	boolean isMovable();

	boolean isDeletable();
}
