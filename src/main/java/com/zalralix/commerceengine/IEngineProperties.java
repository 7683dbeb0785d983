package com.zalralix.commerceengine;

/**
 * Interface defining the property list for an instance of the Commerce Engine.
 */
public interface IEngineProperties extends IPropertyList {

    /* Field names: */

    /**
     * transactServer is an IString
     */
    public static final String TRANSACT_SERVER = "transactServer";

    /**
     * transactHttpPort is an IString
     */
    public static final String TRANSACT_HTTP_PORT = "transactHttpPort";

    /**
     * transactSSLPort is an IString
     */
    public static final String TRANSACT_SSL_PORT = "transactSSLPort";

    /**
     * transactScheme is an IString
     */
    public static final String TRANSACT_SCHEME = "transactScheme";

    /**
     * transactUrl is an IString
     */
    public static final String TRANSACT_URL = "transactUrl";

    /**
     * authServer is an IString
     */
    public static final String AUTH_SERVER = "authServer";

    /**
     * defaultStore is an IStore
     */
    public static final String DEFAULT_STORE = "defaultStore";

    /**
     * storeList is an IPropertyList of IStores
     */
    public static final String STORE_LIST = "storeList";

    /**
     * File holding offers list
     */
    public static final String OSL_OFR_FILE = "oslOfrFile";

    /**
     * transportTimeout is an IString
     */
    public static final String TRANSPORT_TIMEOUT = "transportTimeout";

    /**
     * transportClass is an IString
     */
    public static final String TRANSPORT_CLASS = "transportClass";

    /**
     * httpDebugMode is an IString
     */
    public static final String HTTP_DEBUG_MODE = "httpDebugMode";

    /**
     * certificates is an IArray of ICertificate objects.
     */
    public static final String CERTIFICATES = "certificates";

        /** 
    * orderEntryDTD is an IString.
    * Specifies the DTD for the Order Marshaller.
    */
    public static final String ORDER_ENTRY_DTD = "orderEntryDTD";

        /**
    * authServiceDTD is an IString.
    * Specifies the DTD for the Authorize Marshaller.
        */
        public static final String AUTH_SERVICE_DTD = "authServiceDTD";

    /**
    * purchaseSummaryDTD is an IString.
    * Specifies the DTD for the Purchase Summary Marshaller.
    */
    public static final String PURCHASE_SUMMARY_DTD = "purchaseSummaryDTD";

    /**
    * maxOfferSize is an IInteger.
    * Specifies the maximum size of a serialized offer.
    */
    public static final String MAX_OFFER_SIZE = "maxOfferSize";
}
