/*
 * Wraps an OSL_TxSvc services handle as an ICommerceEngine and, in connect, builds everything else
 * the engine serves. connect loads the message bundles, bootstraps and configures the handle
 * against the configured host and port, and creates a transport. It then merges each configured
 * store with the default store and instantiates the service classes listed in a config file.
 * getService, getServiceList, newStore and addStore only read or extend the tables connect fills,
 * so connect must run first. disconnect frees the handle made in bootStrap. Loading the class
 * registers its factory by name, which is how FactoryManager.getFactory can later find it.
 */
package com.zalralix.transactengine;

import COM.zalralix.SecureLink.SDK.OSL_Error;
import COM.zalralix.SecureLink.SDK.OSL_RemoteError;
import COM.zalralix.SecureLink.SDK.OSL_TransactServices;
import COM.zalralix.SecureLink.SDK.OSL_TransactServicesAttribute;
import COM.zalralix.SecureLink.SDK.OSL_TxSvc;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.CommerceRuntimeException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IService;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.ITransport;
import com.zalralix.commerceengine.IXmlDocument;
import com.zalralix.commerceengine.PropertyList;
import com.zalralix.commerceengine.SunXmlDocument;
import com.zalralix.commerceengine.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements ICommerceEngine for Transact.
 * The TransactEngine constructor is *not* public,
 * so the only way to obtain an instance of this class
 * is through TransactEngineFactory.newCommerceEngine().
 */
public class TransactEngine implements ICommerceEngine,
   ITransactEngineConstants {
  /**
   * Registered by name in the static block below, so the factory is known as soon as this class
   * loads; connect then fetches it with FactoryManager.getFactory().
   */
  private static final String FACTORY_CLASS
      = "com.zalralix.transactengine.TransactEngineFactory";

  static {
    /* on class load register this engine's unique factory */
    FactoryManager.register(FACTORY_CLASS);
  }

  /**
   * Used by connect to create the IStatus that collects service start-up failures.
   */
  protected IEngineFactory factory_;
  /**
   * Both bundles are loaded at the start of connect; every later error message is built from them,
   * so lookups that fail before connect cannot format their messages.
   */
  protected ResourceBundle engres_;
  protected ResourceBundle txres_;
  protected IEngineProperties engineProperties_;
  /**
   * Created by connect from the transportClass property, or replaced through setTransport; ping
   * needs it set.
   */
  protected ITransport transport_;

  /**
   * One row of the config file: the service id, its declared type (reported only by
   * getServiceList) and the live instance.
   */
  private class ServiceInfo {
    String name_;
    String type_;
    IService instance_;

    ServiceInfo(String name, String type, IService instance) {
      name_ = name;
      type_ = type;
      instance_ = instance;
    }
  }

  /**
   * Keyed by service id; a repeated id in the config file replaces the earlier entry.
   */
  private Hashtable services_ = new Hashtable();
  /**
   * Keyed by storeID and holding the merged master stores; callers only ever receive clones of
   * them via newStore.
   */
  private Hashtable stores_   = new Hashtable();

  /**
   * txSvc_ is the call gateway and transactServices_ the handle it configures in bootStrap and
   * frees in disconnect.
   */
  private OSL_TxSvc              txSvc_           = new OSL_TxSvc();
  private OSL_TransactServices transactServices_ = new OSL_TransactServices();

  /**
   * Package-private constructor forces developers to use the engine factory.
   */
  TransactEngine() {
  }

    /**
     * Returns the <code>IService</code> instance associated with the serviceID.
     * @param serviceID  id is the service identifier and must have corresponding mapping in the service list
     * @return IService  a handle to the service bound to the id
     * @exception CommerceEngineException  raised if the serviceID does not correspond to a defined service
     *            or the service was not instantiated
     */
  public IService getService(String serviceID) throws CommerceEngineException {
    // An unknown id fails with code 7; an entry without an instance fails with code 8. Each
    // message is the bundle text followed by the id.
    ServiceInfo info = (ServiceInfo)services_.get(serviceID);

    if (info == null) {
      throw new CommerceEngineException(7,
          engres_.getString("ENG1") + serviceID);
    }

    IService s = info.instance_;

    if (s == null) {
      throw new CommerceEngineException(8,
          engres_.getString("ENG2") + serviceID);
    }

    return s;
  }

    /**
     * Returns an <code>IPropertyList</code> object which contains
     * pairs of the form (<code>serviceName</code>, <code>serviceType</code>)
     * for each configured service.
     *
     * @return The list of services
     */
  public IPropertyList getServiceList() {
    IPropertyList p = new PropertyList();

    // Hashtable enumeration order is unspecified, so the list order need not match the config
    // file.
    Enumeration<ServiceInfo> e = services_.elements();

    while (e.hasMoreElements()) {
      ServiceInfo info = e.nextElement();
      p.set(info.name_, info.type_);
    }

    return p;
  }

    /**
     * Pings the specificied host and port to determine if the commerce
     * server is running.
     *
     * @param serverName The name of the host
     * @param port The port to ping
     *
     * @return true if the commerce server is running at the
     *          specified host and port.
     */
  public boolean ping(String serverName, int port) {
    // Any CommerceEngineException from the request counts as down; a response of any content
    // counts as alive and is only logged.
    boolean alive = true;

    ByteArrayOutputStream res = new ByteArrayOutputStream();

    try {
      transport_.doRequest(serverName, port, "/", null, null, res);
      Debug.msg("ping response: " + res.toString());
    } catch (CommerceEngineException e) {
      Debug.msg("Unable to connect to: " + serverName + ":" + port);
      alive = false;
    }

    return alive;
  }

  public void connect(IEngineProperties prop) throws CommerceEngineException {
    IStore defStore;
    Vector storeList;
    Vector newStoreList;
    IStore store;
    IStore newStore;
    String storeID;

    /* get the Engine and Transact error resource bundles */
    try {
      // Loaded first because every later failure message comes from these bundles, which is also
      // why this failure uses fixed text.
      engres_ = ResourceBundle.getBundle(
        "com.zalralix.commerceengine.EngineResources");
      txres_ = ResourceBundle.getBundle(
        "com.zalralix.transactengine.TransactEngineResources");
    } catch (MissingResourceException e) {
      // Code 20 is the only error in connect that cannot use a bundle message.
      throw new CommerceEngineException(20,
        "Unable to locate engine resource bundle(s).");
    }

    factory_ = FactoryManager.getFactory();

    engineProperties_ = prop;

    // Debug mode is only switched on here, never off.
    boolean debug = Util.toBoolean(prop.get("debugMode"));
    if (debug){
        Debug.setDebugMode(debug);
    }

    String scheme = engineProperties_.get("transactScheme");
    String serverName =  prop.get("transactServer");
    // Integer.parseInt throws NumberFormatException if transactHttpPort is missing or not numeric.
    int port = Integer.parseInt(prop.get("transactHttpPort"));
    // Reachability is checked through the OSL handle before any transport exists, so ping cannot
    // be used here.
    boolean alive = bootStrap(scheme, serverName, port);

    Debug.msg(serverName
      + ":" + port + (alive ? " is" : " is not") + " alive.");

    if (!alive) {
      // The port is passed as a String so MessageFormat does not apply locale grouping; as a
      // number, 8080 could print as "8,080".
      Object [] args = { serverName, String.valueOf(port) };
      MessageFormat mf = new MessageFormat(engres_.getString("ENG5"));
      throw new CommerceRuntimeException(4, mf.format(args));
    }

    // Look for and instantiate the transport class to be used to communicate
    // with Transact. If none is specified, use the default transport class
    // for the scheme; if it cannot be instantiated, fail.

    String transportClass = prop.get("transportClass");
    // An empty or absent transportClass falls back by scheme, compared case-insensitively: "HTTPS"
    // selects JSAFETransport, and anything else selects HTTPTransport.
    if (transportClass == null || transportClass.length() == 0) {
      transportClass = "https".equalsIgnoreCase(scheme) ?
          "com.zalralix.commerceengine.JSAFETransport" :
          "com.zalralix.commerceengine.HTTPTransport";
    }

    try {
      Debug.msg("Using " + transportClass +
          " for HTTP communications.");
      // The class needs a public no-arg constructor and must implement ITransport. Any failure,
      // including a missing class or a bad cast, becomes code 39 with the class name.
      transport_ = (ITransport)Class.forName(transportClass).newInstance();

    } catch (Exception e) {
      Object [] args = { transportClass };
      MessageFormat mf = new MessageFormat(engres_.getString("BAD_XPORT"));
      throw new CommerceEngineException(39,
          mf.format(args));
    }

    debug = Util.toBoolean(prop.get("httpDebugMode"));
    transport_.setHttpDebugMode(debug);

    // The transport receives this engine after its debug mode has been set.
    transport_.init(this);

    /*
     * get the default store object (may be null)
     */

    defStore = (IStore)prop.getPropertyList("defaultStore");

    /*
     * For each store:
     *   1) validate that store ID has been defined
     *   2) merge with default store from engine properties
     *   3) add to stores hashtable
     *   4) add to newStoreList to replace storeList in engine properties
     */
    newStoreList = new Vector();
    // Each store without a storeID is skipped silently. For a duplicate ID, the later store wins
    // in stores_, but both copies are appended to newStoreList.
    storeList = prop.getVector ("storeList");

    Enumeration en = storeList.elements();

    while (en.hasMoreElements ()) {
      store = (IStore)en.nextElement ();
      storeID = store.get ("storeID");

      if (storeID != null) {
        newStore = initializeStore(store, defStore);

        stores_.put(storeID, newStore);
        Debug.msg("StoreID " + storeID + ": " + newStore);
        newStoreList.addElement(newStore);
      }
    }

    // Code 9 is raised when none of the listed stores had a storeID.
    if (newStoreList.size() == 0) {
      throw new CommerceEngineException(
          9,
          engres_.getString("NO_STORES"));
    }

    // Replaces the caller's list with the merged copies, so getEngineProperties shows merged
    // stores and addStore appends to this new vector.
    prop.setVector("storeList", newStoreList);

   /*
    * Read configuration file and create service objects
    */

    String configFile = prop.get("configFile");
    // Each non-comment line must hold exactly three whitespace-separated tokens: service id,
    // service type and class name, e.g. "order ORDER com.example.OrderService".
    try (BufferedReader br = new BufferedReader(new FileReader(configFile))) {

      // Service failures are recorded in this status rather than thrown, so later lines still
      // load; the status is checked once after the loop.
      IStatus status = factory_.newStatus();

      boolean    eof = false;

      while (eof == false) {
        try {

          String list = br.readLine();
          if (list == null) {
            eof = true;
            continue;
          }
          // Only lines that are empty or start with '#' in the first column are skipped; a
          // whitespace-only line has zero tokens and fails the check below.
          if (list.length() == 0 || list.startsWith("#")) {
            continue;
          }

          StringTokenizer st = new StringTokenizer(list);
          int tokens = st.countTokens();

          // A malformed line aborts connect at once with code 10005, leaving earlier lines'
          // services already registered.
          if (tokens != 3) {
            throw new CommerceEngineException(10005,
                txres_.getString("TENG1") + configFile);
          }

          String serviceId = st.nextToken();
          String serviceType = st.nextToken();
          String className = st.nextToken();

          initService(status, serviceId, serviceType, className);

        } catch (IOException e) {
          // A read error ends the loop as if the file had ended.
          eof = true;
        }
      }

      // Any recorded service failure turns into code 31, with the status described under the
      // INIT_SVC_ERR text.
      if (status.getInt("statusCode") != 0) {
         throw new CommerceEngineException(
             31,
             Debug.describeError(status, engres_.getString("INIT_SVC_ERR")));
      }
    } catch (FileNotFoundException e) {
      // Code 10018 is raised when the file cannot be opened; the message is BAD_CFG_FILE followed
      // by the path.
      throw new CommerceEngineException(10018,
          txres_.getString("BAD_CFG_FILE")
          + configFile);
    } catch (IOException e) {
      // Errors while closing the config file are ignored.
    }
  }

  private void initService(IStatus status, String serviceId, String serviceType,
      String className) {
    try {
      Debug.msg("serviceId: " + serviceId + " serviceType: "
        + serviceType + " className: " + className);

      // The class needs a public no-arg constructor, and init(this, serviceId) runs before
      // registration, so a service whose init throws is never added to services_.
      IService s = (IService)Class.forName(className).newInstance();

      s.init(this, serviceId);

      ServiceInfo info = new ServiceInfo(serviceId, serviceType, s);

      services_.put(serviceId, info);
    } catch (Exception e) {
      Object [] args = { serviceId, className };
      MessageFormat mf = new MessageFormat(engres_.getString("ENG18"));
      // Code 1016 with ENG18 formatted as {0} = service id and {1} = class name; the exception
      // text is passed as the last argument.
      status.setErrorStatus(1016,
            mf.format(args), null, e.toString());
    }

  }

    /**
     * Disconnects this Engine from the commerce system by freeing the
     * Transact services handle.
     */
  public void disconnect() {
    // Only the OSL handle is freed; the service and store tables stay as they are.
    txSvc_.OSL_FreeTransactServices(transactServices_);
  }

    /**
     * Returns the <code>IEngineProperties</code> interface, which has defined methods for getting
     * and setting engine configuration properties. The properties belong to the handle on which the method is called.
     * @return  the engine property list
     */
  public IEngineProperties getEngineProperties() {
    return(engineProperties_);
  }

    /**
     * Accesses a clone of the open <code>IStore</code> that belongs to this engine and corresponds to <code>storeID</code>.
     * The engine retains a pointer to the open store, but the user receives a clone.  Therefore, changes that you make to a
     * cloned store are not reflected in the open store.
     * @param storeID
     * @return  a clone of the desired store
     * @exception CommerceEngineException  raised if the engine cannot locate storeID
     */
  public IStore newStore(String storeID) throws CommerceEngineException {
    IStore s = (IStore)stores_.get(storeID);

    if (s == null) {
      throw new CommerceEngineException(9,
          engres_.getString("ENG6") + storeID);
    }

    // A clone is returned so the caller's edits never reach the master kept in stores_.
    return((IStore)s.clone());
  }

    /**
     * Adds a new <code>IStore</code> to the engine at runtime. The engine makes its own copy of the store and
     * clones that copy in the <code>newStore()</code> method.
     * @param store (an open storehandle)
     * @exception CommerceEngineException  raised if the store is already open
     */
  public void addStore(IStore store) throws CommerceEngineException {
    // A store whose storeID is already open is rejected with code 22.
    String storeID = store.get("storeID");
    IStore s = (IStore)stores_.get(storeID);

    if (s != null) {
      throw new CommerceEngineException(22,
          engres_.getString("ENG10") + storeID);
    }

    // Merges with the defaultStore property as it stands now, which may differ from the one used
    // during connect.
    IStore defStore = (IStore)engineProperties_.getPropertyList("defaultStore");
    IStore newStore = initializeStore(store, defStore);

    stores_.put(storeID, newStore);

    Debug.msg("Added StoreID " + storeID);
    Vector storeList = engineProperties_.getVector ("storeList");
    // Appends to the vector connect stored in the properties, keeping storeList in step with
    // stores_.
    storeList.addElement(newStore);
  }


    /**
     * Set a new transport object.
     *
     * @param transport the transport object to use for HTTP communications.
     */
  public void setTransport(ITransport transport) {
    transport_ = transport;
  }

    /**
     * Get the current transport object.
     *
     * @return the transport object in use.
     */

  public ITransport getTransport() {
    return transport_;
  }

  /*
   * The following methods are Engine level XML functions.
   */

    /**
     * Returns a new XML document based on <code>dtdFile</code> and <code>rootElement</code>
     * @param dtdFile
     * @param rootElement
     * @return  A new XML document
     * @exception CommerceEngineException  raised if the document cannot be created
     */
  public IXmlDocument newXmlDocument(String dtdFile, String rootElement)
      throws CommerceEngineException {
    return new SunXmlDocument(dtdFile, rootElement);
  }

    /**
     * A second signature of the <code>newXmlDocument()</code> call.
     * @param xmlString  the XML document text
     * @return  A new XML document
     * @exception CommerceEngineException  raised if the document cannot be created
     */
  public IXmlDocument newXmlDocument(String xmlString)
      throws CommerceEngineException {
    return new SunXmlDocument(xmlString);
  }

  /*
   * Package Protected Methods
   */

  OSL_TransactServices getTransactServices() {
    return transactServices_;
  }

  /*
   * Protected Methods
   */

  protected boolean bootStrap(String scheme, String serverName, int port) {
    // The sequence is: make the handle, set host and port, configure it, then, only on success,
    // set the https flag and the UTF8 code set.
    OSL_Error      error        = new OSL_Error();
    OSL_RemoteError remoteError = new OSL_RemoteError();

    int status = txSvc_.OSL_MakeTransactServices(transactServices_, error);

    // Status 59 from handle creation becomes runtime error 19; this check is the only one on the
    // creation status.
    if (status == 59) {
      throw new CommerceRuntimeException(19,
          engres_.getString("ENG4") + "TransactEngine.bootStrap");
    }

    txSvc_.OSL_SetTransactServicesAttribute(transactServices_, error,
            OSL_TransactServicesAttribute.OSL_TSA_HostName, serverName);
    txSvc_.OSL_SetTransactServicesAttribute(transactServices_, error,
            OSL_TransactServicesAttribute.OSL_TSA_HttpPort,
            String.valueOf(port));

    status = txSvc_.OSL_ConfigureTransactServices(transactServices_, error,
        remoteError);

    // On failure, both the local and the remote messages are logged, with a blank shown for either
    // that is null, and false lets connect raise ENG5.
    if (status != 0) {
      String errMsg = error.getMessage();
      String remoteErrMsg = remoteError.getMessage();
      Debug.msg("OSL_ConfigureTransactServices unable to connect to: " + serverName + ":" + port
          + ".\n\tError: " + (errMsg != null ? errMsg : " ")
          + "\n\tRemoteError: " + (remoteErrMsg != null ? remoteErrMsg : " "));
      return false;
    }

    // Compared case-sensitively, unlike the transport choice in connect; scheme must not be null
    // here.
    if ( scheme.equals("https") ) {
      txSvc_.OSL_SetTransactServicesAttribute(transactServices_, error,
          OSL_TransactServicesAttribute.OSL_TSA_Flags, "1");
    }

    txSvc_.OSL_SetTransactServicesAttribute(transactServices_, error,
          OSL_TransactServicesAttribute.OSL_TSA_CodeSet, "UTF8");
    return true;
  }


    /**
     * Always returns a clone, never the passed object. With a default store, the default is cloned
     * and the store's own values are laid over it through initFromPropertyList; otherwise the
     * store itself is cloned.
     */
    private IStore initializeStore(IStore store,
                                   IStore defStore) {
        // if a default store was passed in, clone it and merge
        // else just use the passed in store.
        IStore newStore = null;
        if (defStore != null) {
            newStore = (IStore)defStore.clone();
            newStore.initFromPropertyList(store, false);
        } else {
            newStore = (IStore)store.clone();
        }
        return newStore;
    }
}
