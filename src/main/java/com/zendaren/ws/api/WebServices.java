/*
 * Runs one web service operation in a single static call. It builds a fresh client and passes the
 * list's elements as arguments, in order.
 */
package com.zendaren.ws.api;

import COM.FutureTense.Interfaces.ICS;

import com.zendaren.ws.WSClient;

import java.util.List;

public class WebServices {

	private WebServices() {
	}

	public static Object invoke(ICS ics, String wsdl, String target, String service, String port, String operation, List arguments) {

		WSClient client = new WSClient();
		client.buildCall(ics, wsdl, target, service, port, operation);
		return client.invoke(ics, arguments.toArray());
	}
	
}
