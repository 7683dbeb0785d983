/*
 * Validates a ticket given on the command line, or builds an auth request when it isn't valid, and
 * reports the outcome as the process exit code. All of the work runs inside OSL_TKT_TestThread's
 * constructor on the calling thread. The order is: extract the key id, fetch the secret key,
 * validate, and on success print the ticket fields. On any failure it fetches the current key,
 * makes an auth request, and in every case destroys the ticket data before exiting.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *
 * Command-line test for the TKT API.
 *
 */
public class OSL_TKT_Test {
    public static class OSL_TKT_TestThread extends Thread {

        private OSL_TKT_Test owner;
        public OSL_TKT_TestThread(OSL_TKT_Test parent, String[] args) {
            super();
            owner = parent;
            // Exit code: 0 when the ticket validates, 1 when an auth request is built, and 2 when
            // neither happens, for example if the current key can't be fetched.
            int authReturnStatus = 2;

            String ticket = args[0];
            String ipAddr = args[1];
	    String secretsFile = args[2];
            String storeID = args[3];
            String domain = args[4];
            String url = args[5];
            // The optional seventh argument is read with Integer.parseInt, so non-numeric text
            // throws NumberFormatException. Once a key id is extracted, the type read from the
            // ticket replaces this value.
            int ticketType = OSL_TKT_TYPE.TYPE_DR;
            if(args.length > 6)
                ticketType = Integer.parseInt(args[6]);

            owner.DebugMsg("OSL_TKT_ValidateTicket:");
            owner.DebugMsg("ticket=" + ticket + "\nipAddr=" + ipAddr + "\nsecretsFile=" + secretsFile +
                           "\nstoreID=" + storeID + "\ndomain=" + domain +
                           "\nurl=" + url + "\nticketType=" + ticketType);

            OSL_TKT tkt = new OSL_TKT();
            OSL_TKT_DATA tdata = new OSL_TKT_DATA();
            OSL_TKT_SECRETKEY skey = new OSL_TKT_SECRETKEY();
            OSL_Int tktType = new OSL_Int(0);
            // Starting at STATUS_INVALID_TICKET means a failed key-id extraction falls through to
            // the auth-request branch.
            int status = OSL_TKT.STATUS_INVALID_TICKET;
            // Returns -1 when no key id can be read, and also writes the ticket's type into
            // tktType.
            int skid = tkt.OSL_TKT_ExtractKeyIdFromTicket(ticket, tktType);
            if (skid == -1) {
                 owner.PrintMsg("Unable to extract key id from ticket");
            } else {
                 ticketType = tktType.getValue();
                 status = tkt.OSL_TKT_GetSecretKey(secretsFile, storeID, skid,
                                                   ticketType, skey);
                 owner.DebugMsg("GetSecretKey returned status=" + status +
                                " with secret " + skey + " skid=" + skid +
                                " tktType=" + ticketType);
                 owner.DebugMsg("GetSecretKey returned=" + status);
                 if(status == OSL_TKT.STATUS_SUCCESS) {
                    owner.DebugMsg("About to validate");
                    status = tkt.OSL_TKT_ValidateTicket(ticket, skey, ipAddr,
                                                        null,
                                                        null,
                                                        tdata);
                    owner.PrintMsg("ValidateTicket returned=" + status);
                    // Destroys the key after validation whatever the result, so skey can be filled
                    // again by the current-key lookup below.
                    tkt.OSL_TKT_DestroySecretKey(skey);
                 }
            }

            // The decoded ticket fields are printed only through DebugMsg, so they appear only
            // when gDebug is set.
            if (status == OSL_TKT.STATUS_SUCCESS){
                int ctype = tkt.OSL_TKT_CheckTicketType(ticket);
                 int gtype = tkt.OSL_TKT_GetTicketType(tdata);
                 owner.DebugMsg("ticketType should be=" + ticketType);
                 owner.DebugMsg("OSL_TKT_CheckTicketType returned: " + ctype);
                 owner.DebugMsg("OSL_TKT_GetTicketType returned: " + gtype);
                 owner.DebugMsg("GetReason returned: " + tkt.OSL_TKT_GetReason(tdata));
                 owner.DebugMsg("GetTicketSignature returned: " + tkt.OSL_TKT_GetTicketSignature(tdata));
                 owner.DebugMsg("GetUserId returned: " + tkt.OSL_TKT_GetUserId(tdata));
                 owner.DebugMsg("GetDomain returned: " + tkt.OSL_TKT_GetDomain(tdata));
                 owner.DebugMsg("GetUserContext returned: " + tkt.OSL_TKT_GetUserContext(tdata));
                 owner.DebugMsg("GetTicketArgumentValue (expire) returned: " + tkt.OSL_TKT_GetTicketArgumentValue(tdata, "expire"));
                 authReturnStatus = 0;
            } else {

                 OSL_String authPayload = new OSL_String();
		 String[] domainList = new String[1];
		 domainList[0] = domain; 
                 // -1 requests the current secret key
                 status = tkt.OSL_TKT_GetSecretKey(secretsFile, storeID, -1, ticketType, skey);
                 owner.DebugMsg("GetSecretKey (current) returned status=" + status + " with secret " + skey + " skid=" + skid);
                 owner.DebugMsg("GetSecretKey returned=" + status);
                 if(status == OSL_TKT.STATUS_SUCCESS) {
                  // Builds a GET-format request with reason REASON_INVALID for the single given
                  // domain, using ticketType, and writes the result into authPayload.
                  status = tkt.OSL_TKT_MakeAuthRequest(storeID, skey, url,
		   0,
	           1,
	           ipAddr,
	           domainList,
			   null,
                       ticketType, OSL_TKT_FORMAT.FORMAT_GET,
                       OSL_TKT_REASON.REASON_INVALID, authPayload);
                  owner.DebugMsg("MakeAuthRequest eturned=" +
                                  status + "\npayload=" + authPayload);
                  tkt.OSL_TKT_DestroySecretKey(skey);
                  // Releases the payload only after it has been logged above.
                  tkt.OSL_TKT_DestroyTicket(authPayload.getValue());
                   if (status == OSL_TKT.STATUS_SUCCESS)
                       authReturnStatus = 1;
                }
            }
            // Runs on every path, after both branches and before the exit.
            tkt.OSL_TKT_DestroyTicketData(tdata);

            // Ends the JVM from inside the constructor, so the constructor calls in main and
            // OSL_TKT_Test never return normally.
            System.exit(authReturnStatus);
        }
    }
    /**
     * Nothing shown sets this to true, so only PrintMsg output appears.
     */
    private boolean gDebug = false;

    /**
     * Exit code 99 keeps a usage error apart from the 0, 1 and 2 outcome codes.
     */
    private static void usage() {
        System.out.print("java -classpath <path>\\osl_sdk.jar;%CLASSPATH% ");
        System.out.print("COM.zalralix.SecureLink.SDK.OSL_TKT_Test ");
        System.out.println("ticket ipAddr secretsFile storeID domain url [type]");
        System.exit(99);
    }

    private void DebugMsg(String msg) {
        if (gDebug)
            System.out.println(msg);
    }

    private void PrintMsg(String msg) {
        System.out.println(msg);
    }

    /**
     * the main program
     *
     */
    public static void main(String[] args) {
        // With fewer than six arguments usage exits the JVM, so no test object is built.
        if(args.length < 6) {
            usage();
        }
        new OSL_TKT_Test(args);
    }

    /**
     * Constructor
     *
     */
    public OSL_TKT_Test(String[] args) {
        // The thread is never started; its constructor carries out the whole run on the current
        // thread.
        new OSL_TKT_TestThread(this, args);
    }

}
