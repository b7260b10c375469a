package app.util;

/** The name the info list loaders use for DataLookup. */
public class CityIdLookup extends DataLookup {
}
