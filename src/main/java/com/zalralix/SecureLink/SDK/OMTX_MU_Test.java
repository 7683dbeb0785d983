/*
 * Runs a scripted session against the MU API and prints each step's status. Each
 * OMTX_MU_TestThread instance does the whole exchange in its constructor. It opens a transaction
 * handle and binds an MU handle to the server, port, store and key file, then signs on as the
 * merchant. Next it fetches a profile by access name or UID through prepare, transmit and finish,
 * and fetches it again by UID. It then establishes two sample users with the same three-step
 * pattern, looks one up by name, and frees the MU handle before the transaction handle. main
 * parses arguments and builds one or two instances.
 */
package COM.zalralix.SecureLink.SDK;

/**
 * Demonstration application for the MU SDK.
 */
public class OMTX_MU_Test {

    /**
     * All work happens in the constructor, so the whole exchange has finished by the time
     * construction returns.
     */
    public static class OMTX_MU_TestThread extends Thread {

	private OMTX_MU_Test outer;
	public OMTX_MU_TestThread(OMTX_MU_Test o, String mname, String mpass, String uname, String uid, String serverName, int port, String keyFile, int storeID, int threadId) {
	    outer=o;
	    outer=o;
	    // Each instance makes its own OMTX_MU and transaction handle, so two instances share no
	    // API state; threadId is used only in the start message.
	    OMTX_MU omObj = new OMTX_MU();
	    OMTX_Handle txHandle = new OMTX_Handle();
	    System.out.println("*** Starting thread #"+threadId+" ***");
	    // initialize transaction handle
	    int status = omObj.OMTX_InitTransact(txHandle);
	    // A status of 0 means success; each later step is guarded by status == 0, so a failure
	    // skips every step that depends on it.
	    if (status == 0) {
		OMTX_MUHandle muHandle = new OMTX_MUHandle ();
		// initialize mu handle
		status = omObj.OMTX_MUInitHandle (txHandle, serverName, port, storeID,
						  keyFile, muHandle);
		if (status == 0) {
		    // signon
		    status = omObj.OMTX_MUSignon (muHandle, mname, mpass);
		    System.out.println("OMTX_MUSignon as "+mname+" returns: "+status);
		    if (status == 0) {
			OMTX_MUUserProfile profile = new OMTX_MUUserProfile ();
			// OMTX_MUGetProfilePrepare
			OSL_String url = new OSL_String();
			// These holders receive the request parts from a prepare call and are read back with
			// toString() for transmit; the same objects are reused for the establish request.
			OSL_String queryString = new OSL_String();
			OSL_String headers = new OSL_String();
			OSL_String reply = new OSL_String();
			// An access name takes priority over a UID; when both exist, the outer constructor
			// gives each instance only one of them.
			if (uname != null) {
			    status = omObj.OMTX_MUGetProfilePrepare (muHandle,
								     OMTX_MUProfileClass.ClassA, 
								     uname,
			    						     url, queryString, headers);
			    System.out.println("dah=> OMTX_MUGetProfilePrepare:"+uname);
			} else if (uid != null) {
			    // "36" parses to 36, while a non-numeric uid makes Long.parseLong throw
			    // NumberFormatException, which leaves the constructor before either handle is
			    // freed.
			    long unum = Long.parseLong (uid);
			    status = omObj.OMTX_MUGetProfilePrepare (muHandle,
			    					     OMTX_MUProfileClass.ClassA, 
			    					     unum,
			    					     url, queryString, headers);
			    System.out.println("dah=> OMTX_MUGetProfilePrepare:"+unum);
			} else {
			    System.out.println("ERROR: need access name or UID");
			    // Exits the JVM at once with -1, so neither handle is freed.
			    System.exit(-1);
			}
			System.out.println("dah=> \tReturned="+status);
			if (status == 0) {
			    // OMTX_MUTransmit
			    status = omObj.OMTX_MUTransmit (muHandle, url.toString(),
							    queryString.toString(), headers.toString(),
							    null, reply);
			    System.out.println("dah=> OMTX_MUTransmit:"+((uname!=null)? uname : uid));
			    System.out.println("dah=> \tReturned="+status);
			}
			// OMTX_MUGetProfileFinish
			if (status == 0) {
			    status = omObj.OMTX_MUGetProfileFinish (muHandle,
								    reply.toString(),
								    profile);
			    System.out.println("dah=> OMTX_MUGetProfileFinish");
			    System.out.println("dah=> \tReturned="+status);
			}
			// Printed whatever the status, so after a failed lookup this shows the still-empty
			// default profile.
			System.out.println("dah=> \tOMTX_MUUserProfile="+profile);
			
			// OMTX_MUGetProfileByUID
			if (status == 0) {
			    // Looks up by the UID now held in profile and uses that same profile object as the
			    // output.
			    status = omObj.OMTX_MUGetProfileByUID (muHandle,
			    					   OMTX_MUProfileClass.ClassA, 
			    					   profile.getUID(),
			    					   profile);
			    System.out.println("dah=> OMTX_MUGetProfileByUID:");
			    System.out.println("dah=> \tReturned="+status);
			    System.out.println("dah=> \tOMTX_MUUserProfile="+profile);
			}
			
			// Fill out the details of two users for the OMTX_MUEstablish*() calls
			OMTX_MUUserDetails[] details = new OMTX_MUUserDetails[2];
			OMTX_MUUserProfile meprofile = new OMTX_MUUserProfile ();
			OMTX_MUUserProfile youprofile = new OMTX_MUUserProfile ();
			OMTX_MUUserDetails me = new OMTX_MUUserDetails ();
			OMTX_MUUserDetails you = new OMTX_MUUserDetails ();
			OMTX_Address meaddress = null;
			OMTX_Address youaddress = null;
			OMTX_MUChallenge[] mechallenges = new OMTX_MUChallenge[2];
			OMTX_MUChallenge[] youchallenges = new OMTX_MUChallenge[2];
			OMTX_MUCustomField[] mecustomFields = new OMTX_MUCustomField[2];
			OMTX_MUCustomField[] youcustomFields = new OMTX_MUCustomField[2];
			String mename = new String ("sampleuser14");
			String youname = new String ("otheruser14");
			details[0] = me;
			details[1] = you;
			// common stuff for users
			meprofile = me.getProfile();
			// The two profiles created above are replaced by the ones each details object already
			// owns, so edits made here land in details[0] and details[1].
			youprofile = you.getProfile();
			meprofile.setAccessName (mename);
			youprofile.setAccessName (youname);
			meprofile.setLocale ("en-US");
			youprofile.setLocale ("fr-FR");
			me.setPassword ("Testing123");
			you.setPassword ("Testing456");
			// get address
			meaddress = meprofile.getAddress();
			// These are likewise the address objects inside those two profiles, so setting fields
			// on them fills the details passed to the API.
			youaddress = youprofile.getAddress();
			meaddress.setName ("Alex");
			youaddress.setName ("Jordan");
			meaddress.setName2 ("Sample");
			youaddress.setName2 ("Example");
			meaddress.setAddress1 ("100 Example St.");
			youaddress.setAddress1 ("100 Example St.");
			meaddress.setAddress3 ("Springfield");
			youaddress.setAddress3 ("Shelbyville");
			meaddress.setAddress4 ("MA");
			youaddress.setAddress4 ("MA");
			meaddress.setPostalCode ("00001");
			youaddress.setPostalCode ("00002");
			meaddress.setCounty ("Middlesex");
			youaddress.setCounty ("Middlesex");
			meaddress.setCountyCode ("MMMCODE");
			meaddress.setCountry ("US");
			youaddress.setCountry ("US");
			meaddress.setEmailAddress (mename+"@nonexistent.example");
			youaddress.setEmailAddress (youname+"@nonexistent.example");
			meaddress.setTelephone ("(555) 010-0001");
			youaddress.setTelephone ("(555) 010-0002");
			meaddress.setFax ("(555) 010-0003");
			mechallenges[0] = new OMTX_MUChallenge ("What is your favorite color", "c-Blue");
			youchallenges[0] = new OMTX_MUChallenge ("What is your favorite color", "c-Red");
			mechallenges[1] = new OMTX_MUChallenge ("What is your shirt size", "c-Large");
			youchallenges[1] = new OMTX_MUChallenge ("What is your shirt size", "c-Small");
			me.setChallenges (mechallenges);
			you.setChallenges (youchallenges);
			mecustomFields[0] = new OMTX_MUCustomField ("CF_R_Color", "f-Blue");
			youcustomFields[0] = new OMTX_MUCustomField ("CF_R_Color", "f-Red");
			mecustomFields[1] = new OMTX_MUCustomField ("CF__Size", "f-Large");
			youcustomFields[1] = new OMTX_MUCustomField ("CF__Size", "f-Small");
			meprofile.setCustomFields (mecustomFields);
			youprofile.setCustomFields (youcustomFields);
			// Establish the details
			OSL_String postData = new OSL_String();
			// details.length, here 2, tells the call how many array elements to use.
			status = omObj.OMTX_MUEstablishPrepare (muHandle, details, details.length,
								url, queryString, headers, postData);
			System.out.println("dah=> OMTX_MUEstablishPrepare:");
			System.out.println("dah=> \tReturned="+status);
			if (status == 0) {
			    status = omObj.OMTX_MUTransmit (muHandle, url.toString(),
							    queryString.toString(), headers.toString(),
							    postData.toString(), reply);
			    System.out.println("dah=> OMTX_MUTransmit:");
			    System.out.println("dah=> \tReturned="+status);
			    if (status == 0) {
				// Runs only when both prepare and transmit returned 0; the status it returns
				// decides which branch below prints.
				status = omObj.OMTX_MUEstablishFinish (muHandle, details,
								       details.length, 
								       reply.toString());
				System.out.println("dah=> OMTX_MUEstablishFinish:");
				System.out.println("dah=> \tReturned="+status);
			    }
			}
			// Just prints out details in debug for this example
			if (status == 0) {
			    System.out.println("dah=> Establish result:");
			    System.out.println("dah=> \tReturned="+status);
			    System.out.println("dah=> \tOMTX_MUUserDetails:");
			    for (int i=0; i < details.length; i++) {
				System.out.println("dah=> \t\tElement "+i+": "+details[i]);
			    }
			    // Look up the profile of the second user by name and print it
			    OMTX_MUUserProfile search = new OMTX_MUUserProfile ();
			    // The lookup writes into a new profile, so nothing from the earlier lookups is
			    // mixed into this result.
			    status = omObj.OMTX_MUGetProfileByName (muHandle,
								    OMTX_MUProfileClass.ClassA, 
								    youname,
								    search);
			    System.out.println("dah=> OMTX_MUGetProfileByName: "+youname);
			    System.out.println("dah=> \tReturned="+status);
			    System.out.println("dah=> \tOMTX_MUUserProfile="+search);
			} else {
			    System.err.println("Error: OMTX_MUEstablish="+status);
			    System.out.println("dah=> \tOMTX_MUUserDetails="+details[0]);
			}
			
		    } else {
			// After a signon failure, control still reaches the MU handle free below.
			System.err.println("Error: OMTX_MUSignon="+status);
		    }
		    // free handle
		    omObj.OMTX_MUFreeHandle (txHandle, muHandle);
		} else {
		    // When the MU handle failed to initialise, only the transaction handle is freed.
		    System.err.println("Error: OMTX_MUInitHandle="+status);
		}
		// free transact
		omObj.OMTX_FreeTransact(txHandle);
	    } else {
		System.err.println("Error: OMTX_InitTransact="+status);
	    }
	};  
    }

    public static void main (String arg[]) {
	// Every default is non-null and arguments can only replace them, so uname and uid always reach
	// the test constructor non-null.
	String userName = "samplecustomer",
	    userID = "36",
	    merchantName = "samplemerchant",
	    merchantPass = "merchant_password",
	    serverName = "release.server.example",
	    keyFile = "/udir/sampleuser/secrets/release/flat_O.kf";
	int storeID = 400027, port = 8081;
	// process command line arguments
	for (int i = 0; i < arg.length; i++) {
	    // Keywords match case-insensitively; "help" calls usage, which exits with status 1, so
	    // control never reaches the chain below.
	    if ("help".equalsIgnoreCase (arg[i])) usage();
	    // Each keyword reads its value from the next argument through ++i, which also skips that
	    // value. A keyword given last with no value makes arg[++i] throw
	    // ArrayIndexOutOfBoundsException. A non-numeric store or port makes parseInt throw
	    // NumberFormatException.
	    if ("username".equalsIgnoreCase (arg[i])) { userName = arg[++i]; }
	    else if ("userid".equalsIgnoreCase (arg[i])) { userID = arg[++i]; }
	    else if ("merchant".equalsIgnoreCase (arg[i])) {
		merchantName = arg[++i];
		merchantPass = arg[++i];
	    }
	    else if ("keyfile".equalsIgnoreCase (arg[i])) { keyFile = arg[++i]; }
	    else if ("store".equalsIgnoreCase (arg[i])) { storeID = Integer.parseInt (arg[++i]); }
	    else if ("server".equalsIgnoreCase (arg[i])) { serverName = arg[++i]; }
	    else if ("port".equalsIgnoreCase (arg[i])) { port = Integer.parseInt (arg[++i]); }
	    else {
		// Any other word is reported and ends the run through usage with status 1.
		System.out.println ("Invalid argument: "+arg[i]);
		usage ();
	    }
	}
	// call test class
	new OMTX_MU_Test (merchantName, merchantPass, userName, userID, serverName, port, keyFile, storeID);
	// terminate once the test has run
	System.exit (0);
    }

    /**
     * Always exits with status 1 after printing, so no caller continues past it.
     */
    private static void usage() {
	System.out.println ("usage: java COM.zalralix.SecureLink.SDK.OMTX_MU_Test [username name] [userid id] [merchant merchantname merchantpass] [server name] [port n] [keyfile fname] [store storeid]");
	System.exit (1);
    }

    public OMTX_MU_Test(String mname, String mpass, String uname, String uid, String serverName, int port, String keyFile, int storeID) {
	// Because main always supplies both values, it always takes this branch: instance 1 looks up
	// by access name and then instance 2 by UID, one after the other, since each finishes its work
	// during construction.
	if ((uname != null) && (uid != null)) {
	    // get the same profile twice- once with access name, once with UID
	    OMTX_MU_TestThread ThreadA = new OMTX_MU_TestThread(this, mname, mpass, uname, null, serverName, port, keyFile, storeID, 1);
	    OMTX_MU_TestThread ThreadB = new OMTX_MU_TestThread(this, mname, mpass, null, uid, serverName, port, keyFile, storeID, 2);
	} else {
	    // only create single thread
	    OMTX_MU_TestThread ThreadA = new OMTX_MU_TestThread(this, mname, mpass, uname, uid, serverName, port, keyFile, storeID, 1);
	}
    }
};
