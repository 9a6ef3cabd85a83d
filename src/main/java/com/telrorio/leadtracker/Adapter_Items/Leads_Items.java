/*
 * Holds the fields a lead list row works with. Every value is a String except the opportunity
 * amount, which is a double so it can be formatted as a number.
 */
package com.telrorio.leadtracker.Adapter_Items;

/**
 * A lead row of the lead lists.
 */
public class Leads_Items {

    /**
     * The lead's id as text, the value other screens pass around as the lead key.
     */
    private String id;
    private String customerName;
    /**
     * Company name, email, attachments and lead type have setters but no getters. They are stored
     * on an item but cannot be read back through this class.
     */
    private String companyName;
    private String mobile;
    private String email;
    private String address;
    private String city;
    private String source;
    private String priority;
    /**
     * The amount is a double that defaults to 0.0 until set.
     */
    private double opurtunityAmount;
    /**
     * The attachment path as one String; nothing here splits it or checks it.
     */
    private String attachments;
    private String leadType;
    /**
     * The creation time is kept as the stored text, and any reformatting is left to the reader.
     */
    private String createdOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public double getOpurtunityAmount() {
        return opurtunityAmount;
    }

    public void setOpurtunityAmount(double opurtunityAmount) {
        this.opurtunityAmount = opurtunityAmount;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public void setLeadType(String leadType) {
        this.leadType = leadType;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
