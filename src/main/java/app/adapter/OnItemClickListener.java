/*
 * Callback for a click on an item, receiving its position and the item as type T.
 */
package app.adapter;

public interface OnItemClickListener<T> {
	public void onItemClick(int position, T obj);
}
