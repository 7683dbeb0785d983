/*
 * Exercises the order-entry API end to end by calling inherited OSL_ methods in sequence and
 * printing the results. An order is built from a DTD file, serialized to a DString and parsed
 * back, and an item is built and added. A transaction-services connection is then configured, the
 * order is checked against it, and the recorded errors are walked before every handle is freed.
 * All the work happens in the nested thread class's constructor, and a single OSL_Error instance
 * is shared by every call.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_OEAPI_Test extends OSL_OEAPI {

	/**
	 * The thread object is never started, so the whole run happens synchronously inside these
	 * constructors before exit is reached.
	 */
	public static void main(String args[]) {
		OSL_OEAPI_Test test = new OSL_OEAPI_Test();
		System.exit(0);
	}
	
	public OSL_OEAPI_Test() {
		OSL_OEAPI_TestThread test = new OSL_OEAPI_TestThread(this);
	}
	
	/**
	 * Extends Thread but does not override run; only its constructor does anything.
	 */
	public static class OSL_OEAPI_TestThread extends java.lang.Thread {

	
		private OSL_OEAPI_Test test;
	
		public OSL_OEAPI_TestThread(OSL_OEAPI_Test test) {
			this.test = test;

			// Make an Order from a DTD file, write it to a DString and read it back in
			OSL_Order order = new OSL_Order();
			OSL_Error error = new OSL_Error();
			test.OSL_MakeOrder(order, error, "/tmp/order-entry.dtd");
			System.out.println("Error Message: "+error.getMessage());
			OSL_DString orderDString = new OSL_DString();
			// Round trip: order is written to orderDString, order2 is rebuilt from that text with
			// the same DTD, and order2 is then written out again to orderDString2.
			test.OSL_WriteOrderToDString(order, error, orderDString);
			OSL_Order order2 = new OSL_Order();
			test.OSL_MakeOrderFromDString(order2, error, "/tmp/order-entry.dtd", orderDString);
			System.out.println("Error Message: "+error.getMessage());
			OSL_DString orderDString2 = new OSL_DString();
			test.OSL_WriteOrderToDString(order2, error, orderDString2);
			
			
			// Make an Item from a DTD File and Set its attributes
			OSL_OrderItem item = new OSL_OrderItem();
			test.OSL_MakeOrderItem(item, error, "/tmp/order-entry.dtd");
			System.out.println("Error Message: "+error.getMessage());
			// Both attributes are set before the item is added. ItemValue carries a complete
			// order-form URL with its query string.
			test.OSL_SetOrderItemAttribute(item, error, "ItemType", "URLOffer");
			test.OSL_SetOrderItemAttribute(item, error, "ItemValue", "http://store.example:9080/tms-ts/bin/order-form.cgi?84817bce96260d179fd8f8f9ae80308a:kid=1308.40001&ProdCode=61000&classid=shirts,clothes&goodstype=h&desc=V4.0%3A%20General%20Clothing&op=addview&weight=20&domain=00&amt=99.99&qty=1&version=4.0&cc=USD&curl=http%3A%2F%2Fstore.example%3A9090%2Ftms-ts%2Fstores%2F1308-USD.html&acctreqd=0&fmt=int&ss=");
	
			// Add an item to an order and look up its attribute value
			System.out.println("============================================");
			test.OSL_AddOrderItem(order, error, item);
			System.out.println("Error Message: "+error.getMessage());
			// orderDString is reused: it first receives the whole order, then the next call writes
			// the ItemType value into it, so only that value is printed.
			test.OSL_WriteOrderToDString(order, error, orderDString);
			test.OSL_GetOrderItemAttribute(item, error, "ItemType", orderDString);
			System.out.println("Attribute Value: "+orderDString.getValue());
	
			// Test the Generate ID Method
			OSL_ID id = new OSL_ID();
			test.OSL_GenerateID(id);
			System.out.println("ID: "+id.getID());
			
			// create a valid Transact Services connection object
			OSL_TransactServices transactsvc = new OSL_TransactServices();
			test.OSL_MakeTransactServices(transactsvc, error);
			test.OSL_SetTransactServicesAttribute(transactsvc, error, OSL_TransactServicesAttribute.OSL_TSA_HostName, "store.example");
			test.OSL_SetTransactServicesAttribute(transactsvc, error, OSL_TransactServicesAttribute.OSL_TSA_HttpPort, "9080");
			OSL_RemoteError remoteError = new OSL_RemoteError();
			// Host name and HTTP port are set first, then configuration runs with both an
			// OSL_Error and an OSL_RemoteError to receive its results.
			test.OSL_ConfigureTransactServices(transactsvc, error, remoteError);
			// check the order
			test.OSL_CheckOrder(order, error, remoteError, transactsvc);
			System.out.println("Error Message: "+error.getMessage());
			int ecount = test.OSL_GetOrderErrorCount(order);
			System.out.println("Order Error Count: "+ecount);
			OSL_Context context = new OSL_Context();
			// Error lookup is cursor based: the First call is given context and the Next call
			// receives the same object, with the text placed in orderDString each time. The
			// item-error walk below passes that same context.
			test.OSL_GetFirstOrderError(order, error, orderDString, remoteError, context);
			System.out.println("1st Order Error: "+orderDString.getValue());
			test.OSL_GetNextOrderError(order, error, orderDString, remoteError, context);
			System.out.println("Next Order Error: "+orderDString.getValue());
			test.OSL_GetFirstOrderItemError(item, error, orderDString, remoteError, context);
			System.out.println("1st Order Item Error: "+orderDString.getValue());
			test.OSL_GetNextOrderItemError(item, error, orderDString, remoteError, context);
			System.out.println("Next Order Error Item: "+orderDString.getValue());
			OSL_Context context2 = new OSL_Context();
			// A fresh context is passed here, separate from the one used for the error walks.
			test.OSL_RemoveOrderItem(order, error, context2);
			System.out.println("Error Message: "+error.getMessage());

			// Call the free methods

			test.OSL_FreeOrderItem(item);
			test.OSL_FreeOrder(order);
			test.OSL_FreeOrder(order2);
		
			System.out.println("Finished");
		}
	}
}
