/*
 * Key names for a store's configuration property list, which is passed as the info argument to the
 * ticket and user service calls. The keys cover identity and credentials, the paths to the
 * signing-key files, connection settings for the catalog and fulfillment servers, currency and the
 * store address. CREDENTIALS holds a nested IUser, whose ACCESS_NAME and PASSWORD keys are defined
 * in IUser.
 */
package com.zalralix.commerceengine;

/**
   <p>The IStore interface houses information about a given store.</p>

 */
public interface IStore extends IPropertyList {

  /**
     Unique name identifying the store. Usually takes the form 
     mycompany.example.
   */
  public static final String STORE_ID            = "storeID";

  /**
     Access credentials for the store - an IUser object. 
     The IUser object must contain the following
     properties:
     <ul>
     <li>
     ACCESS_NAME - name used by permission server to
     authenticate messages received from any server claiming
     to represent the store
     </li>
     <li>
     PASSWORD - password used by permission server to
     authenticate messages received from any server claiming
     to represent the store
     </li>
     </ul>
  */
  public static final String CREDENTIALS         = "credentials";

  /**
     Path to file containing the merchant's offer signing key 
     and certificate.
  */
  public static final String OFFER_KEY_FILE      = "offerKeyFile";

  /**
     Path to file containing the merchant's receipt signing key 
     and certificate.
    */
  public static final String RECEIPT_KEY_FILE    = "receiptKeyFile";

  /**
     Settings used to access the catalog server.
  */
  public static final String CATALOG_SERVER      = "catalogServer";
  /**
   * The catalog connection is described by four keys: server, port, scheme and URL. The
   * fulfillment group below uses the same four-part layout with its own key strings.
   */
  public static final String CATALOG_PORT        = "catalogPort";
  public static final String CATALOG_SCHEME      = "catalogScheme";
  public static final String CATALOG_URL         = "catalogUrl";

  /**
   * Same string as IPurchaseSummary.CURRENCY_CODE, so one key name serves both lists.
   */
  public static final String CURRENCY_CODE       = "currencyCode";


  /**
    Settings used to access the fulfillment server.
  */
  public static final String FULFILLMENT_SERVER  = "fulfillmentServer";
  /**
   * Fulfillment counterparts of the catalog port, scheme and URL keys above.
   */
  public static final String FULFILLMENT_PORT    = "fulfillmentPort";
  public static final String FULFILLMENT_SCHEME  = "fulfillmentScheme";
  public static final String FULFILLMENT_URL     = "fulfillmentUrl";


  /**
    Address that specifies the location of the store.
  */
  public static final String STORE_ADDRESS       = "storeAddress";
}
