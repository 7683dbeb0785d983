/*
 * Adapts the engine's user-service interface to a remote commerce server. User lookup,
 * registration and profile changes go through the OMTX_MU SDK using a signed-on handle for each
 * store. Password authentication and payment-account work are sent as XML documents through
 * doXmlRequest. init must run first: it starts the SDK transaction handle, then authenticates and
 * signs on every configured store, and keeps the resulting handles in a table keyed by storeID
 * that every profile call reads. Profile calls run a prepare, transmit, finish sequence. XML calls
 * build a request, parse the reply, and either turn an ErrorVector into error entries on an
 * IStatus or copy the result into the caller's objects.
 */
package com.zalralix.transactengine;

import COM.zalralix.SecureLink.SDK.OMTX_Address;
import COM.zalralix.SecureLink.SDK.OMTX_Handle;
import COM.zalralix.SecureLink.SDK.OMTX_MU;
import COM.zalralix.SecureLink.SDK.OMTX_MUChallenge;
import COM.zalralix.SecureLink.SDK.OMTX_MUCustomField;
import COM.zalralix.SecureLink.SDK.OMTX_MUHandle;
import COM.zalralix.SecureLink.SDK.OMTX_MUProfileClass;
import COM.zalralix.SecureLink.SDK.OMTX_MUUserDetails;
import COM.zalralix.SecureLink.SDK.OMTX_MUUserProfile;
import COM.zalralix.SecureLink.SDK.OSL_String;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.IAddress;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IPaymentInfo;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.IUserService;
import com.zalralix.commerceengine.IXmlDocument;
import com.zalralix.commerceengine.PropertyList;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Remote failures that a caller can correct come back as error entries on the returned IStatus.
 * Missing arguments, configuration problems and SDK failures are thrown as CommerceEngineException
 * instead.
 */
class UserService extends AbstractService
  implements IUserService
{
  /**
   * The single SDK object through which every OMTX_ call in this class goes, including the
   * per-store handle calls.
   */
  private OMTX_MU bp_;
  /**
   * Transaction handle filled in by OMTX_InitTransact in init. Each per-store handle is created
   * from it, so it must be initialised before any store handle exists.
   */
  private OMTX_Handle txHandle_;
  /**
   * Maps a storeID string to the signed-on OMTX_MUHandle for that store. It is filled only in
   * init. A profile call for a storeID that init never saw gets null from this table.
   */
  private Hashtable handleTable_ = new Hashtable();

  /**
   * Protocol, version and operation names of the two XML services: AuthService handles
   * Authenticate, and PayAcct handles Edit, List and GetBrands.
   */
  private static final String AUTH_SERVICE_PROTOCOL = "AuthService";
  private static final String AUTH_SERVICE_VERSION = "1.0";
  private static final String AUTH_SERVICE_OPERATION = "Authenticate";
  private static final String PAYACCT_PROTOCOL = "PayAcct";
  private static final String PAYACCT_VERSION = "1.0";
  private static final String EDIT_PAYACCT_OPERATION = "Edit";
  private static final String LIST_PAYACCT_OPERATION = "List";
  private static final String GET_BRANDS_OPERATION = "GetBrands";

  /**
   * Element names shared by the request and response documents of both services, including the
   * ErrorVector/Error/ErrorCode/ErrorMessage structure that processUserXmlError reads.
   */
  private static final String REQUEST_TAG = "Request";
  private static final String RESPONSE_TAG = "Response";
  private static final String PRINCIPAL_ID_TAG = "PrincipalID";
  private static final String PRINCIPAL_SEQID_TAG = "PrincipalSeqID";
  private static final String USER_NAME_TAG = "UserName";
  private static final String PASSWORD_TAG = "Password";
  private static final String ERROR_VECTOR_TAG = "ErrorVector";
  private static final String ERROR_TAG = "Error";
  private static final String ERROR_CODE_TAG = "ErrorCode";
  private static final String ERROR_MESSAGE_TAG = "ErrorMessage";

  private static final String AUTH_SERVICE_TAG = "AuthService";
  private static final String CREDENTIALS_TAG = "Credentials";

  /**
   * Element names of the PaymentAccount document. Nesting runs Request, AccountRequest, BuyerID,
   * then one of Create, Modify, Delete or List, with PaymentInformation, PaymentClass/CreditCard
   * and BillTo below.
   */
  private static final String PAYACCT_TAG = "PaymentAccount";
  private static final String ACCOUNT_REQUEST_TAG = "AccountRequest";
  private static final String GET_BRANDS_REQUEST_TAG = "GetBrandsRequest";
  private static final String BUYER_CREDENTIALS_TAG = "BuyerCredentials";
  private static final String BUYER_ID_TAG = "BuyerID";
  private static final String CREATE_ACCOUNT_TAG = "Create";
  private static final String MODIFY_ACCOUNT_TAG = "Modify";
  private static final String DELETE_ACCOUNT_TAG = "Delete";
  private static final String LIST_ACCOUNT_TAG = "List";
  private static final String PAYMENT_INFO_TAG = "PaymentInformation";
  private static final String ACCOUNT_NAME_TAG = "AccountName";
  private static final String ACCOUNT_ID_TAG = "AccountID";
  private static final String BRAND_ID_TAG = "BrandID";
  private static final String PAYCLASS_TAG = "PaymentClass";
  private static final String CREDIT_CARD_TAG = "CreditCard";
  private static final String CCN_TAG = "CCN";
  private static final String EXPDATE_TAG = "ExpirationDate";
  private static final String BILLTO_TAG = "BillTo";
  private static final String NAME1_TAG = "Name1";
  private static final String NAME2_TAG = "Name2";
  private static final String ADDRESS1_TAG = "Address1";
  private static final String ADDRESS2_TAG = "Address2";
  private static final String CITY_TAG = "City";
  private static final String STATE_TAG = "State";
  private static final String POSTAL_CODE_TAG = "PostalCode";
  private static final String COUNTY_TAG = "County";
  private static final String COUNTRY_TAG = "CountryCode";
  private static final String EMAIL_TAG = "Email";
  private static final String PHONE_TAG = "PhoneNumber";
  private static final String FAX_TAG = "FAXNumber";

  /**
   * Element names read back from PaymentAccount responses by buildBrandList and buildAccountList.
   */
  private static final String EDIT_RESPONSE_TAG = "EditResponse";
  private static final String GET_BRANDS_RESPONSE_TAG = "GetBrandsResponse";
  private static final String LIST_RESPONSE_TAG = "ListResponse";
  private static final String BRAND_INFO_TAG = "BrandInformation";
  private static final String BRAND_NAME_TAG = "BrandName";

  /**
   * DTD references read from the service properties in init and passed to newXmlDocument when each
   * request document is built.
   */
  protected String authServiceDTD_;
  protected String payAcctDTD_;
  /**
   * Store built from the first entry of storeList. Every overload without a store argument uses
   * it, and so do all payment-account requests.
   */
  protected IStore defaultStore_;

  /**
   * Returns the localized USER_NAME resource string, which labels this service; it is not the name
   * of any user.
   */
  public String getName()
  {
    return this.txres_.getString("USER_NAME");
  }

  public String getID()
  {
    return this.serviceID_;
  }

  /**
   * The order of steps matters: super.init supplies props_ and engine_, the SDK transaction handle
   * must exist before OMTX_MUInitHandle, and handles are stored only after each store has fully
   * signed on. Any failure aborts init with an exception.
   */
  public void init(ICommerceEngine engine, String serviceID)
    throws CommerceEngineException
  {
    super.init(engine, serviceID);
    // Both DTD values are kept as read. A missing property leaves the field null until a request
    // document is built.
    this.authServiceDTD_ = this.props_.get("authServiceDTD");
    this.payAcctDTD_ = this.props_.get("payAcctDTD");

    // storeList must hold at least one IStore; elementAt(0) throws on an empty Vector.
    Vector storeList = this.props_.getVector("storeList");
    IStore store = (IStore)storeList.elementAt(0);
    // The default store is a fresh engine store created from the first entry's storeID, not the
    // list entry itself.
    this.defaultStore_ = this.engine_.newStore(store.get("storeID"));

    this.bp_ = new OMTX_MU();
    this.txHandle_ = new OMTX_Handle();
    // A nonzero SDK status is reported as code 10006, with the status number appended to the
    // TUSER1 message.
    int status = this.bp_.OMTX_InitTransact(this.txHandle_);
    Debug.msg("init InitTransact status is " + status);
    if (status != 0) {
      throw new CommerceEngineException(10006, this.txres_.getString("TUSER1") + status);
    }

    this.engine_.getEngineProperties();
    String storeID;
    // Each store entry supplies storeID, credentials in name:password form, and offerKeyFile. A
    // later entry with the same storeID replaces the earlier handle in the table.
    for (Enumeration en = storeList.elements(); en.hasMoreElements(); ) {
      IStore s = (IStore)en.nextElement();
      storeID = s.get("storeID");
      String credentials = s.get("credentials");
      String keyFile = s.get("offerKeyFile");
      OMTX_MUHandle muHandle = initHandleForStore(storeID, credentials, keyFile);
      this.handleTable_.put(storeID, muHandle);
    }
  }

  /**
   * Checks only the name and password and returns a status. No user object is filled.
   */
  public IStatus authenticateUser(String accessName, String password)
    throws CommerceEngineException
  {
    return authenticateUser(accessName, password, null);
  }

  /**
   * Sends an AuthService Authenticate request. If the reply has no ErrorVector and user is
   * non-null, fetchAuthInfo also loads that user's profile from the default store. With a null
   * user, a clean reply just yields statusCode 0. Null name or password throws code 16.
   */
  public IStatus authenticateUser(String accessName, String password, IUser user)
    throws CommerceEngineException
  {
    IStore store = null;
    IStatus s;
    if (accessName == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "accessName");
    if (password == null) {
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "password");
    }

    Debug.msg("name: " + accessName);
    // The password travels inside the Credentials element of the request document.
    IXmlDocument doc = buildAuthXmlRequest(accessName, password);

    String response = doXmlRequest(doc, "AuthService", "1.0", "Authenticate");

    response = extractXmlString(response);
    doc = this.engine_.newXmlDocument(response);
    // The presence of an ErrorVector element alone decides between the error path and the success
    // path. Its contents are examined only by processUserXmlError.
    Element errorVector = doc.findDocElement("ErrorVector");

    if (errorVector != null) {
      s = processUserXmlError(doc, errorVector);
    } else {
      s = fetchAuthInfo(doc, user);
    }
    return s;
  }

  /**
   * Looks up by access name in the default store. A null user is replaced by a new one, which the
   * caller cannot see, so pass a user object to receive the data.
   */
  public IStatus lookupByName(String accessName, IUser user)
    throws CommerceEngineException
  {
    return lookupByName(this.defaultStore_, accessName, user);
  }

  /**
   * Sets accessName on the user before the lookup. lookupViaBuyerProfile tries accessName before
   * userID, so this name wins even if the user already carries a userID.
   */
  public IStatus lookupByName(IStore store, String accessName, IUser user)
    throws CommerceEngineException
  {
    if (user == null) {
      user = this.factory_.newUser();
    }

    user.set("accessName", accessName);
    return lookup(store, user);
  }

  /**
   * Looks up by userID in the default store. The same null-user behaviour applies as in
   * lookupByName.
   */
  public IStatus lookupByID(String userID, IUser user)
    throws CommerceEngineException
  {
    return lookupByID(this.defaultStore_, userID, user);
  }

  /**
   * Writes userID onto the user before the lookup. A lookup by ID is used only when accessName is
   * not set on the user, because lookupViaBuyerProfile checks accessName first.
   */
  public IStatus lookupByID(IStore store, String userID, IUser user)
    throws CommerceEngineException
  {
    if (user == null) {
      user = this.factory_.newUser();
    }

    user.set("userID", userID);
    return lookup(store, user);
  }

  /**
   * Registers the user in the default store.
   */
  public IStatus register(IUser user)
    throws CommerceEngineException
  {
    return register(this.defaultStore_, user);
  }

  /**
   * Registration is the establish path of updateViaBuyerProfile (modifyFlag false). It first
   * rejects users with missing required fields, and on success it writes the new userID onto the
   * user.
   */
  public IStatus register(IStore store, IUser user)
    throws CommerceEngineException
  {
    return updateViaBuyerProfile(store, user, false);
  }

  public IStatus modify(IUser user)
    throws CommerceEngineException
  {
    return modify(this.defaultStore_, user);
  }

  /**
   * Modification is the modify path of updateViaBuyerProfile (modifyFlag true). It needs a userID,
   * or an accessName that can be resolved to one.
   */
  public IStatus modify(IStore store, IUser user)
    throws CommerceEngineException
  {
    return updateViaBuyerProfile(store, user, true);
  }

  /**
   * Fills brands with brand name to brand ID pairs from a PayAcct GetBrands call. On an
   * ErrorVector, brands is left untouched and the errors are returned.
   */
  public IStatus getAvailablePaymentBrands(IPropertyList brands)
    throws CommerceEngineException
  {
    IXmlDocument doc = buildGetBrandsXmlRequest();

    String response = doXmlRequest(doc, "PayAcct", "1.0", "GetBrands");

    response = extractXmlString(response);
    doc = this.engine_.newXmlDocument(response);
    Element errorVector = doc.findDocElement("ErrorVector");
    IStatus s;
    if (errorVector != null) {
      s = processUserXmlError(doc, errorVector);
    } else {
      s = buildBrandList(doc, brands);
    }
    return s;
  }

  /**
   * Creates a payment account for a user who already has a userID. On success the new AccountID
   * from the reply is written into paymentInfo as accountID. Null arguments throw code 16; a
   * missing userID throws code 17.
   */
  public IStatus createPaymentAccount(IUser user, IPaymentInfo paymentInfo)
    throws CommerceEngineException
  {
    if (user == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "user");
    if (paymentInfo == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "paymentInfo");
    if (!user.isSet("userID")) {
      throw new CommerceEngineException(17, this.engres_.getString("PL7") + "userID");
    }
    // If paymentInfo has no billToAddress, or an empty one, the request uses the user's own
    // address as the bill-to address.
    IXmlDocument doc = buildCreatePayAcctXmlRequest(user, paymentInfo);

    String response = doXmlRequest(doc, "PayAcct", "1.0", "Edit", true, this.defaultStore_);

    response = extractXmlString(response);
    doc = this.engine_.newXmlDocument(response);
    Element errorVector = doc.findDocElement("ErrorVector");
    IStatus s;
    if (errorVector != null) {
      s = processUserXmlError(doc, errorVector);
    } else {
      s = fetchAccountID(doc, paymentInfo);
    }
    return s;
  }

  /**
   * Deletes the account with the given ID. On success it returns statusCode 0 and reads nothing
   * else from the reply.
   */
  public IStatus deletePaymentAccount(IUser user, String accountID)
    throws CommerceEngineException
  {
    IStatus s;
    if (user == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "user");
    if (accountID == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "accountID");
    if (!user.isSet("userID")) {
      throw new CommerceEngineException(17, this.engres_.getString("PL7") + "userID");
    }
    IXmlDocument doc = buildDeletePayAcctXmlRequest(user, accountID);

    String response = doXmlRequest(doc, "PayAcct", "1.0", "Edit", true, this.defaultStore_);

    response = extractXmlString(response);
    doc = this.engine_.newXmlDocument(response);
    Element errorVector = doc.findDocElement("ErrorVector");
    if (errorVector != null) {
      s = processUserXmlError(doc, errorVector);
    } else {
      s = this.factory_.newStatus();
      s.setInt("statusCode", 0);
    }
    return s;
  }

  /**
   * Sends a Modify request built from paymentInfo's accountID, name, expirationDate and optional
   * billToAddress.
   */
  public IStatus modifyPaymentAccount(IUser user, IPaymentInfo paymentInfo)
    throws CommerceEngineException
  {
    if (user == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "user");
    if (paymentInfo == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "paymentInfo");
    if (!user.isSet("userID")) {
      throw new CommerceEngineException(17, this.engres_.getString("PL7") + "userID");
    }
    IXmlDocument doc = buildModifyPayAcctXmlRequest(user, paymentInfo);

    String response = doXmlRequest(doc, "PayAcct", "1.0", "Edit", true, this.defaultStore_);

    response = extractXmlString(response);
    doc = this.engine_.newXmlDocument(response);
    Element errorVector = doc.findDocElement("ErrorVector");
    IStatus s;
    if (errorVector != null) {
      s = processUserXmlError(doc, errorVector);
    } else {
      // On success the reply goes through fetchAuthInfo with the non-null user. The user is
      // therefore reloaded from the default store using the PrincipalSeqID found in this reply.
      s = fetchAuthInfo(doc, user);
    }
    return s;
  }

  /**
   * Lists every payment account of the user; the null account ID passed below means no AccountID
   * filter. Results are merged into the user's paymentAccounts property list.
   */
  public IStatus getPaymentAccounts(IUser user)
    throws CommerceEngineException
  {
    if (user == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "user");
    if (!user.isSet("userID")) {
      throw new CommerceEngineException(17, this.engres_.getString("PL7") + "userID");
    }
    IXmlDocument doc = buildListPayAcctXmlRequest(user, null);

    String response = doXmlRequest(doc, "PayAcct", "1.0", "List", true, this.defaultStore_);

    response = extractXmlString(response);
    doc = this.engine_.newXmlDocument(response);
    Element errorVector = doc.findDocElement("ErrorVector");
    IStatus s;
    if (errorVector != null) {
      s = processUserXmlError(doc, errorVector);
    } else {
      s = buildAccountList(doc, user);
    }
    return s;
  }

  /**
   * Checks the store's credentials through the XML authentication service, then creates an SDK
   * handle for the store, switches it to UTF8 and signs on with the same name and password. The
   * credentials string must contain a colon. It is split at the first colon, so "m1:pw:x" gives
   * the name "m1" and the password "pw:x". Without a colon, substring(0, -1) throws
   * StringIndexOutOfBoundsException.
   */
  private OMTX_MUHandle initHandleForStore(String storeID, String credentials, String keyFile)
    throws CommerceEngineException
  {
    int colonIdx = credentials.indexOf(':');
    String mname = credentials.substring(0, colonIdx);
    String mpass = credentials.substring(colonIdx + 1);
    // The null user keeps fetchAuthInfo from doing a profile lookup, so no store handle is needed
    // while this store's handle is still being built.
    try {
      IStatus s = authenticateUser(mname, mpass, null);
      if (s.getInt("statusCode") != 0)
        throw new CommerceEngineException(29, this.engres_.getString("ENG16") + storeID);
    }
    catch (CommerceEngineException ex)
    {
      // Every CommerceEngineException from the check ends up as code 30. This includes the code 29
      // thrown just above for a nonzero statusCode, which is caught here and wrapped.
      throw new CommerceEngineException(30, this.engres_.getString("ENG17") + storeID + "; " + ex.toString());
    }

    OMTX_MUHandle muHandle = new OMTX_MUHandle();
    Debug.msg("before InitHandle " + keyFile);
    // storeID must be a decimal integer for the SDK; otherwise Integer.parseInt throws
    // NumberFormatException, which escapes init unwrapped.
    int status = this.bp_.OMTX_MUInitHandle(this.txHandle_, this.serverName_, 
      this.serverPort_, Integer.parseInt(storeID), keyFile, muHandle);

    if (status != 0) {
      throw new CommerceEngineException(10007, this.txres_.getString("TUSER2") + status);
    }

    Debug.msg("before OMTX_MUSetCodeSet");
    // The codeset is set before signon, so every later request on this handle uses UTF8.
    status = this.bp_.OMTX_MUSetCodeSet(muHandle, "UTF8");
    if (status != 0) {
      throw new CommerceEngineException(10007, this.txres_.getString("TUSER7") + status);
    }

    status = this.bp_.OMTX_MUSignon(muHandle, mname, mpass);
    // The password is masked in the debug log; only the store, the name and the status are written
    // out.
    Debug.msg("OMTX_MUSignon for " + storeID + " as " + mname + ":" + "*****" + " returns: " + status);
    if (status != 0) {
      throw new CommerceEngineException(10008, this.txres_.getString("TUSER3") + status);
    }

    return muHandle;
  }

  /**
   * Sends a request that an OMTX_MU prepare call has set up, and returns the raw reply for the
   * matching finish call. A null postData means no body is sent. The useEngineStack_ flag chooses
   * the transport: either the SDK's own OMTX_MUTransmit, or the engine's transport against
   * serverName_ and serverPort_.
   */
  private String doBuyerProfileRequest(OMTX_MUHandle muHandle, OSL_String url, OSL_String queryString, OSL_String headers, OSL_String postData)
    throws CommerceEngineException
  {
    String response = null;
    String body;
    if (postData != null)
      body = postData.toString();
    else {
      body = null;
    }

    if (!this.useEngineStack_)
    {
      Debug.msg("UserService: using the single-threaded SSL stack");

      OSL_String reply = new OSL_String();
      // The reply text is collected in an OSL_String output argument.
      this.bp_.OMTX_MUTransmit(muHandle, url.toString(), queryString.toString(), 
        headers.toString(), body, reply);
      response = reply.toString();
    }
    else
    {
      Debug.msg("UserService: using the multithreaded stack");

      // The engine transport takes a single URI, so the path and query are joined with "?". For
      // example, url "/p" and query "a=1" give "/p?a=1".
      StringBuffer uri = new StringBuffer(url.toString());
      uri.append("?");
      uri.append(queryString.toString());
      ByteArrayOutputStream res = new ByteArrayOutputStream();
      // The transport sends the body as UTF-8.
      this.transport_.doRequest(this.serverName_, this.serverPort_, uri.toString(), 
        headers.toString(), (body == null) ? null : body.toString(), res);
      // The reply body is pulled out of the buffered output. A null result is treated as a failed
      // request and thrown as code 5.
      response = this.transport_.getEntity(res);
      if (response == null) {
        throw new CommerceEngineException(5, this.engres_.getString("ENG3"));
      }
    }
    return response;
  }

  /**
   * Fetches one profile by accessName or by numeric UID and returns a new user built from the
   * given one plus the remote data. It returns null when the finish call reports a nonzero status,
   * and lookup turns that null into error 2000. Missing store, user or storeID throw codes 16 and
   * 17.
   */
  private IUser lookupViaBuyerProfile(IStore store, IUser user)
    throws CommerceEngineException
  {
    IUser u = null;
    String accessName = null;
    String uid = null;
    UserID id = null;

    if (store == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "store");
    if (user == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "user");
    if (!store.isSet("storeID")) {
      throw new CommerceEngineException(17, this.engres_.getString("PL7") + "storeID");
    }

    String storeID = store.get("storeID");

    // The handle must have been registered by init for this storeID.
    OMTX_MUHandle muHandle = (OMTX_MUHandle)this.handleTable_.get(storeID);

    OMTX_MUUserProfile profile = new OMTX_MUUserProfile();
    OSL_String url = new OSL_String();
    OSL_String queryString = new OSL_String();
    OSL_String headers = new OSL_String();

    int status = 0;
    // accessName takes priority. The userID is read here, but it is used to choose the request
    // only when no accessName is set.
    accessName = user.get("accessName");
    if (user.isSet("userID")) {
      id = new UserID(user.get("userID"));
    }
    if (accessName != null) {
      Debug.msg("BPAPI lookup of username " + accessName);
      status = this.bp_.OMTX_MUGetProfilePrepare(muHandle, OMTX_MUProfileClass.ClassB, accessName, url, 
        queryString, headers);
    }
    else if (id != null) {
      // The UID part of the userID must parse as a long. For example, a non-numeric UID is
      // reported as code 27 with the UID appended.
      uid = id.getUID();

      long longUid = -1L;
      try {
        longUid = Long.parseLong(uid);
      } catch (NumberFormatException e) {
        throw new CommerceEngineException(27, this.engres_.getString("ENG14") + uid);
      }

      Debug.msg("BPAPI lookup of uid " + uid);
      status = this.bp_.OMTX_MUGetProfilePrepare(muHandle, OMTX_MUProfileClass.ClassB, longUid, url, 
        queryString, headers);
    } else {
      throw new CommerceEngineException(17, this.engres_.getString("PL7") + "userID" + " or " + "accessName");
    }

    if (status != 0) {
      // A failed prepare is reported as code 18, with the name or UID and the SDK status appended.
      throw new CommerceEngineException(18, this.txres_.getString("TUSER4") + (accessName != null ? accessName : uid) + "" + status);
    }

    // Profile reads are GET-style requests with no body, so null is passed as postData.
    String response = doBuyerProfileRequest(muHandle, url, queryString, headers, null);

    status = this.bp_.OMTX_MUGetProfileFinish(muHandle, response, profile);
    if (status == 0)
    {
      // A new user is created from the given one, and the remote fields are layered onto it below.
      u = this.factory_.newUser(user);
      IAddress a = this.factory_.newAddress();
      u.setPropertyList("address", a);
      u.set("accessName", profile.getAccessName());
      a.set("name1", profile.getAddress().getName());
      a.set("address1", profile.getAddress().getAddress1());
      // City is read from the profile address's Address3 field and state from Address4.
      // updateViaBuyerProfile writes them the same way, so the two stay in step.
      a.set("city", profile.getAddress().getAddress3());
      a.set("country", profile.getAddress().getCountry());
      a.set("telephone", profile.getAddress().getTelephone());
      a.set("emailAddress", profile.getAddress().getEmailAddress());

      // Optional address fields are set only when non-empty, so a blank remote value leaves that
      // key unset instead of holding an empty string.
      String value = profile.getAddress().getName2();
      if (value.length() > 0) {
        a.set("name2", value);
      }
      value = profile.getAddress().getAddress2();
      if (value.length() > 0) {
        a.set("address2", value);
      }
      value = profile.getAddress().getAddress4();
      if (value.length() > 0) {
        a.set("state", value);
      }
      value = profile.getAddress().getCounty();
      if (value.length() > 0) {
        a.set("county", value);
      }
      value = profile.getAddress().getPostalCode();
      if (value.length() > 0) {
        a.set("postalCode", value);
      }
      value = profile.getAddress().getFax();
      if (value.length() > 0) {
        a.set("fax", value);
      }
      // Each remote custom field becomes a top-level user property under its own name; a name
      // matching a built-in key such as locale would be overwritten by the later set calls.
      OMTX_MUCustomField[] customFields = profile.getCustomFields();
      if (customFields != null) {
        for (int i = 0; i < customFields.length; i++) {
          String name = customFields[i].getName();
          String val = customFields[i].getValue();
          u.set(name, val);
        }

      }

      // When the lookup was by UID, the returned profile must carry the same UID, otherwise code
      // 32 is thrown. When the lookup was by name, uid is still null, so the userID written below
      // always comes from the profile.
      UserID newId = new UserID(profile.getUID());
      if (uid != null) {
        if (!uid.equals(newId.getUID())) {
          throw new CommerceEngineException(32, this.engres_.getString("ENG21") + uid + "/" + profile.getUID());
        }

      }
      else {
        id = newId;
      }
      u.set("userID", id.toString());
      u.set("locale", profile.getLocale());
    }
    Debug.msg("lookup about to return: u: " + u);
    return u;
  }

  /**
   * Shared body of register and modify. It copies the user's set fields into one
   * OMTX_MUUserDetails record and runs the prepare, transmit, finish sequence. Per-field remote
   * errors come back as the status from getBPAPIUpdateStatus. Transport-level and SDK failures are
   * thrown instead: code 23 for modify, 24 for register.
   */
  private IStatus updateViaBuyerProfile(IStore store, IUser user, boolean modifyFlag)
    throws CommerceEngineException
  {
    Debug.msg("Entering updateViaBuyerProfile\nmodifyFlag: " + modifyFlag + "\nuser: " + user + "\nstore: " + store);
    IStatus s = this.factory_.newStatus();
    if (user == null)
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "user");
    if (store == null) {
      throw new CommerceEngineException(16, this.engres_.getString("ENG8") + "store");
    }
    // Only registration checks required fields. Any missing leaf names each become a 1002 error
    // entry, and the status is returned without contacting the server.
    if (!modifyFlag)
    {
      int result = s.setErrorStatusForList(user.getMissingLeafNames(), 1002, 
        this.engres_.getString("MISSING_FIELD"));
      if (result != 0) {
        return s;
      }
    }
    String storeID = store.get("storeID");
    OMTX_MUHandle muHandle = (OMTX_MUHandle)this.handleTable_.get(storeID);
    OMTX_MUUserDetails details = new OMTX_MUUserDetails();
    OMTX_MUUserDetails[] detailsArray = new OMTX_MUUserDetails[1];
    OMTX_MUUserProfile profile = null;
    new OMTX_MUUserProfile();
    OMTX_Address address = null;
    // The SDK calls take an array of detail records; here it always has exactly one element, and
    // the profile and address below are the objects held inside that record.
    detailsArray[0] = details;

    profile = details.getProfile();
    address = profile.getAddress();

    if (modifyFlag) {
      String userID;
      // A modify needs a userID. When only accessName is set, the userID is resolved by a profile
      // lookup in the same store first.
      if (user.isSet("userID"))
        userID = user.get("userID");
      else if (user.isSet("accessName"))
        userID = lookupID(store, user.get("accessName"));
      else {
        throw new CommerceEngineException(17, this.engres_.getString("PL7") + "userID" + " or " + "accessName");
      }

      UserID id = new UserID(userID);
      String uid = id.getUID();

      long longUid = -1L;
      try {
        longUid = Long.parseLong(uid);
      } catch (NumberFormatException e) {
        throw new CommerceEngineException(27, this.engres_.getString("ENG14") + uid);
      }

      // The UID is set on both the detail record and its profile. Registration leaves both unset,
      // and the new UID is read back after the finish call.
      details.setUID(longUid);
      profile.setUID(longUid);
    }

    // Only fields that are set on the user are copied, so on modify an unset field is simply
    // absent from the record.
    if (user.isSet("accessName")) {
      profile.setAccessName(user.get("accessName"));
    }
    if (user.isSet("locale")) {
      profile.setLocale(user.get("locale"));
    }
    if (user.isSet("password")) {
      details.setPassword(user.get("password"));
    }
    // The address property keys map onto SDK address fields. For example, city goes to Address3
    // and state goes to Address4.
    if (user.isSet("address")) {
      IAddress a = (IAddress)user.getPropertyList("address");
      if (a.isSet("name1"))
        address.setName(a.get("name1"));
      if (a.isSet("name2"))
        address.setName2(a.get("name2"));
      if (a.isSet("address1"))
        address.setAddress1(a.get("address1"));
      if (a.isSet("address2"))
        address.setAddress2(a.get("address2"));
      if (a.isSet("city"))
        address.setAddress3(a.get("city"));
      if (a.isSet("state"))
        address.setAddress4(a.get("state"));
      if (a.isSet("postalCode"))
        address.setPostalCode(a.get("postalCode"));
      if (a.isSet("county"))
        address.setCounty(a.get("county"));
      if (a.isSet("country"))
        address.setCountry(a.get("country"));
      if (a.isSet("emailAddress"))
        address.setEmailAddress(a.get("emailAddress"));
      if (a.isSet("telephone"))
        address.setTelephone(a.get("telephone"));
      if (a.isSet("fax")) {
        address.setFax(a.get("fax"));
      }
    }
    // Each challenge entry uses its property name as the question and its value as the answer, in
    // the order that names() enumerates them. An empty challenges list sends none.
    if (user.isSet("challenges")) {
      IPropertyList ch = user.getPropertyList("challenges");
      int count = ch.count();
      if (count > 0) {
        OMTX_MUChallenge[] challenges = new OMTX_MUChallenge[count];
        int i = 0;
        for (Enumeration e = ch.names(); e.hasMoreElements(); ) {
          String question = (String)e.nextElement();
          String answer = ch.get(question);
          challenges[i] = new OMTX_MUChallenge(question, answer);
          i++;
        }
        details.setChallenges(challenges);
        Debug.msg(count + " challenges set");
      }
    }

    // The custom names are enumerated once only to count them, which sizes the array; the second
    // pass below fills it in the same order.
    int count = 0;
    for (Enumeration e = user.customNames(); e.hasMoreElements(); ) {
      e.nextElement();
      count++;
    }
    if (count > 0) {
      OMTX_MUCustomField[] customField = new OMTX_MUCustomField[count];
      int i = 0;
      for (Enumeration e = user.customNames(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        String value = user.get(name);
        customField[i] = new OMTX_MUCustomField(name, value);
        Debug.msg("Custom Field #" + i + ":" + customField[i]);
        i++;
      }
      profile.setCustomFields(customField);
    }

    int status = 0;
    OSL_String url = new OSL_String();
    OSL_String queryString = new OSL_String();
    OSL_String headers = new OSL_String();
    OSL_String postData = new OSL_String();

    // Prepare fills url, queryString, headers and postData. Transmit and finish run only if
    // prepare returned 0; otherwise its status flows straight to the throw below.
    if (modifyFlag) {
      status = this.bp_.OMTX_MUModifyPrepare(muHandle, detailsArray, detailsArray.length, url, queryString, 
        headers, postData);

      Debug.msg("OMTX_MUModifyPrepare returned " + status);
    } else {
      status = this.bp_.OMTX_MUEstablishPrepare(muHandle, detailsArray, detailsArray.length, url, queryString, 
        headers, postData);

      Debug.msg("OMTX_MUEstablishPrepare returned " + status);
    }

    if (status == 0) {
      String response = doBuyerProfileRequest(muHandle, url, queryString, headers, postData);
      if (modifyFlag) {
        status = this.bp_.OMTX_MUModifyFinish(muHandle, detailsArray, detailsArray.length, response);

        Debug.msg("OMTX_MUModifyFinish returned " + status);
      } else {
        status = this.bp_.OMTX_MUEstablishFinish(muHandle, detailsArray, detailsArray.length, response);

        Debug.msg("OMTX_MUEstablishFinish returned " + status);
      }

    }

    // A nonzero status from prepare or from finish ends here: code 23 for modify, 24 for register,
    // with the remote status in the message.
    if (status != 0) {
      if (modifyFlag) {
        throw new CommerceEngineException(23, this.txres_.getString("TUSER5") + "remote error=" + status);
      }

      throw new CommerceEngineException(24, this.txres_.getString("TUSER5") + "remote error=" + status);
    }

    // After a successful finish, any per-field errors are still carried inside details and are
    // converted into status entries here.
    s = getBPAPIUpdateStatus(details, modifyFlag);
    if (s.getInt("statusCode") == 0)
    {
      if (!modifyFlag)
      {
        // A successful registration receives the new UID in details, and it is stored on the
        // caller's user as a userID string.
        UserID id = new UserID(details.getUID());
        user.set("userID", id.toString());
        Debug.msg("New USER_ID field:" + user.get("userID"));
      }

      // On success the password is always removed from the caller's user. On a returned error
      // status it is left in place.
      user.delete("password");
    }

    return s;
  }

  /**
   * Converts the error code and error list of a finished detail record into an IStatus. Error 0
   * gives statusCode 0; errors 6, 7 and 9 each give a single entry; any other code gives 1000.
   * Error 5 gives one entry for each token in the comma-separated list.
   */
  protected IStatus getBPAPIUpdateStatus(OMTX_MUUserDetails details, boolean modifyFlag)
    throws CommerceEngineException
  {
    IStatus s = this.factory_.newStatus();

    int eCode = 0;
    String eMsg = null;
    String eAttr = null;
    String eDetails = null;

    int remoteError = details.getErrorCode();
    String remoteErrorList = details.getErrorCodeList();

    if (remoteError == 0) {
      s.setInt("statusCode", 0);
      return s;
    }
    // Error 5 is broken down only when its list is non-empty. A 5 with a null or empty list falls
    // through the chain to the final 1000 entry.
    if ((remoteError == 5) && (remoteErrorList != null) && (!(remoteErrorList.equals("")))) {
      // Each token has the form major:minor. For example, "30:1,41:5" yields an address entry with
      // 1002 (MISSING_FIELD) and a password entry with 1009 (TOO_SHORT_FIELD).
      StringTokenizer st = new StringTokenizer(remoteErrorList, ",");
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        int pos = token.indexOf(":");
        // A token without a colon is not parsed at all and throws a plain CommerceEngineException
        // with the token and details.
        if (pos == -1) {
          throw new CommerceEngineException(new StringBuffer().append("BPAPI ErrorCodeList token=").append(token).append(", details=").append(details).toString());
        }

        int major = 0; int minor = 0;
        eCode = 0; eMsg = null; eAttr = null;
        // Both halves must be decimal integers; "a:1" is reported as code 27.
        try {
          major = Integer.parseInt(token.substring(0, pos));
          minor = Integer.parseInt(token.substring(pos + 1));
        } catch (NumberFormatException e) {
          throw new CommerceEngineException(27, this.engres_.getString("ENG14") + token);
        }

        // The major number selects the user attribute that the entry names. Majors 30 and 31 both
        // name the whole address, while 32 to 37 name single address fields.
        switch (major) {
        case 50:
          eAttr = "challenges";
          break;
        case 40:
          eAttr = "accessName";
          break;
        case 41:
          eAttr = "password";
          break;
        case 30:
        case 31:
          eAttr = "address";
          break;
        case 32:
          eAttr = AbstractService.USER_ADDRESS_CITY;
          break;
        case 33:
          eAttr = AbstractService.USER_ADDRESS_STATE;
          break;
        case 34:
          eAttr = AbstractService.USER_ADDRESS_COUNTRY;
          break;
        case 35:
          eAttr = AbstractService.USER_ADDRESS_EMAIL_ADDRESS;
          break;
        case 36:
          eAttr = AbstractService.USER_ADDRESS_TELEPHONE;
          break;
        case 37:
          eAttr = AbstractService.USER_ADDRESS_FAX;
        }

        // The minor number selects the error code and message. Some share a result: 7, 9 and 10
        // all give 1007, 8 and 11 give 1008, and 2 and 12 both give 1005.
        switch (minor) {
        case 1:
          eCode = 1002;
          eMsg = this.engres_.getString("MISSING_FIELD");
          break;
        case 2:
          eCode = 1005;
          eMsg = this.engres_.getString("INVALID_FIELD");
          break;
        case 4:
          eCode = 1004;
          eMsg = this.engres_.getString("IN_USE_FIELD");
          break;
        case 5:
          eCode = 1009;
          eMsg = this.engres_.getString("TOO_SHORT_FIELD");
          break;
        case 6:
          eCode = 1010;
          eMsg = this.engres_.getString("TOO_LONG_FIELD");
          break;
        case 7:
        case 9:
        case 10:
          eCode = 1007;
          eMsg = this.engres_.getString("INVALID_CHARS_IN_FIELD");
          break;
        case 8:
        case 11:
          eCode = 1008;
          eMsg = this.engres_.getString("MISSING_CHARS_IN_FIELD");
          break;
        case 12:
          eCode = 1005;
          eMsg = this.engres_.getString("INVALID_FIELD");
        case 3:
        }

        // A token whose mapping has not produced a code, message and attribute is thrown as 10009.
        // For example, a first token "40:3" sets accessName, but minor 3 sets no code.
        if ((eCode == 0) || (eMsg == null) || (eAttr == null)) {
          throw new CommerceEngineException(10009, this.engres_.getString("USER6") + remoteError + "(modifyFlag=" + modifyFlag + ", details=" + token + ")");
        }

        // Each token adds its own entry, and the entry's details record the remote error and the
        // raw token, such as "remoteError=5, details=40:4".
        IError e = s.setErrorStatus(eCode, eMsg, eAttr);
        e.set("details", new StringBuffer().append("remoteError=").append(remoteError).append(", details=").append(token).toString());
      }
    }

    else if (remoteError == 6) {
      // Error 6 is reported as an unknown error tied to the challenges attribute.
      IError e = s.setErrorStatus(1000, this.engres_.getString("UNKNOWN_ERROR"), "challenges");
      e.set("details", new StringBuffer().append("remoteError=").append(remoteError).append(", details=").append(remoteErrorList).toString());
    } else if (remoteError == 7) {
      IError e = s.setErrorStatus(2001, this.engres_.getString("CUSTOM_FIELDS_UPDATE"));
      e.set("details", details.getErrorCodeList());
      e.set("details", new StringBuffer().append("remoteError=").append(remoteError).append(",details=").append(remoteErrorList).toString());
    } else if (remoteError == 9) {
      IError e = s.setErrorStatus(2002, this.engres_.getString("CUSTOM_FIELDS_MISSING"));
      e.set("details", new StringBuffer().append("remoteError=").append(remoteError).append(", details=").append(remoteErrorList).toString());
    }
    else {
      // Any other nonzero code becomes a generic 1000 entry that carries the raw code and list.
      IError e = s.setErrorStatus(1000, this.engres_.getString("UNKNOWN_ERROR"));
      e.set("details", new StringBuffer().append("remoteError=").append(remoteError).append(", details=").append(remoteErrorList).toString());
    }

    return s;
  }

  /**
   * Maps a userID to its access name in the default store.
   */
  protected String lookupName(String userID)
    throws CommerceEngineException
  {
    return lookupName(this.defaultStore_, userID);
  }

  /**
   * Returns null when userID is null, when the lookup fails, or when the profile has no access
   * name. A failed lookup does not throw.
   */
  protected String lookupName(IStore store, String userID)
    throws CommerceEngineException
  {
    IUser user = this.factory_.newUser();
    IStatus status = null;
    String result = null;
    if (userID != null) {
      user.set("userID", userID);
      status = lookup(store, user);
      if ((status.getInt("statusCode") == 0) && 
        (user.isSet("accessName"))) {
        result = user.get("accessName");
      }
    }

    return result;
  }

  /**
   * Maps an access name to its userID in the default store.
   */
  protected String lookupID(String accessName)
    throws CommerceEngineException
  {
    return lookupID(this.defaultStore_, accessName);
  }

  /**
   * Returns null for a null name or a failed lookup. Modify relies on this to turn an accessName
   * into a userID.
   */
  protected String lookupID(IStore store, String accessName)
    throws CommerceEngineException
  {
    IUser user = this.factory_.newUser();
    IStatus status = null;
    String result = null;
    if (accessName != null) {
      user.set("accessName", accessName);
      status = lookup(store, user);
      if ((status.getInt("statusCode") == 0) && 
        (user.isSet("userID"))) {
        result = user.get("userID");
      }
    }

    return result;
  }

  /**
   * Turns the nullable result of lookupViaBuyerProfile into a status. On success it copies the
   * fetched properties into the caller's user, so the data comes back through the argument. When
   * no profile is found, it adds error 2000 with the USER1 message.
   */
  protected IStatus lookup(IStore store, IUser user)
    throws CommerceEngineException
  {
    IUser u = null;

    u = lookupViaBuyerProfile(store, user);

    IStatus s = this.factory_.newStatus();
    if (u != null) {
      user.initFromPropertyList(u);
      s.setInt("statusCode", 0);
    } else {
      s.setErrorStatus(2000, this.engres_.getString("USER1"));
    }
    return s;
  }

  /**
   * Builds the AuthService document with Request/Credentials holding UserName and Password. Any
   * exception during construction, including a bad DTD, is reported as code 26.
   */
  private IXmlDocument buildAuthXmlRequest(String accessName, String password)
    throws CommerceEngineException
  {
    IXmlDocument doc = null;
    try {
      doc = this.engine_.newXmlDocument(this.authServiceDTD_, "AuthService");
      Element root = doc.getRootElement();

      Element item = doc.addElement(root, "Request");
      Element parent = doc.addElement(item, "Credentials");
      doc.addElement(parent, "UserName", accessName);
      doc.addElement(parent, "Password", password);
    } catch (Exception ex) {
      throw new CommerceEngineException(26, this.engres_.getString("ENG13") + ex.toString());
    }

    return doc;
  }

  /**
   * Reads PrincipalSeqID from a successful reply and, when a user is given, loads that principal's
   * profile into it from the default store, returning the lookup's status.
   */
  private IStatus fetchAuthInfo(IXmlDocument doc, IUser user)
    throws CommerceEngineException
  {
    String seqnum = doc.getElementContent("PrincipalSeqID");
    doc.getElementContent("PrincipalID");

    IStatus s;
    if (user != null) {
      // The sequence number is wrapped as a UserID and converted to its string form, because
      // lookupByID expects a full userID rather than the bare number.
      String userID = new UserID(seqnum).toString();

      s = lookupByID(this.defaultStore_, userID, user);
    } else {
      s = this.factory_.newStatus();
      s.setInt("statusCode", 0);
    }

    return s;
  }

  /**
   * Builds a Create request: BuyerID, then PaymentInformation with AccountName, BrandID,
   * CreditCard CCN and ExpirationDate, and a BillTo address. Each value is copied from a named
   * property through setXmlFromProperty.
   */
  private IXmlDocument buildCreatePayAcctXmlRequest(IUser user, IPaymentInfo payInfo)
    throws CommerceEngineException
  {
    // The bill-to address falls back to the user's own address when paymentInfo has none or an
    // empty one.
    IAddress billTo = (IAddress)payInfo.getPropertyList("billToAddress");
    if (billTo == null || billTo.count() == 0) {
      billTo = (IAddress)user.getPropertyList("address");
    }
    IXmlDocument doc = null;
    try {
      doc = this.engine_.newXmlDocument(this.payAcctDTD_, "PaymentAccount");
      Element root = doc.getRootElement();

      Element item = doc.addElement(root, "Request");
      item = doc.addElement(item, "AccountRequest");
      Element parent = doc.addElement(item, "BuyerID");

      // The buyer is identified by PrincipalSeqID when the userID has a non-empty UID part, and
      // otherwise by PrincipalID holding the GUID part. The same rule is used in every PayAcct
      // request builder.
      UserID id = new UserID(user.get("userID"));
      String uid = id.getUID();
      String guid = id.getGUID();
      if (!uid.equals("")) {
        doc.addElement(parent, "PrincipalSeqID", uid);
      } else {
        doc.addElement(parent, "PrincipalID", guid);
      }

      // item still points at AccountRequest here, so Create is a sibling of BuyerID.
      item = doc.addElement(item, "Create");
      parent = doc.addElement(item, "PaymentInformation");

      setXmlFromProperty(doc, parent, "AccountName", payInfo, "name");
      setXmlFromProperty(doc, parent, "BrandID", payInfo, "brandID");
      item = doc.addElement(parent, "PaymentClass");
      item = doc.addElement(item, "CreditCard");
      setXmlFromProperty(doc, item, "CCN", payInfo, "ccn");
      setXmlFromProperty(doc, item, "ExpirationDate", payInfo, "expirationDate");

      // BillTo is added under PaymentInformation after PaymentClass, not under CreditCard.
      parent = doc.addElement(parent, "BillTo");
      setXmlFromProperty(doc, parent, "Name1", billTo, "name1");
      setXmlFromProperty(doc, parent, "Name2", billTo, "name2");
      setXmlFromProperty(doc, parent, "Address1", billTo, "address1");
      setXmlFromProperty(doc, parent, "Address2", billTo, "address2");
      setXmlFromProperty(doc, parent, "City", billTo, "city");
      setXmlFromProperty(doc, parent, "State", billTo, "state");
      setXmlFromProperty(doc, parent, "PostalCode", billTo, "postalCode");
      setXmlFromProperty(doc, parent, "County", billTo, "county");
      setXmlFromProperty(doc, parent, "CountryCode", billTo, "country");
      setXmlFromProperty(doc, parent, "Email", billTo, "emailAddress");
      setXmlFromProperty(doc, parent, "PhoneNumber", billTo, "telephone");
      setXmlFromProperty(doc, parent, "FAXNumber", billTo, "fax");
    } catch (Exception ex) {
      throw new CommerceEngineException(26, this.engres_.getString("ENG13") + ex.toString());
    }

    return doc;
  }

  /**
   * Copies AccountID from a successful Create reply into paymentInfo and reports success.
   */
  private IStatus fetchAccountID(IXmlDocument doc, IPaymentInfo paymentInfo)
  {
    String accountID = doc.getElementContent("AccountID");
    paymentInfo.set("accountID", accountID);

    IStatus s = this.factory_.newStatus();
    s.setInt("statusCode", 0);
    return s;
  }

  /**
   * Builds a Modify request that carries only AccountID, AccountName, the card's ExpirationDate
   * and an optional BillTo. CCN and BrandID are not sent.
   */
  private IXmlDocument buildModifyPayAcctXmlRequest(IUser user, IPaymentInfo payInfo)
    throws CommerceEngineException
  {
    String accountID = payInfo.get("accountID");
    String accountName = payInfo.get("name");
    String expDate = payInfo.get("expirationDate");

    // Unlike create, there is no fallback to the user's address. With no billToAddress the BillTo
    // element is left out.
    IAddress billTo = (IAddress)payInfo.getPropertyList("billToAddress");

    IXmlDocument doc = null;
    try {
      doc = this.engine_.newXmlDocument(this.payAcctDTD_, "PaymentAccount");
      Element root = doc.getRootElement();

      Element item = doc.addElement(root, "Request");
      item = doc.addElement(item, "AccountRequest");
      Element parent = doc.addElement(item, "BuyerID");

      UserID id = new UserID(user.get("userID"));
      String uid = id.getUID();
      String guid = id.getGUID();
      if (!uid.equals("")) {
        doc.addElement(parent, "PrincipalSeqID", uid);
      } else {
        doc.addElement(parent, "PrincipalID", guid);
      }

      item = doc.addElement(item, "Modify");
      parent = doc.addElement(item, "PaymentInformation");
      doc.addElement(parent, "AccountID", accountID);
      doc.addElement(parent, "AccountName", accountName);
      item = doc.addElement(parent, "PaymentClass");
      item = doc.addElement(item, "CreditCard");
      doc.addElement(item, "ExpirationDate", expDate);
      // Every BillTo child is added from billTo.get with no isSet check, so each element is
      // written whether or not its property is set.
      if (billTo != null) {
        parent = doc.addElement(parent, "BillTo");
        doc.addElement(parent, "Name1", billTo.get("name1"));
        doc.addElement(parent, "Name2", billTo.get("name2"));
        doc.addElement(parent, "Address1", billTo.get("address1"));
        doc.addElement(parent, "Address2", billTo.get("address2"));
        doc.addElement(parent, "City", billTo.get("city"));
        doc.addElement(parent, "State", billTo.get("state"));
        doc.addElement(parent, "PostalCode", billTo.get("postalCode"));
        doc.addElement(parent, "County", billTo.get("county"));
        doc.addElement(parent, "CountryCode", billTo.get("country"));
        doc.addElement(parent, "Email", billTo.get("emailAddress"));
        doc.addElement(parent, "PhoneNumber", billTo.get("telephone"));
        doc.addElement(parent, "FAXNumber", billTo.get("fax"));
      }
    } catch (Exception ex) {
      throw new CommerceEngineException(26, this.engres_.getString("ENG13") + ex.toString());
    }

    return doc;
  }

  /**
   * Builds a Delete request naming one AccountID under the buyer's AccountRequest.
   */
  private IXmlDocument buildDeletePayAcctXmlRequest(IUser user, String accountID)
    throws CommerceEngineException
  {
    IXmlDocument doc = null;
    try {
      doc = this.engine_.newXmlDocument(this.payAcctDTD_, "PaymentAccount");
      Element root = doc.getRootElement();

      Element item = doc.addElement(root, "Request");
      item = doc.addElement(item, "AccountRequest");
      Element parent = doc.addElement(item, "BuyerID");

      UserID id = new UserID(user.get("userID"));
      String uid = id.getUID();
      String guid = id.getGUID();
      if (!uid.equals("")) {
        doc.addElement(parent, "PrincipalSeqID", uid);
      } else {
        doc.addElement(parent, "PrincipalID", guid);
      }

      item = doc.addElement(item, "Delete");
      doc.addElement(item, "AccountID", accountID);
    } catch (Exception ex) {
      throw new CommerceEngineException(26, this.engres_.getString("ENG13") + ex.toString());
    }

    return doc;
  }

  /**
   * Builds the PaymentAccount document with only Request/GetBrandsRequest. No buyer is identified.
   */
  private IXmlDocument buildGetBrandsXmlRequest()
    throws CommerceEngineException
  {
    IXmlDocument doc = null;
    try {
      doc = this.engine_.newXmlDocument(this.payAcctDTD_, "PaymentAccount");
      Element root = doc.getRootElement();

      Element item = doc.addElement(root, "Request");
      item = doc.addElement(item, "GetBrandsRequest");
    } catch (Exception ex) {
      throw new CommerceEngineException(26, this.engres_.getString("ENG13") + ex.toString());
    }

    return doc;
  }

  /**
   * Fills brands from the GetBrandsResponse reply. It reads BrandInformation entries by index
   * until none is left, and it always returns statusCode 0.
   */
  private IStatus buildBrandList(IXmlDocument doc, IPropertyList brands)
    throws CommerceEngineException
  {
    // Clears the list first so that the result holds only this reply's brands.
    brands.deleteAll();
    Element n = doc.findDocElement("PaymentAccount.Response.GetBrandsResponse");
    int i = 0;
    do
    {
      Element info = doc.findDocElement(n, "BrandInformation", i++);
      if (info == null) break;
      String brandName = doc.getElementContent(info, "BrandName");
      String brandID = doc.getElementContent(info, "BrandID");
      // The brand name is the key. For example, two entries both named "Visa" leave only the later
      // entry's BrandID.
      brands.set(brandName, brandID);
    }
    while (true);

    IStatus s = this.factory_.newStatus();
    s.setInt("statusCode", 0);
    return s;
  }

  /**
   * Builds a List request for the buyer. A non-null accountID adds an AccountID element to
   * restrict the list to that account.
   */
  private IXmlDocument buildListPayAcctXmlRequest(IUser user, String accountID)
    throws CommerceEngineException
  {
    IXmlDocument doc = null;
    try {
      doc = this.engine_.newXmlDocument(this.payAcctDTD_, "PaymentAccount");
      Element root = doc.getRootElement();

      Element item = doc.addElement(root, "Request");
      item = doc.addElement(item, "AccountRequest");
      Element parent = doc.addElement(item, "BuyerID");

      UserID id = new UserID(user.get("userID"));
      String uid = id.getUID();
      String guid = id.getGUID();
      if (!uid.equals("")) {
        doc.addElement(parent, "PrincipalSeqID", uid);
      } else {
        doc.addElement(parent, "PrincipalID", guid);
      }

      item = doc.addElement(item, "List");
      if (accountID != null)
        doc.addElement(item, "AccountID", accountID);
    }
    catch (Exception ex) {
      throw new CommerceEngineException(26, this.engres_.getString("ENG13") + ex.toString());
    }

    return doc;
  }

  /**
   * Adds one IPaymentInfo per PaymentInformation entry in the ListResponse to the user's
   * paymentAccounts list, creating that list when it is absent. Entries already in the list stay
   * unless an account with the same ID replaces them.
   */
  private IStatus buildAccountList(IXmlDocument doc, IUser user)
    throws CommerceEngineException
  {
    IPropertyList payAccts;
    if (user.isSet("paymentAccounts"))
      payAccts = user.getPropertyList("paymentAccounts");
    else {
      payAccts = new PropertyList();
      user.setPropertyList("paymentAccounts", payAccts);
    }
    Element n = doc.findDocElement("PaymentAccount.Response.ListResponse");
    int i = 0;
    do {
      Element info = doc.findDocElement(n, "PaymentInformation", i++);
      if (info == null) break;
      String accountID = doc.getElementContent(info, "AccountID");
      IPaymentInfo payInfo = this.factory_.newPaymentInfo();
      // The payment info is stored under its accountID before it is filled in. Later sets still
      // land in the stored entry, because the same object keeps being modified.
      payAccts.setPropertyList(accountID, payInfo);
      payInfo.set("accountID", accountID);
      setPropertyFromXml(doc, info, "AccountName", payInfo, "name");
      setPropertyFromXml(doc, info, "BrandID", payInfo, "brandID");
      setPropertyFromXml(doc, info, "CCN", payInfo, "ccn");
      setPropertyFromXml(doc, info, "ExpirationDate", payInfo, "expirationDate");

      // A bill-to address is attached only when the entry has a BillTo element.
      Element addr = doc.findDocElement(info, "BillTo");
      if (addr != null) {
        IAddress billTo = this.factory_.newAddress();
        payInfo.setPropertyList("billToAddress", billTo);
        setPropertyFromXml(doc, addr, "Name1", billTo, "name1");
        setPropertyFromXml(doc, addr, "Name2", billTo, "name2");
        setPropertyFromXml(doc, addr, "Address1", billTo, "address1");
        setPropertyFromXml(doc, addr, "Address2", billTo, "address2");
        setPropertyFromXml(doc, addr, "City", billTo, "city");
        setPropertyFromXml(doc, addr, "State", billTo, "state");
        setPropertyFromXml(doc, addr, "PostalCode", billTo, "postalCode");
        setPropertyFromXml(doc, addr, "County", billTo, "county");
        setPropertyFromXml(doc, addr, "CountryCode", billTo, "country");
        setPropertyFromXml(doc, addr, "Email", billTo, "emailAddress");
        setPropertyFromXml(doc, addr, "PhoneNumber", billTo, "telephone");
        setPropertyFromXml(doc, addr, "FAXNumber", billTo, "fax");
      }

    }
    while (true);

    IStatus s = this.factory_.newStatus();
    s.setInt("statusCode", 0);
    return s;
  }

  /**
   * Walks every Error element in the ErrorVector and adds one status entry for each, mapping the
   * remote ErrorCode to an engine code, message and, for some codes, an attribute name. Two codes
   * abort with an exception instead of adding an entry.
   */
  private IStatus processUserXmlError(IXmlDocument doc, Element errorVector)
    throws CommerceEngineException
  {
    IStatus status = this.factory_.newStatus();
    int i = 0;
    do
    {
      Element info = doc.findDocElement(errorVector, "Error", i++);
      if (info == null) break;
      String details = null;
      String resultMsg = null;
      String attrName = null;
      int resultCode = 0;
      details = doc.getElementContent(info, "ErrorMessage");
      String code = doc.getElementContent(info, "ErrorCode");
      // ErrorCode must be a decimal integer; otherwise Integer.parseInt throws an unchecked
      // NumberFormatException out of the calling request.
      int errorCode = Integer.parseInt(code);
      Debug.msg("Remote error = " + errorCode);
      switch (errorCode)
      {
      // These four remote codes all map to 1014 with the USER4 message and no attribute.
      case 200003:
      case 200004:
      case 201000:
      case 201001:
        resultCode = 1014;
        resultMsg = this.engres_.getString("USER4"); break;
      // Codes 200009 to 200020 each map to 1005 INVALID_FIELD and name a single address attribute,
      // running name1, name2, address1, address2, city, county, state, postalCode, country,
      // telephone, emailAddress, fax.
      case 200009:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "name1"; break;
      case 200010:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "name2"; break;
      case 200011:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "address1"; break;
      case 200012:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "address2"; break;
      case 200013:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "city"; break;
      case 200014:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "county"; break;
      case 200015:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "state"; break;
      case 200016:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "postalCode"; break;
      case 200017:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "country"; break;
      case 200018:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "telephone"; break;
      case 200019:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "emailAddress"; break;
      case 200020:
        resultCode = 1005;
        resultMsg = this.engres_.getString("INVALID_FIELD");
        attrName = "fax"; break;
      case 200021:
        resultCode = 1013;
        resultMsg = this.engres_.getString("INVALID_FIELD"); break;
      case 200008:
        resultCode = 1013;
        resultMsg = this.engres_.getString("INVALID_ADDRESS"); break;
      // These two codes stop processing: they throw 36 and 10020 instead of being collected, so
      // any entries gathered so far are lost.
      case 200001:
        throw new CommerceEngineException(36, this.engres_.getString("LOAD_ERR"));
      case 200002:
        throw new CommerceEngineException(10020, this.engres_.getString("DB_TRANS_ERR"));
      case 203000:
        resultCode = 1015;
        resultMsg = this.engres_.getString("ENG20"); break;
      case 203001:
        resultCode = 2103;
        resultMsg = this.engres_.getString("GET_PAY"); break;
      case 203002:
        resultCode = 2102;
        resultMsg = this.engres_.getString("GET_BRANDS"); break;
      case 203003:
      case 203004:
        resultCode = 2104;
        resultMsg = this.engres_.getString("INST_INFO"); break;
      case 203005:
        resultCode = 2100;
        resultMsg = this.engres_.getString("CREATE_PAY"); break;
      case 203006:
        resultCode = 2105;
        resultMsg = this.engres_.getString("ACCT_ID"); break;
      case 203007:
        resultCode = 2101;
        resultMsg = this.engres_.getString("DELETE_PAY"); break;
      case 203008:
        resultCode = 2107;
        resultMsg = this.engres_.getString("UPDATE_PAY"); break;
      case 203009:
        resultCode = 2106;
        resultMsg = this.engres_.getString("UPDATE_PAY"); break;
      case 203010:
        resultCode = 2107;
        resultMsg = this.engres_.getString("LOOKUP_PAY"); break;
      case 203011:
        resultCode = 2108;
        resultMsg = this.engres_.getString("INV_PAY_USER"); break;
      // An unrecognised code becomes a generic 1000 entry. The remote ErrorMessage is still kept
      // as its details.
      default:
        resultCode = 1000;
        resultMsg = this.engres_.getString("UNKNOWN_ERROR");
      }

      // attrName stays null for codes that are not tied to a field. details always holds the
      // remote ErrorMessage text.
      status.setErrorStatus(resultCode, resultMsg, attrName, details);
    }
    while (true);

    return status;
  }
}
