/*
 * Groups a title and a note with two string lists, tags and items; every field starts null,
 * including both lists.
 */
package app.model;

import java.util.ArrayList;

public class ListRecord {

    public String title;
    public ArrayList<String>tags;
    public ArrayList<String>items;
    public String note;

    public ListRecord() {
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getNote() {
        return note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the caller's list without copying, as setTags also does, so later edits to either
     * list show through this record.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
