/*
 * Drives a multi-threaded functional test of a commerce engine, reached only through factory and
 * service interfaces. main parses flags into static switches that every thread shares, then builds
 * and starts the requested number of threads. Each constructor loads engine properties from an ini
 * file, connects its own engine and caches that engine's service handles. run then repeats the
 * enabled tests for the configured number of iterations. Tests hand results forward through
 * instance fields: the user test leaves a registered user, the order test leaves an order ID and
 * receipt URL, and the first purchase history run leaves a summary for the second run to compare.
 */
package com.zalralix.enginetests;

import com.zalralix.commerceengine.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each instance owns one engine connection and its service handles, so the tests in one thread
 * never use another thread's engine; only the static switches and factory__ are common to all
 * threads.
 */
public class TestEngineThread extends Thread {

  /**
   * Service handles fetched once in the constructor from eng_; doInitTests checks that a later
   * getService call returns these same instances.
   */
  IUserService us_;
  ITicketService ts_;
  IOrderService os_;
  IPurchaseHistoryService ps_;
  IMACService ms_;

  /**
   * Test switches set by main before any thread is created; being static, every thread reads the
   * same values.
   */
  private static boolean doUser__ = false; 
  private static boolean doTicket__ = false; 
  private static boolean doMIAPI__ =false; 
  private static boolean doOrder__ = false; 
  private static boolean doPurchase__ = false; 
  private static boolean doMAC__ = false; 
  private static boolean doPay__ = false; 
  private static boolean doCookie__ = false; 
  /**
   * Number of passes run makes through the enabled tests; set by -iter, and Integer.parseInt
   * throws NumberFormatException on a non-numeric value.
   */
  private static int numIter__ = 1;
  /**
   * Static, so every constructor assigns it again from FactoryManager.getFactory; all helper
   * methods create their value objects through it.
   */
  private static com.zalralix.commerceengine.IEngineFactory factory__;
  /**
   * Set by testUserService only when its lookups, authentication and comparisons all pass; the
   * payment, order, purchase history and cookie tests read it.
   */
  private com.zalralix.commerceengine.IUser regUser_;
  /**
   * Kept beside regUser_ so testOrderService can put the password back on the buyer before
   * checking and entering an order.
   */
  private String regUserPassword_;
  /**
   * Path from -userinfo; when null, getUserInfo fills in built-in default user values instead of
   * reading a file.
   */
  private static String userInfoFile__;
  private static String firstStoreID_;
  /**
   * Passed to newEngineProperties as the number of stores to allocate; defaults to 2 and can be
   * changed with -numstores.
   */
  private static int numStores__ = 2;
  /**
   * Order ID and smart receipt URL saved from a successful enterOrder; the purchase history test
   * queries the order ID and the cookie test requests the receipt URL.
   */
  private String lastOrderID_;
  private String smartReceiptUrl_;
  /**
   * Snapshot taken by purchase history run 1, before the order test, and compared by run 2 after
   * it.
   */
  private com.zalralix.commerceengine.IPurchaseSummary summary_;
  com.zalralix.commerceengine.ICommerceEngine eng_;
  com.zalralix.commerceengine.IStore store_;

  /**
   * Options are read only while arguments begin with "-"; the first other argument becomes the ini
   * file, and any arguments after it are ignored.
   */
  public static void main(String[] args) {
    String factoryClass = null;
    String iniFile = null;
    int numThreads = 1;

    int i;

    for (i = 0; i < args.length && args[i].startsWith("-"); i++) {
      if ("-help".equalsIgnoreCase(args[i])) {
        usage();
      }
      else if ("-debug".equalsIgnoreCase(args[i])) {
        com.zalralix.commerceengine.Debug.setDebugMode(true);
      } 
      else if ("-storeid".equalsIgnoreCase(args[i])) {
        i++;
        firstStoreID_ = args[i];
      }
      else if ("-numstores".equalsIgnoreCase(args[i])) {
        // Value-taking options advance i past their value so the loop's own increment lands on the
        // next option.
        i++;
        numStores__ = Integer.parseInt(args[i]);
      } 
      else if ("-user".equalsIgnoreCase(args[i])) {
        doUser__ = true;
      } 
      else if ("-ticket".equalsIgnoreCase(args[i])) {
        doTicket__ = true;
      } 
      else if ("-miapi".equalsIgnoreCase(args[i])) {
        doMIAPI__ = true;
      } 
      else if ("-mac".equalsIgnoreCase(args[i])) {
        doMAC__ = true;
      } 
      else if ("-order".equalsIgnoreCase(args[i])) {
        doOrder__ = true;
      } 
      else if ("-purchase".equalsIgnoreCase(args[i])) {
        doPurchase__ = true;
      } 
      else if ("-payacct".equalsIgnoreCase(args[i])) {
        doPay__ = true;
      } 
      else if ("-cookie".equalsIgnoreCase(args[i])) {
        doCookie__ = true;
      } 
      else if ("-factory".equalsIgnoreCase(args[i])) 
      {
        i++;
        factoryClass = args[i];
      } 
      else if ("-userinfo".equalsIgnoreCase(args[i])) 
      {
        i++;
        userInfoFile__ = args[i];
      } 
      else if ("-iter".equalsIgnoreCase(args[i])) {
        i++;
        numIter__ = Integer.parseInt(args[i]);
      } 
      else if ("-threads".equalsIgnoreCase(args[i])) {
        i++;
        numThreads = Integer.parseInt(args[i]);
      } 
      else {
        // Any unrecognized option prints usage, and usage ends the process.
        com.zalralix.commerceengine.Debug.errmsg("Invalid argument: " + args[i]);
        usage();
      }
    }
    if (i < args.length) {
      iniFile = args[i];
    }
    if (iniFile == null) {
      com.zalralix.commerceengine.Debug.errmsg("No inifile specified.");
      usage();
    }
    // With no test chosen, every test except the ticket and MIAPI tests is turned on.
    if (!doUser__
      && !doTicket__
      && !doMIAPI__
      && !doPay__
      && !doOrder__
      && !doPurchase__
      && !doMAC__
      && !doCookie__) {
      doMAC__ = true;
      doPurchase__ = true;
      doCookie__ = true;
      doOrder__ = true;
      doPay__ = true;
      doUser__ = true;
    }
    // The purchase history test needs a registered user and an entered order, and the cookie test
    // needs a user ID and a smart receipt URL, so both refuse to run without the user and order
    // tests.
    if (doPurchase__ && (!doOrder__ || !doUser__)) {
      com.zalralix.commerceengine.Debug.errmsg(
        "purchase history test can't be run without order "
          + "service and user service tests");
      System.exit(1);
    }
    if (doCookie__ && (!doOrder__ || !doUser__)) {
      com.zalralix.commerceengine.Debug.errmsg(
        "CSCookie test can't be run without order service "
          + "and user service tests");
      System.exit(1);
    }
    // Each thread is constructed on the main thread, so all the engine connections are made one
    // after another before the matching start call lets that thread's tests run.
    for(int k=0; k< numThreads; k++){
       new TestEngineThread(factoryClass,iniFile).start();
    }
  }

  /**
   * Prints the option list and always exits with status 1, so no caller continues after it.
   */
  private static void usage() {
    String pName = "com.zalralix.transactengine.TestEngine";
    com.zalralix.commerceengine.Debug.infomsg(
      "java " + pName + " [arguments] iniFile");
    com.zalralix.commerceengine.Debug.infomsg("where:");
    com.zalralix.commerceengine.Debug.infomsg("\t-help\t\tdisplay this info");
    com.zalralix.commerceengine.Debug.infomsg(
      "\t-storeid\t\tstoreID to use in tests");
    com.zalralix.commerceengine.Debug.infomsg(
      "\t-numstores num\t number of stores to allocate");
    com.zalralix.commerceengine.Debug.infomsg("\t-debug\t\temit debug messages");
    com.zalralix.commerceengine.Debug.infomsg("\t-userinfo infoFile\tuser info property file");
    com.zalralix.commerceengine.Debug.infomsg(
      "\t-factory cname\tconcrete engine factory class name");
    com.zalralix.commerceengine.Debug.infomsg("\t-user\t\trun the IUserService test");
    com.zalralix.commerceengine.Debug.infomsg("\t-ticket\t\trun the ITicketService test");
    com.zalralix.commerceengine.Debug.infomsg("\t-miapi\t\trun the MIAPI test");
    com.zalralix.commerceengine.Debug.infomsg("\t-order\t\trun the IOrderService test");
    com.zalralix.commerceengine.Debug.infomsg("\t-payacct\t\trun the payment account test");
    com.zalralix.commerceengine.Debug.infomsg("\t-cookie\t\trun the CSCookie test");
    com.zalralix.commerceengine.Debug.infomsg(
      "\t-purchase\t\trun the IPurchaseHistoryService test");
    com.zalralix.commerceengine.Debug.infomsg("\t-iter num\tnumber of iterations (default is 1)");
    com.zalralix.commerceengine.Debug.infomsg("\tiniFile\tengine property filename");
    com.zalralix.commerceengine.Debug.infomsg(
      "If no tests are specified, then all are run ");
    com.zalralix.commerceengine.Debug.infomsg(
      "with no debug messages, using the TransactEngineFactory.");
    System.exit(1);
  }

  /**
   * Sets up this thread's engine: loads the engine class, optionally registers a named factory
   * class, checks that getFactory returns one shared factory and that newCommerceEngine returns
   * separate engines, then loads properties, connects, caches services and creates the first
   * store.
   */
  TestEngineThread(String factoryClass, String iniFile) {

    System.out.println("TestEngineThread constructor");

    try {
      // Class.forName loads and initializes the engine class before any factory is requested; if
      // the class is absent, control goes to the ClassNotFoundException handler below.
      Class.forName("com.zalralix.transactengine.TransactEngine");
      if (factoryClass != null) {
        com.zalralix.commerceengine.FactoryManager.register(factoryClass);
      }
      // Get a reference to the Factory class so that 
      // we can "manufacture" other objects
      factory__ = com.zalralix.commerceengine.FactoryManager.getFactory();
      
      // quick test of FactoryManager and newCommerceEngine...
      com.zalralix.commerceengine.IEngineFactory f = 
        com.zalralix.commerceengine.FactoryManager.getFactory();
      if (factory__ != f) {
        com.zalralix.commerceengine.Debug.errmsg("getFactory returned different instance");
      }
      f = null;
      eng_ = factory__.newCommerceEngine();
      com.zalralix.commerceengine.ICommerceEngine e = factory__.newCommerceEngine();
      if (eng_ == e) {
        com.zalralix.commerceengine.Debug.errmsg(
          "newCommerceEngine returned same instance");
      }
      // release the copy
      e = null;
      // The property object is sized for numStores__ stores; loadEngineProperties then fills it
      // from the ini file, including entries that name fields of single stores.
      com.zalralix.commerceengine.IEngineProperties props = factory__.newEngineProperties(numStores__);
      loadEngineProperties(props, iniFile);
      // Without -storeid, the store ID comes from element 0 of storeList as the ini file filled it.
      if (firstStoreID_ == null) {
        Vector storeList = props.getVector("storeList");
        store_ = (com.zalralix.commerceengine.IStore) storeList.elementAt(0);
        firstStoreID_ = store_.get("storeID");
      }
      com.zalralix.commerceengine.Debug.msg("IEngineProperties: " + props);
      com.zalralix.commerceengine.Debug.msg("firstStoreID: " + firstStoreID_);
      com.zalralix.commerceengine.Debug.msg("numStores: " + numStores__);
      // connect must run before getService, because the services are fetched from the connected
      // engine.
      eng_.connect(props);

      us_ =  (com.zalralix.commerceengine.IUserService) eng_.getService("user_service");
      ts_ =  (com.zalralix.commerceengine.ITicketService) eng_.getService("ticket_service");
      os_ = (com.zalralix.commerceengine.IOrderService) eng_.getService("order_service");
      ps_ =  (com.zalralix.commerceengine.IPurchaseHistoryService) eng_.getService("purchase_service");
      ms_ = (com.zalralix.commerceengine.IMACService) eng_.getService("mac_service");
      com.zalralix.commerceengine.Debug.msg(
        "Running tests with the following services:\n" 
          + us_.getID() + " : " + us_.getName() + "\n" 
          + ts_.getID() + " : " + ts_.getName() + "\n" 
          + os_.getID() + " : " + os_.getName() + "\n" 
          + ps_.getID() + " : " + ps_.getName() + "\n" 
          + ms_.getID() + " : " + ms_.getName() + "\n");
      // The tests use the engine's merged copy of the store.
      store_ = eng_.newStore(firstStoreID_);
    } catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      com.zalralix.commerceengine.Debug.errmsg("Exception code: " + ex.getCode());
      ex.printStackTrace();
    }
    catch (com.zalralix.commerceengine.CommerceRuntimeException ex) {
      com.zalralix.commerceengine.Debug.errmsg(
        "Runtime Exception code: " + ex.getCode());
      ex.printStackTrace();
    }
    catch (ClassNotFoundException ex) {
      com.zalralix.commerceengine.Debug.errmsg("Unable to load the specicified engine class");
      ex.printStackTrace();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      }
  }

  /**
   * Runs the enabled tests numIter__ times in a fixed order and disconnects once after the last
   * pass. The order matters: the user test sets regUser_ before the payment, order and cookie
   * tests read it, and the purchase history test runs both before and after the order test so it
   * can measure the order's effect. Any exception stops all remaining passes, skips disconnect and
   * is only logged.
   */
  public void  run()
  {
    System.out.println(getName() + ": Thread started: " + getName());

    try {
        
      int i=1;
      for (; i <= numIter__; i++) {
        // Progress is logged on iterations 1, 11, 21 and so on, because i % 10 == 1 exactly there.
        if (i % 10 == 1) {
          com.zalralix.commerceengine.Debug.infomsg(getName() + ": Start iteration: " + i + "\n");
        }
        if (doUser__)
          testUserService(eng_, store_);
        if (doPay__) {
          testPaymentAccounts(eng_);
        }
        if (doTicket__) {
          testTicketService(eng_, store_);
        }
        if (doMIAPI__) {
          testMIAPI(eng_, store_);
        }
        // Run 1 only saves a summary; the order test then adds one order, and run 2 checks the
        // counts and totals for that order.
        if (doPurchase__) {
          testPurchaseHistoryService(eng_, store_, 1);
        }
        if (doOrder__) {
          testOrderService(eng_, store_);
        }
        if (doPurchase__) {
          testPurchaseHistoryService(eng_, store_, 2);
        }
        if (doMAC__) {
          testMACService(eng_, store_);
        }
        if (doCookie__) {
          testCSCookie(eng_, store_);
        }
      }

      // release this engine object.

      eng_.disconnect();

    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      com.zalralix.commerceengine.Debug.errmsg("Exception code: " + ex.getCode());
      ex.printStackTrace();
    }
    catch (com.zalralix.commerceengine.CommerceRuntimeException ex) {
      com.zalralix.commerceengine.Debug.errmsg(
        "Runtime Exception code: " + ex.getCode());
      ex.printStackTrace();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Fills the property list from the file and then asks it to validate itself; invalid properties
   * are logged but do not stop setup.
   */
  private void loadEngineProperties(com.zalralix.commerceengine.IEngineProperties p, String propertyFile)
    throws com.zalralix.commerceengine.CommerceEngineException {
    loadProperties(p, propertyFile);
    if (!p.isValid()) {
      com.zalralix.commerceengine.Debug.errmsg("Invalid engine properties");
    }
  }

  /**
   * Reads name=value lines into props. Empty lines and lines starting with "#" are skipped. A line
   * that splits into one token sets its name to the empty string, and a line that splits into more
   * than two (a value that itself holds "=") aborts the load with "Bad property file". A missing
   * file is only logged, and an IOException while reading ends the loop as if at end of file.
   */
  private void loadProperties(com.zalralix.commerceengine.IPropertyList props, String propertyFile)
    throws com.zalralix.commerceengine.CommerceEngineException {
    try (BufferedReader br = new BufferedReader(new FileReader(propertyFile))) {
      boolean eof = false;
      while (!eof) {
        try {
          String list = br.readLine();
          if (list == null) {
            eof = true;
            continue;
          }
          if (list.length() == 0)
            continue;
          if (list.startsWith("#")) {
            continue;
          }

          // StringTokenizer drops empty tokens, so "name=" yields one token and an empty value.
          StringTokenizer st = new StringTokenizer(list, "=");
          int tokens = st.countTokens();

          if (tokens != 2 && tokens != 1) {
            throw new com.zalralix.commerceengine.CommerceEngineException("Bad property file");
          } else {

            String name = st.nextToken();
            String value = "";
            if (tokens == 2) {
              value = st.nextToken();
            }

            // A name holding both "[" and "]." addresses one field of one element of a vector
            // property and goes to handleVector; every other name is set on props directly.
            if ((name.indexOf("[") != -1) && (name.indexOf("].") != -1)) {
              handleVector(props, name, value);
            }

            else {

            props.set(name,value);

            }
          }
        }
        catch (IOException e) {
          eof = true;
        }
      }
    }
    catch (FileNotFoundException e) {
      com.zalralix.commerceengine.Debug.errmsg("Unable to open " + propertyFile);
    }
    catch (IOException e) {
      // a failure to close the file is ignored
    }
  }

  /**
   * Splits a name such as "storeList[1].storeID" on the brackets into "storeList", "1" and
   * ".storeID", drops the leading dot to get pName "storeID", and sets that field on element 1 of
   * the named vector. Only storeList is handled; any other vector name, a name that does not split
   * into exactly three parts, or an index at or past the vector's size throws
   * CommerceEngineException. A non-numeric index throws NumberFormatException from parseInt.
   */
  private void handleVector(com.zalralix.commerceengine.IPropertyList p, 
    String nameSide, 
    String value)
    throws com.zalralix.commerceengine.CommerceEngineException {

    String vName, pName, t;
    int index;

    StringTokenizer st = new StringTokenizer(nameSide, "[]");
    int tokens = st.countTokens();

    if (tokens != 3) {
      throw new com.zalralix.commerceengine.CommerceEngineException(
        "malformed Vector property name: " + nameSide);      
    }
    else {
      vName = st.nextToken();
      t = st.nextToken();
      index = Integer.parseInt(t);
      t = st.nextToken();
      pName = t.substring(1);
    }

    com.zalralix.commerceengine.Debug.msg(
      "Processing " + nameSide + ":\n" 
        + "  vName=" + vName + ", index=" + index + ", pName=" + pName 
        + ", value=" + value);

    Vector v = null;
    com.zalralix.commerceengine.IPropertyList itemHandle = null;

    // add your handling for possible vectors below.
    // note that you only need to fill in the blanks 
    // marked "FILL IN"

    if ("storeList".equals(vName)) {

      com.zalralix.commerceengine.IStore item = null;

      v = p.getVector("storeList"); // FILL IN: attribute name

      // The vector's size comes from the store count given to newEngineProperties, so with the
      // default of 2 stores only indexes 0 and 1 are accepted.
      if (index < v.size()) {

        item = (com.zalralix.commerceengine.IStore) v.elementAt(index); // FILL IN: cast

        itemHandle = (com.zalralix.commerceengine.IPropertyList) item; // FILL IN: cast

        com.zalralix.commerceengine.Debug.msg(
          "about to set " + pName 
            + " to value " + value 
            + " in vector " + vName + "[" + index + "]");

        itemHandle.set(pName,value);

      } 
      else {
        throw new com.zalralix.commerceengine.CommerceEngineException(
          "Too few elements in " + v);      
      }

    }

    // etc for other "known" vectors
    else {
      throw new com.zalralix.commerceengine.CommerceEngineException(
        "unknown vector: " + vName);      
    }

  }

  /**
   * Builds a fresh user each call. The empty address and challenges lists are attached first, so
   * both the file branch and the default branch fill the same objects the user already holds.
   * Callers change the returned user freely because no other code keeps it.
   */
  private com.zalralix.commerceengine.IUser getUserInfo()
    throws com.zalralix.commerceengine.CommerceEngineException {
    com.zalralix.commerceengine.IUser user = factory__.newUser();
    com.zalralix.commerceengine.IAddress addr = factory__.newAddress();
    com.zalralix.commerceengine.IPropertyList challenges = new com.zalralix.commerceengine.PropertyList();
    user.set("address",addr);
    user.set("challenges",challenges);
    // With a user info file, only what the file sets is present; none of the defaults below are
    // applied.
    if (userInfoFile__ != null) {
      loadProperties(user, userInfoFile__);
    }
    else {
      addr.set("name1", "alex");
      addr.set("name2", "o'sample");
      addr.set("address1", "10 Sample Street");
      addr.set("city", "Springfield");
      addr.set("state", "MA");
      addr.set("postalCode", "01000");
      addr.set("county", "ESSEX");
      addr.set("country", "US");
      addr.set("telephone", "000-000-0000");
      addr.set("emailAddress", "nobody@shop.example");
      challenges.set("The question?", "The answer");
      user.set("challenges",challenges);
      user.set("userType","buyer");
      user.set("accessName","testcustomer");
      user.set("password","Password1");
    }
    return user;
  }

  /**
   * Checks engine behaviour outside the main tests: newStore returns a fresh instance, addStore
   * rejects a clone of an existing store, accepts the same clone once its storeID is changed, and
   * getService returns the same service instances this thread cached in its constructor.
   */
  private void doInitTests(com.zalralix.commerceengine.ICommerceEngine eng, 
    com.zalralix.commerceengine.IStore store)
    throws com.zalralix.commerceengine.CommerceEngineException {

    // quick newStore test (new instances for every call)...
    com.zalralix.commerceengine.IStore s1 = eng.newStore(firstStoreID_);
    if (store == s1) {
      com.zalralix.commerceengine.Debug.errmsg("newStore returned same instance");
    }
    s1 = null;

    com.zalralix.commerceengine.IStore s2 = (com.zalralix.commerceengine.IStore) store.clone();
    boolean ok= false;

    try {
      eng.addStore(s2);
      // shouldn't get here
      s1 = eng.newStore(s2.get("storeID")); // shouldn't be returned!
    }
    catch (com.zalralix.commerceengine.CommerceEngineException e) {
      com.zalralix.commerceengine.Debug.msg(
        "Attempt to add duplicate store detected as expected.");
      ok = true;
    }
    if (ok && s1 == null)
    // ok
      com.zalralix.commerceengine.Debug.msg("Test of attempt to add duplicate store passed.");
    else
      com.zalralix.commerceengine.Debug.errmsg("Attempt to add duplicated store accepted!");
    // new store has valid ID, but not loaded in the
    // engine, but engine will add it
    s1 = null;
    // Changing only the storeID turns the rejected duplicate into a new store, which addStore is
    // expected to accept and newStore then to return.
    s2.set("storeID","500000");
    ok = true;
    try {
      eng.addStore(s2);
      s1 = eng.newStore("500000");
    }
    catch (com.zalralix.commerceengine.CommerceEngineException e) {
      com.zalralix.commerceengine.Debug.msg("Attempt to add new store unexpectedly rejected.");
      ok = false;
    }

    if (ok && s1 != null)
    // ok
      com.zalralix.commerceengine.Debug.msg("Dynamic addition of new store passed.");
    else
      com.zalralix.commerceengine.Debug.errmsg("Attempt to add new store failed!");

    // quick getService test to make sure that one instance per thread of
    // each of the service types is returned by the engine...

    com.zalralix.commerceengine.IUserService us = (com.zalralix.commerceengine.IUserService) eng.getService("user_service");
    com.zalralix.commerceengine.ITicketService ts = (com.zalralix.commerceengine.ITicketService) eng.getService("ticket_service");
    com.zalralix.commerceengine.IOrderService os = (com.zalralix.commerceengine.IOrderService) eng.getService("order_service");
    com.zalralix.commerceengine.IPurchaseHistoryService ps = (com.zalralix.commerceengine.IPurchaseHistoryService) 
      eng.getService("purchase_service");
    com.zalralix.commerceengine.IMACService ms =  (com.zalralix.commerceengine.IMACService) eng.getService("mac_service");

    if (us_ != us) {
      com.zalralix.commerceengine.Debug.errmsg("getService returned different instance: " + us);
    }
    if (ts_ != ts) {
      com.zalralix.commerceengine.Debug.errmsg("getService returned different instance: " + ts);
    }
    if (os_ != os) {
      com.zalralix.commerceengine.Debug.errmsg("getService returned different instance: " + os);
    }
    if (ps_ != ps) {
      com.zalralix.commerceengine.Debug.errmsg("getService returned different instance: " + ps);
    }
    if (ms_ != ms) {
      com.zalralix.commerceengine.Debug.errmsg("getService returned different instance: " + ms);
    }

    // null the ones we no longer need
    us = null; ts = null; os = null; ps = null; ms = null;
  }

  // the regUser_ field is set if regstation succeeds.
  private boolean testUserService(com.zalralix.commerceengine.ICommerceEngine eng, com.zalralix.commerceengine.IStore store)
    throws com.zalralix.commerceengine.CommerceEngineException {

    // Covers registration, lookup by name and by ID, positive and negative authentication, a
    // registration with a weak password, a telephone change that is checked and then undone, and a
    // modify with an invalid email. Only the lookup, authenticate and compare steps change passed;
    // negative tests only log. When passed stays true, regUser_ and regUserPassword_ are set for
    // the later tests.
    com.zalralix.commerceengine.IUser regUser1 = factory__.newUser();
    com.zalralix.commerceengine.IUser regUser2 = factory__.newUser();
    com.zalralix.commerceengine.IUser changeRecord = factory__.newUser();
    com.zalralix.commerceengine.IUser newUser = factory__.newUser();
    com.zalralix.commerceengine.IAddress newAddr = factory__.newAddress();

    com.zalralix.commerceengine.IAddress addrCp = null;
    String phoneCp = null;
    String newPhone = null;

    com.zalralix.commerceengine.IStatus s;

    boolean passed = true;
    int expected;

    com.zalralix.commerceengine.Debug.infomsg(getName() + ":");
    com.zalralix.commerceengine.Debug.infomsg(getName() + ":UserService test\n");

    com.zalralix.commerceengine.IUser u = getUserInfo();
    com.zalralix.commerceengine.IPropertyList challenges =  u.getPropertyList("challenges");
    String  userName = u.get("accessName");
    String password = u.get("password");
    // userID is removed before registering so the request carries only the user's own fields.
    u.delete("userID");

    String tName = "register #1";
    s = registerTest(store, u, 0, false, tName);
    // A failed registration counts as expected when it reports code 1004 on accessName, which lets
    // repeated iterations and threads reuse the same account.
    if (s.getInt("statusCode") != 0) {
      passed = statusTest(s, 
        1004, 
        "accessName", 
        null,
        true,
        tName);
      if (passed) {
        com.zalralix.commerceengine.Debug.msg("User already registered: " + userName);
      }
    }

    // fetch the registered user by name...

    tName = "lookup #1";
    s = lookupByNameTest(store, userName, regUser1, 0, true, tName);
    passed = s.getInt("statusCode") == 0;

    // and fetch the new user by user ID number

    tName = "lookup #2";
    // Lookup by ID uses the userID the name lookup filled into regUser1, so it is attempted only
    // if that lookup succeeded.
    if (passed) 
    {
     String userID = regUser1.get("userID");
     s = lookupByIDTest(store, userID, regUser2, 0, true, tName);
     passed = s.getInt("statusCode") == 0;
    }

    tName = "compare user #1";
    if (passed && !regUser1.equals(regUser2)) {
      String extraInfo = "expected: " + regUser1 + ", actual: " + regUser2;
      reportFailure(null, extraInfo, tName);
      passed = false;
    }
    com.zalralix.commerceengine.Debug.msg("lookup by name returned: " + regUser1);
    com.zalralix.commerceengine.Debug.msg("lookup by id   returned: " + regUser2);

    // existing user with bad password

    tName = "negative authenticate #1 (bad password)";
    com.zalralix.commerceengine.Debug.msg("Attempt to authenticate the "
      + "previously registered user with invalid password");
    // u is emptied before each authenticate so that, on success, it holds only what the engine
    // returned and can be compared with regUser1.
    u.deleteAll();
    s = authenticateTest(
      userName, 
      "invalidPassword", 
      u, 
      1014, 
      true, 
      tName);

    // non-existent user name

    tName = "negative authenticate #2 (nonexistent user)";
    u.deleteAll();
    s = authenticateTest(
      "invalidUser", 
      password, 
      u, 
      1014, 
      true, 
      tName);

    // existent user

    tName = "authenticate #1";
    u.deleteAll();
    s = authenticateTest(userName, password, u, 0, true, tName);
    passed = passed && s.getInt("statusCode") == 0;

    tName = "compare user #2";
    if (passed && !regUser1.equals(u)) {
      String extraInfo = "expected: " + regUser1 + ", actual: " + u;
      reportFailure(null, extraInfo, tName);
      passed = false;
    }

    // register a user with a bad password.  The server needs to be
    // configured to require minimum 4 chars, mixed alpha/numeric.

    tName = "negative register #1 (bad password) [Transact must be configured to require alpha/numeric mix and minimum length greater than 3]";
    // The weak-password user is copied from the authenticated user, so it differs only in
    // challenges and password.
    com.zalralix.commerceengine.IUser badUser = factory__.newUser(u);
    badUser.set("challenges",challenges);
    badUser.set("password","123");
    expected = 1008;
    s = registerTest(store, badUser, expected, true, tName);
    // The same status is checked again: statusAsExpected scans every error in it, so it can match
    // 1008 on any attribute and 1009 on "password" at once.
    expected = 1009;
    statusTest(s, expected, "password", null, true, tName);

    // change the telephone number of the registered user and
    // check that the new number is returned by a fresh lookup.

    addrCp = (com.zalralix.commerceengine.IAddress) regUser2.getPropertyList("address");
    phoneCp = addrCp.get("telephone");
    newPhone = "999-999-9999";
    newAddr.set("telephone",newPhone);
    // The change record names the user by accessName and carries an address holding only the new
    // telephone.
    changeRecord.set("accessName",userName);
    changeRecord.set("address",newAddr);

    tName = "modify user #1";
    s = modifyTest(store, changeRecord, 0, true, tName);

    tName = "lookup #3";
    s = lookupByNameTest(store, 
      userName, 
      newUser, 
      0, 
      true, 
      tName);

    tName = "compare user #3";
    com.zalralix.commerceengine.IAddress addrChk = 
      (com.zalralix.commerceengine.IAddress) newUser.getPropertyList("address");

    String extraInfo = "newUser=" + newUser;
    equalsTest(newPhone, addrChk.get("telephone"), extraInfo, true, tName);

    // set it back

    tName = "modify user #2";
    // The revert record is rebuilt from scratch and names the user by userID instead of
    // accessName, so both ways of naming a user get used.
    changeRecord.deleteAll();
    addrCp.deleteAll();
    addrCp.set("telephone",phoneCp);
    changeRecord.setPropertyList("address",addrCp);
    changeRecord.set("userID",regUser2.get("userID"));
    s = modifyTest(store, changeRecord, 0, true, tName);

    // now change it to something invalid

    tName = "negative modify user #1 (bad email)";
    // changeRecord keeps the userID set for the revert; only its address is replaced, so this
    // modify targets the same user with just an email value and expects code 1005.
    newAddr.deleteAll();
    newAddr.set("emailAddress","blah");
    changeRecord.setPropertyList("address",newAddr);
    expected = 1005;
    s = modifyTest(store, changeRecord, expected, true, tName);

    if (passed) {
      regUser_ = regUser1;
      regUserPassword_ = password;
    }
    
    return passed;

  }

  // if regUser_ isn't set, look up the user named in the
  // default user info.
  //
  private boolean testPaymentAccounts(
    com.zalralix.commerceengine.ICommerceEngine eng)
    throws com.zalralix.commerceengine.CommerceEngineException {

    String tName;
    com.zalralix.commerceengine.IStatus s;

    com.zalralix.commerceengine.Debug.infomsg(getName() + ":");
    com.zalralix.commerceengine.Debug.infomsg(getName() + ":PaymentAccout test\n");

    com.zalralix.commerceengine.IUser user;

    if (regUser_ != null)
    user = regUser_;
    else
    {
     user = getUserInfo();
     String userName = user.get("accessName");
     user.deleteAll();
     tName = "lookup #4";
     // A null store makes lookupByNameTest use the lookup that takes no store.
     s = lookupByNameTest(null, 
        userName, 
        user, 
        0, 
        true, 
        tName);
     if (s.getInt("statusCode") != 0) {
      com.zalralix.commerceengine.Debug.errmsg(com.zalralix.commerceengine.Debug.describeError(s, 
          "Unable to continue payment account tests"));
      return false;
     }
    }

    tName = "payment brands #1";
    com.zalralix.commerceengine.IPropertyList brands = new com.zalralix.commerceengine.PropertyList();
    s = getPaymentBrandsTest(brands, 0, true, tName);

    // The brand ID is taken by the name "Visa" from the list the engine returned; if no brand has
    // that name, the value is null.
    String brandID = brands.get("Visa");

    com.zalralix.commerceengine.IPaymentInfo  payinfo = factory__.newPaymentInfo();
    payinfo.set("ccn","4050259005040");
    payinfo.set("expirationDate","04/01");
    payinfo.set("name","My New Visa Payment Account");
    payinfo.set("brandID",brandID);
    // The address2 value set here is checked later as billToAddress.address2 on the fetched
    // account.
    user.set("address.address2","2nd Floor");

    tName = "create payment account #1";
    com.zalralix.commerceengine.Debug.msg("Before createPaymentAccount: " + payinfo);
    s = createPaymentAccountTest(user, payinfo, 0, true, tName);
    // The account ID is read back from payinfo after the create call; the modify, the later lookup
    // and the delete all use it.
    String acctID =  payinfo.get("accountID");

    com.zalralix.commerceengine.IPaymentInfo payinfo2 = factory__.newPaymentInfo();
    payinfo2.set("accountID",acctID);
    payinfo2.set("expirationDate","12/08");
    payinfo2.set("name","My Modified Visa Payment Account");

    tName = "modify payment account #1";
    s = modifyPaymentAccountTest(user, payinfo2, 
        0, true, tName);
    String accountID = payinfo2.get("accountID");

    tName = "get payment accounts #1";
    s = getPaymentAccountsTest(user, 0, true, tName);
    if (!user.isSet("paymentAccounts")) {
      com.zalralix.commerceengine.Debug.errmsg("No payment accounts!");
      return false;
    }
    com.zalralix.commerceengine.IPropertyList payAccts = user.getPropertyList("paymentAccounts");
    int numAccounts = payAccts.count();
    com.zalralix.commerceengine.Debug.msg("User has " + numAccounts 
      + " payment accounts: " + payAccts);

    payinfo.deleteAll();
    payinfo = (com.zalralix.commerceengine.IPaymentInfo)payAccts.getPropertyList(acctID);
    String lastFour = payinfo.get("ccn");
    // The fetched account is expected to hold only the last four digits of the number set at
    // creation, here "5040".
    if (!"5040".equals(lastFour)) {
      com.zalralix.commerceengine.Debug.errmsg("Wrong CCN info returned: expected: 5040, got: " 
        + lastFour);
    }
    String addr2 = payinfo.get("billToAddress.address2");
    if (!"2nd Floor".equals(addr2)) {
      com.zalralix.commerceengine.Debug.errmsg("Wrong ADDRESS2 field: expected 2nd Floor, got: " 
        + addr2);
    }

    tName = "delete payment account #1";
    accountID = payinfo.get("accountID");
    com.zalralix.commerceengine.Debug.msg("Before deletePaymentAccount: " + accountID);
    s = deletePaymentAccountTest(user, accountID, 0, 
      true, tName);

    // replace the fetched accounts with an empty list and fetch again

    tName = "get payment accounts #2";
    // A fresh empty list replaces the one fetched earlier, so after the second fetch it holds only
    // accounts the engine still returns, and a deleted account cannot linger from the first fetch.
    payAccts = new com.zalralix.commerceengine.PropertyList();
    user.set("paymentAccounts",payAccts);
    s = getPaymentAccountsTest(user, 0, true, tName);
    if (payAccts.isSet(accountID)) {
      com.zalralix.commerceengine.Debug.errmsg("Failed to delete the account.");
      return false;
    }

    int actualNum = payAccts.count();
    com.zalralix.commerceengine.Debug.msg("User now has " + actualNum 
      + " payment accounts: " + payAccts);

    // The pre-decrement makes the expected count one less than before the delete, for example 3
    // accounts before gives 2 expected.
    if (--numAccounts != actualNum) {
      com.zalralix.commerceengine.Debug.errmsg("Expected " + numAccounts 
        + "Received: " + actualNum);
    }

    return true;
  }

  /**
   * Validates the same made-up ticket path twice. For an invalid ticket it expects reason code
   * "iv" and builds an authentication request URL in "get" format; for a valid ticket it checks
   * the user ID suffix and looks the user up by that ID. It always returns true; every problem is
   * only logged.
   */
  private boolean testTicketService(
    com.zalralix.commerceengine.ICommerceEngine eng, 
    com.zalralix.commerceengine.IStore store)
    throws com.zalralix.commerceengine.CommerceEngineException {

    com.zalralix.commerceengine.IStatus s;
    com.zalralix.commerceengine.Debug.infomsg("");
    com.zalralix.commerceengine.Debug.infomsg("TicketService test\n");
    for (int i = 0; i < 2; i++) {
      //first time,  try and generate a redirect and show it
      com.zalralix.commerceengine.ITicket tkt = factory__.newTicket();
      s = ts_.validateTicket(store, tkt,"/@@aFakeTicket");
      if (s.getInt("statusCode") != 0) {
        com.zalralix.commerceengine.Debug.msg("Ticket is invalid: " + tkt);
        String rc = tkt.get("reasonCode");
        // The rc == null test is covered by the equals call as well, because "iv".equals(null) is
        // false.
        if (rc == null || !"iv".equals(rc)) {
          com.zalralix.commerceengine.Debug.errmsg("Reason code not set properly");
        }
        tkt.set("ticketFormat","get");
        StringBuffer authUrl = new StringBuffer();
        s = ts_.makeAuthRequestUrl(authUrl, store, tkt, "/protectedContent");
        if (s.getInt("statusCode") != 0) {
          com.zalralix.commerceengine.Debug.errmsg(
            com.zalralix.commerceengine.Debug.describeError(s,
            "Unable to make auth request URL"));
          }
        com.zalralix.commerceengine.Debug.msg("Redirect to:\n " + authUrl.toString());
      }
      else {
        com.zalralix.commerceengine.Debug.msg("Ticket is valid: " + tkt);
        String num = tkt.get("userID");
        if (num == null || ! num.endsWith("36")) {
          com.zalralix.commerceengine.Debug.errmsg(
            "User number not set properly (" + num + ")");
        }
        // use the obtained user number to fetch
        // the user from the registered user db.
        com.zalralix.commerceengine.IUser user = factory__.newUser();
        String userID = tkt.get("userID");
        s = us_.lookupByID(store, userID, user);
        if (s.getInt("statusCode") != 0) {
          com.zalralix.commerceengine.Debug.errmsg(
            com.zalralix.commerceengine.Debug.describeError(s, 
            "Unable to lookup registered user " + userID 
              + " -- user = " + user));
        }
        else {
          String userID2 = user.get("userID");
          if (! (":" + userID).equals(userID2)) {
            com.zalralix.commerceengine.Debug.errmsg("Lookup by user number failed -- expected " 
              + userID + " got: " + userID2);
          }
        }
        com.zalralix.commerceengine.Debug.msg("ticketed user: " + user);
      }
    }
    return true;
  }

  /**
   * Builds a product offer and a coupon for the first store, serializes both with the order
   * service, and passes the two serialized strings to insertOffers, which writes a URL into
   * miapiUrl. It also checks that newStore returns an instance different from the store in use.
   */
  private boolean testMIAPI(
    com.zalralix.commerceengine.ICommerceEngine eng,
    com.zalralix.commerceengine.IStore store)
    throws com.zalralix.commerceengine.CommerceEngineException {

    com.zalralix.commerceengine.IStatus s;
    com.zalralix.commerceengine.Debug.infomsg("");
    com.zalralix.commerceengine.Debug.infomsg("MIAPI test\n");

    // here we construct a couple of offers, one is a product, and the 
    // other is a coupon, for the purpose of localizing a merchant's 
    // product and coupon info.

    com.zalralix.commerceengine.IOffer offer = factory__.newOffer();
    offer.set("Type","tangible");
    offer.set("StoreID",firstStoreID_);
    offer.set("Name", "Sony DVD player");
    offer.set("UniqueID", "Sony1");
    offer.set("Price", "199.99");
    offer.set("OfferURL", "/sony1.html");

    com.zalralix.commerceengine.Debug.msg("Offer: " + offer);

    com.zalralix.commerceengine.IOffer coupon = factory__.newOffer();
    coupon.set("Type",  "coupon");
    coupon.set("StoreID",firstStoreID_);
    coupon.set("Name", "sample coupon for 10% discount");
    coupon.set("UniqueID", "coupon-10");
    coupon.set("ItemDescriptionModifier", " - 10% discount");
    coupon.set("OfferURL", "/coupon.html");
    coupon.set("NotAppliedMessage","WARNING - discount not applied");
    coupon.set("DiscountA","10");
    coupon.set("DiscountTypeA","percent");

    com.zalralix.commerceengine.Debug.msg("Coupon: " + coupon);

    // the store instance should be fetchable even though
    // the other store instance is active.

    com.zalralix.commerceengine.IStore s2 = eng.newStore(firstStoreID_);
    if (s2 == store) {
      com.zalralix.commerceengine.Debug.errmsg("Didn't get a fresh store instance!");
      com.zalralix.commerceengine.Debug.errmsg("store: " + store);
      com.zalralix.commerceengine.Debug.errmsg("s2: " + s2);
    }

    // now use the serializeOffer() call to generate the engine specific
    // string that represents these pieces of data.

    String digOffer = os_.serializeOffer(offer, store);
    com.zalralix.commerceengine.Debug.msg("digOffer: " + digOffer);
    String digCoupon = os_.serializeOffer(coupon, store);
    com.zalralix.commerceengine.Debug.msg("digCoupon: " + digCoupon);
    // The Vector holds serialized strings rather than IOffer objects, and insertOffers receives
    // them as an Enumeration.
    Vector offers = new Vector(2);
    offers.addElement(digOffer); 
    offers.addElement(digCoupon);

    StringBuffer miapiUrl = new StringBuffer();
    s = os_.insertOffers(offers.elements(), miapiUrl);
    if (s.getInt("statusCode") != 0) {
      com.zalralix.commerceengine.Debug.errmsg(
        com.zalralix.commerceengine.Debug.describeError(s, "MIAPI error reported"));
    }
    else {
      com.zalralix.commerceengine.Debug.msg("MIAPI URL:\n " + miapiUrl.toString());
    }
    return true;
  }

  /**
   * Deserializes a fixed offer string and checks three of its fields, then builds an order with an
   * item of quantity 3 and a coupon and runs it through the order service. The first checkOrder
   * has no payment info and is expected to fail; shipping and Visa payment choices are then read
   * from the order, after which checkOrder and enterOrder must succeed. Two negative checks
   * follow: missing billing names and a rejected card number. A successful enter saves the order
   * ID and smart receipt URL.
   */
  private boolean testOrderService(
    com.zalralix.commerceengine.ICommerceEngine eng, 
    com.zalralix.commerceengine.IStore store)
    throws com.zalralix.commerceengine.CommerceEngineException {

    String tName;
    int expected;
    String expectedAttr;
    com.zalralix.commerceengine.IStatus s;
    com.zalralix.commerceengine.IOffer offer;

    com.zalralix.commerceengine.Debug.infomsg(getName() + ":");
    com.zalralix.commerceengine.Debug.infomsg(getName() + ":OrderService test\n");

    // this serialized offer is provided (in an actual
    // environment, this would be based on an IOffer 
    // object that corresponds to a MIAPI-localized
    // feed from the store for the possibly dynamic
    // promotions for a given product. 

    String digOffer = "http://release.example:8080/"
 			   +"tms-ts/bin/order-form.cgi?b7266e9dc04ab09327b66e33beaa31a4:"
 			   +"kid=400027."
 			   +"2&ProdCode=61000&CF__CATCODE=610&classid=shirts,clothes&go"
 			   +"odstype=h&desc=V4.0%3A%20General%20Clothing&op=addview&wei"
 			   +"ght=20&domain=00&CF__ITEMCODE=610ITEMCODE&"
 	                   +"amt=99.99&"
 			   +"qty=1&curl=http%3A%2F%2Frelease.example%3A808"
 			   +"0%2Ftms-ts%2Fstores%2F400027-USD.html&cc=USD"
 	                   +"&version=4.0&acctreqd=0&fmt=int&ss=env";

    com.zalralix.commerceengine.PropertyList expectedList = new com.zalralix.commerceengine.PropertyList();
    com.zalralix.commerceengine.Debug.msg("digOffer:" + digOffer);

    // deserializeOfferTest compares each of these names on the returned offer, and logs every
    // mismatch rather than stopping at the first.
    tName = "deserialize #1";
    expectedList.put("UniqueID", "00");
    expectedList.put("Price", "99.99");
    expectedList.put("Type", "tangible");

    offer = deserializeOfferTest(digOffer, store, expectedList, true, tName);

    // this section deals with a checkorder & enterOrder scenario
    // with both authentication and payment information supplied.

    com.zalralix.commerceengine.IOrder o3 = factory__.newOrder();
    com.zalralix.commerceengine.IAddress billAddr;
    o3.setPropertyList("store",store);

    // With a registered user the order carries the buyer, password included, and bills to that
    // user's address; without one, the order has no buyer and uses a built-in billing address.
    if (regUser_ != null) {
    billAddr = (com.zalralix.commerceengine.IAddress) regUser_.getPropertyList("address");
    regUser_.set("password", regUserPassword_);
    o3.set("buyer", regUser_);
    }
    else {
     // as the easier default assume an anonymous order...
     billAddr = factory__.newAddress();
     billAddr.set("name1","alex");
     billAddr.set("name2","o'sample");
     billAddr.set("address1","10 Sample Street");
     billAddr.set("city","Springfield");
     billAddr.set("county","ESSEX");
     billAddr.set("state","MA");
     billAddr.set("postalCode","01000");
     billAddr.set("country","US");
     billAddr.set("telephone","000-000-0000");
     billAddr.set("emailAddress","nobody@shop.example");
    } 
    o3.setPropertyList("billToAddress",billAddr);

    // The ship address starts as a clone of the bill address, so fields not overwritten here, such
    // as state and telephone, stay the same as billing.
    com.zalralix.commerceengine.IAddress shipAddr = (com.zalralix.commerceengine.IAddress) billAddr.clone();
    shipAddr.set("name1","Sam");
    shipAddr.set("name2","Tester");
    shipAddr.set("address1","1 Example Road");
    shipAddr.set("city","Riverton");
    shipAddr.set("county","MIDDLESEX");
    shipAddr.set("postalCode","01001");
    shipAddr.set("country","US");
    o3.setPropertyList("shipToAddress",shipAddr);

    Vector items = new Vector();

    // sample item with deserialized input value...
    // i.e. with price, UniqueID fields

    offer = factory__.newOffer();
    offer.set("Type","tangible");
    offer.set("StoreID",firstStoreID_);
    offer.set("Name", "Sony DVD player");
    offer.set("UniqueID", "Sony1");
    offer.set("Price", "199.99");
    offer.set("OfferURL", "/sony1.html");

    com.zalralix.commerceengine.Debug.msg("Offer: " + offer);

    // sample coupon with deserialized input value...

    com.zalralix.commerceengine.IOffer coupon = factory__.newOffer();
    coupon.set("Type",  "coupon");
    coupon.set("Name", "sample coupon for 5% discount");
    coupon.set("UniqueID", "coupon-5");
    coupon.set("ItemDescriptionModifier", " - 5% discount");
    coupon.set("OfferURL", "/coupon.html");
    coupon.set("NotAppliedMessage","WARNING - discount not applied");
    coupon.set("DiscountA","5");
    coupon.set("DiscountTypeA","percent");

    com.zalralix.commerceengine.Debug.msg("Coupon: " + coupon);

    com.zalralix.commerceengine.IOrderItem item = factory__.newOrderItem();
    item.set("inputStyle","deserialized");
    item.setPropertyList("offer", offer);
    // Quantity 3 at price 199.99 is what the purchase history test's 599.97 order total (3 ×
    // 199.99) is based on.
    item.setInt("quantity",3);
    items.addElement(item);
    com.zalralix.commerceengine.Debug.msg(
      "Inserting item into order: " + item);

    // example adding coupon as item into order

    com.zalralix.commerceengine.IOrderItem itemc = factory__.newOrderItem();
    itemc.set("inputStyle","deserialized");
    itemc.setPropertyList("offer",coupon);
    items.addElement(itemc);
    com.zalralix.commerceengine.Debug.msg(
      "Inserting coupon into order: " + coupon);
    o3.setVector("items",items);

    com.zalralix.commerceengine.Debug.msg("order: " + o3);
    s = factory__.newStatus();

    tName = "check order #1";
    // With no payment info yet, the status must carry code 3001 and also a 1002 error on
    // paymentInfo.brandID; both are checked against the same status.
    expected = 3001;
    s = checkOrderTest(o3, expected, true, tName);
    expected = 1002;
    expectedAttr ="paymentInfo.brandID";
    String extraInfo = "expectedResult=" + expected + ", expectedAttribute=" + expectedAttr;
    if (!statusAsExpected(s, expected, expectedAttr)) {
      reportFailure(s, extraInfo, tName);
    }

    // shipperOptions and paymentBrandOptions are read only after the first check; either may be
    // null, and then no shipping or payment info is attached.
    com.zalralix.commerceengine.IPropertyList shipperList =  o3.getPropertyList("shipperOptions");
    if (shipperList != null) {
      // Only the first name in the enumeration is used, so which shipper is picked depends on the
      // order in which the list yields its names.
      for (Enumeration e = shipperList.names(); e.hasMoreElements(); ) {
        String shipperName = (String) e.nextElement();
        String shipperID = shipperList.get(shipperName);
        com.zalralix.commerceengine.IShippingInfo shippingInfo = factory__.newShippingInfo();
        shippingInfo.set("shipperID",shipperID); 
        o3.setPropertyList("shippingInfo",shippingInfo);
        break; // only the first shipper is used
      }
    }

    com.zalralix.commerceengine.IPropertyList brandList = 
      o3.getPropertyList("paymentBrandOptions");
    com.zalralix.commerceengine.IPaymentInfo paymentInfo =  factory__.newPaymentInfo();
    if (brandList != null) {
      for (Enumeration e = brandList.names(); e.hasMoreElements(); ) {
        String brandName = (String) e.nextElement();
        if ("Visa".equals(brandName)) {
          String brandID = brandList.get(brandName);
          paymentInfo.set("brandID", brandID);
          paymentInfo.set("ccn", "4000000000000010");
          paymentInfo.set("expirationDate", "04/08");
          o3.setPropertyList("paymentInfo", paymentInfo);
          break;
        }
      }
    }
    tName = "check order #2";
    s = checkOrderTest(o3, 0, true, tName);

    tName = "enter order #1";
    s = enterOrderTest(o3, 0, true, tName);
    if (s.getInt("statusCode") != 0) 
    {
      com.zalralix.commerceengine.Debug.errmsg(
        com.zalralix.commerceengine.Debug.describeError(s, "Enter order failed"));
    }
    else {
      // These two values are stored only on success; the purchase history and cookie tests skip
      // their own work while they are null.
      smartReceiptUrl_ = o3.get("smartReceipt");
      lastOrderID_ = o3.get("orderID");
      int orderNum = o3.getInt("orderNumber");
      com.zalralix.commerceengine.Debug.msg(
        "Order ID " + lastOrderID_ + " entered into system");
      com.zalralix.commerceengine.Debug.msg("\torderNum: " + orderNum);
      com.zalralix.commerceengine.Debug.msg("\tsmartReceipt: " + smartReceiptUrl_);
    }

    // test deleting the user from the order
    // -- negative test

    o3.delete("buyer");

    tName = "negative check order #1 (bad billing name)";
    String name1Cp = billAddr.get("name1");
    String name2Cp = billAddr.get("name2");
    billAddr.delete("name1");
    billAddr.delete("name2");
    o3.set("billToAddress",billAddr);
    expected = 1002;
    s = checkOrderTest(o3, expected, true, tName);
    // name1 is always restored; name2 is restored only if it had a value, so a null is never
    // passed to set.
    billAddr.set("name1",name1Cp);
    if (name2Cp != null) {
    billAddr.set("name2", name2Cp);
    }

    tName = "negative check order #2 (bad credit card)";
    String ccCp = paymentInfo.get("ccn");
    // The original number is saved and put back afterwards so paymentInfo ends as it began.
    paymentInfo.set("ccn","5999999000000010");
    expected = 3002;
    s = checkOrderTest(o3, expected, true, tName);
    paymentInfo.set("ccn",ccCp);
    return true;
  }

  /**
   * Run 1 only stores a purchase summary for regUser_ since a fixed start date. Run 2 compares a
   * fresh summary with it, then runs the bad-store and bad-credentials checks and looks up the
   * last entered order, so those parts run only on run 2. Returns false only when there is no
   * registered user.
   */
  private boolean testPurchaseHistoryService(
    com.zalralix.commerceengine.ICommerceEngine eng, 
    com.zalralix.commerceengine.IStore store,
    int run)
    throws com.zalralix.commerceengine.CommerceEngineException {

    String tName;
    com.zalralix.commerceengine.IStatus s;

    com.zalralix.commerceengine.Debug.infomsg(getName());
    com.zalralix.commerceengine.Debug.infomsg(
      getName() + ":PurchaseHistoryService test run #" + run + "\n");
    if (regUser_ == null) {
      com.zalralix.commerceengine.Debug.errmsg("no registered user");
      return false;
    }

    // quick test of purchase summary query...

    com.zalralix.commerceengine.IPurchaseSummaryQuery pq = factory__.newPurchaseSummaryQuery();
    com.zalralix.commerceengine.IRange dateRange = factory__.newRange();
    dateRange.setLong("start", 950000000000L);
    pq.setPropertyList("buyer", regUser_);
    pq.setPropertyList("store", store);
    pq.setPropertyList("dateRange", dateRange);

    com.zalralix.commerceengine.IPurchaseSummary summary = factory__.newPurchaseSummary();
    tName = "purchase summary #1, run #" + run;
    s = purchaseSummaryTest(pq, summary, 0, true, tName);
    // Returning here means run 1 never reaches the negative tests or the order history lookup
    // below.
    if (run == 1) {
      summary_ = summary;
      return true;
    } 
    else {
      com.zalralix.commerceengine.Debug.msg("Purchase summary #1: " + summary_);
      com.zalralix.commerceengine.Debug.msg("Purchase summary #2: " + summary);
      com.zalralix.commerceengine.IPurchaseSummary s1 = summary_;
      com.zalralix.commerceengine.IPurchaseSummary s2 = summary;
      long s1fpd = s1.getLong("firstPurchaseDate");
      long s2fpd = s2.getLong("firstPurchaseDate");
      long s1lpd = s1.getLong("lastPurchaseDate");
      long s2lpd = s2.getLong("lastPurchaseDate");
      int s1tp = s1.getInt("totalPurchases");
      int s2tp = s2.getInt("totalPurchases");
      int s1tip = s1.getInt("totalItemsPurchased");
      int s2tip = s2.getInt("totalItemsPurchased");
      BigDecimal s1tsa = new BigDecimal(s1.get("totalSalesAmount"));
      BigDecimal s2tsa = new BigDecimal(s2.get("totalSalesAmount"));
      String s1cc = s1.get("currencyCode");
      String s2cc = s2.get("currencyCode");
      // Run 2 expects exactly one more purchase, three more items and 599.97 more sales (3 ×
      // 199.99 from the order test) than run 1, with the same currency. The first purchase date
      // may change only when run 1 reported 0, and the last purchase date must strictly increase.
      int s1tpsum = s1tp + 1;
      int s1tipsum = s1tip + 3;
      BigDecimal orderTotal = new BigDecimal("599.97");
      BigDecimal s1tsasum = s1tsa.add(orderTotal);
      if ((s2fpd != s1fpd && s1fpd != 0)
        || !(s2lpd > s1lpd)
        || !(s2tp == s1tpsum)
        || !(s2tip == s1tipsum)
        || !(s2tsa.compareTo(s1tsasum) == 0)
        || !(s2cc.equals(s1cc))) 
      {
        com.zalralix.commerceengine.Debug.errmsg(
          "2nd purchase summary contains unexpected values (Is the "
            + "same user making purchases at this store from another session?)"
            + "\nDetails:\n"
            + "summary #1: " + s1 + "\n"
            + "summary #2: " + s2);
        com.zalralix.commerceengine.Debug.infomsg("Test details:\n"
          + "(s2fpd == s1fpd): "
          + s2fpd + " " + s1fpd + " :" + ((s2fpd == s1fpd) ? "true" : "false")
          + "\n"
          + "(s2lpd > s1lpd): "
          + s2lpd + " " + s1lpd + " :" + ((s2lpd > s1lpd) ? "true" : "false")
          + "\n"
          + "(s2tp == s1tpsum): "
          + s2tp + " " + s1tpsum + " :" + ((s2tp == s1tpsum) ? "true" : "false")
          + "\n"
          + "(s2tip == s1tipsum): "
          + s2tip
          + " "
          + s1tipsum
          + " :"
          + ((s2tip == s1tipsum) ? "true" : "false")
          + "\n"
          + "(s2tsa.compareTo(s1tsasum) == 0): "
          + s2tsa
          + " "
          + s1tsasum
          + " : "
          + ((s2tsa.compareTo(s1tsasum) == 0) ? "true" : "false")
          + "\n"
          + "(s2cc.equals(s1cc)): "
          + s2cc
          + " "
          + s1cc
          + " : "
          + ((s2cc.equals(s1cc)) ? "true" : "false"));
      }
    }
    // test with bad store
    tName = "negative purchase summary #1 (bad store)";
    // The query still points at newStore after this point, so the storeID and credentials changes
    // below apply to the query until they are reset.
    com.zalralix.commerceengine.IStore newStore = (com.zalralix.commerceengine.IStore) store.clone();
    newStore.set("storeID", "1212345678");
    pq.setPropertyList("store", newStore);
    // The first attempt runs with printFlag false, so a mismatch is not yet reported as a failure.
    s = purchaseSummaryTest(pq, 
      summary, 
      1003, 
      false, 
      tName);

    boolean passed = statusAsExpected(s,
      1003,
      null);

    // otherwise the bad store ID is expected to be reported
    // as an exception.

    if (!passed) {
      // report error
      int expected = -34;
      purchaseSummaryTest(pq, summary, expected, true, tName);
    }

    // The real storeID is put back before the credentials check so that check fails only on
    // credentials.
    newStore.set("storeID", store.get("storeID"));
    // test with bad credentials
    tName = "negative purchase summary #2 (bad merchant credentials)";
    newStore.set("credentials", "12123:45678");
    s = purchaseSummaryTest(pq, 
      summary, 
      1005, 
      true, 
      tName);
    newStore.set("credentials", store.get("credentials"));

    // The order ID from the last successful enterOrder is queried, and every order returned must
    // carry that ID.
    if (lastOrderID_ != null) {

      com.zalralix.commerceengine.IOrderHistoryQuery oq = factory__.newOrderHistoryQuery();
      Vector orderIds = new Vector();
      orderIds.addElement(lastOrderID_);
      oq.set("orderIDs", orderIds);

      Vector orders = new Vector();
      s = ps_.getOrderHistory(oq, orders);
      if (s.getInt("statusCode") != 0) {
        com.zalralix.commerceengine.Debug.errmsg(
          com.zalralix.commerceengine.Debug.describeError(s, 
          "Unable to fetch order history for " + oq.getVector("orderIDs")));
      } 
      else 
      {
        Enumeration e = orders.elements();
        while (e.hasMoreElements()) {
          com.zalralix.commerceengine.IOrder order = (com.zalralix.commerceengine.IOrder) e.nextElement();
          String orderID = order.get("orderID");
          if (!lastOrderID_.equals(orderID)) {
            com.zalralix.commerceengine.Debug.errmsg(
              "getOrderHistory lookup failed:  "
                + "expected: "
                + lastOrderID_
                + " got: "
                + orderID);
            }
          com.zalralix.commerceengine.Debug.msg("IOrder: " + order);
       }
     }
    } // if (lastOrderID_ != null) 

    return true;
  }

  /**
   * Checks that generateMAC and generatePayloadMAC each give the same result when called twice
   * with the same input and store; a mismatch is only logged and the method always returns true.
   */
  private boolean testMACService(
    com.zalralix.commerceengine.ICommerceEngine eng, 
    com.zalralix.commerceengine.IStore store)
    throws com.zalralix.commerceengine.CommerceEngineException {

    String tName;

    com.zalralix.commerceengine.Debug.infomsg(getName() + ":");
    com.zalralix.commerceengine.Debug.infomsg(getName() + ":MACService test\n");

    tName = "generate MAC #1";
    String string = "abcdefgh";
    String mac = null;
    String mac2 = null;

    // call generateMAC twice to make sure the instance keeps
    // its state in shape and returns the same MAC.

    mac = generateMACTest(string, store, 0, true, tName);
    mac2 = generateMACTest(string, store, 0, false, tName);

    tName = "compare MACs #1";
    equalsTest(mac,mac2,null,true,tName);

    tName = "generate payload MAC #1";
    String payload = "a=b&c=d";
    mac = generatePayloadMACTest(payload, store, 0, true, tName);
    mac2 = generatePayloadMACTest(payload, store, 0, false, tName);

    tName = "compare MACs #2";
    equalsTest(mac,mac2,null,true,tName);

    return true;
  }

  // Tests the CSCookie version of remote SSO,
  // which relies upon the prior order service
  // test to generate the prereq order,
  // and then the http request for the smartreceipt
  // in and around calling generatePayloadMAC
  //
  private boolean testCSCookie(
    com.zalralix.commerceengine.ICommerceEngine eng, 
    com.zalralix.commerceengine.IStore store)
    throws com.zalralix.commerceengine.CommerceEngineException {

    com.zalralix.commerceengine.Debug.infomsg(getName() + ":");
    com.zalralix.commerceengine.Debug.infomsg(getName() + ":CSCookie test\n");

    // Without a registered user there is no user ID for the cookie, and without an entered order
    // there is no receipt URL to request, so the test ends with false.
    if (regUser_ == null || smartReceiptUrl_ == null) {
      com.zalralix.commerceengine.Debug.infomsg("Cookie test skipped.");
      return false;
    }

    // generate payload MAC, write http
    // request, and check for a page (non-error) response.

    String id = "principal_id=" + regUser_.get("userID");
    StringBuffer headers = new StringBuffer("Content-Type: text/plain\r\n");

    // generate expiration 30 seconds from now
    long now = System.currentTimeMillis() / 1000;
    String expiration = "&expiration="+(now+30);

    String mac = ms_.generatePayloadMAC(id+expiration, store);
    String cookie = "CSCookie="+mac;

    headers.append("Cookie: " + cookie + "\r\n");

    com.zalralix.commerceengine.IEngineProperties props = eng.getEngineProperties();
    String scheme = props.get("transactScheme");
    String serverName = props.get("transactServer");
    int serverSSLPort = Integer.parseInt(props.get("transactSSLPort"));
    // the receipt URL uses https on the SSL port; with the http scheme it is asked on the HTTP port
    String substring = "https://" + serverName + ":" + serverSSLPort;
    int index = smartReceiptUrl_.indexOf(substring);
    if (index < 0) {
      com.zalralix.commerceengine.Debug.errmsg("Malformed Smart receipt URL: " 
        + smartReceiptUrl_);
      return false;
    }
    String uri = smartReceiptUrl_.substring(index + substring.length());

    ByteArrayOutputStream response = new ByteArrayOutputStream();
    com.zalralix.commerceengine.ITransport transport = eng.getTransport();
    transport.doRequest(serverName, "http".equalsIgnoreCase(scheme) ? Integer.parseInt(props.get("transactHttpPort"))
                        : serverSSLPort, uri, headers.toString(), null, response);
    String body = transport.getEntity(response);

    // The response body passes only if it contains "smartReceipt"; otherwise it is logged from
    // "authFailed" onward when present, or in full.
    index = body.indexOf("smartReceipt");
    if (index < 0) {
      // show the reported authentication failure, if any
      index = body.indexOf("authFailed");
      if (index < 0) {
        index = 0;
      }
      com.zalralix.commerceengine.Debug.errmsg("CSCookie test failed: " + body.substring(index));
      return false;
    }
    return true;
  }

  /**
   * Decides whether a status matches an expected result. A status code of 0 passes only when
   * expected is 0. Otherwise the error vector is scanned for an error with the expected code, and,
   * when attrName is given, that error must also name the same attribute. A non-zero status with
   * no error vector never passes.
   */
  private boolean statusAsExpected(
    com.zalralix.commerceengine.IStatus s, 
    int expected, 
    String attrName)
  {
    boolean passed = false;
    if (s.getInt("statusCode") == 0) {
      if (expected == 0)
        passed = true;
    } 
    else {
      int eCode = -1;
      Vector v = s.getVector("error");
      for (int i = 0; v != null && i < v.size() && !passed; i++) {
        com.zalralix.commerceengine.IError e = (com.zalralix.commerceengine.IError) v.elementAt(i);
        eCode = e.getInt("errorCode");
        // A code match with the wrong attribute sets passed back to false, so the scan carries on
        // and a later error with the same code and the right attribute can still pass.
        if (eCode == expected) {
          passed = true;
          if (attrName != null && !attrName.equals(e.get("attributeName"))) {
            passed = false;
          }
        }
      }
    }
    return passed;
  }

  /**
   * Logs "\"<test name>\" FAILED (<info>)", using "no additional information" when the info is
   * null or empty, and adds the status's error description when a status is given.
   */
  private void reportFailure(
    com.zalralix.commerceengine.IStatus s, 
    String extraInfo, 
    String tName)
    {
    String formattedExtraInfo="";
    if (extraInfo != null && !extraInfo.equals("")) {
      formattedExtraInfo = extraInfo;
    }
    else {
      formattedExtraInfo = "no additional information";
    }
    formattedExtraInfo = "\"" + tName + "\" FAILED (" 
      + formattedExtraInfo + ")";
    if (s != null) {
      com.zalralix.commerceengine.Debug.errmsg(com.zalralix.commerceengine.Debug.describeError(s, 
      formattedExtraInfo));
    }
    else {
      com.zalralix.commerceengine.Debug.errmsg(formattedExtraInfo);
    }
  }

  /**
   * Checks a status against an expected code and attribute. A failure is reported only when
   * printFlag is set; a pass, or a failure that is not printed, is written as a debug message, so
   * each outcome is logged once.
   */
  private boolean statusTest(
    com.zalralix.commerceengine.IStatus s, 
    int expected, 
    String expectedAttr, 
    String extraInfo, 
    boolean printFlag, 
    String tName) {

    boolean passed = true;
    String localExtra = "expected=" + expected 
      + ", expectedAttribute=" + expectedAttr;
    if (extraInfo != null) {
      localExtra = localExtra + ", " + extraInfo;
    }
    if (!statusAsExpected(s, expected, expectedAttr)) {
      passed = false;
      if (printFlag) {
        reportFailure(s, localExtra, tName);
      }
    }
    if (passed || (!passed && !printFlag)) {
      com.zalralix.commerceengine.Debug.msg(
        com.zalralix.commerceengine.Debug.describeError(s, "## " + tName + ":" + localExtra));
    }
    return passed;
  }

  /**
   * A negative expected value names an exception code and a positive one an error code, but the
   * test passes only when the exception code equals -expected. For example, -34 accepts code 34
   * and 0 accepts only code 0.
   */
  private boolean exceptionTest(
    com.zalralix.commerceengine.CommerceEngineException ex, 
    int expected, 
    String extraInfo, 
    boolean printFlag, 
    String tName) {

    boolean passed = true;
    String localExtra;
    if (expected < 0)
      localExtra = "expected exception=" + (-expected);
    else
      localExtra = "expected error=" + expected;

    localExtra = localExtra 
      + ", actual exception=" + ex.getCode();

    if (extraInfo != null) {
      localExtra = localExtra + ", " + extraInfo;
    }
    if (ex.getCode() != -expected) {
      passed = false;
      if (printFlag) {
        reportFailure(null, localExtra, tName);
        ex.toString();
        ex.printStackTrace();
      }
    }
    if (passed || (!passed && !printFlag)) {
      com.zalralix.commerceengine.Debug.msg("## " + tName + ":" + localExtra);
    }
    return passed;
  }

  /**
   * Compares two strings where null matches only null. A failure with printFlag set is reported;
   * any other outcome is written as a debug message.
   */
  private boolean equalsTest(
    String expected, 
    String actual, 
    String extraInfo, 
    boolean printFlag, 
    String tName)
  {
    String localExtra = "expected=" + expected 
      + ", actual=" + actual + ", " + extraInfo;
    boolean passed = true;
    if (expected != null) {
      if (!expected.equals(actual))
        passed = false;
    }
    else {
      if (actual != null)
        passed = false;
    }
    if (!passed && printFlag) {
      reportFailure(null, localExtra, tName);
    }
    else {
      com.zalralix.commerceengine.Debug.msg("## " + tName + ":" + localExtra);
    }
    return passed;
  }

  /**
   * Registers the user and checks the returned status. An exception is judged by exceptionTest and
   * leaves a fresh status with statusCode -1, so callers that test for 0 see a failure. The same
   * pattern is used by all the status-returning wrappers below.
   */
  private com.zalralix.commerceengine.IStatus registerTest(
    com.zalralix.commerceengine.IStore store,
    com.zalralix.commerceengine.IUser u,
    int expected,
    boolean printFlag,
    String tName)
  {

    String extraInfo = "user=" + u + ", store=" + store;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      s = us_.register(store, u);
    } catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode", -1);
      return s;
    }
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  private com.zalralix.commerceengine.IStatus modifyTest(
    com.zalralix.commerceengine.IStore store, 
    com.zalralix.commerceengine.IUser u,
    int expected,
    boolean printFlag,
    String tName)
  {
    String extraInfo = "user=" + u + ", store=" + store;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      s = us_.modify(store, u);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode",-1);
      return s;
    }
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * A null store selects the lookup that takes no store. On success the filled user is added to
   * the logged info.
   */
  private com.zalralix.commerceengine.IStatus lookupByNameTest(
    com.zalralix.commerceengine.IStore store, 
    String userName, 
    com.zalralix.commerceengine.IUser u,
    int expected,
    boolean printFlag,
    String tName)
  {
    String extraInfo = "username=" + userName + ", store=" + store;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      if (store != null) {
        s = us_.lookupByName(store, userName, u);
      }
      else {
        s = us_.lookupByName(userName, u);
      }
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode",-1);
      return s;
    }
    if (s.getInt("statusCode") == 0) {
      extraInfo = extraInfo + ", result=" + u;
    }
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  private com.zalralix.commerceengine.IStatus lookupByIDTest(
    com.zalralix.commerceengine.IStore store, 
    String userID, 
    com.zalralix.commerceengine.IUser u,
    int expected,
    boolean printFlag,
    String tName) {
    String extraInfo = "userID=" + userID + ", store=" + store;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      if (store != null) {
        s = us_.lookupByID(store, userID, u);
      }
      else {
        s = us_.lookupByID(userID, u);
      }
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode", -1);
      return s;
    }
    if (s.getInt("statusCode") == 0) {
      extraInfo = extraInfo + ", result=" + u;
    }
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * The password is kept out of the logged text, but a successful result adds the authenticated
   * user to it.
   */
  private com.zalralix.commerceengine.IStatus authenticateTest(
    String name, 
    String password, 
    com.zalralix.commerceengine.IUser u,
    int expected,
    boolean printFlag,
    String tName)
  {
    // the password itself is not written to the log
    String extraInfo = "accessName=" + name + ", password=****";
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      s = us_.authenticateUser(name, password, u);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode", -1);
      return s;
    }
    if (s.getInt("statusCode") == 0) {
      extraInfo = extraInfo + ", result=" + u;
    }
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * Returns the MAC, or null if generateMAC throws; the result is always written as a debug
   * message and is not compared with anything here.
   */
  private String generateMACTest(
    String string, 
    com.zalralix.commerceengine.IStore store,
    int expected,
    boolean printFlag,
    String tName)
  {
    String extraInfo = "string=" + string + ", store=" + store;
    factory__.newStatus();

    String result = null;
    try {
      result = ms_.generateMAC(string, store);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      return null;
    }
    extraInfo = extraInfo + ", result=" + result;
    com.zalralix.commerceengine.Debug.msg("## " + tName + ":" + extraInfo);
    return result;
  }

  /**
   * Same as generateMACTest but for generatePayloadMAC, returning null when it throws.
   */
  private String generatePayloadMACTest(
    String string, 
    com.zalralix.commerceengine.IStore store,
    int expected,
    boolean printFlag,
    String tName)
  {
    String extraInfo = "string=" + string + ", store=" + store;
    factory__.newStatus();

    String result = null;
    try {
      result = ms_.generatePayloadMAC(string, store);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      return null;
    }
    extraInfo = extraInfo + ", result=" + result;
    com.zalralix.commerceengine.Debug.msg("## " + tName + ":" + extraInfo);
    return result;
  }

  /**
   * Deserializes the offer and compares each name in expectedList with the same property of the
   * result. Because equalsTest is called before "&& passed", every property is compared and logged
   * even after an earlier mismatch. A null offer fails when an expected list was given. Any
   * exception is judged against 0 and returns null.
   */
  private com.zalralix.commerceengine.IOffer deserializeOfferTest(
    String digOffer, 
    com.zalralix.commerceengine.IStore store,
    com.zalralix.commerceengine.IPropertyList expectedList,
    boolean printFlag,
    String tName)
  {
    String extraInfo = "expectedList=" + expectedList 
      + ", offer=" + digOffer + ", store=" + store;
    factory__.newStatus();

    com.zalralix.commerceengine.IOffer offer = null;
    try {
      offer = os_.deserializeOffer(digOffer, store);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, 0, extraInfo, printFlag, tName);
      return null;
    }
    extraInfo = extraInfo + ", result=" + offer;

    // okay, we got IOffer, now do the check...

    boolean passed = true;
    if (offer != null) 
    {
      for (Enumeration en = expectedList.names(); 
      en.hasMoreElements(); ) {
        String name = (String) en.nextElement();
        String expectValue  = expectedList.get(name);
        String actualValue = offer.get(name);
        passed = equalsTest(expectValue, 
          actualValue, 
          ", property=" + name, 
          printFlag, 
          tName) && passed;
      }
    }
    else if (expectedList != null) {
      passed = false;
      if (printFlag) {
        reportFailure(null, extraInfo + ", result=null", tName);
      }
    }
    if (passed || (!passed && !printFlag)) {
      com.zalralix.commerceengine.Debug.msg("## " + tName + ", " + extraInfo);
    }
    return offer;
  }

  /**
   * Runs checkOrder on the order and checks its status. The order object itself is passed, so
   * anything the service writes into it stays there for the caller.
   */
  private com.zalralix.commerceengine.IStatus checkOrderTest(
    com.zalralix.commerceengine.IOrder order,
    int expected,
    boolean printFlag,
    String tName)
  {
    String extraInfo = "order=" + order;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
     s = os_.checkOrder(order);
    } catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode", -1);
      return s;
    }
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * Runs enterOrder on the order and checks its status; on success the caller reads orderID,
   * orderNumber and smartReceipt from the same order object.
   */
  private com.zalralix.commerceengine.IStatus enterOrderTest(IOrder order, int expected, 
    boolean printFlag, String tName) {

    String extraInfo = "order=" + order;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      s = os_.enterOrder(order);
    } catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode", -1);
      return s;
    }
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * Fills summary through getPurchaseSummary and checks the status; the summary is added to the
   * logged info only when no exception was thrown.
   */
  private com.zalralix.commerceengine.IStatus purchaseSummaryTest(
    com.zalralix.commerceengine.IPurchaseSummaryQuery pq, 
    com.zalralix.commerceengine.IPurchaseSummary summary,
    int expected,
    boolean printFlag,
    String tName) 
  {

    String extraInfo = "pq=" + pq;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();

    try {
      s = ps_.getPurchaseSummary(pq, summary);
    } catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode", -1);
      return s;
    }
    extraInfo = extraInfo + ", result=" + summary;
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * Fills brands with brand names mapped to brand IDs; testPaymentAccounts looks up the Visa ID by
   * name in it.
   */
  private com.zalralix.commerceengine.IStatus getPaymentBrandsTest(
    com.zalralix.commerceengine.IPropertyList brands, 
    int expected,
    boolean printFlag, 
    String tName) 
  {

    com.zalralix.commerceengine.IStatus s = factory__.newStatus();

    try {
      s = us_.getAvailablePaymentBrands(brands);
    } catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, null, printFlag, tName);
      s.setInt("statusCode", -1);
      return s;
    }
    String extraInfo = ", result=" + brands;
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * Creates a payment account; the caller reads the new accountID back from payinfo afterwards.
   */
  private com.zalralix.commerceengine.IStatus createPaymentAccountTest(
    com.zalralix.commerceengine.IUser user, 
    com.zalralix.commerceengine.IPaymentInfo payinfo,
    int expected, 
    boolean printFlag, 
    String tName) {

    String extraInfo = "user=" + user + ", payinfo=" + payinfo;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      s = us_.createPaymentAccount(user, payinfo);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode",-1);
      return s;
    }
    extraInfo = extraInfo + ", result=" + payinfo;
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * Modifies the account named by payinfo's accountID and logs payinfo as it stands after the
   * call.
   */
  private com.zalralix.commerceengine.IStatus modifyPaymentAccountTest(
    com.zalralix.commerceengine.IUser user, 
    com.zalralix.commerceengine.IPaymentInfo payinfo,
    int expected, 
    boolean printFlag, 
    String tName) 
  {

    String extraInfo = "user=" + user + ", payinfo=" + payinfo;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      s = us_.modifyPaymentAccount(user, payinfo);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode",-1);
      return s;
    }
    extraInfo = extraInfo + ", result=" + payinfo;
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * Fetches the user's payment accounts into the user's paymentAccounts property, which
   * testPaymentAccounts then reads.
   */
  private com.zalralix.commerceengine.IStatus getPaymentAccountsTest(
    com.zalralix.commerceengine.IUser user, 
    int expected,
    boolean printFlag,
    String tName) 
  {

    String extraInfo = "user=" + user;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      s = us_.getPaymentAccounts(user);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode",-1);
      return s;
    }
    extraInfo = extraInfo + ", result=" + user;
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }

  /**
   * Deletes the account with the given ID for the user; testPaymentAccounts confirms the delete by
   * fetching the accounts again.
   */
  private com.zalralix.commerceengine.IStatus deletePaymentAccountTest(
    com.zalralix.commerceengine.IUser user, 
    String accountID,
    int expected,
    boolean printFlag,
    String tName) {

    String extraInfo = "user=" + user + ", accountID=" + accountID;
    com.zalralix.commerceengine.IStatus s = factory__.newStatus();
    try {
      s = us_.deletePaymentAccount(user, accountID);
    }
    catch (com.zalralix.commerceengine.CommerceEngineException ex) {
      exceptionTest(ex, expected, extraInfo, printFlag, tName);
      s.setInt("statusCode",-1);
      return s;
    }
    statusTest(s, expected, null, extraInfo, printFlag, tName);
    return s;
  }
}
