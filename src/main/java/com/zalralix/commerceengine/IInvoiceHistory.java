/*
 * Defines the keys that pair one order with the invoices issued against it.
 */
package com.zalralix.commerceengine;

/**
 * Interface defining an invoice history.
 */
public interface IInvoiceHistory extends IPropertyList {

    /* Field names */
    public static final String ORDER = "order";
    public static final String INVOICES = "invoices";

}
