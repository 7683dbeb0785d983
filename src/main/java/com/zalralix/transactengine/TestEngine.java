/*
 * Command-line harness that connects a commerce engine built by a pluggable factory and drives its
 * user, payment-account, ticket, offer-insertion, order, purchase-history, MAC and cookie services
 * through scripted positive and negative cases. main parses flags into static switches; the
 * constructor then loads engine properties from a name=value file, connects, fetches each service
 * once and runs the selected tests for the requested number of iterations. Tests share state
 * through instance fields: the user test saves the registered user, the order test saves the order
 * ID and receipt URL, and the first purchase-history run saves a baseline summary, so the order of
 * calls in each iteration matters. Small wrapper methods each call one service operation, turn an
 * exception into status code -1 and log a pass or fail against an expected code.
 */
package com.zalralix.transactengine;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.CommerceRuntimeException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.IAddress;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IMACService;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IOrderHistoryQuery;
import com.zalralix.commerceengine.IOrderItem;
import com.zalralix.commerceengine.IOrderService;
import com.zalralix.commerceengine.IPaymentInfo;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IPurchaseHistoryService;
import com.zalralix.commerceengine.IPurchaseSummary;
import com.zalralix.commerceengine.IPurchaseSummaryQuery;
import com.zalralix.commerceengine.IRange;
import com.zalralix.commerceengine.IShippingInfo;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.ITicket;
import com.zalralix.commerceengine.ITicketService;
import com.zalralix.commerceengine.ITransport;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.IUserService;
import com.zalralix.commerceengine.PropertyList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TestEngine
{
	/**
	 * Test switches are set only by main from the command line; when none is given, main turns on
	 * a default set before the constructor reads them.
	 */
	private static boolean doUser__ = false;
	private static boolean doTicket__ = false;
	private static boolean doMIAPI__ = false;
	private static boolean doOrder__ = false;
	private static boolean doPurchase__ = false;
	private static boolean doMAC__ = false;
	private static boolean doPay__ = false;
	private static boolean doCookie__ = false;

	/**
	 * Service handles are fetched once in the constructor after connect; doInitTests checks that
	 * later getService calls return these same instances.
	 */
	IUserService us_;
	ITicketService ts_;
	IOrderService os_;
	IPurchaseHistoryService ps_;
	IMACService ms_;

	/**
	 * Set by -iter; the constructor loop runs each selected test this many times, and a value
	 * below 1 runs none of them.
	 */
	private static int numIter__ = 1;
	/**
	 * Shared by every test and wrapper to create users, statuses, orders and other property
	 * objects; it is assigned in the constructor before any test runs.
	 */
	private static IEngineFactory factory__ = null;

	/**
	 * Set by testUserService only when all its counted checks passed; the payment, order,
	 * purchase-history and cookie tests read it, and the purchase-history test gives up when it is
	 * null.
	 */
	private IUser regUser_;
	private String regUserPassword_;

	/**
	 * Path given by -userinfo; when it is null, getUserInfo falls back to built-in sample values.
	 */
	private static String userInfoFile__ = null;
	/**
	 * Store ID from -storeid, or taken from the first entry of the loaded storeList when the flag
	 * is absent.
	 */
	private static String firstStoreID__ = null;
	/**
	 * Passed to newEngineProperties; storeList[n] lines in the property file must use an index
	 * below the resulting list size or loading throws.
	 */
	private static int numStores__ = 2;

	/**
	 * Written by testOrderService only after enterOrder succeeds; the second purchase-history run
	 * queries order history for this ID, and the cookie test needs the receipt URL.
	 */
	private String lastOrderID_;
	private String smartReceiptUrl_;
	/**
	 * Baseline purchase summary saved by run 1 of testPurchaseHistoryService and compared against
	 * run 2.
	 */
	private IPurchaseSummary summary_;

	public static void main(String argv[])
	{
		String factoryClass = null;
		String iniFile = null;
		int i;

		// Options must come before the ini file: parsing stops at the first argument that does not
		// start with a dash, and that argument becomes the ini file. Options that take a value
		// consume the next argument.
		for (i = 0; (i < argv.length) && argv[i].startsWith("-"); i++)
		{
			if (("-help".equalsIgnoreCase(argv[i])))
				usage();
			else if ("-debug".equalsIgnoreCase(argv[i]))
				Debug.setDebugMode(true);
			else if ("-storeid".equalsIgnoreCase(argv[i])) {
				i++;
				firstStoreID__ = argv[i];
			}
			else if ("-numstores".equalsIgnoreCase(argv[i])) {
				i++;
				numStores__ = Integer.parseInt(argv[i]);
			}
			else if ("-user".equalsIgnoreCase(argv[i]))
				doUser__ = true;
			else if ("-ticket".equalsIgnoreCase(argv[i]))
				doTicket__ = true;
			else if ("-miapi".equalsIgnoreCase(argv[i]))
				doMIAPI__ = true;
			else if ("-mac".equalsIgnoreCase(argv[i]))
				doMAC__ = true;
			else if ("-order".equalsIgnoreCase(argv[i]))
				doOrder__ = true;
			else if ("-purchase".equalsIgnoreCase(argv[i]))
				doPurchase__ = true;
			else if ("-payacct".equalsIgnoreCase(argv[i]))
				doPay__ = true;
			else if ("-cookie".equalsIgnoreCase(argv[i]))
				doCookie__ = true;
			else if ("-factory".equalsIgnoreCase(argv[i])) {
				i++;
				factoryClass = argv[i];
			}
			else if ("-userinfo".equalsIgnoreCase(argv[i])) {
				i++;
				userInfoFile__ = argv[i];
			}
			else if ("-iter".equalsIgnoreCase(argv[i])) {
				i++;
				numIter__ =  Integer.parseInt(argv[i]);
			}
			else {
				// An unknown flag prints usage, which exits with status 1.
				Debug.errmsg("Invalid argument: " + argv[i]);
				usage();
			}
		}

		// Any arguments after the ini file are ignored.
		if (i < argv.length)
			iniFile = argv[i];

		if (iniFile == null)
		{
			Debug.errmsg("No inifile specified.");
			usage();
		}

		// With no test flag, the user, payment, order, purchase, MAC and cookie tests run; the
		// ticket and MIAPI tests run only when asked for.
		if (!doUser__ && !doTicket__ && !doMIAPI__ && !doPay__ &&
			!doOrder__ && !doPurchase__ && !doMAC__ && !doCookie__)
		{
			doMAC__ = true;
			doPurchase__ = true;
			doCookie__ = true;
			doOrder__ = true;
			doPay__ = true;
			doUser__ = true;
		}

		// Purchase history needs regUser_ from the user test and the order placed by the order
		// test between its two runs, so the combination is rejected before anything connects.
		if (doPurchase__ && (!doOrder__ || !doUser__))
		{
			Debug.errmsg("purchase history test can't be run without order service and user service tests");
			System.exit(1);
		}

		// The cookie test needs the registered user and the smart receipt URL saved by the order
		// test.
		if (doCookie__ && (!doOrder__ || !doUser__))
		{
			Debug.errmsg("CSCookie test can't be run without order service and user service tests");
			System.exit(1);
		}

		// All the work happens in the constructor; the instance is not kept.
		new TestEngine(factoryClass, iniFile);
	}

	/**
	 * Prints the argument summary and always ends the process with exit status 1, including when
	 * -help was asked for.
	 */
	private static void usage()
	{
		String pName = "com.zalralix.transactengine.TestEngine";

		Debug.infomsg("java " + pName + " [arguments] iniFile");
		Debug.infomsg("where:");
		Debug.infomsg("\t-help\t\tdisplay this info");
		Debug.infomsg("\t-storeid\t\tstoreID to use in tests");
		Debug.infomsg("\t-numstores num\t number of stores to allocate");
		Debug.infomsg("\t-debug\t\temit debug messages");
		Debug.infomsg("\t-userinfo infoFile\tuser info property file");
		Debug.infomsg("\t-factory cname\tconcrete engine factory class name");
		Debug.infomsg("\t-user\t\trun the IUserService test");
		Debug.infomsg("\t-ticket\t\trun the ITicketService test");
		Debug.infomsg("\t-miapi\t\trun the MIAPI test");
		Debug.infomsg("\t-order\t\trun the IOrderService test");
		Debug.infomsg("\t-payacct\t\trun the payment account test");
		Debug.infomsg("\t-cookie\t\trun the CSCookie test");
		Debug.infomsg("\t-purchase\t\trun the IPurchaseHistoryService test");
		Debug.infomsg("\t-iter num\tnumber of iterations (default is 1)");
		Debug.infomsg("\tiniFile\tengine property filename");
		Debug.infomsg("If no tests are specified, then all are run ");
		Debug.infomsg("with no debug messages, using the TransactEngineFactory.");

		System.exit(1);
	}

	/**
	 * Sets up the engine and runs the test loop. An exception thrown by setup or by any test ends
	 * the whole run at the matching catch, and disconnect is then skipped.
	 */
	TestEngine(String factoryClass, String iniFile)
	{
		try
		{
			/*
			 * Load the default engine class before the factory is looked up.
			 */
			Class.forName("com.zalralix.transactengine.TransactEngine");

			// Registering a named factory class makes the following getFactory calls return that
			// factory instead of the default.
			if (factoryClass != null)
				FactoryManager.register(factoryClass);

			// getFactory is called twice to check that it returns one shared instance, while
			// newCommerceEngine is expected to return a new engine on each call.
			factory__ = FactoryManager.getFactory();

			IEngineFactory f = FactoryManager.getFactory();
			if (factory__ != f)
				Debug.errmsg("getFactory returned different instance");
			f = null;

			IEngineProperties props;
			ICommerceEngine eng = factory__.newCommerceEngine();
			ICommerceEngine e = factory__.newCommerceEngine();
			if (eng == e)
				Debug.errmsg("newCommerceEngine returned same instance");
			e = null;

			// Properties must be loaded before the store ID default is read from storeList and
			// before connect.
			props = factory__.newEngineProperties(numStores__);
			loadEngineProperties(props, iniFile);

			// Without -storeid, the first IStore in the loaded storeList supplies the store ID
			// used by every test.
			if (firstStoreID__ == null)
			{
				Vector storeList = props.getVector("storeList");
				IStore store = (IStore)storeList.elementAt(0);
				firstStoreID__ = store.get("storeID");
			}

			Debug.msg("IEngineProperties: " + props);
			Debug.msg("firstStoreID: " + firstStoreID__);
			Debug.msg("numStores: " + numStores__);
			Debug.msg("Valid string engine properties:");
			Debug.msg("===============================");
			String name;
			// Only names whose values are strings are logged; vector-valued entries such as
			// storeList are skipped.
			Enumeration en = props.validNames();
			while (en.hasMoreElements())
			{
				name = (String)en.nextElement();
				if (props.isString(name))
					Debug.msg(name + "=" + props.get(name));
			}

			// Services can only be fetched after connect; all five are looked up once here and
			// shared by every test.
			eng.connect(props);

			us_ = (IUserService)eng.getService("user_service");
			ts_ = (ITicketService)eng.getService("ticket_service");
			os_ = (IOrderService)eng.getService("order_service");
			ps_ = (IPurchaseHistoryService)eng.getService("purchase_service");
			ms_ = (IMACService)eng.getService("mac_service");
			Debug.msg("Running tests with the following services:\n" +
				us_.getID() + " : " + us_.getName() + "\n" +
				ts_.getID() + " : " + ts_.getName() + "\n" +
				os_.getID() + " : " + os_.getName() + "\n" +
				ps_.getID() + " : " + ps_.getName() + "\n" +
				ms_.getID() + " : " + ms_.getName() + "\n"
			);

			// This one store object is passed to every test in every iteration.
			IStore store = eng.newStore(firstStoreID__);

			// doInitTests runs only once, before the iteration loop.
			doInitTests(eng, store);

			for (int i = 1; i <= numIter__; i++)
			{
				// Progress is logged on iterations 1, 11, 21 and so on, since i % 10 == 1 holds
				// only for those.
				if ((i % 10) == 1)
					Debug.infomsg("Start iteration: " + i + "\n");

				// Order matters: the user test must precede the payment, order, purchase and
				// cookie tests that read regUser_, purchase run 1 must precede the order test and
				// run 2 must follow it, and the cookie test must follow the order test that saves
				// the receipt URL.
				if (doUser__)
					testUserService(eng, store);

				if (doPay__)
					testPaymentAccounts(eng);

				if (doTicket__)
					testTicketService(eng, store);

				if (doMIAPI__)
					testMIAPI(eng, store);

				if (doPurchase__)
					testPurchaseHistoryService(eng, store, 1);

				if (doOrder__)
					testOrderService(eng, store);

				if (doPurchase__)
					testPurchaseHistoryService(eng, store, 2);

				if (doMAC__)
					testMACService(eng, store);

				if (doCookie__)
					testCSCookie(eng, store);
			}
			eng.disconnect();
		}
		catch (CommerceEngineException ex)
		{
			Debug.errmsg("Exception code: " + ex.getCode());
			ex.printStackTrace();
		}
		catch (CommerceRuntimeException ex)
		{
			Debug.errmsg("Runtime Exception code: " + ex.getCode());
			ex.printStackTrace();
		}
		catch (ClassNotFoundException ex)
		{
			Debug.errmsg("Unable to load the specicified engine class");
			ex.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/*
	 * Reads Engine properties from property file.
	 * @param p The property list to load
	 * @param propertyFile The name of the property file
	 */
	private void loadEngineProperties(IEngineProperties p, String propertyFile)
		throws CommerceEngineException
	{
		// An invalid property set is only logged; the constructor still goes on to connect with
		// it.
		loadProperties(p, propertyFile);
		if (!p.isValid())
			Debug.errmsg("Invalid engine properties");
	}

	/**
	 * Parses a file of name=value lines into props, one property per line. Empty lines and lines
	 * starting with # are skipped. A missing file is only logged, leaving props unchanged, and a
	 * read error ends parsing without a message.
	 */
	private void loadProperties(IPropertyList props, String propertyFile)
		throws CommerceEngineException
	{
		try (BufferedReader br = new BufferedReader(new FileReader(propertyFile)))
		{
			boolean eof = false;
			String list;
			while (eof == false)
			{
				try
				{
					String name, value;

					list = br.readLine();
					if (list == null)
					{
						eof = true;
						continue;
					}
					/*
					 * Ignore empty lines and comments.
					 */
					if (list.length() == 0 || list.startsWith("#"))
						continue;

					// The tokenizer splits on every '=' and skips empty tokens, so "a=b" gives
					// name a and value b, "a=" or "=a" gives one token and an empty value for name
					// a, and "a=b=c" gives three tokens and throws.
					StringTokenizer st = new StringTokenizer(list, "=");

					int tokens = st.countTokens();

					if (tokens != 2 && tokens != 1)
						throw new CommerceEngineException("Bad property file");

					name = st.nextToken();
					value = "";
					if (tokens == 2)
						value = st.nextToken();
					/*
					 * Special case (extract info on the fly) props named
					 * xxx[n].property
					 */
					if ((name.indexOf("[") != -1) &&
						(name.indexOf("].") != -1)
					   )
				   	{
					   	// Names such as storeList[1].storeID go to an element of the store list
					   	// instead of the top-level properties.
					   	handleVector(props, name, value);
					   	continue;
				   	}
					props.set(name, value);
				}
				catch (IOException e)
				{
					eof = true;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			Debug.errmsg("Unable to open " + propertyFile);
		}
		catch (IOException e)
		{
			// a failure to close the file is ignored
		}
	}

	/*
	 * properties of the form:
	 *
	 * storeList[3].name=value
	 *
	 * set the named property on the element at the given index of the
	 * "storeList" vector of IStore objects.
	 */

	private void handleVector(IPropertyList p, String nameSide, String value)
		throws CommerceEngineException
	{
		// Splitting on both brackets turns storeList[3].name into storeList, 3 and .name, and the
		// leading dot is then dropped from the last token. Any other token count throws, and a
		// non-numeric index throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(nameSide, "[]");
		String vName, pName;
		int index, tokens;

		tokens = st.countTokens();
		if (tokens != 3)
			throw new CommerceEngineException("malformed Vector property name: " + nameSide);


		vName = st.nextToken();
		index = Integer.parseInt(st.nextToken());
		pName = st.nextToken().substring(1);

		Debug.msg("Processing " + nameSide + ":\n" +
			"  vName=" + vName + ", index=" + index +
			", pName=" + pName + ", value=" + value);

		Vector v = null;
		IPropertyList itemHandle = null;

		// Only the storeList vector is supported, and the index must be below its current size;
		// otherwise the line is rejected with an exception.
		if (("storeList").equals(vName))
		{
			IStore si;
			si = null;
			v = p.getVector("storeList");
			if (index < v.size())
			{
				si = (IStore)v.elementAt(index);
				itemHandle = (IPropertyList)si;
				Debug.msg("about to set " + pName + " to value " + value +
					" in vector " + vName + "[" + index + "]");
				itemHandle.set(pName, value);
				return;
			}
			else
				throw new CommerceEngineException("Too few elements in " + v);
		}
		else
			throw new CommerceEngineException("unknown vector: " + vName);
	}

	private IUser getUserInfo()
		throws CommerceEngineException
	{
		// Builds a new user with an empty address and challenge list attached, then fills it from
		// the -userinfo file or with the built-in sample buyer. Each call returns a new object, so
		// callers may clear or change it freely.
		IUser user = factory__.newUser();
		IAddress addr = factory__.newAddress();
		IPropertyList challenges = new PropertyList();
		user.set("address", addr);
		user.set("challenges", challenges);

		if (userInfoFile__ != null)
			loadProperties(user, userInfoFile__);
		else
		{
			addr.set("name1", "jane");
			addr.set("name2", "doe");
			addr.set("address1", "10 Sample Terrace");
			addr.set("city", "Sampleton");
			addr.set("state", "MA");
			addr.set("postalCode", "00000");
			addr.set("county", "SAMPLE");
			addr.set("country", "US");
			addr.set("telephone", "000-000-0000");
			addr.set("emailAddress", "nobody@mail.example");
			challenges.set("The question?", "The answer");
			user.set("challenges", challenges);
			user.set("userType", "buyer");
			user.set("accessName", "janecustomer");
			user.set("password", "Password1");

		}
		return user;
	}

	/**
	 * Checks engine behaviour once before the main loop: newStore returns a new object each time,
	 * adding a store whose ID is already known is rejected, adding one with another ID succeeds
	 * and is then retrievable, and getService returns the instances fetched in the constructor.
	 * Failures are logged, not thrown.
	 */
	private void doInitTests(ICommerceEngine eng, IStore store) throws CommerceEngineException
	{
		// newStore
		IStore s1 = eng.newStore(firstStoreID__);
		if (store == s1)
			Debug.errmsg("newStore returned same instance");
		s1 = null;

		// addStore
		IStore s2 = (IStore)store.clone();

		// The clone carries the existing store ID, so addStore should throw and leave s1 null; the
		// duplicate check passes only when both hold.
		boolean ok = false;
		try {
			eng.addStore(s2);
			s1 = eng.newStore(s2.get("storeID"));
		}
		catch (CommerceEngineException e) {
			Debug.msg("Attempt to add duplicate store detected as expected.");
			ok = true;
		}

		if (ok && (s1 == null))
			Debug.msg("Test of attempt to add duplicate store passed.");
		else
			Debug.errmsg("Attempt to add duplicated store accepted!");

		s1 = null;
		// The same clone, given a different ID, must now be accepted and then be retrievable
		// through newStore.
		s2.set("storeID", "500000");
		ok = true;
		try {
			eng.addStore(s2);
			s1 = eng.newStore("500000");
		}
		catch (CommerceEngineException e) {
			Debug.msg("Attempt to add new store unexpectedly rejected.");
			ok = false;
		}

		if (ok && (s1 != null))
			Debug.msg("Dynamic addition of new store passed.");
		else
			Debug.errmsg("Attempt to add new store failed!");

		IUserService us;
		ITicketService ts;
		IOrderService os;
		IPurchaseHistoryService ps;
		IMACService ms;

		us = (IUserService)eng.getService("user_service");
		ts = (ITicketService)eng.getService("ticket_service");
		os = (IOrderService)eng.getService("order_service");
		ps = (IPurchaseHistoryService)eng.getService("purchase_service");
		ms = (IMACService)eng.getService("mac_service");

		if (us_ != us)
			Debug.errmsg("getService returned different instance: " + us);
		if (ts_ != ts)
			Debug.errmsg("getService returned different instance: " + ts);
		if (os_ != os)
			Debug.errmsg("getService returned different instance: " + os);
		if (ps_ != ps)
			Debug.errmsg("getService returned different instance: " + ps);
		if (ms_ != ms)
			Debug.errmsg("getService returned different instance: " + ms);
		us = null; ts = null; os = null; ps = null; ms = null;
	}

	/**
	 * Registers the sample user, looks it up by name and by ID, authenticates it with good and bad
	 * credentials, tries a weak password, and modifies and restores the phone number. The returned
	 * flag reflects only the lookups, the successful authentication and the user comparisons; the
	 * other checks just log. When it ends true, the user found by name and its password are saved
	 * for later tests.
	 */
	private boolean testUserService(ICommerceEngine eng, IStore store) throws CommerceEngineException
	{
		IUser regUser1 = factory__.newUser();
		IUser regUser2 = factory__.newUser();
		String userID = null, seqid=null;
		IUser changeRecord = factory__.newUser();
		IUser newUser = factory__.newUser();
		IAddress newAddr = factory__.newAddress();
		IAddress addrCp = null;
		String phoneCp = null;
		String newPhone = null;
		IStatus s;
		String tName;
		boolean passed = true;

		Debug.infomsg("");
		Debug.infomsg("UserService test\n");

		IUser u = getUserInfo();
		IPropertyList challenges = u.getPropertyList("challenges");
		String userName = u.get("accessName");
		String password = u.get("password");

		//
		// Register and lookup a user
		//
		u.delete("userID");
		// Any userID left on the object has just been removed, so register has to assign one.
		tName = "register #1";
		s = registerTest(store, u, 0, false, tName);

		// A non-zero register status passes only if it carries error 1004 on accessName, which the
		// code treats as a user left registered by an earlier run; the lookups below then work
		// either way.
		if (s.getInt("statusCode") != 0)
		{
			passed = statusTest(s, 1004, "accessName", null, true, tName);
			if (passed)
				Debug.msg("User already registered: " + userName);
		}
		else
		{
			tName = "user id check #1";
			// The check requires the full userID to equal the UID prefixed with a colon.
			seqid = new UserID(u.get("userID")).getUID();
			equalsTest(":" + seqid, u.get("userID"), null, true, tName);
		}

		tName = "lookup #1";
		s = lookupByNameTest(store, userName, regUser1, 0, true, tName);
		// passed is reset here, so a register failure does not by itself fail the test.
		passed = (s.getInt("statusCode") == 0);

		tName = "lookup #2";
		if (passed)
		{
			userID = regUser1.get("userID");
			s = lookupByIDTest(store, userID, regUser2, 0, true, tName);
			passed = (s.getInt("statusCode") == 0);
		}

		tName = "user id check #2";
		if (passed)
		{
			seqid = new UserID(userID).getUID();
			equalsTest(":" + seqid, userID, null, true, tName);
			// Lookup by the bare UID must also work and must return the colon-prefixed form.
			tName = "lookup #3";
			IUser regUser3 = factory__.newUser();
			lookupByIDTest(store, seqid, regUser3, 0, true, tName);
			tName = "user id check #3";
			equalsTest(":" + seqid, regUser3.get("userID"), null, true, tName);
		}

		tName = "compare user #1";
		if (passed && !regUser1.equals(regUser2))
		{
			String extraInfo = "expected: " + regUser1 + ", actual: " + regUser2;
			reportFailure(null, extraInfo, tName);
			passed = false;
		}

		Debug.msg("lookup by name returned: " + regUser1);
		Debug.msg("lookup by id   returned: " + regUser2);

		//
		// Authenticate a user
		//
		tName = "negative authenticate #1 (bad password)";
		Debug.msg("Attempt to authenticate the previously registered user with invalid password");
      	// deleteAll clears the results of the previous call so each authenticate fills an empty
      	// user.
      	u.deleteAll();
		// A wrong password and an unknown name must both fail with error 1014.
		s = authenticateTest(userName, "invalidPassword", u, 1014, true, tName);


		tName = "negative authenticate #2 (nonexistent user)";
      	u.deleteAll();
      	s = authenticateTest("invalidUser", password, u, 1014, true, tName);

		tName = "authenticate #1";
      	u.deleteAll();
		s = authenticateTest(userName, password, u, 0, true, tName);
		passed =  (s.getInt("statusCode") == 0);

		tName = "compare user #2";
		if (passed && !regUser1.equals(u))
		{
			String extraInfo = "expected: " + regUser1 + ", actual: " + u;
			reportFailure(null, extraInfo, tName);
			passed = false;
		}

		//
		// Register a user w/ invalid password
		//
		tName =
			"negative register #1 (bad password) " +
			"[Transact must be configured to require alpha/numeric mix and " +
			"minimum length greater than 3]";
		// The copy holds the authenticated user's properties; the challenges are set again and
		// only the password is made weak.
		IUser badUser = factory__.newUser(u);
		badUser.set("challenges", challenges);
		badUser.set("password", "123");
		int expected = 1008;
		// The same status must carry both error 1008, checked by registerTest, and error 1009 on
		// the password attribute, checked by statusTest.
		s = registerTest(store, badUser, expected, true, tName);

		expected = 1009;
		statusTest(s, expected, "password", null, true, tName);

		//
		// Modify a registered user
		//
		tName = "modify user #1";

		// addrCp is the address object held by regUser2, so the cleanup below changes that object
		// in place.
		addrCp = (IAddress)regUser2.getPropertyList("address");
		phoneCp = addrCp.get("telephone");
		newPhone = "999-999-9999";

		newAddr.set("telephone", newPhone);

		// The change record names the user by accessName and carries only a telephone in its
		// address.
		changeRecord.set("accessName", userName);
		changeRecord.set("address", newAddr);

		s = modifyTest(store, changeRecord, 0, true, tName);

		tName = "lookup #4";
		s = lookupByNameTest(store, userName, newUser, 0, true, tName);

		tName = "compare user #3";
		IAddress addrChk = (IAddress)newUser.getPropertyList("address");
		String extraInfo = "newUser=" + newUser;
		equalsTest(newPhone, addrChk.get("telephone"), extraInfo, true, tName);

		// cleanup (reset the user's phone number)
		tName = "modify user #2";
		// deleteAll drops the accessName, so this change record identifies the user by userID
		// instead.
		changeRecord.deleteAll();
		addrCp.deleteAll();
		addrCp.set("telephone", phoneCp);
		changeRecord.setPropertyList("address", addrCp);
		changeRecord.set("userID", regUser2.get("userID"));
		s = modifyTest(store, changeRecord, 0, true, tName);

		//
		// Modify a registered user with invalid data
		//
		tName = "negative modify user #1 (bad email)";
		// changeRecord still carries the userID, so only the address is replaced by one with a
		// malformed email, which must fail with 1005.
		newAddr.deleteAll();
		newAddr.set("emailAddress", "blah");
		changeRecord.setPropertyList("address", newAddr);
		expected = 1005;
		s = modifyTest(store, changeRecord, expected, true, tName);

		if (passed)
		{
			// save for subsequent tests
			regUser_ = regUser1;
			regUserPassword_ = password;
		}
		return passed;
	}

	/**
	 * Creates, modifies, lists and deletes a card payment account for the registered user, or for
	 * the sample user looked up by name when the user test has not saved one. It returns false
	 * only when the user cannot be found, the first listing sets no paymentAccounts, or the
	 * deleted account is still listed; other mismatches are only logged.
	 */
	private boolean testPaymentAccounts(ICommerceEngine eng) throws CommerceEngineException
	{
		IUser user = null;
		IStatus s = null;
		String tName;
		// payment brand
		String brandID = null;
		IPropertyList brands = new PropertyList();
		// payment accounts
		String acctID = null;
		String accountID = null;
		IPropertyList payAccts = null;
		IPaymentInfo payinfo = factory__.newPaymentInfo();
		IPaymentInfo payinfo2 = factory__.newPaymentInfo();

		Debug.infomsg("");
		Debug.infomsg("PaymentAccount test\n");

		if (regUser_ != null)
			user = regUser_;
		else {
			// look up the default user
			user = getUserInfo();
			String userName = user.get("accessName");
			user.deleteAll();
			tName = "lookup #5";
			// A null store makes lookupByNameTest use the store-less lookup.
			s = lookupByNameTest(null, userName, user, 0, true, tName);
			if (s.getInt("statusCode") != 0) {
				Debug.errmsg(Debug.describeError(s, "Unable to continue payment account tests"));
				return false;
			}
		}

		// get available payment brands
		tName = "payment brands #1";
		s = getPaymentBrandsTest(brands, 0, true, tName);
		// The brand ID is taken from the returned list by brand name; a missing entry leaves it
		// null.
		brandID = brands.get("Visa");

		payinfo.set("ccn", "4050259005040");
		payinfo.set("expirationDate", "04/01");
		payinfo.set("name", "My New Visa Payment Account");
		payinfo.set("brandID", brandID);

		// The address2 value set on the user here is expected later on the new account's billing
		// address.
		user.set("address.address2", "2nd Floor");

		// create payment account
		tName = "create payment account #1";
		Debug.msg("Before createPaymentAccount: " + payinfo);
		s = createPaymentAccountTest(user, payinfo, 0, true, tName);
		// The new account's ID is read back from payinfo, so createPaymentAccount must write it
		// there for the modify and lookup steps to work.
		acctID = payinfo.get("accountID");

		// modify payment account
		tName = "modify payment account #1";
		payinfo2.set("accountID", acctID);
		payinfo2.set("expirationDate", "12/08");
		payinfo2.set("name", "My Modified Visa Payment Account");
		s = modifyPaymentAccountTest(user, payinfo2, 0, true, tName);
		accountID = payinfo2.get("accountID");

		// get payment accounts
		tName = "get payment accounts #1";
		s = getPaymentAccountsTest(user, 0, true, tName);
		// The listing is read as a property list keyed by account ID, which is how the created
		// account is found below.
		if (!user.isSet("paymentAccounts"))
		{
			Debug.errmsg("No payment accounts!");
			return false;
		}
		payAccts = user.getPropertyList("paymentAccounts");
		int numAccounts = payAccts.count();
		Debug.msg("User has " + numAccounts + " payment accounts: " + payAccts);
		payinfo.deleteAll();
		payinfo = (IPaymentInfo)payAccts.getPropertyList(acctID);

		// check that payment info is correct
		String lastFour = payinfo.get("ccn");
		// The listing must return only the last four digits: the number set above, 4050259005040,
		// ends in 5040.
		if (!"5040".equals(lastFour))
		{
			Debug.errmsg("Wrong CCN info returned: expected: 5040, got: " +
				lastFour);
		}
		String addr2 = payinfo.get("billToAddress.address2");
		if (!"2nd Floor".equals(addr2))
		{
			Debug.errmsg("Wrong ADDRESS2 field: expected 2nd Floor, got: " +
				addr2);
		}


		// delete payment account
		tName = "delete payment account #1";
		accountID = payinfo.get("accountID");
		Debug.msg("Before deletePaymentAccount: " + accountID);
		s = deletePaymentAccountTest(user, accountID, 0, true, tName);

		// refetch the accounts
		tName = "get payment accounts #2";
		// A new empty list is placed on the user before the refetch, and the checks read that list
		// object, so entries from the first listing cannot mask a failed delete.
		payAccts = new PropertyList();
		user.set("paymentAccounts", payAccts);
		s = getPaymentAccountsTest(user, 0, true, tName);
		if (payAccts.isSet(accountID))
		{
			Debug.errmsg("Failed to delete the account.");
			return false;
		}

		// the account was deleted
		int actualNum = payAccts.count();
		Debug.msg("User now has " + actualNum + " payment accounts: " + payAccts);
		// Exactly one account fewer than in the first listing is expected.
		if (--numAccounts != actualNum)
		{
			Debug.errmsg("Expected " + numAccounts + "Received: " + actualNum);
		}

		return true;
	}

	/**
	 * Validates a made-up ticket string twice, each time with a new ticket object. An invalid
	 * ticket must carry reason code iv and is used to build an authentication request URL; a valid
	 * one must carry a user ID ending in 36 that can be looked up and returns the same ID. Always
	 * returns true; failures are logged.
	 */
	private boolean testTicketService(ICommerceEngine eng, IStore store)
		throws CommerceEngineException
	{
		ITicket tkt;
		IStatus s;

		Debug.infomsg("");
		Debug.infomsg("TicketService test\n");

		/*
		 * the ticket is validated twice.
		 */
		for (int i = 0; i < 2; i++)
		{
			tkt = factory__.newTicket();

			s = ts_.validateTicket(store, tkt, "/@@aFakeTicket");

			if (s.getInt("statusCode") != 0)
			{
				Debug.msg("Ticket is invalid: " + tkt);
				/*
				 * Check reason code
				 */
				String rc = tkt.get("reasonCode");
				if (rc == null || !("iv".equals(rc)))
				{
					Debug.errmsg("Reason code not set properly");
				}

				/*
				 * build the auth request URL
				 */
				tkt.set("ticketFormat", "get");
    	    	// The ticket format is set just before, and the redirect URL is written into this
    	    	// buffer.
    	    	StringBuffer authUrl = new StringBuffer();
    	    	s = ts_.makeAuthRequestUrl(authUrl, store, tkt, "/protectedContent");

    	    	if (s.getInt("statusCode") != 0)
    	    		Debug.errmsg(Debug.describeError(s, "Unable to make auth request URL"));
				Debug.msg("Redirect to:\n " + authUrl.toString());
			}
			else
			{
				Debug.msg("Ticket is valid: " + tkt);
				String num = tkt.get("userID");
				if (num == null || !(num.endsWith("36")))
				{
					Debug.errmsg("User number not set properly (" +
						num + ")");
				}

				String tName = "ticket user lookup #1";
				IUser user = factory__.newUser();
				// The ticket's user ID is passed through UserID.toString before the lookup, and
				// the looked-up user must return that same string.
				UserID id = new UserID(tkt.get("userID"));
				String userID = id.toString();
				s = lookupByIDTest(store, userID, user, 0, true, tName);

				if (s.getInt("statusCode") == 0) {
					tName = "ticket userid check #1";
					String userID2 = user.get("userID");
					equalsTest(userID, userID2, null, true, tName);
				}
				Debug.msg("ticketed user: " + user);
			}
		}
		return true;
	}

	/**
	 * Builds a tangible offer and a percent coupon for the first store, serializes both with the
	 * order service and asks insertOffers for a URL holding the two. Also checks that newStore
	 * gives a separate instance. Always returns true; errors are logged.
	 */
	private boolean testMIAPI(ICommerceEngine eng, IStore store)
		throws CommerceEngineException
    {
    	IOffer offer;
    	IOffer coupon;
		IStore s2 = null;

		Debug.infomsg("");
		Debug.infomsg("MIAPI test\n");

		offer = factory__.newOffer();
		offer.set("Type", "tangible");
		offer.set("StoreID", firstStoreID__);
		offer.set("Name", "Sony DVD player");
		offer.set("UniqueID", "Sony1");
		offer.set("Price","199.99");
		offer.set("OfferURL","/sony1.html");
		Debug.msg("Offer: " + offer);

		coupon = factory__.newOffer();
		coupon.set("Type", "coupon");
		coupon.set("StoreID", firstStoreID__);
		coupon.set("Name", "sample coupon for 10% discount");
		coupon.set("UniqueID", "coupon-10");
		coupon.set("ItemDescriptionModifier", " - 10% discount");
		coupon.set("OfferURL","/coupon.html");
		coupon.set("NotAppliedMessage","WARNING - discount not applied");
		coupon.set("DiscountA","10");
		coupon.set("DiscountTypeA","percent");
		Debug.msg("Coupon: " + coupon);

		s2 = eng.newStore(firstStoreID__);
		if (s2 == store)
		{
			Debug.errmsg("Didn't get a fresh store instance!");
			Debug.errmsg("store: " + store);
			Debug.errmsg("s2: " + s2);
		}

		String digOffer = os_.serializeOffer(offer, store);
		Debug.msg("digOffer: " + digOffer);

		String digCoupon = os_.serializeOffer(coupon, store);
		Debug.msg("digCoupon: " + digCoupon);

   		// insertOffers takes the serialized strings, not the offer objects, and writes its URL
   		// into miapiUrl.
   		Vector offers = new Vector(2);
   		offers.addElement(digOffer);
   		offers.addElement(digCoupon);
   		StringBuffer miapiUrl = new StringBuffer();
   		IStatus s = os_.insertOffers(offers.elements(), miapiUrl);

    	if (s.getInt("statusCode") != 0)
    		Debug.errmsg(Debug.describeError(s, "MIAPI error reported"));
		else
			Debug.msg("MIAPI URL:\n " + miapiUrl);
		return true;
	}

	/**
	 * Deserializes a fixed offer URL, then builds an order for three units of an offer plus a
	 * coupon, billed to the registered user when present or to a sample address. The order is
	 * checked before and after payment details are added, entered, and then checked again with a
	 * missing billing name and a rejected card number. A successful entry saves the order ID and
	 * smart receipt URL for the purchase-history and cookie tests. Always returns true.
	 */
	private boolean testOrderService(ICommerceEngine eng, IStore store)
		throws CommerceEngineException
	{
		IOffer offer;
		IOffer coupon;
		IOrderItem item;
		IOrderItem itemc;
		Vector items;
		IOrder o3;
		IAddress billAddr;
		IAddress shipAddr;
		IPaymentInfo paymentInfo;
		IStatus s;
		IPropertyList brandList;
    	String tName;
    	int expected;
    	String expectedAttr;
    	String extraInfo;
    	String name1Cp;
   		String name2Cp;

		Debug.infomsg("");
		Debug.infomsg("OrderService test\n");

		String digOffer =	"http://release.example:8080/tms-ts/bin/" +
	 		"order-form.cgi?b7266e9dc04ab09327b66e33beaa31a4:kid=400027.2&" +
	 		"ProdCode=61000&CF__CATCODE=610&classid=shirts,clothes&goodstype=h&" +
	 		"desc=V4.0%3A%20General%20Clothing&op=addview&weight=20&domain=00&" +
	 		"CF__ITEMCODE=610ITEMCODE&amt=99.99&qty=1&curl=http%3A%2F%2F" +
	 		"release.example%3A8080%2Ftms-ts%2Fstores%2F400027-USD.html&" +
	 		"cc=USD&version=4.0&acctreqd=0&fmt=int&ss=env";

		PropertyList expectedList = new PropertyList();
		Debug.msg("digOffer:" + digOffer);

		// Test the basic deserialize function
   		tName = "deserialize #1";
   		expectedList.put("UniqueID", "00");
   		expectedList.put("Price", "99.99");
   		expectedList.put("Type", "tangible");
   		// The expected values are compared property by property in deserializeOfferTest; the
   		// resulting offer is replaced by a new one below.
   		offer = deserializeOfferTest(digOffer, store, expectedList, true, tName);

		// build order
		o3 = factory__.newOrder();
		o3.setPropertyList("store", store);

		//order to regUser_
		if (regUser_ != null)
		{
			// billAddr is the registered user's own address object, so the negative test below
			// changes that user's address until it is restored.
			billAddr = (IAddress)regUser_.getPropertyList("address");
			// The saved password is set on regUser_ so the buyer carries it into the order.
			regUser_.set("password", regUserPassword_);
			o3.set("buyer", regUser_);
		}
		else
		{
			billAddr = factory__.newAddress();
			billAddr.set("name1", "jane");
			billAddr.set("name2", "doe");
			billAddr.set("address1", "10 Sample Terrace");
			billAddr.set("city", "Sampleton");
			billAddr.set("county", "SAMPLE");
			billAddr.set("state", "MA");
			billAddr.set("postalCode", "00000");
			billAddr.set("country", "US");
			billAddr.set("telephone", "000-000-0000");
			billAddr.set("emailAddress", "nobody@mail.example");
		}
		o3.setPropertyList("billToAddress", billAddr);

		// The ship-to fields override those of a clone of the billing address; state and telephone
		// stay as billed.
		shipAddr = (IAddress)billAddr.clone();
		shipAddr.set("name1", "John");
		shipAddr.set("name2", "Roe");
		shipAddr.set("address1", "One Example Road");
		shipAddr.set("city", "Otherton");
		shipAddr.set("county", "OTHER");
		shipAddr.set("postalCode", "00001");
		shipAddr.set("country", "US");
		o3.setPropertyList("shipToAddress", shipAddr);

		// add items: a regular item and a coupon

		// buffer to hold OrderItems
		items = new Vector();

		// build
		offer = factory__.newOffer();
		offer.set("Type", "tangible");
		offer.set("StoreID", firstStoreID__);
		offer.set("Name", "Sony DVD player");
		offer.set("UniqueID", "Sony1");
		offer.set("Price","199.99");
		offer.set("OfferURL","/sony1.html");
		Debug.msg("Offer: " + offer);

		coupon = factory__.newOffer();
		coupon.set("Type", "coupon");
		// StoreID is not set
		coupon.set("Name", "sample coupon for 5% discount");
		coupon.set("UniqueID", "coupon-5");
		coupon.set("ItemDescriptionModifier", " - 5% discount");
		coupon.set("OfferURL","/coupon.html");
		coupon.set("NotAppliedMessage","WARNING - discount not applied");
		coupon.set("DiscountA","5");
		coupon.set("DiscountTypeA","percent");
		Debug.msg("Coupon: " + coupon);

		// main item
		item = factory__.newOrderItem();
		item.set("inputStyle", "deserialized");
		item.setPropertyList("offer", offer);
		// Three units at 199.99 give 599.97, the amount testPurchaseHistoryService adds to its
		// baseline.
		item.setInt("quantity", 3);
		items.addElement(item);
		Debug.msg("Inserting item into order: " + item);

		// coupon
		itemc = factory__.newOrderItem();
		itemc.set("inputStyle", "deserialized");
		itemc.setPropertyList("offer", coupon);
		items.addElement(itemc);
		Debug.msg("Inserting coupon into order: " + coupon);


		// insert the items
		o3.setVector("items", items);
		Debug.msg("order: " + o3);

		// test return from this order check
		s = factory__.newStatus();
		tName = "check order #1";
		// Without payment details the first check must report error 3001 and also error 1002 on
		// paymentInfo.brandID; both are looked up in the same status.
		expected = 3001;
		s = checkOrderTest(o3, expected, true, tName);
		expected = 1002;
		expectedAttr = "paymentInfo.brandID";
		extraInfo = "expectedResult=" + expected +
			", expectedAttribute=" + expectedAttr;
		if (!statusAsExpected(s, expected, expectedAttr))
			reportFailure(s, extraInfo, tName);

		// add payment info to the order

		IPropertyList shipperList = o3.getPropertyList("shipperOptions");
		if (shipperList != null)
		{
			Enumeration e = shipperList.names();
			if (e.hasMoreElements())
			{
				String shipperName = (String)e.nextElement();
				String shipperID = shipperList.get(shipperName);
				IShippingInfo shippingInfo = factory__.newShippingInfo();
				shippingInfo.set("shipperID", shipperID);
				o3.setPropertyList("shippingInfo", shippingInfo);
			}
		}

		// Payment info is attached only if the brand options contain the matching brand name;
		// otherwise the order stays without it and the next check fails.
		brandList = o3.getPropertyList("paymentBrandOptions");
		paymentInfo = factory__.newPaymentInfo();
		if (brandList != null)
		{
			String brandName, brandID;
			Enumeration e = brandList.names();
			while (e.hasMoreElements())
			{
				brandName = (String)e.nextElement();
				if ("Visa".equals(brandName))
				{
   					brandID = brandList.get(brandName);
					paymentInfo.set("brandID", brandID);
					paymentInfo.set("ccn", "4000000000000010");
					paymentInfo.set("expirationDate", "04/08");
					o3.setPropertyList("paymentInfo", paymentInfo);
					break;
				}
			}
		}

		// the order is ready for submission
		tName = "check order #2";
		// With shipping and payment set, the check must return status 0 before the order is
		// entered.
		s = checkOrderTest(o3, 0, true, tName);

		// enter order into the system
		tName = "enter order #1";
		s = enterOrderTest(o3, 0, true, tName);

    	// The order ID and receipt URL are kept only on success; otherwise the later order-history
    	// check and the cookie test are skipped.
    	if (s.getInt("statusCode") == 0)
    	{
    		smartReceiptUrl_ = o3.get("smartReceipt");
    		lastOrderID_ = o3.get("orderID");
    		int orderNum = o3.getInt("orderNumber");

    		Debug.msg("Order ID " + lastOrderID_ + " entered into system");
    		Debug.msg("\torderNum: " + orderNum);
    		Debug.msg("\tsmartReceipt: " + smartReceiptUrl_);
    	}
    	else
    		Debug.errmsg(Debug.describeError(s, "Enter order failed"));


		//******************
		// Negative tests *
		//******************


		//*** user ***//
		o3.delete("buyer");

		// The buyer has just been removed and the billing address now lacks both names; the check
		// must report error 1002.
		tName = "negative check order #1 (bad billing name)";

		name1Cp = billAddr.get("name1");
		name2Cp = billAddr.get("name2");

		billAddr.delete("name1");
		billAddr.delete("name2");
		o3.set("billToAddress", billAddr);
		expected = 1002;
		s = checkOrderTest(o3, expected, true, tName);

		// restore value post-test
		billAddr.set("name1", name1Cp);
		if (name2Cp != null) // this is optional
			billAddr.set("name2", name2Cp);

		//*** payment info ***//

		tName = "negative check order #2 (bad credit card)";

		// The card number is swapped for one the check must reject with 3002 and then put back;
		// paymentInfo is the object attached to the order when a brand matched.
		String ccCp = paymentInfo.get("ccn");
		paymentInfo.set("ccn", "5999999000000010");
		expected = 3002;
		s = checkOrderTest(o3, expected, true, tName);

		// restore value post-test
		paymentInfo.set("ccn", ccCp);

		return true;
	}


	/**
	 * Run 1, before the order test, stores the buyer's summary for this store as a baseline. Run 2
	 * fetches it again and expects exactly one more purchase of three items worth 599.97 in the
	 * same currency, then checks that a wrong store ID and wrong merchant credentials are rejected
	 * and that the saved order ID comes back from order history. Returns false only when no user
	 * is registered.
	 */
	private boolean testPurchaseHistoryService(ICommerceEngine eng,
		IStore store, int run)
		throws CommerceEngineException
	{
		IStatus s;
		String tName;
		IPurchaseSummary summary;
		boolean passed = true;

		Debug.infomsg("");
		Debug.infomsg("PurchaseHistoryService test run #" + run + "\n");

		if (regUser_ == null)
		{
			Debug.errmsg("no registered user");
			return false;
		}

		// fetch purchase summary #1
		IPurchaseSummaryQuery pq = factory__.newPurchaseSummaryQuery();
		IRange dateRange = factory__.newRange();
		// very early date
		dateRange.setLong("start", 950000000000L);
		// Only the start of the range is set; both runs use the same buyer, store and range.
		pq.setPropertyList("buyer", regUser_);
		pq.setPropertyList("store", store);
		pq.setPropertyList("dateRange", dateRange);
		summary = factory__.newPurchaseSummary();
		tName = "purchase summary #1, run #" + run;
		s = purchaseSummaryTest(pq, summary, 0, true, tName);

		if (run == 1)
		{
			// this is the run before we enter an order...
			summary_ = summary;
			return true;
		}

		//****************************************************//
		// second run: test for changes in purchase summary   //
		//****************************************************//
		Debug.msg("Purchase summary #1: " + summary_);
		Debug.msg("Purchase summary #2: " + summary);

		// fetch values to test
		IPurchaseSummary s1 = summary_;
		IPurchaseSummary s2 = summary;

		long s1fpd = s1.getLong("firstPurchaseDate");
		long s2fpd = s2.getLong("firstPurchaseDate");
		long s1lpd = s1.getLong("lastPurchaseDate");
		long s2lpd = s2.getLong("lastPurchaseDate");

		int s1tp  = s1.getInt("totalPurchases");
		int s2tp  = s2.getInt("totalPurchases");

		int s1tip  = s1.getInt("totalItemsPurchased");
		int s2tip  = s2.getInt("totalItemsPurchased");

		BigDecimal s1tsa = new BigDecimal(s1.get("totalSalesAmount"));
		BigDecimal s2tsa = new BigDecimal(s2.get("totalSalesAmount"));
		String s1cc = s1.get("currencyCode");
		String s2cc = s2.get("currencyCode");

		// the order entered since the first run is one purchase of 3 items
		s1tp++;
		s1tip +=3;
		// the offer's price * 3
		BigDecimal orderTotal = new BigDecimal("599.97");
		s1tsa = s1tsa.add(orderTotal);

		// changes?
		if (((s2fpd != s1fpd) && (s1fpd != 0)) || (s2lpd <= s1lpd) ||
			(s2tp != s1tp) || (s2tip != s1tip) ||
			(s2tsa.compareTo(s1tsa) != 0) ||
			(!s2cc.equals(s1cc))
		   )
		{
			// Reached when the first purchase date changed from a non-zero baseline, the last
			// purchase date did not move forward, or the counts, total or currency differ from the
			// adjusted baseline. Example: a baseline of 2 purchases, 5 items and 100.00 expects 3,
			// 8 and 699.97.
			Debug.errmsg("2nd purchase summary contains unexpected values " +
			"(Is the same user making purchases at this store from another " +
			"session?)\n" + "Details:\n" +
			"summary #1: " + s1 + "\n" +
			"summary #2: " + s2);
			Debug.infomsg("Test details:\n" +
				"(s2fpd == s1fpd): " + s2fpd + " " + s1fpd +
						" :" + ((s2fpd == s1fpd) ? "true" : "false") + "\n" +
				"(s2lpd > s1lpd): " + s2lpd + " " + s1lpd +
						" :" + ((s2lpd > s1lpd) ? "true" : "false") + "\n" +
				"(s2tp == s1tpsum): " + s2tp + " " + s1tp +
						" :" + ((s2tp == s1tp) ? "true" : "false") + "\n" +
				"(s2tip == s1tipsum): " + s2tip + " " + s1tip +
						" :" + ((s2tip == s1tip) ? "true" : "false") + "\n" +
				"(s2tsa.compareTo(s1tsasum) == 0): " + s2tsa + " " + s1tsa +
						" : " + ((s2tsa.compareTo(s1tsa) == 0) ? "true" : "false") + "\n" +
				"(s2cc.equals(s1cc)): " + s2cc + " " + s1cc +
						" : " + ((s2cc.equals(s1cc)) ? "true" : "false")
			   );
		}


		//*********************//
		// Invalid store test  //
		//*********************//
		tName = "negative purchase summary #1 (bad store)";
		// use a copy of the original store
		IStore newStore = (IStore)store.clone();
		// The query points at the cloned store from here on, so the later changes to newStore
		// affect the query.
		newStore.set("storeID", "1212345678");
		pq.setPropertyList("store", newStore);
		// either of two results is accepted
		s = purchaseSummaryTest(pq, summary, 1003, false, tName);

		// Error 1003 is tried first without reporting; if it is absent, the same query runs again
		// and must give -34 instead, which passes either as error code -34 in the status or as an
		// exception with code 34.
		passed = statusAsExpected(s, 1003, null);

		if (!passed)
		{
			int alternateResult = -34;
			purchaseSummaryTest(pq, summary, alternateResult, true, tName);
		}
		// restore
		newStore.set("storeID", store.get("storeID"));

		//*********************//
		// Invalid merchant  test  //
		//*********************//
		tName = "negative purchase summary #2 (bad merchant credentials)";

		// The store ID is back to the original but newStore stays in the query, so only the
		// credentials differ now, and the query must fail with 1005.
		newStore.set("credentials", "12123:45678");
		s = purchaseSummaryTest(pq, summary, 1005, true, tName);

		// restore
		newStore.set("credentials", store.get("credentials"));

		//****************************************************//
		// test getOrderHistory                               //
		//****************************************************//

		// if we actually placed an order, do it
		if (lastOrderID_ != null)
		{
	    	// The history query asks for just the saved order ID, so every returned order must
	    	// carry it.
	    	IOrderHistoryQuery oq = factory__.newOrderHistoryQuery();
			Vector orderIds = new Vector();
			orderIds.addElement(lastOrderID_);
			oq.set("orderIDs", orderIds);

			Vector orders = new Vector();
			s = ps_.getOrderHistory(oq, orders);
    		if (s.getInt("statusCode") == 0)
    		{
    			IOrder order;
    			String orderID;
				Enumeration e= orders.elements();
				while (e.hasMoreElements())
				{
					order = (IOrder)e.nextElement();
					orderID = order.get("orderID");
					if (!lastOrderID_.equals(orderID))
						Debug.errmsg("getOrderHistory lookup failed: " +
							" expected: " + lastOrderID_ + " got: " + orderID);
					Debug.msg("IOrder: " + order);
				}
			}
			else
				Debug.errmsg(Debug.describeError(s,
					"Unable to fetch order history for " + oq.getVector("orderIDs")));
		}
		return true;
	}

	/**
	 * Generates a MAC twice for the same string and store, and likewise a payload MAC, and
	 * requires each pair to match, so both must be deterministic for a given input and store. The
	 * second call of each pair logs without reporting.
	 */
	private boolean testMACService(ICommerceEngine eng, IStore store)
		throws CommerceEngineException
	{
		String mac, mac2, tName;
		String string = "abcdefgh";

		Debug.infomsg("");
		Debug.infomsg("MACService test\n");

		tName = "generate MAC #1";
		mac = generateMACTest(string, store, 0, true, tName);
		mac2 = generateMACTest(string, store, 0, false, tName);
		tName = "compare MACs #1";
		equalsTest(mac, mac2, null, true, tName);

		tName = "generate payload MAC #1";
		String payload = "a=b&c=d";
		mac = generatePayloadMACTest(payload, store, 0, true, tName);
		mac2 = generatePayloadMACTest(payload, store, 0, false, tName);
		tName = "compare MACs #2";
		equalsTest(mac, mac2, null, true, tName);
		return true;
	}

	/**
	 * Requests the saved smart receipt URL with a cookie carrying a MAC of the user's ID and an
	 * expiry, and passes only if the response body contains smartReceipt. Returns false when
	 * skipped, when the URL lacks the expected server prefix, or when the body lacks that text.
	 */
	private boolean testCSCookie(ICommerceEngine eng, IStore store)
				throws CommerceEngineException
	{
		Debug.infomsg("");
		Debug.infomsg("CSCookie test\n");

		/*
		 * Simulate the cookie's role in the smart receipt exchange:
		 * 	1. retrieve the user's userID
		 * 	2. Generate a cookie 
		 */
		if (regUser_ != null && smartReceiptUrl_ != null)
		{
			String id = "principal_id=" + regUser_.get("userID");
			StringBuffer headers = new StringBuffer("Content-Type: text/plain\r\n");

			// Seconds since the epoch; the payload expires 30 seconds later, so a current value of
			// 1000 gives expiration=1030.
			long now = System.currentTimeMillis()/1000;
			String expiration = "&expiration=" + (now+30);

			// The MAC covers principal_id and expiration together, but the cookie holds only the
			// MAC value.
			String mac = ms_.generatePayloadMAC(id + expiration, store);
			String cookie = "CSCookie=" + mac;
			headers.append("Cookie: " + cookie + "\r\n");

			IEngineProperties props = eng.getEngineProperties();
			String scheme = props.get("transactScheme");
			String serverName = props.get("transactServer");

			// The request goes to the SSL port unless the configured scheme is http, in which case
			// the HTTP port is used; the URL prefix below always uses the SSL port.
			int serverSSLPort = Integer.parseInt(props.get("transactSSLPort"));
			int serverPort = serverSSLPort;
			
			if ("http".equalsIgnoreCase(scheme))
				serverPort = Integer.parseInt(props.get("transactHttpPort"));
				
			
			/*
			 * the smart receipt URL is expected to use https with the
			 * server name and ssl port.
			 */
			String substring = "https://" + serverName + ":" + serverSSLPort;
			int index = smartReceiptUrl_.indexOf(substring);
			
			if (index < 0 )
			{
				Debug.errmsg("Malformed Smart receipt URL: " + smartReceiptUrl_);
				Debug.errmsg("Substring: " + substring);				
				return false;
			}
			
			String uri = smartReceiptUrl_.substring(substring.length()+index);
			ByteArrayOutputStream response = new ByteArrayOutputStream();

			ITransport transport = eng.getTransport();
			transport.doRequest(serverName, serverPort, uri, headers.toString(), null, response);
			String body = transport.getEntity(response);
			index = body.indexOf("smartReceipt");
			if (index < 0)
			{
				// On failure the body is logged from the authFailed marker if present, otherwise
				// from the start.
				index = body.indexOf("authFailed");
				if (index < 0)
					index = 0;
				Debug.errmsg("CSCookie test failed: " + body.substring(index));
				return false;
			}
			else
			{
				return true;
			}
		}
		else
			Debug.infomsg("Cookie test skipped.");

		return false;
	}


	/**
	 * Decides whether a status matches an expected outcome. A zero status code passes only when 0
	 * is expected. Otherwise the error vector is searched for an entry with the expected code, and
	 * when attrName is given that entry's attributeName must match too; a null or empty vector
	 * fails. Example: a failed status with errors 3001 and 1002 on paymentInfo.brandID passes for
	 * (3001, null) and for (1002, paymentInfo.brandID).
	 */
	private boolean statusAsExpected(IStatus s, int expected, String attrName)
	{ 
		boolean passed = false;
		if (s.getInt("statusCode") == 0)
		{
			if (expected == 0)
				passed = true;
		}
		else
		{
			// we could have more than one error, so look for the match
			IError e;
			Vector v;
	
			int eCode = -1;
			v = s.getVector("error");
	
			for (int i = 0; (v != null) && (i < v.size()) && !passed; i++)
			{
				e = (IError)v.elementAt(i);
	
				eCode = e.getInt("errorCode");
	
				if (eCode == expected)
				{
					/*
					 * passed only if there's no expected attribute name
					 * or the names match
					 */
					passed = true;
					// A code match with the wrong attribute leaves passed false, so the search
					// goes on to later errors.
					if (attrName != null && !attrName.equals(e.get("attributeName")))
						passed = false;
				}
			}
		}
		return passed;
	}
	
	/**
	 * Logs a failure line quoting the test name, with the status's error description added when a
	 * status is given.
	 */
	private void reportFailure(IStatus s, String extraInfo, String tName)
	{
		if ((extraInfo == null) || extraInfo.equals(""))
			extraInfo = "no additional information";

		String formattedExtraInfo = "\"" + tName + "\" FAILED (" + extraInfo + ")";

		if (s != null)
			Debug.errmsg(Debug.describeError(s, formattedExtraInfo));
		else
			Debug.errmsg(formattedExtraInfo);
	}

	/**
	 * Wraps statusAsExpected with logging: failures are reported as errors when printFlag is set
	 * and logged as debug messages otherwise, and successes are always logged as debug messages
	 * with the expectation and any extra info.
	 */
	private boolean statusTest(IStatus s, int expected, String expectedAttr,
		String extraInfo, boolean printFlag, String tName)
	{
		boolean passed = true;

		String localExtra = "expected=" + expected + ", expectedAttribute=" +
			expectedAttr;
		if (extraInfo != null)
			localExtra += ", " + extraInfo;

		if (!statusAsExpected(s, expected, expectedAttr))
		{
			passed = false;
			if (printFlag)
				reportFailure(s, localExtra, tName);
		}

		// report successes and failures if not reporting (printFlag false)
		if (passed || (!passed && !printFlag))
			Debug.msg(Debug.describeError(s, "## " + tName + ":" + localExtra));

		return passed;
	}

	/**
	 * Judges a thrown exception: it passes only when ex.getCode() equals -expected, so an expected
	 * -34 passes for code 34, an expected 0 only for code 0, and an expected error such as 1004
	 * only for code -1004.
	 */
	private boolean exceptionTest(CommerceEngineException ex, int expected, String extraInfo,
		boolean printFlag, String tName)
	{
		boolean passed = true;

		String localExtra;
		if (expected < 0)
			localExtra = "expected exception=" + -expected;
		else
			localExtra = "expected error=" + expected;

		localExtra += ", actual exception=" + ex.getCode();
		if (extraInfo != null)
			localExtra += ", " + extraInfo;

		if (ex.getCode() != -expected)
		{
			passed = false;
			if (printFlag)
			{
				reportFailure(null, localExtra, tName);
				ex.toString();
				ex.printStackTrace();
			}
		}

		// report successes and failures if not reporting (printFlag false)
		if (passed || (!passed && !printFlag))
			Debug.msg("## " + tName + ":" + localExtra);

		return passed;
	}

	/*
	 * Compares strings
	 */
	private boolean equalsTest(String expected, String actual, String extraInfo,
		boolean printFlag, String tName)
	{
		// Two nulls count as equal. A mismatch is reported as an error when printFlag is set, and
		// every other outcome is logged as a debug message; a null extraInfo appears as the text
		// null.
		String localExtra = "expected=" + expected + ", actual=" + actual + ", " + extraInfo;

		boolean passed = true;
		if (expected != null)
		{
			if (!expected.equals(actual))
				passed = false;
		}
		else if (actual != null)
			passed = false;

		if (!passed && printFlag)
			reportFailure(null, localExtra, tName);
		else
			Debug.msg("## " + tName + ":" + localExtra);
		return passed;
	}
	
	/*
	 * Services' common tests
	 */
	private IStatus registerTest(IStore store, IUser u, int expected, boolean printFlag, String tName)
	{
		// Each wrapper from here on calls one service method and returns its status. If the call
		// throws, exceptionTest judges the exception and a fresh status with statusCode -1 is
		// returned, so callers that only test for 0 see a failure; otherwise statusTest judges the
		// returned status.
		String extraInfo = "user=" + u + ", store=" + store;

		IStatus s = factory__.newStatus();
		try
		{
			s = us_.register(store, u);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	private IStatus modifyTest(IStore store, IUser u, int expected, boolean printFlag, String tName)
	{
		String extraInfo = "user=" + u + ", store=" + store;

		IStatus s = factory__.newStatus();
		try
		{
			s = us_.modify(store, u);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	private IStatus lookupByNameTest(IStore store, String userName, IUser u,
		int expected, boolean printFlag, String tName)
	{
		String extraInfo = "username=" + userName + ", store=" + store;

		IStatus s = factory__.newStatus();
		try
		{
			// With a null store the store-less lookup is used, as testPaymentAccounts does.
			if (store != null)
				s = us_.lookupByName(store, userName, u);
			else
				s = us_.lookupByName(userName, u);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		// The looked-up user is added to the log only when the call succeeded.
		if (s.getInt("statusCode") == 0)
			extraInfo += ", result=" + u;

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	private IStatus lookupByIDTest(IStore store, String userID, IUser u,
		int expected, boolean printFlag, String tName)
	{
		String extraInfo = "userID=" + userID + ", store=" + store;

		IStatus s = factory__.newStatus();
		try
		{
			if (store != null)
				s = us_.lookupByID(store, userID, u);
			else
				s = us_.lookupByID(userID, u);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		if (s.getInt("statusCode") == 0)
			extraInfo += ", result=" + u;

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	private IStatus authenticateTest(String name, String password, IUser u,
		int expected, boolean printFlag, String tName)
	{
		// the password itself is not written to the log
		String extraInfo = "accessName=" + name + ", password=********";

		IStatus s = factory__.newStatus();
		try
		{
			s = us_.authenticateUser(name, password, u);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		if (s.getInt("statusCode") == 0)
			extraInfo += ", result=" + u;

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	/**
	 * Returns the MAC, or null when the engine throws; no status is involved, so success is only
	 * logged, and two null results still compare as equal in equalsTest.
	 */
	private String generateMACTest(String string, IStore store, int expected,
		boolean printFlag, String tName)
	{
		String extraInfo = "string=" + string + ", store=" + store;

		factory__.newStatus();
		String result = null;

		try
		{
			result = ms_.generateMAC(string, store);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			return null;
		}

		extraInfo += ", result=" + result;
		Debug.msg("## " + tName + ":" + extraInfo);
		return result;
	}

	/**
	 * Same pattern as generateMACTest, for generatePayloadMAC.
	 */
	private String generatePayloadMACTest(String string, IStore store, int expected,
		boolean printFlag, String tName)
	{
		String extraInfo = "string=" + string + ", store=" + store;

		factory__.newStatus();
		String result = null;

		try
		{
			result = ms_.generatePayloadMAC(string, store);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			return null;
		}

		extraInfo +=  ", result=" + result;
		Debug.msg("## " + tName + ":" + extraInfo);
		return result;
	}

	/**
	 * Deserializes an offer and compares each property in expectedList with the offer's value. An
	 * exception is judged with expected code 0, so any non-zero code fails, and null is returned.
	 */
	private IOffer deserializeOfferTest(String digOffer, IStore store,
		IPropertyList expectedList, boolean printFlag, String tName)
	{
		String extraInfo = "expectedList=" + expectedList + ", offer=" + digOffer + ", store=" + store;

		factory__.newStatus();
		IOffer offer = null;
		try
		{
			offer = os_.deserializeOffer(digOffer, store);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, 0, extraInfo, printFlag, tName);
			return null;
		}

		extraInfo +=  ", result=" + offer;

		boolean passed = true;
		if (offer != null)
		{
			String name;
			String expectValue, actualValue;
			Enumeration en = expectedList.names();
			while (en.hasMoreElements())
			{
				name = (String)en.nextElement();
				expectValue = expectedList.get(name);
				actualValue = offer.get(name);
				// equalsTest is called before the && so every property is compared and logged even
				// after an earlier mismatch.
				passed = equalsTest(expectValue, actualValue,
					", property=" + name, printFlag, tName) &&
					passed;
			}
		}
		else if (expectedList != null)
		{
			// A null offer fails whenever an expected list was given.
			passed = false;
			if (printFlag)
				reportFailure(null, extraInfo + ", result=null", tName);
		}

		if (passed || (!passed && !printFlag))
			Debug.msg("## " + tName + ", " + extraInfo);

		return offer;
	}

	private IStatus checkOrderTest(IOrder order, int expected, boolean printFlag,
		String tName)
    {
		String extraInfo = "order=" + order;

		IStatus s = factory__.newStatus();
		try
		{
			s = os_.checkOrder(order);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	private IStatus enterOrderTest(IOrder order, int expected, boolean printFlag,
		String tName)
    {
		String extraInfo = "order=" + order;

		IStatus s = factory__.newStatus();
		try
		{
			s = os_.enterOrder(order);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	/**
	 * The service fills the caller's summary object, which is logged together with the query.
	 */
	private IStatus purchaseSummaryTest(IPurchaseSummaryQuery pq, IPurchaseSummary summary,
		int expected, boolean printFlag, String tName)
	{
		String extraInfo = "pq=" + pq;

		IStatus s = factory__.newStatus();
		try
		{
			s = ps_.getPurchaseSummary(pq, summary);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		extraInfo += ", result=" + summary;

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}


	/**
	 * Fills brands with the available payment brands, which testPaymentAccounts then reads by
	 * brand name.
	 */
	private IStatus getPaymentBrandsTest(IPropertyList brands, int expected, boolean printFlag, String tName)
	{
		IStatus s = factory__.newStatus();
		try
		{
			s = us_.getAvailablePaymentBrands(brands);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, null, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		String extraInfo = ", result=" + brands;

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	private IStatus createPaymentAccountTest(IUser user, IPaymentInfo payinfo, int expected, boolean printFlag, String tName)
	{
		String extraInfo = "user=" + user + ", payinfo=" + payinfo;

		IStatus s = factory__.newStatus();
		try
		{
			s = us_.createPaymentAccount(user, payinfo);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		extraInfo += ", result=" + payinfo;

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	private IStatus modifyPaymentAccountTest(IUser user, IPaymentInfo payinfo, int expected, boolean printFlag, String tName)
	{
		String extraInfo = "user=" + user + ", payinfo=" + payinfo;

		IStatus s = factory__.newStatus();
		try
		{
			s = us_.modifyPaymentAccount(user, payinfo);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		extraInfo += ", result=" + payinfo;

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	/**
	 * The service fills the user's paymentAccounts property; only the status is returned.
	 */
	private IStatus getPaymentAccountsTest(IUser user, int expected, boolean printFlag, String tName)
	{
		String extraInfo = "user=" + user;

		IStatus s = factory__.newStatus();
		try
		{
			s = us_.getPaymentAccounts(user);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		extraInfo += ", result=" + user;

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}

	private IStatus deletePaymentAccountTest(IUser user, String accountID, int expected, boolean printFlag, String tName)
	{
		String extraInfo = "user=" + user + ", accountID=" + accountID;

		IStatus s = factory__.newStatus();
		try
		{
			s = us_.deletePaymentAccount(user, accountID);
		}
		catch (CommerceEngineException ex)
		{
			exceptionTest(ex, expected, extraInfo, printFlag, tName);
			s.setInt("statusCode", -1);
			return s;
		}

		statusTest(s, expected, null, extraInfo, printFlag, tName);
		return s;
	}
}
