/*
 * Defines the keys for one invoiced line: the offer, the quantity wanted, its subtotal before and
 * after discount, and its tax.
 */
package com.zalralix.commerceengine;

/**
 * Interface for storing an invoice item.
 */
public interface IInvoiceItem extends IPropertyList {

    /* Field names */
    public static final String OFFER = "offer";
    public static final String DESIRED_QUANTITY = "desiredQuantity";
    public static final String SUB_TOTAL = "subTotal";
    public static final String DISCOUNTED_SUB_TOTAL = "discountedSubTotal";
    public static final String TAX = "tax";
}
