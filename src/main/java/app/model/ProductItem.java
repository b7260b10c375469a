package app.model;

/**
 * One product of a flash-order category group (CategoryGroup). The screens only hand the group's
 * products on as a list, so the product carries no fields of its own.
 */
public class ProductItem {

	public ProductItem() {
	}
}
