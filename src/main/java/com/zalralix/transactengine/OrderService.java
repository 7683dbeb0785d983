/*
 * Converts the engine's property-list offers and orders to and from OSL SDK objects, and sends
 * orders to a remote server for checking or entry. init must run first: it reads engine
 * properties, builds the order server handle that offer serialization uses, and fills pMap_, which
 * later turns remote attribute names back into engine property paths. checkOrder and enterOrder
 * follow the same path. composeOrder copies the IOrder into a fresh OSL_Order, and doCheckOrder or
 * doEnterOrder sends it. decomposeOrder then writes the server's totals, tax, shipping, item data
 * and option lists back into the same IOrder before the OSL_Order is freed. Remote errors become
 * IError objects through mapError.
 */
package com.zalralix.transactengine;

import COM.zalralix.SecureLink.SDK.OSL_AddressOptionList;
import COM.zalralix.SecureLink.SDK.OSL_Context;
import COM.zalralix.SecureLink.SDK.OSL_DO;
import COM.zalralix.SecureLink.SDK.OSL_DString;
import COM.zalralix.SecureLink.SDK.OSL_Error;
import COM.zalralix.SecureLink.SDK.OSL_Handle;
import COM.zalralix.SecureLink.SDK.OSL_ID;
import COM.zalralix.SecureLink.SDK.OSL_Int;
import COM.zalralix.SecureLink.SDK.OSL_Key;
import COM.zalralix.SecureLink.SDK.OSL_OEAPI;
import COM.zalralix.SecureLink.SDK.OSL_Offer;
import COM.zalralix.SecureLink.SDK.OSL_OfferColumn;
import COM.zalralix.SecureLink.SDK.OSL_Order;
import COM.zalralix.SecureLink.SDK.OSL_OrderItem;
import COM.zalralix.SecureLink.SDK.OSL_PDO;
import COM.zalralix.SecureLink.SDK.OSL_RemoteError;
import COM.zalralix.SecureLink.SDK.OSL_Server;
import COM.zalralix.SecureLink.SDK.OSL_Store;
import COM.zalralix.SecureLink.SDK.OSL_String;
import COM.zalralix.SecureLink.SDK.OSL_TransactServices;
import COM.zalralix.SecureLink.SDK.OSL_TransactServicesAttribute;
import COM.zalralix.SecureLink.SDK.OSL_TxSvc;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.IAddress;
import com.zalralix.commerceengine.IAddressOptions;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IOrderItem;
import com.zalralix.commerceengine.IOrderService;
import com.zalralix.commerceengine.IPaymentInfo;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IShippingInfo;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.ITaxInfo;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.PropertyList;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Implements order processing using the <B>Transact Commerce</B> OEAPI.
 */
class OrderService extends AbstractService implements IOrderService
{

  /**
   * Capacity of the name array that deserializeOffer passes to OSL_GetOfferAttributes; the same
   * number is passed as the maximum count, so at most this many offer rows are read back.
   */
  private static final int OSL_MAX_NAMES = 100;
  /**
   * Per-name length limit passed with OSL_MAX_NAMES to OSL_GetOfferAttributes.
   */
  private static final int OSL_MAX_NAME_LEN = 200;
  /**
   * Length limit passed to OSL_GetOfferCell when each offer value is read back in
   * deserializeOffer.
   */
  private static final int OSL_MAX_VALUE_LEN = 1000;
  /**
   * Selectors for setOrderAddress: BILL_TO writes Payment.BillTo.* attributes and SHIP_TO writes
   * Shipping.ShipTo.*; any other value writes nothing.
   */
  private static final int BILL_TO = 0;
  private static final int SHIP_TO = 1;
  /**
   * Path used to build the order server handle in init when the transactUrl engine property is not
   * set.
   */
  private static final String TRANSACT_URL_DEFAULT = 
    "/tms-ts/bin/order-form.cgi";
  /**
   * Default limit passed to OSL_WriteOfferToURL when the maxOfferSize property is absent.
   */
  private static final int MAX_OFFER_URL_LENGTH = 2048;

  /**
   * Engine properties, captured in init and read again by makeOslStore to decide whether a catalog
   * URL is looked up.
   */
  private IEngineProperties props_;

  /**
   * Path part of the order server handle tServer_: either the default or the transactUrl property.
   */
  private String serverUrl_;
  /**
   * Offer template file loaded fresh by every serializeOffer and deserializeOffer call before any
   * cell is set or parsed.
   */
  private String oslOfrFile_;
  /**
   * DTD name passed to every OSL_MakeOrder and OSL_MakeOrderItem call, so orders and items are
   * always built against the same definition.
   */
  private String orderEntryDTD_;

  /**
   * Buffer limit for written offer strings; init replaces the default with maxOfferSize when that
   * property is set.
   */
  private int maxOfferSize_ = MAX_OFFER_URL_LENGTH;
  /**
   * When true, doCheckOrder and doEnterOrder make one combined OEAPI call instead of the prepare,
   * transmit and finish sequence.
   */
  private boolean doSingleCall_ = false;

  private OSL_TransactServices transactServices_;
  /**
   * Created once in init and used only as entry points for offer, server, key and store calls;
   * per-call data lives in the holder objects passed to them.
   */
  private OSL_DO do_;
  private OSL_PDO pdo_;
  /**
   * Entry point for every order, order item, attribute, option and error call in this class.
   */
  private OSL_OEAPI oeapi_;
  /**
   * Order server handle built in init; serializeOffer hands it to makeOslStore so written offers
   * are tied to this server, while order calls pass null instead.
   */
  private OSL_Server tServer_;

  /**
   * Maps remote attribute names to engine property paths such as billToAddress.city; filled by
   * buildErrorMap during init and read by mapError and the remote-error branch of enterOrder to
   * set attributeName.
   */
  private Hashtable pMap_ = new Hashtable();

  /**
   * Separator joining a property-list name to a field; each prefix below ends with it, so
   * BILLTO_ADDRESS_PREFIX plus city gives billToAddress.city.
   */
  static final String DELIM = String.valueOf('.');

  static final String BILLTO_ADDRESS_PREFIX = 
    new StringBuffer("billToAddress").append(DELIM).toString();  
  static final String SHIPTO_ADDRESS_PREFIX = 
    new StringBuffer("shipToAddress").append(DELIM).toString();
  static final String BUYER_PREFIX = 
    new StringBuffer("buyer").append(DELIM).toString();
  static final String PAYMENT_INFO_PREFIX = 
    new StringBuffer("paymentInfo").append(DELIM).toString();
  static final String SHIPPING_INFO_PREFIX = 
    new StringBuffer("shippingInfo").append(DELIM).toString();

  /**
   * Constructs a <CODE>OrderService</CODE> object. The <CODE>init</CODE> 
   * method is not called.
   */
  public OrderService()
  {}

  /**
   * Returns the name of this <CODE>OrderService</CODE>. The name 
   * is a constant defined in the resources.
   * @return String  A string that can be used to identify this 
   * <CODE>OrderService</CODE> to the user.
   */
  public String getName()
  {
    return txres_.getString("ORDER_NAME");
  }

  /**
   * Returns the ID of this <CODE>OrderService</CODE>. The ID 
   * matches the one used to identify it in the initialization file.
   * @return     A string that can be used to identify this 
   * <CODE>OrderService</CODE> externally
   */
  public String getID()
  {
    return serviceID_;
  }
  
  
  /**
   * Initializes this object. 
   * 
   * @param engine    Reference to <CODE>ICommerceEngine</CODE> which provides
   * access to properties parsed from the initialization file, and other 
   * <I>Commerce Engine</I> services.
   * @param serviceID  String representing the ID associated with this service
   * in the initialization file.
   */
  public void init(ICommerceEngine engine, String serviceID) 
    throws CommerceEngineException
  {
    // engine_ and the server scheme, name and port used below are fields of the base class, so
    // base initialisation runs before any of them is read.
    super.init(engine, serviceID);

    // Process the properties
    OSL_Error err = new OSL_Error();

    // Initialisation stops with code 17 when any required engine property is missing; the message
    // lists the missing leaf names.
    props_ = engine_.getEngineProperties();
    if (!props_.isValid())
      throw new CommerceEngineException(17,
                                        engres_.getString("PL7")+ 
                                        props_.getMissingLeafNames());

    // We create the uninitialized DO to do some operations. This object
    // will only be used to access methods relative to offers.
    do_ = new OSL_DO();

    // We create the uninitialized PDO to do some operations. This
    // object will only be used to access methods relative to PDOs.
    pdo_ = new OSL_PDO();

    // Create the OEAPI object
    oeapi_ = new OSL_OEAPI();

    // Get the Transact url if any, otherwise use the default
    serverUrl_ = TRANSACT_URL_DEFAULT;
    // The transactUrl property, when set, replaces the default path before the server handle is
    // built.
    if (props_.isSet("transactUrl"))
      serverUrl_ = props_.get("transactUrl");

    // Create the Transact server
    tServer_ = new OSL_Server();
    // Builds the order server handle from the base-class scheme, name and port plus serverUrl_; a
    // non-zero status aborts init with code 10000 and the SDK message.
    int status = do_.OSL_MakeServer(tServer_, err, 
                                    serverScheme_,
                                    serverName_,
                                    serverPort_,
                                    serverUrl_);
    if (status != 0)
      throw new CommerceEngineException(10000,
                                        txres_.getString("TENG2") + 
                                        err.getMessage());
   
    // Get .ofr file
    oslOfrFile_ = props_.get("oslOfrFile");
    // Both the offer template file and the order DTD are read without a presence check; the
    // template is loaded by every offer call and the DTD by every order call.
    orderEntryDTD_ = props_.get("orderEntryDTD");
    
    // Get maximum offer vector size
    if (props_.isSet("maxOfferSize"))
      maxOfferSize_ = Integer.parseInt(props_.get("maxOfferSize"));
       
    // Build the Property map
    buildErrorMap();
  }

  /**
   * Does nothing.
   */
  public void destroy(ICommerceEngine eng) throws CommerceEngineException
  {
  }
  
  /**
   * Serializes an offer, and returns a string representation.
   * @param  iOffer  <CODE>IOffer</CODE> containing offer attributes.
   * @exception CommerceEngineException This exception is thrown if there is 
   * a problem. 
   * @see #deserializeOffer
   */
  public String serializeOffer(IOffer iOffer) 
    throws CommerceEngineException
  {
    // Finds the vendor through the offer's own StoreID, so callers without an IStore can still
    // serialize; a null offer gives code 16 and a missing StoreID gives code 17.
    if (iOffer == null)
      throw new CommerceEngineException(16,
                                        engres_.getString("ENG8")+"iOffer");
    String storeId = iOffer.get("StoreID");
    if (storeId == null)
      throw new CommerceEngineException(17,
                                        engres_.getString("PL7")+ 
                         "IStore.STORE_ID from IOffer");

    // newStore builds the IStore from the ID, and the two-argument overload does the actual work,
    // including the store validity check.
    IStore iStore = engine_.newStore(storeId);
    return serializeOffer(iOffer, iStore);
  }

  /**
   * Serializes offer attributes passed in an <CODE>IOffer</CODE> object. 
   * Returns a digital offer string.
   * @param  iOffer  <CODE>IOffer</CODE> containing the offer attributes.
   * @param iStore <CODE>IStore</CODE> the offer's vendor.
   * @exception CommerceEngineException This exception is thrown if there is 
   * a problem. 
   * @see #deserializeOffer
   * <p>
   * This method corresponds to <CODE>OSL_WriteOfferToURL</CODE>.
   */
  public String serializeOffer(IOffer iOffer, IStore iStore) 
    throws CommerceEngineException
    {
    OSL_Error err = new OSL_Error();
    OSL_String buffer = new OSL_String();
    OSL_Offer offer = new OSL_Offer();
    boolean fulfillmentFlag = false;
    int status;

    if (iOffer == null)
      throw new CommerceEngineException(16,
                                        engres_.getString("ENG8")+"iOffer");
    // An offer missing required properties fails with code 17 before any SDK call is made; the
    // message lists what is missing.
    if (!iOffer.isValid())
      throw new CommerceEngineException(17,
                                        engres_.getString("PL7")+ 
                                        iOffer.getMissingLeafNames());


    if (iStore == null)
      throw new CommerceEngineException(16,
                                        engres_.getString("ENG8")+"iStore");

    // The template is loaded before any cell is set; a load failure throws 10011 with the SDK
    // message.
    status = do_.OSL_MakeOfferFromFile(offer, err, oslOfrFile_);
    if (status != 0)
      throw new CommerceEngineException(10011,
                     txres_.getString("TORDER1") + 
                     err.getMessage());

    // Loop and fill in the offer
    for (Enumeration en = iOffer.names(); en.hasMoreElements(); 
         /* null */)
      {
        // Every name in the IOffer is written to the value column; the first non-zero status
        // throws 10012, so no partial offer string is ever returned.
        String name = (String)en.nextElement();
        String value = iOffer.get(name);

        status = do_.OSL_SetOfferCell(offer, err, name, 
                                      OSL_OfferColumn.OSL_Column_value, value, 0);
        if (status != 0)
          throw new CommerceEngineException(10012,
	             txres_.getString("TORDER2") + 
		     err.getMessage());
      }

    // Determine what attributes to pass to OSL_WriteOfferToURL
    String offerType = iOffer.get("Type");
    // Only online, micro and credit offers get a fulfillment server in the store, so only these
    // three require the store's fulfillment server, port and scheme; any other Type, or none,
    // skips them.
    if ("online".equals(offerType) ||
        "micro".equals(offerType) ||
        "credit".equals(offerType))
      fulfillmentFlag = true;

    // Construct OSL_Store object
    OSL_Store store = makeOslStore(iStore, tServer_, fulfillmentFlag);

    // Writes the offer string into buffer with maxOfferSize_ as the limit (2048 unless
    // configured); a non-zero status prints the SDK message and throws 10013.
    status = do_.OSL_WriteOfferToURL(offer, err, store, 
                                     buffer, maxOfferSize_);
    if (status != 0)
      {
        System.out.println(err.getMessage());
        throw new CommerceEngineException(10013,
	                   txres_.getString("TORDER3") + 
		           err.getMessage());
      }

    // Logs the full offer string through Debug before returning it.
    Debug.msg(new StringBuffer("serializeOffer: ").append(buffer.toString()).toString());

    return buffer.toString();
    }

  /**
   * Deserializes an offer string, and returns an <CODE>IOffer</CODE> object
   * containing the offer attributes.
   * @param  offerString  A string representation of an offer.
   * @return <CODE>IOffer</CODE> containing the offer attributes.
   * The format of the offer will be parsed as defined by the offer file
   * named by the <CODE>oslOfrFile</CODE> property.
   * @param  store  <CODE>IStore</CODE> the vendor that produced the offer.
   * @exception CommerceEngineException This exception is thrown if there is 
   * a problem. 
   * @see #serializeOffer
   *  <p>
   * This method corresponds to <CODE>OSL_LoadOfferFromURL</CODE>.
   */
  public IOffer deserializeOffer(String offerString, IStore store) 
    throws CommerceEngineException
  {
    OSL_Error err = new OSL_Error();
    OSL_Offer oslOffer = new OSL_Offer();
    IOffer offer;
    int status;

    // A null offerString fails with code 16 and a null store fails with code 16 as well; both
    // checks run before any SDK call.
    if (offerString == null)
      throw new CommerceEngineException(16,
                                        engres_.getString("ENG8")+
                                        "offerString");

    if (store == null)
      throw new CommerceEngineException(16,
                                        engres_.getString("ENG8")+"store");

    // Get store id (not used)
    store.get("storeID");

    // The template is loaded first so the parse below has an offer built from it to fill; failure
    // throws 10011, as in serializeOffer.
    status = do_.OSL_MakeOfferFromFile(oslOffer, err, oslOfrFile_);

    if (status != 0)  
      throw new CommerceEngineException(10011,
                     txres_.getString("TORDER1") + 
                     err.getMessage());    
      
    // Parses offerString into oslOffer; a non-zero status throws 10014 with the TORDER4 message.
    status = do_.OSL_LoadOfferFromURL(oslOffer, err, offerString, 1);

    if (status != 0)
      throw new CommerceEngineException(10014,
                 txres_.getString("TORDER4") + 
                 err.getMessage());

      offer = factory_.newOffer();

    // Loop and fill in the offer
    String[] allBuffers = new String[OSL_MAX_NAMES];

    OSL_String rowValue = new OSL_String();
    OSL_Int numPdoAttrs = new OSL_Int();

    // Fills allBuffers with up to OSL_MAX_NAMES row names and numPdoAttrs with how many were
    // returned; failure also uses code 10014 but the TORDER5 message.
    status = pdo_.OSL_GetOfferAttributes(oslOffer, err, allBuffers,
                                         OSL_MAX_NAMES, OSL_MAX_NAME_LEN, 
                                         numPdoAttrs);
    if (status != 0)
      throw new CommerceEngineException(10014,
                                        txres_.getString("TORDER5") + 
                                        err.getMessage());

    // Only the first num entries are read, and null entries among them are skipped.
    int num = numPdoAttrs.getValue();

    for (int i = 0; i < num; i++)
      {
	if (allBuffers[i] != null)
	  {
	    String rowName = allBuffers[i].toString();
	    // rowValue is one holder reused for every row, so its String is taken right after each
	    // call, before the next row overwrites it.
	    status = pdo_.OSL_GetOfferCell(oslOffer, err, 
					   rowName, 
					   OSL_OfferColumn.OSL_Column_value,
					   rowValue, OSL_MAX_VALUE_LEN);
            // The text is taken even when the read failed, but it is stored only when status is 0,
            // so an unreadable row is left out of the returned IOffer rather than aborting the
            // whole parse.
            String value = rowValue.toString();

	    // If value cannot be obtained, we skip that row and continue
	    // with the next one.
	    if (status == 0)
	      offer.set(rowName, value);
	  }
      }
   
           
    // Logs the resulting IOffer through its string form before returning it.
    Debug.msg(new StringBuffer("IOffer: ").append(offer).toString());
    return offer;
  }


  /**
   * Used for store in terminal, this method publishes offers to the 
   * MIAPI site.
   * @param  offers An <CODE>Enumeration</CODE> containing the serialized
   * offer strings.
   * @param  miapiURL Receives the URL of the MIAPI server.
   * @see #insertOffers(Enumeration offers, Enumeration qtys, String curl,
   * StringBuffer miapiURL) insertOffers
   */
  public IStatus insertOffers(Enumeration offers, StringBuffer miapiURL)
    throws CommerceEngineException
  {
    miapiURL.append("http://catalog.example/tms-ts/bin/miapi.cgi");

    IStatus s = factory_.newStatus();
    s.setInt("statusCode", 0);
    return s;
  }

  /**
   * Used for store in terminal, this method publishes offers to the 
   * MIAPI site.
   * @param  offers  An <CODE>Enumeration</CODE> containing serialized
   * offer strings.
   * @param  qtys An <CODE>Enumeration</CODE> containing quantities of 
   * offers.
   * @param  curl  A catalog URL.
   * @param miapiURL Receives the URL of the MIAPI server.
   */
  public IStatus insertOffers(Enumeration offers, 
                              Enumeration qtys, 
                              String curl, StringBuffer miapiURL) 
    throws CommerceEngineException
  {
    miapiURL.append("http://catalog.example/tms-ts/bin/miapi.cgi");
    IStatus s = factory_.newStatus();
    s.setInt("statusCode", 0);
    return s;
  }
  
  
  /**
   * Checks an order by submitting it to the <B>Transact Commerce</B> server.
   * @param order The order to check.
   * @exception CommerceEngineException This exception is thrown if there is 
   * a problem. 
   * <p>
   * This method corresponds to <CODE>OSL_CheckOrder</CODE>.
   */
  public IStatus checkOrder(IOrder order) throws CommerceEngineException
  {
    // The status object is created before validation but is returned only on the two non-throwing
    // outcomes below; a null order gives code 16 and an invalid one code 17.
    IStatus s = factory_.newStatus();
    if (order == null)
      throw new CommerceEngineException(16,
                                        engres_.getString("ENG8") + "order");

    if (!order.isValid())
      throw new CommerceEngineException(17,
                                        engres_.getString("PL7")+ 
                                        order.getMissingLeafNames());

    // Create OSL Order
    OSL_Order oslOrder = new OSL_Order();

    OSL_Error error = new OSL_Error();
    // A new OSL_Order is built from orderEntryDTD_ for every call; a failure here throws 10001
    // before anything needs freeing.
    int status = oeapi_.OSL_MakeOrder(oslOrder, error, orderEntryDTD_);
    if (status != 0)
      throw new CommerceEngineException(10001,
                     txres_.getString("TORDER6") + 
		     error.getMessage());
        

    // The order is freed in the finally block, however this call ends.
    try
      {
    // Populate OSL Order
    boolean isRegistered = composeOrder(order, oslOrder);

    // Construct OSL Store class (if appropriate)
    OSL_Store store = null;
    // When the order has a store, the request goes through an OSL_Store built without an order
    // server or fulfillment server; otherwise the handle stays null and doCheckOrder uses the
    // engine's transact services.
    if (order.isSet("store"))
      {
	IStore iStore = (IStore)order.getPropertyList("store");
	store = makeOslStore(iStore, null, false);
      }
   
    /* Call checkOrder (OEAPI) */
    OSL_RemoteError remoteError = new OSL_RemoteError();
    // The returned code selects the outcome below; remoteError and error carry the messages used
    // if it throws.
    int retCode = doCheckOrder(oslOrder, store, error, remoteError);

    // Case 24 collects the order's errors and sets statusCode -1, and case 23 sets statusCode 0;
    // both go on to decomposeOrder. Case 92 and every other value throw.
    switch (retCode) 
      {

      case OSL_OEAPI.OSL_FAILED:
	{
	  // getOrderErrors returns null when there are neither order errors nor invalid items, in
	  // which case no error vector is set but statusCode is still -1.
	  Vector orderErrors = getOrderErrors(oslOrder);
	  if (orderErrors != null)
	    s.setVector("error", orderErrors);
	  s.setInt("statusCode", -1);  
	  break;
	} 
      case OSL_OEAPI.OSL_PASSED:
	s.setInt("statusCode",0);
	break;

      case OSL_OEAPI.OSL_E_REMOTE_ERROR:
	{
	  // 92 reports the remote message with code 10004.
	  throw new CommerceEngineException(10004,
				txres_.getString("TORDER7") + 
				remoteError.getMessage());
	}
      default:
	{
	  // Any other code reports the local error message with code 10016.
	  throw new CommerceEngineException(10016,
				txres_.getString("TORDER8") + 
				error.getMessage());
	}
      }

    // Return updated values to output IOrder
    decomposeOrder(order, oslOrder, isRegistered);
      }
    finally
      {
        // Free OSL Order
        oeapi_.OSL_FreeOrder(oslOrder);
      }

    return s;
  }

  /**
   * Enters an order by submitting it to the <B>Transact Commerce</B> server.
   * @param order The order to enter.
   * @exception CommerceEngineException This exception is thrown if there is 
   * a problem. 
   * <p>
   * This method corresponds to <CODE>OSL_EnterOrder</CODE>.
   */
  public IStatus enterOrder(IOrder order) throws CommerceEngineException
  {
    // Same entry checks as checkOrder: code 16 for a null order and code 17 listing missing
    // properties.
    IStatus s = factory_.newStatus();
    if (order == null)
      throw new CommerceEngineException(16,
                                        engres_.getString("ENG8")+"order");
    if (!order.isValid())
      throw new CommerceEngineException(17,
                                        engres_.getString("PL7")+ 
                         order.getMissingLeafNames());

    // Create OSL Order
    OSL_Order oslOrder = new OSL_Order();

    OSL_Error error = new OSL_Error();
    int status = oeapi_.OSL_MakeOrder(oslOrder, error, orderEntryDTD_);
    if (status != 0)
      throw new CommerceEngineException(10001,
	             txres_.getString("TORDER6") + 
		     error.getMessage());
        

    // The order is freed in the finally block, however this call ends.
    try
      {
    // Populate OSL Order
    boolean isRegistered = composeOrder(order, oslOrder);

    /* Call EnterOrder */
    OSL_RemoteError remoteError = new OSL_RemoteError();

    // Generate the UniqueID
    OSL_ID id = new OSL_ID();

    // A new unique ID is made for each call and written as the OrderID attribute after
    // composeOrder, so it is part of the request; on success the same ID is copied to the IOrder's
    // orderID.
    oeapi_.OSL_GenerateID(id);
               
    // Add the unique ID to order
    setOrderAttribute(oslOrder, "OrderID", id.getID());

    // Construct OSL Store class (if appropriate)
    OSL_Store store = null;
    if (order.isSet("store"))
      {
	IStore iStore = (IStore)order.getPropertyList("store");
	store = makeOslStore(iStore, null, false);
      }

    // Unlike doCheckOrder, doEnterOrder turns a final 23 into 0, so success arrives here as case
    // 0.
    int retCode = doEnterOrder(oslOrder, store, error, remoteError);


    switch (retCode) 
      {

      // As in checkOrder, the order's errors are collected and statusCode -1 is returned, and
      // decomposeOrder still runs afterwards.
      case OSL_OEAPI.OSL_FAILED:
	{
	  Vector orderErrors = getOrderErrors(oslOrder);
	  if (orderErrors != null)
	    s.setVector("error", orderErrors);
	  s.setInt("statusCode", -1);
	  break;
	}

      // Copies the server-assigned orderID, orderNumber, orderDate and smartReceipt; each absent
      // attribute deletes its key so no value from an earlier call stays on the IOrder.
      case 0:
	{
        setEntryInfo(order, oslOrder, id.getID());
        
	s.setInt("statusCode", 0);
	break;
	}
      // Builds one extra IError from the remote status and appends it to any errors already
      // recorded on the order.
      case OSL_OEAPI.OSL_E_REMOTE_ERROR:
	{
	  // The remote side reported an error; map it into the status
	  IError e = factory_.newError();
	  // getOrderErrors may return null, so an empty vector is used to hold the single new error.
	  Vector v = getOrderErrors(oslOrder);
	  if (v == null)
	    v = new Vector();

	  status = remoteError.getStatus();
	  // Statuses 2000, 2012 and 2011 all point at paymentInfo with statusCode -1; 2011 gets
	  // errorCode 3005 and the other two get 3004.
	  if (status == OSL_OEAPI.OE_PAYMENT_AUTHORIZATION_FAILED || status == OSL_OEAPI.OE_PAYMENT_AUTHORIZATION_ABORTED
	      || status == OSL_OEAPI.OE_PAYMENT_AUTHORIZATION_SUCCESS_ABORTED)
	    {
	      e.set("attributeName", (String)pMap_.get("Payment"));
	      e.set("errorMessage", 
	            engres_.getString("INVALID_PAYMENT_INFORMATION"));
	      if (status == OSL_OEAPI.OE_PAYMENT_AUTHORIZATION_SUCCESS_ABORTED)
	        e.setInt("errorCode", 3005);
	      else
	        e.setInt("errorCode", 3004);
	      s.setInt("statusCode", -1);
	    }
	  else if (status == OSL_OEAPI.OE_ORDER_COMPARISON_FAILED)
	    {
	      // Status 2007 points at totalSalesAmount through pMap_, with errorCode 3007 and
	      // statusCode -1.
	      e.set("attributeName", 
	            (String)pMap_.get("Request.Order.Total"));
	      e.set("errorMessage", 
	            engres_.getString("ORDER_TOTAL_HAS_CHANGED"));
	      e.setInt("errorCode", 3007);
	      s.setInt("statusCode", -1);
	    }
	  else if (status == OSL_OEAPI.OE_GENERIC_WARNING)
	    {
	      // Only a warning; the order went through
	      e.setInt("errorCode", 1001);
	      // Status 201 records errorCode 1001 with no attributeName and keeps statusCode 0, so the
	      // caller sees success plus a warning entry, and decomposeOrder still runs.
	      e.set("errorMessage", engres_.getString("WARNING"));
	      setEntryInfo(order, oslOrder, id.getID());
	      s.setInt("statusCode", 0);
	    }
	  else
	    {
	      // Any other remote status throws 10004 with the remote message.
	      throw new CommerceEngineException(10004,
                         txres_.getString("TORDER7") + 
                         remoteError.getMessage());
	    }
	  // Every non-throwing branch stores the remote message as details and sets the error vector
	  // on the status.
	  e.set("details", remoteError.getMessage());
	  v.addElement(e);
	  s.setVector("error", v);
	  break;
	}
      default:
	// Codes other than 0, 24 and 92 throw 10017 with the local error message.
	throw new CommerceEngineException(10017,
                       txres_.getString("TORDER8") + 
                       error.getMessage());
      }

    // Return updated values to output IOrder
    decomposeOrder(order, oslOrder, isRegistered);
      }
    finally
      {
        // Free OSL Order
        oeapi_.OSL_FreeOrder(oslOrder);
      }
    return s;	  
  }


  /**
   * <P>Serializes a <CODE>IOrder</CODE> object into a canonical internal string
   *  representation. Used to save the state of the object. Not implemented.
   * @param order A reference to the <CODE>IOrder</CODE> object to save.
   * @exception CommerceEngineException This exception is thrown if there is
   * a problem.
   * @see #deserializeOrder
   */
  public String serializeOrder(IOrder order)
       throws CommerceEngineException
   {
      return new String("aSerializedOrder");
   }

  /**
   * <P>Deserializes a string into an <CODE>IOrder</CODE> object. 
   * Reconstructs the object saved by the <CODE>serializeOrder</CODE> method. 
   * Not implemented.
   * @param  orderString The string that contains the <CODE>IOrder</CODE> object
   * to deserialize.
   * @return The reconstructed <CODE>IOrder</CODE>.
   * @exception CommerceEngineException This exception is thrown if there is
   * a problem.
   * @see #serializeOrder
   */
  public IOrder deserializeOrder(String orderString)
       throws CommerceEngineException
   {
      return factory_.newOrder();
   }






  // Utilities

  /**
   * Copies the server-assigned orderID, orderNumber, orderDate and smartReceipt onto the IOrder;
   * each absent attribute deletes its key so no value from an earlier call stays on the IOrder.
   */
  private void setEntryInfo(IOrder order, OSL_Order oslOrder, String orderID)
  {
    // Set OrderID
    order.set("orderID", orderID);

    // Set OrderNumber
    String value = getOrderAttribute(oslOrder, "OrderNumber");
    // A non-numeric OrderNumber makes parseInt throw NumberFormatException.
    if (value != null)
      order.setInt("orderNumber", Integer.parseInt(value));
    else
      order.delete("orderNumber");

    // Set orderDate
    value = getOrderAttribute(oslOrder, "Date");
    if (value != null)
      {
        // The server's Date is in seconds and the engine stores milliseconds; for example
        // 1000000 becomes 1000000000.
        long orderDate = java.lang.Long.parseLong(value);
        // Commerce Engine uses millisecond-based dates
        orderDate *= 1000;
        order.setLong("orderDate", orderDate);
      }
    else
      order.delete("orderDate");

    // Set SmartReceipt
    value = getOrderAttribute(oslOrder, "ReceiptPage");
    if (value != null)
      order.set("smartReceipt", value);
    else
      order.delete("smartReceipt");
  }

  private OSL_Store makeOslStore(IStore iStore, 
                                 OSL_Server transactServer,
                                 boolean fulfillmentFlag) 
    throws CommerceEngineException
  {
    // Builds an OSL_Store for iStore: always a catalog server, a fulfillment server only when
    // fulfillmentFlag is set, and the signing key from offerKeyFile. transactServer may be null,
    // in which case the engine's transact services value is wrapped instead.
    OSL_Error err = new OSL_Error();
    OSL_Key key = new OSL_Key();
    new OSL_String();
    OSL_Store store = new OSL_Store();
    int status;

    // An invalid store fails with code 17 before any server is built.
    if (!iStore.isValid())
      throw new CommerceEngineException(17,
                                        engres_.getString("PL7") + 
                                        iStore.getMissingLeafNames());

    // Get required parameters
    String storeId =iStore.get("storeID");
  
    String catalogName = iStore.get("catalogServer");
    // catalogPort must parse as an int, or NumberFormatException leaves this method.
    int catalogPort = 
      Integer.parseInt(iStore.get("catalogPort"));
    String catalogScheme = iStore.get("catalogScheme");

    // Get catalog URL (not mandatory)
    String catalogUrl = null;
    // The engine property catalogUrl only decides whether the lookup happens; the value itself
    // comes from the store's own catalogUrl, and it stays null otherwise.
    if (props_.isSet("catalogUrl"))
      catalogUrl = iStore.get("catalogUrl");

    // MakeServer(catalogServer)
    OSL_Server cServer = new OSL_Server();
    // A failure to build the catalog server handle throws 10000, the same code init uses for the
    // order server.
    status = do_.OSL_MakeServer(cServer, err, 
                               catalogScheme,
                               catalogName,
                               catalogPort,
                               catalogUrl);
    if (status != 0)
      throw new CommerceEngineException(10000,
                                        txres_.getString("TENG2") + 
                                        err.getMessage());
 
    // MakeServer(fulfillmentServer)
    OSL_Server fServer = null;
    String fulfillmentName;
    String fulfillmentUrl;
    int fulfillmentPort;
    String fulfillmentScheme;
    // All three of fulfillmentServer, fulfillmentPort and fulfillmentScheme must be set, or the
    // call throws 17 naming them; fulfillmentUrl is optional and is passed as null when absent.
    if (fulfillmentFlag)
      {
        // Check for required fields first
        if (!iStore.isSet("fulfillmentServer") ||
            !iStore.isSet("fulfillmentPort") ||
            !iStore.isSet("fulfillmentScheme"))
          throw new CommerceEngineException(17,
                                            engres_.getString("PL7") + 
                           "IStore.FULFILLMENT_SERVER, "+
                           "IStore.FULFILLMENT_PORT, "+
                           "IStore.FULFILLMENT_SCHEME");

        // fulfillmentPort goes through parseInt, so a non-numeric value throws
        // NumberFormatException.
        fulfillmentName = iStore.get("fulfillmentServer");
        fulfillmentPort = 
          Integer.parseInt(iStore.get("fulfillmentPort"));
        fulfillmentScheme = iStore.get("fulfillmentScheme");

        // Get fulfillment URL (not mandatory)
        fulfillmentUrl = null;
        // An unset fulfillmentUrl leaves the URL null when the fulfillment server is built.
        if (iStore.isSet("fulfillmentUrl"))
          fulfillmentUrl = iStore.get("fulfillmentUrl");
        
        fServer = new OSL_Server();
        status = do_.OSL_MakeServer(fServer, err, 
                                    fulfillmentScheme,
                                    fulfillmentName,
                                    fulfillmentPort,
                                    fulfillmentUrl);

        if (status != 0)
          throw new CommerceEngineException(10000,
                                            txres_.getString("TENG2") + 
                                            err.getMessage());
      }
      // The key file is required: without offerKeyFile the method ends in the else branch with
      // code 17, after the server handles have already been built.
      if (iStore.isSet("offerKeyFile"))
        {
        String keyFile = iStore.get("offerKeyFile");
        // Reads the store's key from the file for storeId; a failure throws 21 with the SDK
        // message.
        status = do_.OSL_GetKeyFromFile(key, err, storeId, keyFile);
  
        if (status != 0)
          throw new CommerceEngineException(21,
                                            engres_.getString("ENG9") + 
                                            err.getMessage());
  
        OSL_Server ts = transactServer;
        // checkOrder and enterOrder pass null, so their stores use a server built from the
        // engine's transact services value; serializeOffer passes tServer_.
        if (ts == null)
          {
            OSL_TransactServices txSvc = 
              ((TransactEngine)engine_).getTransactServices();
            ts = new OSL_Server(txSvc.getValue());
          }
        // The store combines the ID, order server, fulfillment server (null when not built),
        // catalog server and key; the fifth argument is always null here, and a failure throws
        // 10010.
        status = do_.OSL_MakeStore(store, err, storeId,
                                   ts,
                                   fServer,
                                   cServer,
                                   null,
                                   key);

        if (status != 0)
          throw new CommerceEngineException(10010,
                                            txres_.getString("TENG3") + 
                                            err.getMessage());
        return store;
      }
    else
      throw new CommerceEngineException(17,
                                        engres_.getString("PL7") + 
                         "IStore.OFFER_KEY_FILE");

  }

  /**
   * Copies the IOrder into oslOrder in a fixed order: buyer, currency, payment, shipping, items,
   * then totals. It returns whether setUser identified the buyer, which decomposeOrder uses to
   * decide whether billing info is refreshed.
   */
  private boolean composeOrder(IOrder iorder, OSL_Order oslOrder) 
    throws CommerceEngineException
  {
    boolean isRegistered;

    // We obtain the user and set the appropriate fields in the order
    IUser user = (IUser)iorder.getPropertyList("buyer");
    // A missing buyer list gives a null user, and setUser then returns false.
    isRegistered = setUser(user, oslOrder);
    
    // Currency is written only when currencyCode is set.
    String cc = iorder.get("currencyCode");
    if(cc != null)
      setOrderAttribute(oslOrder, "Currency", cc);

    // Set payment information
    setPaymentInfo(iorder, oslOrder);

    // Set shipping information
    setShippingInfo(iorder, oslOrder);

    // Set items
    setOrderItems(iorder, oslOrder);

    // Set order totals
    setOrderTotals(iorder, oslOrder);

    return isRegistered;
  }

  /**
   * Writes the server's view of the order back into iorder. Each value follows the same rule: when
   * present it sets the key, when absent it deletes it, so nothing from the request survives
   * unless the server returned it.
   */
  private void decomposeOrder(IOrder iorder, 
                              OSL_Order oslOrder,
                              boolean isRegistered) 
    throws CommerceEngineException
  {
    String value;

    // Set billing info, if the user is registered
    if (isRegistered)
      updateBillingInfo(iorder, oslOrder);
    
    // Set currency code
    value = getOrderAttribute(oslOrder, "Currency");
    // currencyCode is replaced by the server's Currency, or removed when the server returned none.
    if (value != null)
      iorder.set("currencyCode",value);
    else
      iorder.delete("currencyCode");

    // Retrieve order total
    value = getOrderAttribute(oslOrder, "Total");
    if (value != null)
      iorder.set("totalSalesAmount",value);
    else
      iorder.delete("totalSalesAmount");

    // Retrieve order subtotal
    value = getOrderAttribute(oslOrder, "SubTotal");
    if (value != null)
      iorder.set("subTotal",value);
    else
      iorder.delete("subTotal");

    // Set tax from update
    value = getOrderAttribute(oslOrder, "Tax.TotalTax");
    // Order tax is rebuilt only when Tax.TotalTax is present; the other tax fields are optional,
    // and without TotalTax the whole tax entry is removed even if other tax attributes exist.
    if (value != null)
      {
        ITaxInfo tax = factory_.newTaxInfo();
        tax.set("taxAmount", value);
        value = getOrderAttribute(oslOrder, "Tax.TaxType");
        if (value != null)
          tax.set("taxType", value);
        value = getOrderAttribute(oslOrder, "Tax.CanadianGST");
        if (value != null)
          tax.set("gst", value);
        value = getOrderAttribute(oslOrder, "Tax.CanadianPST");
        if (value != null)
          tax.set("pst", value);
        value = getOrderAttribute(oslOrder, "Tax.TaxObject");
        if (value != null)
          tax.set("TaxToken", value);
        iorder.setPropertyList("tax", tax);
      }
    else 
      iorder.delete("tax");


    // Set the shipper options

    IPropertyList shipperList = null;
    // The shipper list maps shipper name to ID; it is fetched before shippingInfo so the loop
    // below can look up a name for the chosen ID.
    if ((shipperList = getShippingOptions(oslOrder)) != null)
      iorder.set("shipperOptions", shipperList);
    else
      iorder.delete("shipperOptions");

    // Set the shipping information
    IShippingInfo shippingInfo = null;
    value = getOrderAttribute(oslOrder, "Shipping.ShipperID");
    // A ShipperID starts a new IShippingInfo; the request's shippingInfo is always replaced, never
    // merged.
    if (value != null)
      {
	shippingInfo = factory_.newShippingInfo();
	shippingInfo.set("shipperID", value);
	
	// Get the shipper name from the shipper options
	if (shipperList != null)
	  {
	    String id;
	    String name;
	    
	    // Scans the name-to-ID list for entries whose ID equals ShipperID; when several names
	    // share that ID, the last one seen in enumeration order becomes shipperName.
	    for (Enumeration e = shipperList.names();
		 e.hasMoreElements(); /* null */)
	      {
		name = (String)e.nextElement();
		id = shipperList.get(name);
		if (value.equals(id) )
		  shippingInfo.set("shipperName", name);
	      }
	  }
      }

    // ShippingCost alone is enough to create a shippingInfo when the server returned no ShipperID.
    value = getOrderAttribute(oslOrder, "Shipping.ShippingCost");
    if (value != null)
      // If we want to set shippingCost, we have to get a shippingInfo object
      // if there isn't already one.
      {
	// Created here only if the shipper step did not already create one, so cost and shipper land
	// in the same object.
	if (shippingInfo == null)
	  shippingInfo = factory_.newShippingInfo();
      
	shippingInfo.set("shippingCost", value);
      }

    // Set shippingTax from update
    value = getOrderAttribute(oslOrder, "Shipping.ShippingTax.TotalTax");
    // Shipping tax is rebuilt only when its TotalTax is present, as with order-level tax, and it
    // also creates shippingInfo if needed.
    if (value != null)
      {
	if (shippingInfo == null)
	  shippingInfo = factory_.newShippingInfo();

        ITaxInfo tax = factory_.newTaxInfo();
        tax.set("taxAmount", value);
        value = getOrderAttribute(oslOrder, "Shipping.ShippingTax.TaxType");
        if (value != null)
          tax.set("taxType", value);
        value = getOrderAttribute(oslOrder, "Shipping.ShippingTax.CanadianGST");
        if (value != null)
          tax.set("gst", value);
        value = getOrderAttribute(oslOrder, "Shipping.ShippingTax.CanadianPST");
        if (value != null)
          tax.set("pst", value);
        value = getOrderAttribute(oslOrder, "Shipping.ShippingTax.TaxObject");
        if (value != null)
          tax.set("TaxToken", value);
	shippingInfo.setPropertyList("shippingTax", tax);
      }
    
    // shippingInfo is removed when the server returned none of ShipperID, ShippingCost or shipping
    // TotalTax.
    if (shippingInfo != null)
      iorder.setPropertyList("shippingInfo", shippingInfo);
    else 
      iorder.delete("shippingInfo");

    // Set item info from update
    setItemInfo(iorder, oslOrder);

    // Set payment brands (if appropriate)
    IPropertyList p = null;
    // Payment brand options are set only when the server lists at least one brand; otherwise the
    // key is removed.
    if ((p = getPaymentOptions(oslOrder)) != null)
      iorder.set("paymentBrandOptions", p);
    else
      iorder.delete("paymentBrandOptions");

    // Set payment accounts (if appropriate)
    if ((p = getPaymentAccountOptions(oslOrder)) != null)
      iorder.set("paymentAccountOptions", p);
    else
      iorder.delete("paymentAccountOptions");

    // Set billTo address options (if appropriate)
    if ((p = getBillToAddressOptionLists(oslOrder)) != null)
      iorder.set("billToAddressOptions", p);
    else
      iorder.delete("billToAddressOptions");

    // Set shipTo address options (if appropriate)
    if ((p = getShipToAddressOptionLists(oslOrder)) != null)
      iorder.set("shipToAddressOptions", p);
    else
      iorder.delete("shipToAddressOptions");

  }

  /**
   * With an account ID, a non-empty server bill-to address replaces whatever the request had.
   * Without one, the server's address only fills a missing or empty billToAddress.
   */
  private void updateBillingInfo(IOrder iorder, OSL_Order oslOrder)
  {
    IPaymentInfo paymentInfo = 
      (IPaymentInfo)iorder.getPropertyList("paymentInfo");

    // Only a paymentInfo carrying accountID takes the replacing path; a null paymentInfo falls
    // through to the filling rule below.
    if (paymentInfo != null && paymentInfo.isSet("accountID"))
    {
      IAddress billTo = getBillingAddress(iorder, oslOrder);
      if (billTo != null)
        {
	  iorder.set("billToAddress", billTo);
          return;
        }
    }

    // If no billTo info in Order (either by default or update),
    // then take the buyer's information.
    if (!(iorder.isSet("billToAddress") &&
	  iorder.getPropertyList("billToAddress").count()
           != 0))
      {
	// Reached when billToAddress is unset or has no entries; a null result from getBillingAddress
	// leaves the key untouched.
	IAddress billTo = getBillingAddress(iorder, oslOrder);
	if (billTo != null)
	    iorder.set("billToAddress", billTo);
      }
  }

  /**
   * Copies each Payment.BillTo.* attribute that is present into a new address. It returns null
   * when none is present, so callers can tell no address from a partial one.
   */
  private IAddress getBillingAddress(IOrder iorder, OSL_Order oslOrder)
  {
    String value;
    IAddress address = factory_.newAddress();

    value = getOrderAttribute(oslOrder, "Payment.BillTo.Name1");
    if (value != null)
      address.set("name1", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.Name2");
    if (value != null)
      address.set("name2", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.Address1");
    if (value != null)
      address.set("address1", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.Address2");
    if (value != null)
      address.set("address2", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.City");
    if (value != null)
      address.set("city", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.County");
    if (value != null)
      address.set("county", value);

    // CountryCode maps to country, the same pairing used by setOrderAddress and pMap_.
    value = getOrderAttribute(oslOrder, "Payment.BillTo.CountryCode");
    if (value != null)
      address.set("country", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.Email");
    if (value != null)
      address.set("emailAddress", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.FAXNumber");
    if (value != null)
      address.set("fax", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.PostalCode");
    if (value != null)
      address.set("postalCode", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.State");
    if (value != null)
      address.set("state", value);

    value = getOrderAttribute(oslOrder, "Payment.BillTo.PhoneNumber");
    if (value != null)
      address.set("telephone", value);

    // We'll return a valid address only if it has a non-empty set
    // of values
    if (address.count() == 0)
	return null;

    // Holds at least one field, since empty addresses return null above.
    return address;
  }

  /**
   * Writes the address fields onto the order under the prefix chosen by type; a null address
   * writes nothing, and each field is written only when it is set.
   */
  private void setOrderAddress(OSL_Order order, IAddress address, int type)
  {
    if (address == null)
      return;

    // Bill-to and ship-to use the same twelve fields, mapped to matching attribute names under
    // different prefixes.
    if (type == BILL_TO)
      {
	String value;

	if ((value = address.get("name1")) != null)
	  setOrderAttribute(order, "Payment.BillTo.Name1", value);
	if ((value = address.get("name2")) != null)
	  setOrderAttribute(order, "Payment.BillTo.Name2", value);
	if ((value = address.get("address1")) != null)
	  setOrderAttribute(order, "Payment.BillTo.Address1", value);
	if ((value = address.get("address2")) != null)
	  setOrderAttribute(order, "Payment.BillTo.Address2", value);
	if ((value = address.get("city")) != null)
	  setOrderAttribute(order, "Payment.BillTo.City", value);
	if ((value = address.get("county")) != null)
	  setOrderAttribute(order, "Payment.BillTo.County", value);
	if ((value = address.get("state")) != null)
	  setOrderAttribute(order, "Payment.BillTo.State", value);
	if ((value = address.get("postalCode")) != null)
	  setOrderAttribute(order, "Payment.BillTo.PostalCode", value);
	if ((value = address.get("country")) != null)
	  setOrderAttribute(order, "Payment.BillTo.CountryCode", value);
	if ((value = address.get("telephone")) != null)
	  setOrderAttribute(order, "Payment.BillTo.PhoneNumber", value);
	if ((value = address.get("emailAddress")) != null)
	  setOrderAttribute(order, "Payment.BillTo.Email", value);
	if ((value = address.get("fax")) != null)
	  setOrderAttribute(order, "Payment.BillTo.FAXNumber", value);
      }
    else if (type == SHIP_TO)
      {
	String value;

	if ((value = address.get("name1")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.Name1", value);
	if ((value = address.get("name2")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.Name2", value);
	if ((value = address.get("address1")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.Address1", value);
	if ((value = address.get("address2")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.Address2", value);
	if ((value = address.get("city")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.City", value);
	if ((value = address.get("county")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.County", value);
	if ((value = address.get("state")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.State", value);
	if ((value = address.get("postalCode")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.PostalCode", value);
	if ((value = address.get("country")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.CountryCode", value);
	if ((value = address.get("telephone")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.PhoneNumber", value);
	if ((value = address.get("emailAddress")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.Email", value);
	if ((value = address.get("fax")) != null)
	  setOrderAttribute(order, "Shipping.ShipTo.FAXNumber", value);
      }
  }

  /**
   * Writes the buyer's identity onto the order and returns true once any identity was written; a
   * null buyer, or one with no credentials and no usable ID, returns false.
   */
  private boolean setUser(IUser user, OSL_Order order)
  {
    if (user == null)
      return false;

    boolean isRegistered = false;

    String username = user.get("accessName");
    String password = user.get("password");
    
    // No credentials; identify the user by user ID or GUID
    if (username == null && password == null)
      {
        // With neither accessName nor password, identity comes from the userID parsed by UserID.
        UserID id = new UserID(user.get("userID"));

        String uid = id.getUID();
        String guid = id.getGUID();
	
        // A non-empty uid wins; guid is used only when uid is empty. Both are written to the same
        // PrincipalID attribute.
        if (!uid.equals(""))
	  {
	    setOrderAttribute(order, "Payment.PrincipalID", uid);
	    isRegistered = true;
	  }
	else
	  if (!guid.equals(""))
	    {
	      setOrderAttribute(order, "Payment.PrincipalID", guid);
	      isRegistered = true;
	    }
      }
    // Credentials given
    else
      {
        // Either credential alone is enough to take this branch, and both are passed as they are,
        // so one of them may be null.
        setOrderAttribute(order, "Payment.Credentials.UserName", username);
        setOrderAttribute(order, "Payment.Credentials.Password", password);
	isRegistered = true;
      }
    return isRegistered;
  }

  /**
   * Bill-to fields are written first and even when paymentInfo is absent; the payment fields below
   * need paymentInfo.
   */
  private void setPaymentInfo(IOrder iorder, OSL_Order oslOrder)
  {
    // Set bill-to fields
    IAddress billTo = 
      (IAddress)iorder.getPropertyList("billToAddress");
    // A missing billToAddress is a null address, which setOrderAddress ignores.
    setOrderAddress(oslOrder, billTo, BILL_TO);

    IPaymentInfo paymentInfo = 
      (IPaymentInfo)iorder.getPropertyList("paymentInfo");
      
    // If no explicit payment passed in, no further fields set. 
    if (paymentInfo == null)
      return;
    
    // Set account id if available
    String acctID = paymentInfo.get("accountID");
    // The account ID is both written to the order and used below to choose between card fields and
    // purchase-order fields.
    if (acctID != null)
      setOrderAttribute(oslOrder, "Payment.AccountID", acctID);

    // Set the payment instrument 
    StringBuffer instrumentInfo = new StringBuffer();
    
    // Without an account, pass brand info (typically CCN);
    // with an account, pass purchase order info.
    if (acctID == null)
      {
	// Without an account, brandID and the card fields are used; the instrument string joins ccn,
	// expirationDate and issueNumber with &, for example ccn 123 and expirationDate 12/30 give
	// CCN=123&ExpirationDate=12/30.
	String brandID = paymentInfo.get("brandID");
	
	// Set brand id, if present
	if (brandID != null)
	  setOrderAttribute(oslOrder, "Payment.Brand.BrandID", brandID);
	
	// gather required info
	String ccNumber = paymentInfo.get("ccn");
	if (ccNumber != null)
	  instrumentInfo.append(new StringBuffer(
                                "CCN=").append(ccNumber).toString());
	
	// The & is added only when something came before, so a lone expirationDate gives
	// ExpirationDate=... with no leading separator.
	String expDate = paymentInfo.get("expirationDate");
	if (expDate != null)
	  {
	    if (instrumentInfo.length() > 0)
	      instrumentInfo.append("&");
	    instrumentInfo.append(new 
                                  StringBuffer("ExpirationDate=").append(
                                  expDate).toString());
	  }
	
	String issueNumber = 
          paymentInfo.get("issueNumber");
	if (issueNumber != null)
	  {
	    if (instrumentInfo.length() > 0)
	      instrumentInfo.append("&");
	    instrumentInfo.append(new 
                                  StringBuffer("IssueNumber=").append(
                                  issueNumber).toString());
	  }
      }
    // possible purchase order information
    else
      {
	// With an account, the instrument carries PONumber and POComments instead; brandID and the
	// card fields are not read.
	String poNumber = paymentInfo.get("poNumber");
	if (poNumber != null)
	  instrumentInfo.append(new StringBuffer(
                                "PONumber=").append(poNumber).toString());
	
	String poComments = paymentInfo.get("poComments");
	if (poComments != null)
	  {
	    if (instrumentInfo.length() > 0)
	      instrumentInfo.append("&");
	    instrumentInfo.append(new 
                                  StringBuffer("POComments=").append(
                                  poComments).toString());
	  }
      }
    // Instrument is written only when at least one piece was present; its values are joined as
    // given.
    if (instrumentInfo.length() > 0)
      setOrderAttribute(oslOrder, "Payment.Brand.Instrument", 
		        instrumentInfo.toString());
    
    // extraInstrumentInfo is written in both branches whenever it is set.
    String extraInfo = 
      paymentInfo.get("extraInstrumentInfo");
    if (extraInfo != null)
      setOrderAttribute(oslOrder, "Payment.ExtraInstrumentInfo", extraInfo);
  }

  /**
   * Ship-to fields are written first, even when shippingInfo is absent; shipper, cost and shipping
   * tax need shippingInfo.
   */
  private void setShippingInfo(IOrder iorder, OSL_Order oslOrder)
  {
    // Set ship-to
    IAddress shipTo = 
      (IAddress)iorder.getPropertyList("shipToAddress");
    setOrderAddress(oslOrder, shipTo, SHIP_TO);
    
    IShippingInfo shipInfo = 
      (IShippingInfo)iorder.getPropertyList("shippingInfo");
    
    // If appropriate, shipper-related fields
    if (shipInfo == null)
      return;
    
    // Each shipping value is written only when set, and the tax block below is skipped without a
    // shippingTax list.
    String shipperID = shipInfo.get("shipperID");
    if (shipperID != null)
      setOrderAttribute(oslOrder, "Shipping.ShipperID", shipperID);

    String shippingCost = shipInfo.get("shippingCost");
    if (shippingCost != null)
      setOrderAttribute(oslOrder, "Shipping.ShippingCost", shippingCost);
    
    // Shipping tax fields are read together and each is written only when present, mirroring how
    // decomposeOrder reads them back.
    ITaxInfo tax = 
      (ITaxInfo)shipInfo.getPropertyList("shippingTax");
    if (tax == null)
      return;
    
    String shippingTax = tax.get("taxAmount");
    String taxType = tax.get("taxType");
    String gst = tax.get("gst");
    String pst = tax.get("pst");
    String taxObject = tax.get("TaxToken");
    
    if (shippingTax != null)
      setOrderAttribute(oslOrder, "Shipping.ShippingTax.TotalTax", 
		        shippingTax);
    if (taxType != null)
      setOrderAttribute(oslOrder, "Shipping.ShippingTax.TaxType", 
		        taxType);
    if (gst != null)
      setOrderAttribute(oslOrder, "Shipping.ShippingTax.CanadianGST", gst);
    if (pst != null)
      setOrderAttribute(oslOrder, "Shipping.ShippingTax.CanadianPST", pst);
    if (taxObject != null)
      setOrderAttribute(oslOrder, "Shipping.ShippingTax.TaxObject", 
		        taxObject);
  }
  
  /**
   * A missing items vector adds nothing. Otherwise each item's offer is turned into an order item,
   * and every offer is serialized or parsed against the order's store.
   */
  private void setOrderItems(IOrder iorder, 
                             OSL_Order oslOrder) throws CommerceEngineException
  {
    Vector items = iorder.getVector("items");
    if (items == null)
      return;
    
    IStore iStore = 
      (IStore)iorder.getPropertyList("store");
    // The store is required as soon as there is an items vector, even an empty one; without it the
    // call throws 17.
    if (iStore == null)
      throw new CommerceEngineException(17,
                                        engres_.getString("PL7") + 
                         "IOrder.STORE from IOrder");
  
    OSL_OrderItem orderItem = new OSL_OrderItem();
    OSL_Error error = new OSL_Error();
    
    // One orderItem holder serves every pass; it is remade from the DTD at the top and freed after
    // being added at the bottom.
    for (int i = 0, size = items.size(); i < size; i++)
      {
    	IOrderItem item = (IOrderItem)items.elementAt(i);
        IOffer offer;
        String digitalOffer;
        
        // If the offer has been instantiated, serialize it. Otherwise, start
        // with the serialized offer.
    	if ("deserialized".equals(item.get("inputStyle")))
          {
    	    // A deserialized item supplies an IOffer, which is serialized to get the offer string;
    	    // this may throw any serializeOffer error.
    	    offer = (IOffer)item.getPropertyList("offer");
            digitalOffer = serializeOffer(offer, iStore);
          }
    	else
          {   
          // Otherwise the item's do string is parsed so offer validity and Type can be checked;
          // either way both the IOffer and the string are available below.
          digitalOffer = item.get("do");
    	  offer = deserializeOffer(digitalOffer, iStore);
          }
        // An offer missing required properties stops the whole order with code 17, naming the
        // missing names.
        if (!offer.isValid())
          throw new CommerceEngineException(17,
                                            engres_.getString("PL7") + 
                           offer.getMissingLeafNames());
        
      // A failure to create the item throws 10002 before the item is added.
      int status = oeapi_.OSL_MakeOrderItem(orderItem, error, orderEntryDTD_);
      if (status != 0)
	  throw new CommerceEngineException(10002,
                          txres_.getString("TORDER10") + 
                          error.getMessage());

      // Set item type and value
      boolean isCoupon = false;
      // Coupon offers become URLCoupon items and every other Type becomes URLOffer; processItem
      // later uses this ItemType to decide which fields to read back.
      if ("coupon".equals(offer.get("Type")))
        {
        setOrderItemAttribute(orderItem, "ItemType", "URLCoupon");
        isCoupon = true;
        }
      else
        {
        setOrderItemAttribute(orderItem, "ItemType", "URLOffer");
        }
      // The serialized offer string is the item's value on the order.
      if (digitalOffer != null)
        {
	setOrderItemAttribute(orderItem, "ItemValue", digitalOffer);
        }

      // Set order subtotal
      String subTotal = item.get("subTotal");
      if (subTotal != null)
        {
        setOrderItemAttribute(orderItem,"SubTotal", subTotal);
        }

      // Coupons only need their offer token
      if (isCoupon)
	{
          // Set offer vector
	  String offerVector = item.get("OfferToken");
	  // Coupons carry only their OfferToken, plus the ItemValue and SubTotal already set;
	  // quantity, discounts and tax are not written.
	  if (offerVector != null)
	    setOrderItemAttribute(orderItem, "OfferToken", offerVector);
	}
      // otherwise, keep going
      else
	{
	  // Set quantity
	  int qty = item.getInt("quantity");
	  // Zero or negative quantities leave DesiredQuantity unset.
	  if (qty > 0)
	    setOrderItemAttribute(orderItem, "DesiredQuantity", String.valueOf(qty));

          // Set Discounted item price
          String discountedSubTotal = item.get("discountedSubTotal");
          // discountedSubTotal and CouponToken are written only when present on the item.
          if(discountedSubTotal != null)
          {
            setOrderItemAttribute(orderItem, "DiscountedSubTotal", 
              discountedSubTotal);
          }
          // Set coupon vector, if any
	  String couponVector = item.get("CouponToken");
	  if (couponVector != null)
	    setOrderItemAttribute(orderItem, "CouponToken", couponVector);

	  // If appropriate, item-level tax information
	  ITaxInfo tax = 
            (ITaxInfo)item.getPropertyList("tax");
	  // Items without tax are added and freed right away, and continue skips the shared add at the
	  // bottom, so each item is added exactly once.
	  if (tax == null)
            {
            oeapi_.OSL_AddOrderItem(oslOrder, error, orderItem);
            oeapi_.OSL_FreeOrderItem(orderItem);
		continue;
            }

	  // Set tax
	  String totalTax = tax.get("taxAmount");
	  String taxType = tax.get("taxType");
	  String gst = tax.get("gst");
	  String pst = tax.get("pst");
	  String taxObject = tax.get("TaxToken");


	  // Item tax fields mirror order-level tax, each written only when present.
	  if (totalTax != null)
	    setOrderItemAttribute(orderItem, "Tax.TotalTax", totalTax);
	  if (taxType != null)
	    setOrderItemAttribute(orderItem, "Tax.TaxType", taxType);
	  if (gst != null)
	    setOrderItemAttribute(orderItem, "Tax.CanadianGST", gst);
	  if (pst != null)
	    setOrderItemAttribute(orderItem, "Tax.CanadianPST", pst);
	  if (taxObject != null)
	    setOrderItemAttribute(orderItem, "Tax.TaxObject", taxObject);
	}


        // The item is added to the order before its holder is freed, so its contents reach the
        // order first.
        oeapi_.OSL_AddOrderItem(oslOrder, error, orderItem);
        oeapi_.OSL_FreeOrderItem(orderItem);
	
      }
  }

  /**
   * Writes totalSalesAmount and subTotal when set, then order-level tax when a tax list exists.
   */
  private void setOrderTotals(IOrder iorder, OSL_Order oslOrder) 
  {
    String total = iorder.get("totalSalesAmount");
    if (total != null)
      setOrderAttribute(oslOrder, "Total", total);

    String subtotal = iorder.get("subTotal");
    if (subtotal != null)
      setOrderAttribute(oslOrder, "SubTotal", subtotal);
    
    // Without a tax list, no Tax.* attribute is written.
    ITaxInfo tax = 
      (ITaxInfo)iorder.getPropertyList("tax");
    if (tax == null)
      return;

    String totalTax = tax.get("taxAmount");
    String taxType = tax.get("taxType");
    String gst = tax.get("gst");
    String pst = tax.get("pst");
    String taxObject = tax.get("TaxToken");
    
    if (totalTax != null)
      setOrderAttribute(oslOrder, "Tax.TotalTax", totalTax);
    if (taxType != null)
      setOrderAttribute(oslOrder, "Tax.TaxType", taxType);
    if (gst != null)
      setOrderAttribute(oslOrder, "Tax.CanadianGST", gst);
    if (pst != null)
      setOrderAttribute(oslOrder, "Tax.CanadianPST", pst);
    if (taxObject != null)
      setOrderAttribute(oslOrder, "Tax.TaxObject", taxObject);
  }

  /**
   * Each write gets its own error holder.
   */
  private void setOrderAttribute(OSL_Order order, String name, String value)
  {
    OSL_Error error = new OSL_Error();
    oeapi_.OSL_SetOrderAttribute(order, error, name, value);
  }

  private void setOrderItemAttribute(OSL_OrderItem orderItem, String name, String value)
  {
    OSL_Error error = new OSL_Error();
    oeapi_.OSL_SetOrderItemAttribute(orderItem, error, name, value);
  }

  /**
   * Any non-zero status returns null; callers treat null as absent and usually delete the matching
   * IOrder key.
   */
  private String getOrderAttribute(OSL_Order order, String name)
  {
    OSL_DString value = new OSL_DString();
    OSL_Error error = new OSL_Error();
    int status = oeapi_.OSL_GetOrderAttribute(order, error, name, value);
    if (status != 0)
      return null;

    return value.getValue();
  }

  /**
   * Same contract as getOrderAttribute, for an order item: null on any non-zero status.
   */
  private String getOrderItemAttribute(OSL_OrderItem item, String name)
  {
    OSL_DString value = new OSL_DString();
    OSL_Error error = new OSL_Error();
    int status = oeapi_.OSL_GetOrderItemAttribute(item, error, name, value);
    if (status != 0)
      return null;

    return value.getValue();
  }

  /**
   * Walks the server's order items in step with the request's items vector, pairing them by
   * position. The first item comes from OSL_GetFirstOrderItem and the rest from
   * OSL_GetNextOrderItem with one shared context; an empty or missing vector is only logged.
   */
  private void setItemInfo(IOrder iorder, OSL_Order oslOrder) throws CommerceEngineException
  {
    Vector v = iorder.getVector("items");
    if (v == null || v.size() == 0)
      {
        Debug.msg("Null item vector passed to OrderService.setItemInfo");
        return;
      }

    // Check to make sure the number of items matches what is returned.
    int itemCount = oeapi_.OSL_GetOrderItemCount(oslOrder);
    // A count mismatch is only logged; the loop below runs to the smaller of the two counts.
    if (v.size() != itemCount)
      {
	Debug.msg(new StringBuffer("Item count returned in order from Transact ").append(
                  "does not match the Commerce Engine's.").toString());
      }

    
    OSL_Error error = new OSL_Error();
    OSL_OrderItem orderItem = new OSL_OrderItem();
    OSL_Context context = new OSL_Context();
    int status;

    status = oeapi_.OSL_MakeOrderItem(orderItem, error, orderEntryDTD_);
    if (status != 0)
      throw new CommerceEngineException(10002,
                     txres_.getString("TORDER10") + 
		     error.getMessage());

    // The context set here is what the GetNext calls below continue from, so it must not be
    // replaced between calls.
    oeapi_.OSL_GetFirstOrderItem(oslOrder, error, orderItem, context);
    
    IOrderItem item = (IOrderItem)v.elementAt(0);
    processItem(item, orderItem);

    // Each holder is freed after its item is processed and remade before the next fetch.
    oeapi_.OSL_FreeOrderItem(orderItem);      
    // Process each item
    for (int i = 1; i < itemCount && i < v.size(); i++)
      {
	// A failure to create the holder throws 10002 partway through, after earlier items were
	// already updated.
	status = oeapi_.OSL_MakeOrderItem(orderItem, error, orderEntryDTD_);
	if (status != 0)
	  throw new CommerceEngineException(10002,
                         txres_.getString("TORDER10") + 
			 error.getMessage());

        oeapi_.OSL_GetNextOrderItem(oslOrder, error, orderItem, context);
        item = (IOrderItem)v.elementAt(i);

        processItem(item, orderItem);
 
        oeapi_.OSL_FreeOrderItem(orderItem);      
      }
  }

  /**
   * Updates one request item from its server counterpart. URLOffer items refresh
   * discountedSubTotal, CouponToken and tax; URLCoupon items refresh OfferToken; both refresh
   * subTotal and itemErrors.
   */
  private void processItem(IOrderItem item, OSL_OrderItem oslItem)
  {
    String value;
    OSL_Error error = new OSL_Error();
    OSL_Context context = new OSL_Context();

    // If the item is a coupon, update the offer vector only. If an
    // offer, update the discountedSubTotal, coupon vector and tax instead.
    value = getOrderItemAttribute(oslItem, "ItemType");
    // The branch is chosen by the ItemType that setOrderItems wrote, URLOffer or URLCoupon.
    if (value.equals("URLOffer"))
      {
	value =  getOrderItemAttribute(oslItem, "DiscountedSubTotal");
	if (value != null)
          {
            item.set("discountedSubTotal", value);
          }
	else
          {
	    item.delete("discountedSubTotal");
          }

	value =  getOrderItemAttribute(oslItem, "CouponToken");
	if (value != null)
          {
            item.set("CouponToken", value);
          }
	else
          {
	    item.delete("CouponToken");
          }

        // Item tax is rebuilt only when Tax.TaxType is present, unlike order-level tax, which
        // depends on Tax.TotalTax.
        value = getOrderItemAttribute(oslItem, "Tax.TaxType");
        
	if (value != null)
	  {
	    ITaxInfo tax = factory_.newTaxInfo();
	    tax.set("taxType", value);
	    
	    value = getOrderItemAttribute(oslItem, "Tax.TotalTax");
	    if (value != null)
	      tax.set("taxAmount", value);

	    value = getOrderItemAttribute(oslItem, "Tax.CanadianGST");
	    if (value != null)
	      tax.set("gst", value);

	    value = getOrderItemAttribute(oslItem, "Tax.CanadianPST");
	    if (value != null)
	      tax.set("pst", value);

	    value = getOrderItemAttribute(oslItem, "Tax.TaxObject");
	    if (value != null)
	      tax.set("TaxToken", value);

	    item.set("tax", tax);
	  }
	else
	  item.delete("tax");

      }
    else if (value.equals("URLCoupon"))
      {
	value = getOrderItemAttribute(oslItem, "OfferToken");
	if (value != null)
	    item.set("OfferToken", value);
	else
	    item.delete("OfferToken");
      }

    // subTotal is refreshed for both item types, set when present and deleted otherwise.
    value =  getOrderItemAttribute(oslItem, "SubTotal");
    if (value != null)
      item.set("subTotal", value);
    else
      item.delete("subTotal");
    

    // The error count decides whether itemErrors is set; errors are read with a first call and
    // then next calls that share the context.
    int errorCount = oeapi_.OSL_GetOrderItemErrorCount(oslItem);
    // Get the errors
    if (errorCount > 0)
      {
	Vector errors = new Vector();
	OSL_RemoteError remoteError = new OSL_RemoteError();
	OSL_DString name = new OSL_DString();
	IError itemError = factory_.newError();
	

	for (int k = 0; k < errorCount; k++)
	  {
	    if (k == 0)
	      oeapi_.OSL_GetFirstOrderItemError(oslItem, error, name, remoteError, context);
	    else
	      oeapi_.OSL_GetNextOrderItemError(oslItem, error, name, remoteError, context);	    

	    int status = remoteError.getStatus();

	    // Entries whose remote status is 0 are skipped, so when the count is positive but every
	    // entry is 0, itemErrors is set to an empty vector.
	    if (status != 0)
	      {
		itemError = mapError(remoteError, name);
		    
		errors.addElement(itemError);
	      }
	  }
	// Replaces any earlier itemErrors; the else branch removes it when the server reports none.
	item.setVector("itemErrors", errors);
      }

    else
      item.delete("itemErrors");
    
    return;
  }

  /**
   * Builds a list mapping brand name to brand ID, or returns null when the count is 0. The id and
   * name holders are reused, so each pair is copied into the list before the next call, and a
   * repeated name keeps its last ID.
   */
  private IPropertyList getPaymentOptions(OSL_Order oslOrder)
  {
    int count = oeapi_.OSL_GetOrderPaymentBrandCount(oslOrder);
    if (count == 0)
      return null;

    OSL_Error error = new OSL_Error();
    OSL_ID id = new OSL_ID();
    OSL_DString name = new OSL_DString();
    OSL_Context context = new OSL_Context();
    
    IPropertyList p = new PropertyList();

    // The first fetch starts the shared context that the next fetches in the loop continue from.
    oeapi_.OSL_GetFirstOrderPaymentBrand(oslOrder, error, id, name, context);

    p.set(name.getValue(), id.getID());

    for (int i = 1; i < count; i++)
      {
	oeapi_.OSL_GetNextOrderPaymentBrand(oslOrder, error, id, name, context);
	p.set(name.getValue(), id.getID());
      }
    return p;
  }

  /**
   * Same pattern as getPaymentOptions for shippers: name mapped to ID, or null when there are
   * none; decomposeOrder scans this list to find shipperName.
   */
  private IPropertyList getShippingOptions(OSL_Order oslOrder)
  {
    int count = oeapi_.OSL_GetOrderShipperCount(oslOrder);
    if (count == 0)
      return null;

    OSL_Error error = new OSL_Error();
    OSL_ID id = new OSL_ID();
    OSL_DString name = new OSL_DString();
    OSL_Context context = new OSL_Context();
    
    IPropertyList p = new PropertyList();

    oeapi_.OSL_GetFirstOrderShipper(oslOrder, error, id, name, context);
    p.set(name.getValue(), id.getID());

    for (int i = 1; i < count; i++)
      {
	oeapi_.OSL_GetNextOrderShipper(oslOrder, error, id, name, context);
	p.set(name.getValue(), id.getID());
      }
    return p;
  }

  /**
   * Same pattern for payment accounts: name mapped to ID, or null when the count is 0.
   */
  private IPropertyList getPaymentAccountOptions(OSL_Order oslOrder)
  {
    int count = oeapi_.OSL_GetOrderPaymentAccountCount(oslOrder);
    if (count == 0)
      return null;

    OSL_Error error = new OSL_Error();
    OSL_ID id = new OSL_ID();
    OSL_DString name = new OSL_DString();
    OSL_Context context = new OSL_Context();
    
    IPropertyList p = new PropertyList();
    
    oeapi_.OSL_GetFirstOrderPaymentAccount(oslOrder, error, id, name, context);
    p.set(name.getValue(), id.getID());

    for (int i = 1; i < count; i++)
      {
	oeapi_.OSL_GetNextOrderPaymentAccount(oslOrder, error, id, name, context);
	p.set(name.getValue(), id.getID());
      }
    return p;
  }

  /**
   * Collects the bill-to city, county and postal code lists under validCities, validCounties and
   * validPostalCodes; each is set only when that list is non-empty.
   */
  private IAddressOptions getBillToAddressOptionLists(OSL_Order oslOrder)
  {
    IAddressOptions billToOptions = factory_.newAddressOptions();
    
    setAddressOption(oslOrder, billToOptions, 
                     OSL_AddressOptionList.OSL_OrderBillToCity, 
                     "validCities");
    setAddressOption(oslOrder, billToOptions, 
                     OSL_AddressOptionList.OSL_OrderBillToCounty,
                     "validCounties");
    setAddressOption(oslOrder, billToOptions, 
                     OSL_AddressOptionList.OSL_OrderBillToPostalCode,
                     "validPostalCodes");
    
    return (billToOptions.count() == 0) ? null : billToOptions;
  }

  private IAddressOptions getShipToAddressOptionLists(OSL_Order oslOrder)
  {
    IAddressOptions shipToOptions = factory_.newAddressOptions();
    
    setAddressOption(oslOrder, shipToOptions, 
                     OSL_AddressOptionList.OSL_OrderShipToCity,
                     "validCities");
    setAddressOption(oslOrder, shipToOptions, 
                     OSL_AddressOptionList.OSL_OrderShipToCounty,
		     "validCounties");
    setAddressOption(oslOrder, shipToOptions, 
                     OSL_AddressOptionList.OSL_OrderShipToPostalCode,
		     "validPostalCodes");
    
    return (shipToOptions.count() == 0) ? null : shipToOptions;
  }
  
  /**
   * Adds the list under field only when the server returned at least one option of optionType.
   */
  private void setAddressOption(OSL_Order oslOrder, IAddressOptions options,
				int optionType, String field) 	
  {
    IPropertyList optionList = getAddressOptionList(oslOrder, optionType);
    if (optionList == null)
      return;
    
    options.set(field, optionList);
  }
  
  /**
   * Returns the options of one type as the keys of a property list, or null when there are none.
   * Only the keys carry data, so repeated options collapse into one entry.
   */
  private IPropertyList getAddressOptionList(OSL_Order oslOrder, int option)
  {
    int count = oeapi_.OSL_GetOrderAddressOptionCount(oslOrder, option);
    if (count == 0)
      return null;

    OSL_Error error = new OSL_Error();
    OSL_DString value = new OSL_DString();
    OSL_Context context = new OSL_Context();
    
    IPropertyList optionList = new PropertyList();
    
    oeapi_.OSL_GetFirstOrderAddressOption(oslOrder, error, option, value, context);
    // The first fetch starts the shared context that each next fetch continues from, and value is
    // copied into the list before it is reused.
    optionList.set(value.getValue(), "");

    for (int i = 1; i < count; i++)
      {
	oeapi_.OSL_GetNextOrderAddressOption(oslOrder, error, option, value, context);
	optionList.set(value.getValue(), "");
      }
    return optionList;
  }

  /**
   * Collects order-level errors through mapError and, when OSL_AreAllOrderItemsValid returns 0,
   * adds one items error with code 3006. Returns null only when neither produced anything.
   */
  private Vector getOrderErrors(OSL_Order oslOrder)
  {
    Vector errors = null;
    int errorCount = oeapi_.OSL_GetOrderErrorCount(oslOrder);
    if (errorCount > 0)
      {
        errors = new Vector();
        OSL_Error error = new OSL_Error();
        OSL_RemoteError remoteError = new OSL_RemoteError();
        OSL_DString name = new OSL_DString();
	OSL_Context context = new OSL_Context();
	IError orderError = factory_.newError();
        
        for (int i = 0; i < errorCount; i++)
          {
            if (i == 0)
              oeapi_.OSL_GetFirstOrderError(oslOrder, error, name, 
                                            remoteError, context);
            else
              oeapi_.OSL_GetNextOrderError(oslOrder, error, name, 
					   remoteError, context);

            orderError = mapError(remoteError, name);
              
            errors.addElement(orderError);
          }
      }
    // The items error is added even when no order-level errors exist; its attributeName comes from
    // pMap_, which maps Items to items.
    if (oeapi_.OSL_AreAllOrderItemsValid(oslOrder) == 0)
      {
        if (errors == null)
          errors = new Vector();

        IError orderError = factory_.newError();
	
	orderError.set("attributeName", (String)pMap_.get("Items"));
        orderError.setInt("errorCode", 3006);
	orderError.set("errorMessage", engres_.getString("INVALID_ORDER_ITEMS"));
	errors.addElement(orderError);
      }
    // A non-null vector always holds at least one error, since it is created only just before an
    // element is added.
    if (errors != null)
      {
	return errors;
      }

    return null;
  }

  /**
   * Turns one remote error into an IError. For the ItemValue attribute every status gets code 3900
   * and the INVALID_OFFER message, and listed statuses also name the offer attribute at fault. For
   * other attributes the status picks a code and message, and attributeName comes from pMap_ when
   * the name is mapped.
   */
  private IError mapError(OSL_RemoteError remoteError, OSL_DString name)
  {
    int eCode = 0;
    String eMsg = null;	    
    String eAttr = null;
    
    String tmpName = name.getValue();
    // ItemValue is the attribute holding the offer string, so its errors are reported against
    // offer attributes rather than order fields.
    if (tmpName.equals("ItemValue"))
      {
	// For an offer in the item, there is an attr and error specific
	// to the body of the offer
	eCode = 3900;
	eMsg = engres_.getString("INVALID_OFFER");
		
	// Map the remote status to the offending offer attribute
	switch (remoteError.getStatus())
	  {
	  // For example status 4058 sets attributeName Price. A status not listed leaves eAttr null,
	  // so pMap_ is asked for ItemValue, which it does not contain, and no attributeName is set.
	  case 4018:
	  case 4019:
	  case 4020:
	  case 4021:
	  case 4022:
	  case 4051:
	  case 4052:
	    eAttr = "Type";
	    break;
	  case 4023:
	    eAttr = "Exclusivity";  
	    break;
	  case 4024:
	    eAttr = "ItemDescriptionModifier";
	    break;
	  case 4025:
	  case 4027:
	    eAttr = "MinimumPurchaseA";
	    break;
	  case 4029:
	  case 4030:
	    eAttr = "Priority";
	    break;
	  case 4031:
	    eAttr = "NotAppliedMessage";
	    break;
	  case 4032:
	    eAttr = "OfferURL";
	    break;
	  case 4033:
	  case 4034:
	    eAttr = "Currency";
	    break;
	  case 4035:
	    eAttr = "Name";
	    break;
	  case 4039:
	    eAttr = "Detail";
	    break;
	  case 4042:
	  case 4043:
	    eAttr = "UniqueID";
	    break;
	  case 4044:
	  case 4045:
	  case 4046:
	    eAttr = "SubscriptionDuration";
	    break;
	  case 4048:
	  case 4049:
	  case 4056:
	    eAttr = "OfferExpires";
	    break;
	  case 4050:
	    eAttr = "FulfillmentURL";
	    break;
	  case 4054:
	    eAttr = "MaximumQuantity";
	    break;
	  case 4055:
	  case 4060:
	  case 4070:
	  case 4080:
	    eAttr = "Quantity";
	    break;
	  case 4057:
	    eAttr = "ShippingCharge";
	    break;
	    
	  case 4058:
	  case 4059:
	    eAttr = "Price";
	    break;
	  case 4081:
	  case 4082:
	    eAttr = "ShippingWeight";
	    break;
	  case 4083:
	    eAttr = "StoreID";
	    break;
	  case 4085:
	  case 4086:
	    eAttr = "VatRate";
	    break;
	  case 4087:
	  case 4088:
	    eAttr = "Version";
	    break;
	  case 4091:
	  case 4092:
	  case 4093:
	  case 4094:
	  case 4095:
	  case 4096:
	  case 4097:
	    eAttr = "Subscription";
	    break;
	  default:
	    eCode = 3900;
	    eMsg = engres_.getString("INVALID_OFFER");
	    break;
	  }
      }
    else
      {
	// For example status 4005 gives code 1013 with the INVALID_ADDRESS message; unlisted statuses
	// fall to code 1000 with UNKNOWN_ERROR.
	switch (remoteError.getStatus())
	  {
	  case 4000:
	    eCode = 1002;
	    eMsg = engres_.getString("MISSING_FIELD");
	    break;
	  case 4005:
	    eCode = 1013;
	    eMsg = engres_.getString("INVALID_ADDRESS");
	    break;
	  case 4006:
	  case 4014:
	  case 4015:
	  case 4016:
	  case 4036:
	  case 4037:
	  case 4038:
	    eCode = 1005;
	    eMsg = engres_.getString("INVALID_FIELD");
	    break;
	  case 4007:
	    eCode = 1014;
	    eMsg = engres_.getString("INVALID_CREDENTIALS");
	    break;
	  case 4008:
	  case 4010:
	    eCode = 3002;
	    eMsg = engres_.getString("INVALID_PAYMENT_INFORMATION");
	    break;
	  case 4009:
	    eCode = 3003;
	    eMsg = engres_.getString("PAYMENT_BRAND_NOT_SUPPORTED");
	    break;
	    
	  case 4013:
	    eCode = 3001;
	    eMsg = engres_.getString("SHIPPING_PROBLEM");
	    break;
	    
	  case 4017:
	    eCode = 1005;
	    eMsg = engres_.getString("INVALID_FIELD");
	    break;
	    
	  case 4201:
	    eCode = 3007;
	    eMsg = engres_.getString("ORDER_TOTAL_HAS_CHANGED");
	    break;
	  default:
	    eCode = 1000;
	    eMsg = engres_.getString("UNKNOWN_ERROR");
	    break;
	  }
      }
    
    IError e = factory_.newError();
    e.setInt("errorCode", eCode);
    e.set("errorMessage", eMsg);
    e.set("details", remoteError.getMessage());
    // For example the name Shipping.ShipTo.City maps through pMap_ to shipToAddress.city; an
    // unmapped name leaves attributeName unset.
    if (eAttr == null)
      {
        String localName = (String)pMap_.get(name.getValue());
        if (localName != null)
          e.set("attributeName", localName);
      }
    else
      e.set("attributeName", eAttr);
    return e;
  } 
  
  /**
   * Sends the order for checking either in one OSL_CheckOrder call or in three steps. Prepare
   * builds the URL and request body, the body goes out over the SDK transport or the engine
   * transport, and finish parses the response. In both earlier steps 0 and 23 continue, and any
   * other value is returned for checkOrder to handle.
   */
  private int doCheckOrder(OSL_Order oslOrder,
                           OSL_Store store,
			   OSL_Error error, 
			   OSL_RemoteError remoteError)
    throws CommerceEngineException
  {
    OSL_TransactServices service =
      ((TransactEngine)engine_).getTransactServices();
    // A store handle, when given, is used for prepare and transmit; otherwise the transact
    // services object is used.
    OSL_Handle handle = (store == null) ? service : store;
    OSL_String url = new OSL_String();
    OSL_String requestData = new OSL_String();
    OSL_String responseData = new OSL_String();
    int status;
    
    // Allow simulation of multiple calls to single-call API
    if (doSingleCall_)
    {
      Debug.msg("OrderService.checkOrder: using single OEAPI call");
      status = oeapi_.OSL_CheckOrder(oslOrder, error, remoteError, handle);
      return status; 
    }

    status = 0;
    // Fills url and requestData for the transmit step.
    status = oeapi_.OSL_PrepareCheckOrder(oslOrder, error, remoteError, 
                                          handle, url, requestData);
    if (status != 0 &&
        status != OSL_OEAPI.OSL_PASSED)
      return status;

    String response;
    // useEngineStack_ comes from the base class and selects the transport: the SDK's own transmit,
    // or transmitOrder through the engine transport.
    if (!useEngineStack_)
      {
        Debug.msg("OrderService.checkOrder: using single-threaded SSL stack");
        status = oeapi_.OSL_TransmitOrder(oslOrder, error, remoteError, 
                                          handle,
			                  url.toString(), 
			                  requestData.toString(), 
			                  responseData);
        if (status != 0 &&
            status != OSL_OEAPI.OSL_PASSED)
	  return status;

	response = responseData.toString();
      }
    else
      {
        Debug.msg("OrderService.checkOrder: using multithreaded stack");
        // A null response from the engine transport throws code 5 instead of being passed to
        // finish.
        response = transmitOrder(service, requestData);
        if (response == null)
	  throw new CommerceEngineException(5,
					    engres_.getString("ENG3"));
      }

    // Finish always receives the transact services object, not the store handle, whichever handle
    // prepare used.
    status = oeapi_.OSL_FinishCheckOrder(oslOrder, error, remoteError,
                                         service, response);

    return status;
  }

  /**
   * Same sequence as doCheckOrder, using the enter-order prepare, single-call and finish
   * functions.
   */
  private int doEnterOrder(OSL_Order oslOrder,
                           OSL_Store store,
			   OSL_Error error, 
			   OSL_RemoteError remoteError)
    throws CommerceEngineException
  {
    OSL_TransactServices service =
      ((TransactEngine)engine_).getTransactServices();
    OSL_Handle handle = (store == null) ? service : store;
    OSL_String url = new OSL_String();
    OSL_String requestData = new OSL_String();
    OSL_String responseData = new OSL_String();
    int status;

    // Allow simulation of multiple calls to single-call API
    if (doSingleCall_)
    {
      Debug.msg("OrderService.enterOrder: using single OEAPI call");
      status = oeapi_.OSL_EnterOrder(oslOrder, error, remoteError, handle);
      return status; 
    }

    status = 0;
    // As in doCheckOrder, 0 and 23 from prepare both continue to transmission.
    status = oeapi_.OSL_PrepareEnterOrder(oslOrder, error, remoteError,
                                          handle, url, requestData);
    if (status != 0 &&
        status != OSL_OEAPI.OSL_PASSED)
      return status;

    String response;
    if (!useEngineStack_)
      {
        Debug.msg("OrderService.enterOrder: using single-threaded stack");
        status = oeapi_.OSL_TransmitOrder(oslOrder, error, remoteError, handle,
                                          url.toString(),
                                          requestData.toString(), 
                                          responseData);
        if (status != 0 &&
            status != OSL_OEAPI.OSL_PASSED)
	  return status;

	response = responseData.toString();
      }
    else
      {
        Debug.msg("OrderService.enterOrder: using multithreaded stack");
        response = transmitOrder(service, requestData);
        if (response == null)
            throw new CommerceEngineException(5,  engres_.getString("ENG3"));
      }
    
    status = oeapi_.OSL_FinishEnterOrder(oslOrder, error, remoteError, 
                                         service, response);
    
    // A final 23 becomes 0, which is why enterOrder's success case is 0 while checkOrder's is 23.
    if ( status == OSL_OEAPI.OSL_PASSED )
        status = 0;    

    return status;
  }

  /**
   * Posts the prepared body with the engine transport and returns the response entity. The path is
   * the services object's order entry script attribute, and host and port are the base-class
   * serverName_ and serverPort_.
   */
  private String transmitOrder(OSL_TransactServices service, 
                               OSL_String requestData)
	  throws CommerceEngineException
  {
    ByteArrayOutputStream responseData = new ByteArrayOutputStream();

    try
      {
        // Content-Length is the byte count of the request in UTF-8, as the transport sends it; for
        // example three characters, one of them accented, give Content-Length: 4.
        StringBuffer headers = new StringBuffer("Content-Type: text/plain\r\n");
        headers.append("Content-Length: ");
        headers.append(new StringBuffer(String.valueOf(requestData.toString().
	          getBytes(StandardCharsets.UTF_8).length)).append("\r\n").toString());

	// Get the Order script URL
        OSL_TxSvc txSvc = new OSL_TxSvc();
        OSL_DString script = new OSL_DString();
        OSL_Error error = new OSL_Error();

        // Reads the order entry script path into script; its status is not checked before the
        // value is used.
        txSvc.OSL_GetTransactServicesAttribute(service, error, 
	  OSL_TransactServicesAttribute.OSL_TSA_OrderEntryScript, script);

        // The transport sends the request as UTF-8.
        transport_.doRequest(serverName_, serverPort_, 
                             script.getValue(), headers.toString(), requestData.toString(),
                             responseData);
      }
    catch (CommerceEngineException e)
      {
	// Transport failures are logged and rethrown unchanged.
	Debug.msg(new StringBuffer("Unable to transmit order using engine stack: ").append(e.getMessage()).toString());
	throw e;
      }

    // Extracts the entity part of the raw response bytes; doCheckOrder and doEnterOrder treat a
    // null result as a transport failure.
    return transport_.getEntity(responseData);	
  }

  /**
   * Fills pMap_ from remote attribute names to engine property paths; mapError and enterOrder read
   * it to set attributeName. A remote name missing here gives an error with no attributeName.
   */
  private void buildErrorMap()
  {
    // Order attributes
    pMap_.put("Request.Order.Total", "totalSalesAmount");

    // Bill-to address attributes
    pMap_.put("Payment.BillTo.Name1", 
              new StringBuffer(BILLTO_ADDRESS_PREFIX).append("name1").toString());
    pMap_.put("Payment.BillTo.Name2", 
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("name2").toString());
    pMap_.put("Payment.BillTo.Address1", 
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("address1").toString());
    pMap_.put("Payment.BillTo.Address2",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("address2").toString());
    pMap_.put("Payment.BillTo.City",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("city").toString());
    pMap_.put("Payment.BillTo.County",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("county").toString());
    pMap_.put("Payment.BillTo.State",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("state").toString());
    pMap_.put("Payment.BillTo.PostalCode",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("postalCode").toString());
    pMap_.put("Payment.BillTo.CountryCode",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("country").toString());
    pMap_.put("Payment.BillTo.PhoneNumber",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("telephone").toString());
    pMap_.put("Payment.BillTo.Email",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("emailAddress").toString());
    pMap_.put("Payment.BillTo.FAXNumber",
	      new StringBuffer(BILLTO_ADDRESS_PREFIX).append("fax").toString());

    // Buyer (or guest) attributes
    pMap_.put("Payment.Credentials.UserName",
	      new StringBuffer(BUYER_PREFIX).append("accessName").toString());
    pMap_.put("Payment.Credentials.Password",
	      new StringBuffer(BUYER_PREFIX).append("password").toString());
    // PrincipalID maps to buyer.userID even when setUser wrote a guid there, since both go to the
    // same attribute.
    pMap_.put("Payment.PrincipalID",
	      new StringBuffer(BUYER_PREFIX).append("userID").toString()); // and GUID!

    // Payment/brand attributes
    pMap_.put("Payment", "paymentInfo");
    pMap_.put("Payment.AccountID",
	      new StringBuffer(PAYMENT_INFO_PREFIX).append("accountID").toString());
    pMap_.put("Payment.ExtraInstrumentInfo",
	      new StringBuffer(PAYMENT_INFO_PREFIX).append("extraInstrumentInfo").toString());
    pMap_.put("Payment.Brand.BrandID",
	      new StringBuffer(PAYMENT_INFO_PREFIX).append("brandID").toString());
    // Payment and Payment.Brand.Instrument map to the whole paymentInfo list, because the
    // instrument string is built from several paymentInfo fields.
    pMap_.put("Payment.Brand.Instrument", "paymentInfo");

    // Ship-to attributes
    pMap_.put("Shipping.ShipTo.Name1",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("name1").toString());
    pMap_.put("Shipping.ShipTo.Name2",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("name2").toString());
    pMap_.put("Shipping.ShipTo.Address1",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("address1").toString());
    pMap_.put("Shipping.ShipTo.Address2",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("address2").toString());
    pMap_.put("Shipping.ShipTo.City",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("city").toString());
    pMap_.put("Shipping.ShipTo.County",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("county").toString());
    pMap_.put("Shipping.ShipTo.State",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("state").toString());
    pMap_.put("Shipping.ShipTo.PostalCode",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("postalCode").toString());
    pMap_.put("Shipping.ShipTo.CountryCode",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("country").toString());
    pMap_.put("Shipping.ShipTo.PhoneNumber",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("telephone").toString());
    pMap_.put("Shipping.ShipTo.Email",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("emailAddress").toString());
    pMap_.put("Shipping.ShipTo.FAXNumber",
	      new StringBuffer(SHIPTO_ADDRESS_PREFIX).append("fax").toString());

    // Shipper 
    pMap_.put("Shipping.ShipperID",
	      new StringBuffer(SHIPPING_INFO_PREFIX).append("shipperID").toString());

    // Items
    pMap_.put("Items", "items");
    // DesiredQuantity maps to quantity, the item property setOrderItems reads to write that
    // attribute.
    pMap_.put("DesiredQuantity", "quantity");
  }

  public static void main(String[] args)
  {
    new OrderService();

    IPropertyList user = new PropertyList();
    
    String username = user.get("accessName");
    System.out.println(new StringBuffer("Username = ").append(username).toString());
  }
}
