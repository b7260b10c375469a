package store;

/**
 * A location store named by a key (LocationSource2 makes one from its key when no store is set).
 */
public class FileLocationStore extends LocationStore {

    public final String key;

    public FileLocationStore(String key) {
        this.key = key;
    }
}
