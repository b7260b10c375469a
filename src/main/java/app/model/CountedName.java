/*
 * Pairs a text label with an int count; count starts at 0 and label at null until set.
 */
package app.model;

public class CountedName {

    public String label;
    public int count;

    public CountedName() {
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
