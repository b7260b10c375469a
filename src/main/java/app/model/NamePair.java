/*
 * Holds one key and one value string, both public and null until set.
 */
package app.model;

public class NamePair {
	public String key,value;
	public NamePair() {
		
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
