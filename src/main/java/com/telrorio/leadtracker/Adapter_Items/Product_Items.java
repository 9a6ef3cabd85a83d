/*
 * Holds one product's catalogue details along with values that only matter on a lead. The image
 * can be carried both as a path and as a decoded Bitmap. Apart from price, qty and checked, every
 * field is a String read and set unchanged.
 */
package com.telrorio.leadtracker.Adapter_Items;

import android.graphics.Bitmap;

/**
 * A product of the catalogue or of a lead. Qty and the checked (converted) flag are used for lead
 * products.
 */
public class Product_Items {

    private String id;
    private String name;
    private String category;
    /**
     * Price is a double and defaults to 0.0 until set.
     */
    private double price;
    private String unit;
    private String description;
    private String code;
    private String createdOn;
    /**
     * imagePath and image are separate fields. Setting one does not load or change the other, so a
     * loaded item can have a path with no Bitmap.
     */
    private String imagePath;
    private Bitmap image;
    /**
     * Qty defaults to 0 until a lead's quantity is set.
     */
    private int qty;
    /**
     * Checked defaults to false until set, which covers every catalogue item that is never given a
     * value.
     */
    private boolean checked;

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
