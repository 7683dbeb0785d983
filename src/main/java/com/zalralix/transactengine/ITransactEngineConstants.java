/*
 * Constants shared by the transact engine, extending the engine-wide IEngineConstants. They cover
 * the transact resource bundle name, a consecutive block of exception codes, and the dotted field
 * names of the Remote API text document. AbstractService implements this interface, so its
 * subclasses see these names unqualified.
 */
package com.zalralix.transactengine;

import com.zalralix.commerceengine.IEngineConstants;

public interface ITransactEngineConstants extends IEngineConstants
{
  /**
   * AbstractService.init loads this bundle as txres_ and fails with code 20 if it cannot be found;
   * MACService.getName reads MAC_NAME from it.
   */
  public static final String TRANSACT_RESOURCE_BUNDLE = 
      "com.zalralix.transactengine.TransactEngineResources";

  /**
   * Numbered from 10000 to 10020 without gaps, so a new code after 10020 keeps them unique.
   * AbstractService and MACService throw literal codes such as 5, 28 and 36 instead of these.
   */
  public static final int 
      EX_SERVER_CREATE_ERROR          = 10000,
      EX_ORDER_CREATE_ERROR           = 10001,
      EX_ORDER_ITEM_CREATE_ERROR      = 10002, 
      EX_OSL_ERROR                    = 10003,
      EX_REMOTE_ORDER_ERROR           = 10004,
      EX_INVALID_CONFIG_FILE          = 10005,
      EX_INIT_TRANSACT_FAILED         = 10006,
      EX_INIT_HANDLE_FAILED           = 10007,
      EX_SIGNON_FAILED                = 10008,
      EX_BPAPI_UNKNOWN_ERROR          = 10009,
      EX_STORE_CREATE_ERROR           = 10010,
      EX_OFFER_CREATE_ERROR           = 10011,
      EX_SET_OFFER_CELL_ERROR         = 10012,
      EX_WRITE_OFFER_URL_ERROR        = 10013,
      EX_LOAD_OFFER_URL_ERROR         = 10014,
      EX_GET_OFFER_ATTR_ERROR         = 10015,
      EX_CHECK_ORDER_ERROR            = 10016,
      EX_ENTER_ORDER_ERROR            = 10017,
      EX_BAD_CONFIG_FILE              = 10018,
      EX_RAPI_ERR                     = 10019,
      EX_DBTRANSACTION_ERR            = 10020;
      
  
  // Fields and field types found in Remote API text document
  public static final String TX_ORDER           = "Request.Order";
  /**
   * Built by concatenation, giving "Request.Order.Total".
   */
  public static final String TX_ORDER_TOTAL     = TX_ORDER + ".Total";
  /**
   * Bill-to fields share the "Payment.BillTo." prefix. The ship-to names below use the same
   * suffixes under "Shipping.ShipTo.", so the two sets pair up field for field.
   */
  public static final String TX_BILLTO_NAME1    = "Payment.BillTo.Name1";
  public static final String TX_BILLTO_NAME2    = "Payment.BillTo.Name2";
  public static final String TX_BILLTO_ADDRESS1 = "Payment.BillTo.Address1";
  public static final String TX_BILLTO_ADDRESS2 = "Payment.BillTo.Address2";
  public static final String TX_BILLTO_CITY     = "Payment.BillTo.City";
  public static final String TX_BILLTO_COUNTY   = "Payment.BillTo.County";
  public static final String TX_BILLTO_STATE    = "Payment.BillTo.State";
  public static final String TX_BILLTO_POSTCODE = "Payment.BillTo.PostalCode";
  /**
   * Uses the suffix CountryCode, unlike the user property name "address.country" in
   * AbstractService.
   */
  public static final String TX_BILLTO_COUNTRY  = "Payment.BillTo.CountryCode";
  public static final String TX_BILLTO_PHONE    = "Payment.BillTo.PhoneNumber";
  public static final String TX_BILLTO_EMAIL    = "Payment.BillTo.Email";
  public static final String TX_BILLTO_FAX      = "Payment.BillTo.FAXNumber";
  /**
   * Credential and principal names also sit under "Payment." but are written out in full rather
   * than built from TX_PAYMENT.
   */
  public static final String TX_USERNAME        = "Payment.Credentials.UserName";
  public static final String TX_PASSWORD        = "Payment.Credentials.Password";
  public static final String TX_PRINCIPALID     = "Payment.PrincipalID";
  public static final String TX_PAYMENT         = "Payment";
  /**
   * Derived from TX_PAYMENT, so a change to TX_PAYMENT renames these four, e.g.
   * "Payment.AccountID" and "Payment.Brand.BrandID".
   */
  public static final String TX_PAYMENT_ACCOUNTID = TX_PAYMENT + ".AccountID";
  public static final String TX_PAYMENT_ACCOUNT_INSTRUMENT_EXTRA = TX_PAYMENT + ".ExtraInstrumentInfo";
  public static final String TX_PAYMENT_BRANDID    = TX_PAYMENT + ".Brand.BrandID";
  public static final String TX_PAYMENT_INSTRUMENT = TX_PAYMENT + ".Brand.Instrument";
  public static final String TX_SHIPTO_NAME1    = "Shipping.ShipTo.Name1";
  public static final String TX_SHIPTO_NAME2    = "Shipping.ShipTo.Name2";
  public static final String TX_SHIPTO_ADDRESS1 = "Shipping.ShipTo.Address1";
  public static final String TX_SHIPTO_ADDRESS2 = "Shipping.ShipTo.Address2";
  public static final String TX_SHIPTO_CITY     = "Shipping.ShipTo.City";
  public static final String TX_SHIPTO_COUNTY   = "Shipping.ShipTo.County";
  public static final String TX_SHIPTO_STATE    = "Shipping.ShipTo.State";
  public static final String TX_SHIPTO_POSTCODE = "Shipping.ShipTo.PostalCode";
  public static final String TX_SHIPTO_COUNTRY  = "Shipping.ShipTo.CountryCode";
  public static final String TX_SHIPTO_PHONE    = "Shipping.ShipTo.PhoneNumber";
  public static final String TX_SHIPTO_EMAIL    = "Shipping.ShipTo.Email";
  public static final String TX_SHIPTO_FAX      = "Shipping.ShipTo.FAXNumber";
  public static final String TX_SHIPPERID       = "Shipping.ShipperID";
  /**
   * Item names carry no prefix, unlike the order, payment and shipping fields above.
   */
  public static final String TX_ITEMS           = "Items";
  public static final String TX_ITEM_TYPE       = "ItemType";
  public static final String TX_ITEM_VALUE      = "ItemValue";
  public static final String TX_DESIREDQUANTITY = "DesiredQuantity";
}
