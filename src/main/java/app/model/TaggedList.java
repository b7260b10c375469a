/*
 * Pairs a title with a List of strings; the setter keeps the caller's list rather than a copy, and
 * both fields read null until set.
 */
package app.model;

import java.util.List;

public class TaggedList {

    public String title;
    public List<String> items;

    public TaggedList() {
    }

    public List<String> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
