/*
 * Holds one contact's names, company, email, website, mobile, fax, a note and a list of tag
 * strings, and each accessor only reads or assigns its public field, so every value of a new
 * instance is null, including the tag list.
 */
package app.model;

import java.util.ArrayList;

public class ContactRecord {

    public String firstName;
    public String lastName;
    public String company;
    /**
     * No initializer, so getTags returns null until setTags or a direct assignment supplies a
     * list; code that iterates the tags must check for null first.
     */
    public ArrayList<String>tags;
    public String note;
    public String email;
    public String website;
    public String mobile;
    public String fax;

    public ContactRecord() {
    }

    public String getMobile() {
        return mobile;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFax() {
        return fax;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getCompany() {
        return company;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getNote() {
        return note;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Stores the caller's list itself, not a copy, so adding to that list later also changes this
     * contact's tags.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
