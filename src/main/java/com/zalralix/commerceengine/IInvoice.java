/*
 * Defines property keys for an invoice kept as a property list: its addresses, shipper, payment
 * account and buyer, the money amounts and currency, identity and status fields, locale, and the
 * invoiced items.
 */
package com.zalralix.commerceengine;

/**
 * Interface for containing an invoice.
 */
public interface IInvoice extends IPropertyList {

    /* Field names */
    public static final String BILL_TO_ADDRESS = "billToAddress";
    /**
     * Several of these key strings, such as shipToAddress, buyer, currencyCode, subTotal and tax,
     * match keys in IOrder, so the same name reads the value from either.
     */
    public static final String SHIP_TO_ADDRESS = "shipToAddress";
    public static final String SHIPPER = "shipper";
    public static final String PAYMENT_ACCOUNT = "paymentAccount";
    public static final String BUYER = "buyer";
    public static final String CURRENCY_CODE = "currencyCode";
    public static final String SHIPPING_COST = "shippingCost";
    public static final String SUB_TOTAL = "subTotal";
    public static final String TOTAL_SALES_AMOUNT = "totalSalesAmount";
    public static final String SHIPPING_TAX = "shippingTax";
    public static final String TAX = "tax";
    /**
     * orderID links the invoice to an order and uses the same key string as IOrder.ORDER_ID.
     */
    public static final String ORDER_ID = "orderID";
    public static final String FULFILLMENT_URL = "fulfillmentURL";
    public static final String INVOICE_STATUS = "invoiceStatus";
    public static final String INVOICE_MESSAGE = "invoiceMessage";
    public static final String TRACKING_NUMBER = "trackingNumber";
    public static final String INVOICE_ID = "invoiceID";
    public static final String INVOICE_NUMBER = "invoiceNumber";
    public static final String INVOICE_DATE = "invoiceDate";
    public static final String INVOICE_TYPE = "invoiceType";
    public static final String LOCALE = "locale";
    public static final String ITEMS = "items";
}
