package app.base;

/**
 * An item of the two-column staggered lists (shop walls, group buys, flash sales): the adapters
 * of those lists take only items of this type.
 */
public interface BaseListItem {
}
