/*
 * A plain holder with no Gson annotations, so rows are built in code through the setters. Every
 * value, including the price, is display text.
 */
package com.easy.customer.models.datamodels;


/**
 * One row of an invoice, built by TripHelper.createInvoiceList and shown by InvoiceItemAdapter.
 */
public class Invoice {

    /**
     * A String, so any number formatting or currency symbol is already applied when setPrice is
     * called.
     */
    private String price;

    private String subTitle;

    private String title;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
