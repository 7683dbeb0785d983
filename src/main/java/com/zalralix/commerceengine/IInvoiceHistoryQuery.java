/*
 * Defines the keys for asking for invoice histories: the buyer, and the order IDs to look up.
 */
package com.zalralix.commerceengine;

/**
 * Interface for defining an invoice history query.
 */
public interface IInvoiceHistoryQuery extends IPropertyList {

    /* Field names */
    public static final String BUYER = "buyer";
    public static final String ORDER_IDS = "orderIDs";
}
