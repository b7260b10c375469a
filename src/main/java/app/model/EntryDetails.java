package app.model;

/**
 * One shop news entry as a list shows it: title holds the entry's id, summary its title text,
 * version its type, author its picture path, source its date text and timestamp its time.
 */
public class EntryDetails {

    public String title;
    public String summary;
    public String version;
    public String author;
    public String source;
    public long timestamp;

    public EntryDetails() {
    }

    public String getAuthor() {
        return author;
    }

    public String getSource() {
        return source;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
