/*
 * Creates one offer through OSL_PDO and prints the return code, the handle value, and the status,
 * OS error and message from OSL_Error, then frees the offer. The thread is never started, so all
 * of this runs inside the constructor before main calls exit.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_PDO_Test {

	public static void main(String args[]) {
		OSL_PDO_Test test = new OSL_PDO_Test();
		System.exit(0);
	}
	
	public OSL_PDO_Test() {
		OSL_PDO_TestThread test = new OSL_PDO_TestThread(this);
	}

	public static class OSL_PDO_TestThread extends java.lang.Thread {


		private OSL_PDO_Test test;


		public OSL_PDO_TestThread(OSL_PDO_Test test) {
			this.test = test;
			
				OSL_PDO pdoObj = new OSL_PDO();

				OSL_Offer offer = new OSL_Offer();
				OSL_Error err = new OSL_Error();
				int rc = pdoObj.OSL_MakeOffer(offer, err);
				
				
				System.out.println("dah=> OSL_MakeOffer:");
				System.out.println("dah=> \tReturned="+rc);
				System.out.println("dah=> \tOSL_Offer="+offer.getValue());
				System.out.println("dah=> \tOSL_Error=");
				System.out.println("dah=> \t\tstatus:  " + err.getStatus());
				System.out.println("dah=> \t\tosError: " + err.getOsError());
				System.out.println("dah=> \t\tmessage: " + err.getMessage());

				pdoObj.OSL_FreeOffer(offer);

		}
	}
}
