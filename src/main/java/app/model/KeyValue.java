/*
 * Holds one string key and its string value; both start null, and the accessors only read or
 * assign them.
 */
package app.model;

public class KeyValue {

    public String key;
    public String value;

    public KeyValue() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
