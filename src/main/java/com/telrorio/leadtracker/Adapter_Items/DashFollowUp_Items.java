/*
 * Joins one follow-up's own fields with the name and mobile of its lead, so a dashboard row needs
 * no second lookup. Every value is a String set and read unchanged.
 */
package com.telrorio.leadtracker.Adapter_Items;

/**
 * A follow-up row on the dashboard lists, with its lead's customer name and mobile.
 */
public class DashFollowUp_Items {

    /**
     * The follow-up's own id can be set but has no getter. Rows are linked to their lead through
     * leadId.
     */
    private String id;
    private String leadId;
    private String action;
    private String date;
    private String note;
    private String createdOn;
    /**
     * The customer name and mobile come from the follow-up's lead, not from the follow-up row.
     */
    private String customerName;
    private String customerMobile;

    public void setId(String id) {
        this.id = id;
    }

    public String getLeadId() {
        return leadId;
    }

    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }
}
