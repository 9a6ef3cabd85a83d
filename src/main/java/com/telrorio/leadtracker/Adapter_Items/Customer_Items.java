/*
 * Carries one customer's details as plain strings that are set and read as given, with no checks
 * or conversions.
 */
package com.telrorio.leadtracker.Adapter_Items;

/**
 * A saved customer offered as a suggestion when adding a lead.
 */
public class Customer_Items {

    /**
     * The customer's id, kept as a String like every other field here.
     */
    private String id;
    private String name;
    private String companyName;
    private String mobile;
    private String email;
    private String address;
    private String city;
    /**
     * State and location have setters but no getters, so they can be stored on an item but not
     * read back through this class.
     */
    private String state;
    private String location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
