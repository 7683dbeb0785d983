/*
 * Defines the keys for one order line: quantity, the do key, the offer, input style, subtotals
 * before and after discount, tax, and the errors recorded against that item.
 */
package com.zalralix.commerceengine;

/**
 * OrderItem Interface
 *
 * @see         IService
 * @see         ICommerceEngine
 *
 */
public interface IOrderItem extends IPropertyList {

    /* Field names */
    public static final String QUANTITY = "quantity"; 
    public static final String DO = "do"; 
    public static final String OFFER = "offer"; 
    public static final String INPUT_STYLE = "inputStyle";
    public static final String SUB_TOTAL = "subTotal";
    public static final String DISCOUNTED_SUB_TOTAL = "discountedSubTotal";
    public static final String TAX = "tax";
    public static final String ITEM_ERRORS = "itemErrors";
}
