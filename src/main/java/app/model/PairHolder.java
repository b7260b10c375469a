/*
 * Holds two strings, first and second, in a fixed order; both start null, and the accessors only
 * read or assign them.
 */
package app.model;

public class PairHolder {

    public String first;
    public String second;

    public PairHolder() {
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
