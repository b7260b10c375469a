/*
 * Pairs a hint string with a label string; both are null until set, and the accessors neither
 * check nor change the values.
 */
package app.model;

public class LabelPair {

    public String hint;
    public String label;

    public LabelPair() {
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
