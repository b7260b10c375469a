/*
 * Holds profile values (email, zip code, address, city, country, phone, avatar address, website, a
 * verified flag and a score) in public fields whose accessors only read or assign them, and is
 * Serializable so Java serialization can write and restore the record whole.
 */
package app.model;

import java.io.Serializable;

public class ProfileRecord implements Serializable {

    /**
     * A serialized instance reads back only while the receiving class declares the same id, here
     * 1; changing it makes data written earlier fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public String email;
    public String zipCode;
    public String address;
    public String city;
    public String country;
    public String phone;
    /**
     * Starts false, the default for a boolean field, and is read through getVerified.
     */
    public boolean verified;
    public String avatarUrl;
    public String website;
    /**
     * The score is text starting as "0", not an int, so callers parse it before any arithmetic and
     * compare it with equals.
     */
    public String score="0";

    public ProfileRecord() {
    }

    public String getCountry() {
        return country;
    }

    public String getScore() {
        return score;
    }

    public String getWebsite() {
        return website;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
