package store;

/**
 * Where a location source keeps what it found (LocationSource2.Builder.setStore).
 */
public abstract class LocationStore {
}
