/*
 * Defines property keys for an order held as a property list. They cover the buyer and the billing
 * and shipping addresses, payment and shipping details, the store and locale, the items, option
 * lists for addresses, shippers and payment, the amounts, and the identifiers, receipt and date
 * assigned to it.
 */
package com.zalralix.commerceengine;

/**
 * Interface for storing an order. 
 */
public interface IOrder extends IPropertyList {

  /* Field names */
  public static final String BILL_TO_ADDRESS = "billToAddress";
  public static final String SHIP_TO_ADDRESS = "shipToAddress";
  public static final String PAYMENT_INFO = "paymentInfo";
  public static final String SHIPPING_INFO = "shippingInfo";
  public static final String BUYER = "buyer";
  public static final String STORE = "store";
  public static final String LOCALE = "locale";
  public static final String ITEMS = "items";
  /**
   * Each option key pairs by name with a key above, for example billToAddressOptions with
   * billToAddress.
   */
  public static final String BILL_TO_ADDRESS_OPTIONS = "billToAddressOptions";
  public static final String SHIP_TO_ADDRESS_OPTIONS = "shipToAddressOptions";
  public static final String SHIPPER_OPTIONS = "shipperOptions";
  public static final String PAYMENT_BRAND_OPTIONS = "paymentBrandOptions";
  public static final String PAYMENT_ACCOUNT_OPTIONS = "paymentAccountOptions";
  public static final String CURRENCY_CODE = "currencyCode";
  public static final String SUB_TOTAL = "subTotal";
  public static final String TOTAL_SALES_AMOUNT = "totalSalesAmount";
  public static final String TAX = "tax";
  public static final String ORDER_ID = "orderID";
  public static final String ORDER_NUMBER = "orderNumber";
  public static final String SMART_RECEIPT = "smartReceipt";
  public static final String ORDER_DATE = "orderDate";
}
