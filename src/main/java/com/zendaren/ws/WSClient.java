/*
 * Builds one dynamic JAX-RPC call from a WSDL location, a namespace, a service, a port and an
 * operation, and then invokes it with positional arguments. buildCall must run before invoke,
 * because invoke uses the call field that buildCall sets. Failures in either step are logged
 * rather than thrown, and a failed invoke returns null.
 */
package com.zendaren.ws;

import COM.FutureTense.Interfaces.ICS;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

import org.apache.commons.logging.LogFactory;

public class WSClient {

	public static void main(String[] args) {
		
		WSClient gc = new WSClient();
		gc.buildCall(null, "http://soapinterop.java.sun.com/round2/base?WSDL", "http://soapinterop.org/", "Round2Base", "RIBaseIFPort", "echoString");
		ArrayList al = new ArrayList();
		al.add("hello world");
		Object objArray[] = al.toArray();
		Object response = gc.invoke(null, objArray);
		System.out.println(response);
	}
	
	/**
	 * Only buildCall sets this, and it stays null if building the call failed.
	 */
	private Call call = null;

	public void buildCall(ICS ics, String wsdlurl, String tns, String serviceName, String portName, String operation) {

		try {

			// RPC-styled
			ServiceFactory sf = javax.xml.rpc.ServiceFactory.newInstance();
			QName qn = new QName(tns, serviceName);
			Service service = sf.createService(new URL(wsdlurl), qn);
			// The port QName uses the same target namespace as the service.
			call = service.createCall(new QName(tns, portName), operation);
	        
		} catch (Exception e) {
			LogFactory.getLog("oracle.wcsites").error("Exception building web service call: " + e.getMessage(), e);
		}
    }

	public Object invoke(ICS ics, Object[] objArray) {

		try {
			
			// Arguments are passed in array order, so the caller's order must match the
			// operation's parameters.
			return call.invoke(objArray);
			
		} catch (Exception e) {
			LogFactory.getLog("oracle.wcsites").error("Exception invoking web service " + e.getMessage(), e);
			return null;
		}
	}

}
