/*
 * Runs the transact-services lifecycle once against a fixed host. It makes the object, sets the
 * host name and HTTP port, configures it, prints three attributes, then frees it. The class
 * extends OSL_TxSvc, so the owner.OSL_* calls are inherited methods. The work runs in the thread's
 * constructor on the calling thread.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *
 * Command-line test for the TxSvc SDK.
 *
**/
public class OSL_TxSvc_Test extends OSL_TxSvc {

    public static class OSL_TxSvc_TestThread extends Thread {

        private OSL_TxSvc_Test owner;
        public OSL_TxSvc_TestThread(OSL_TxSvc_Test parent) {
            super();
            owner = parent;
		OSL_TransactServices transactService = new OSL_TransactServices();
		OSL_Error error = new OSL_Error();
		OSL_RemoteError rmtError = new OSL_RemoteError();

		owner.OSL_MakeTransactServices(transactService, error);

		owner.OSL_SetTransactServicesAttribute(transactService, error,
			OSL_TransactServicesAttribute.OSL_TSA_HostName,
			"txhost.example");

		owner.OSL_SetTransactServicesAttribute(transactService, error,
			OSL_TransactServicesAttribute.OSL_TSA_HttpPort,
			"9080");

		// Configuration comes after both attributes are set, and rmtError receives any error that
		// carries a code set and locale.
		owner.OSL_ConfigureTransactServices(transactService, error, rmtError);

    // One OSL_DString is reused for all three reads, and each value is printed before the next
    // read fills it.
    OSL_DString dstring = new OSL_DString();
    owner.OSL_GetTransactServicesAttribute(transactService, error,
    OSL_TransactServicesAttribute.OSL_TSA_HttpPort, dstring);
    System.out.print("HTTP Port: ");
    System.out.println(dstring.getValue());

    owner.OSL_GetTransactServicesAttribute(transactService, error,
    OSL_TransactServicesAttribute.OSL_TSA_OrderEntryScript, dstring);
    System.out.print("OrderEntry Script Name: ");
    System.out.println(dstring.getValue());

    owner.OSL_GetTransactServicesAttribute(transactService, error,
    OSL_TransactServicesAttribute.OSL_TSA_SSLPort, dstring);
    System.out.print("SSL Port: ");
    System.out.println(dstring.getValue());

		// Freeing comes last, after every attribute read that uses the handle.
		owner.OSL_FreeTransactServices(transactService);
	}
    }

    /**
     * the main program
     *
     */
    public static void main(String[] args) {
		new OSL_TxSvc_Test();
		// Reached only after the constructor has finished the whole run, since the thread is never
		// started.
		System.exit(0);
    }

    /**
     * Constructor
     *
     */
    public OSL_TxSvc_Test() {
		new OSL_TxSvc_TestThread(this);
    }

}
