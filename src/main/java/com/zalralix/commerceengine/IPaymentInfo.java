/*
 * Defines the keys for payment details held as a property list: ccn, expiration date, name, brand
 * and account IDs, purchase order number and comments, issue number, extra instrument information
 * and a billing address.
 */
package com.zalralix.commerceengine;

/**
 * Interface for containing payment information.
 */
public interface IPaymentInfo extends IPropertyList {

  /* Field names */
  public static final String CCN = "ccn";
  public static final String EXPIRATION_DATE = "expirationDate";
  public static final String NAME = "name";
  public static final String BRAND_ID = "brandID";
  public static final String ACCOUNT_ID = "accountID";
  public static final String PO_NUMBER = "poNumber";
  public static final String PO_COMMENTS = "poComments";
  public static final String ISSUE_NUMBER = "issueNumber";
  public static final String EXTRA_INSTRUMENT_INFO = "extraInstrumentInfo";
  public static final String BILL_TO_ADDRESS = "billToAddress";
}
