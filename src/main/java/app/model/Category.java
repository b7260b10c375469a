package app.model;

/**
 * A category group of the "all categories" screen (HomeAll_New holds a list of them; the groups
 * themselves come from CategoryData).
 */
public class Category {

	public Category() {

	}
}
