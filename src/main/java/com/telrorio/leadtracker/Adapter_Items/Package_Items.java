/*
 * Holds one package as four String fields with getters and setters. The rate and duration stay
 * text, and Package_Adapter prints them as they are.
 */
package com.telrorio.leadtracker.Adapter_Items;

/**
 * A subscription package cached from the server in TABLE_PACKAGES.
 */
public class Package_Items {

    private String pId;
    private String pName;
    /**
     * Rate and duration are Strings, so no arithmetic is done on them here.
     */
    private String pRate;
    private String pDuration;

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpRate() {
        return pRate;
    }

    public void setpRate(String pRate) {
        this.pRate = pRate;
    }

    public String getpDuration() {
        return pDuration;
    }

    public void setpDuration(String pDuration) {
        this.pDuration = pDuration;
    }
}
