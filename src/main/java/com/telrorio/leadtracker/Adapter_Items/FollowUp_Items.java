/*
 * Holds one follow-up as plain strings, including what was done about it and when. Nothing here
 * checks that the status is one of the allowed values.
 */
package com.telrorio.leadtracker.Adapter_Items;

/**
 * A follow-up of one lead with its status (Pending, Taken or Cancel).
 */
public class FollowUp_Items {

    private String id;
    /**
     * The lead id can be set but not read back from an item.
     */
    private String leadId;
    private String action;
    private String date;
    private String note;
    /**
     * Kept as the raw status text, so any comparison has to match it exactly.
     */
    private String status;
    /**
     * The status note and status date describe the Taken or Cancel step and sit alongside the
     * follow-up's own note and date.
     */
    private String statusNote;
    private String statusDate;
    private String createdOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusNote() {
        return statusNote;
    }

    public void setStatusNote(String statusNote) {
        this.statusNote = statusNote;
    }

    public String getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
