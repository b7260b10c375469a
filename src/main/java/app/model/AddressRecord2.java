/*
 * Holds the parts of one postal address as plain strings (free line, street, suburb, city, region,
 * postal code and country), and each getter and setter only reads or assigns its public field,
 * with no trimming, validation or defaults, so every part of a fresh instance is null.
 */
package app.model;

public class AddressRecord2 {

    /**
     * Because the fields are public, callers may read or write them directly instead of through
     * the accessors, and both routes see the same value.
     */
    public String line;
    public String postalCode;
    public String region;
    public String city;
    public String country;
    public String suburb;
    public String street;

    public AddressRecord2() {
    }

    public String getLine() {
        return line;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getStreet() {
        return street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
