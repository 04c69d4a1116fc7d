/*
 * Item count and per-index selection control, implemented by JaList.
 */
package com.zalbetor.backsound.components.lists;

public interface JaListClass {
	public int getItemsSize();
	public void clearSelection();
	public void setSelectionFor(int index, boolean st);
}
