/*
 * Holds four strings (heading, text, footnote and caption), each null at first, and each getter
 * returns exactly what the matching setter or a direct field write stored, with no formatting.
 */
package app.model;

public class TextRecord {

    public String heading;
    public String text;
    public String footnote;
    public String caption;

    public TextRecord() {
    }

    public String getText() {
        return text;
    }

    public String getCaption() {
        return caption;
    }

    public String getFootnote() {
        return footnote;
    }

    public String getHeading() {
        return heading;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }
}
