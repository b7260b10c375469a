package app.model;

import java.util.ArrayList;

/**
 * One tab group of the flash-order home and food list: the products listed under that tab, in
 * order. The list starts empty.
 */
public class CategoryGroup {
	public ArrayList<ProductItem> items = new ArrayList<ProductItem>();

	public CategoryGroup() {
	}

	public ArrayList<ProductItem> getItems() {
		return items;
	}
}
