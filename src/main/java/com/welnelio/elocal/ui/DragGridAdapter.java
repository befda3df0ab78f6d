package com.welnelio.elocal.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a DragGridView page: its items (DraggableItem, each the tag of its cell) and the one
 * held by a drag, whose cell stays hidden until it is dropped. Subclasses make the cells.
 */
public abstract class DragGridAdapter extends BaseAdapter {
	private final List items;
	private int holdPosition = -1;
	private boolean dropping;

	protected DragGridAdapter(List items) {
		this.items = items;
	}

	/** The cell (a ViewGroup) showing item. */
	protected abstract ViewGroup getCell(DraggableItem item, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup cell = getCell(getDraggableItem(position), convertView, parent);
		cell.clearAnimation();
		cell.setTag(items.get(position));
		cell.setVisibility(position == holdPosition && !dropping ? View.INVISIBLE : View.VISIBLE);
		return cell;
	}

	public DraggableItem getDraggableItem(int position) {
		return (DraggableItem) items.get(position);
	}

	public List getItems() {
		return items;
	}

	/** Moves the held item to position; with none held, the item at position becomes the held one. */
	public void setDropPosition(int position) {
		if (holdPosition != -1 && holdPosition != position) {
			items.add(position, items.remove(holdPosition));
		}
		holdPosition = position;
		notifyDataSetChanged();
	}

	public void setDropping(boolean dropping) {
		this.dropping = dropping;
	}

	/** The dragged item comes in as the first item, held; the item it replaces is returned. */
	public Object swapFirst(Object item) {
		return swap(0, item);
	}

	/** The dragged item comes in as the last item, held; the item it replaces is returned. */
	public Object swapLast(Object item) {
		return swap(items.size() - 1, item);
	}

	private Object swap(int position, Object item) {
		Object replaced = items.set(position, item);
		holdPosition = position;
		notifyDataSetChanged();
		return replaced;
	}

	/** The held item leaves this page and item comes in at its end. */
	public void appendItem(Object item) {
		items.remove(holdPosition);
		items.add(item);
		holdPosition = -1;
	}

	/** The held item leaves this page and item comes in at its start. */
	public void insertItem(Object item) {
		items.remove(holdPosition);
		items.add(0, item);
		holdPosition = -1;
		notifyDataSetChanged();
	}

	/** No item is held any more: every cell shows. */
	public void refresh() {
		holdPosition = -1;
		dropping = false;
		notifyDataSetChanged();
	}
}
