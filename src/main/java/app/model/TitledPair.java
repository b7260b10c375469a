/*
 * Pairs a title with a subtitle string; both start null, and the accessors only read or assign the
 * public fields.
 */
package app.model;

public class TitledPair {

    public String title;
    public String subtitle;

    public TitledPair() {
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
