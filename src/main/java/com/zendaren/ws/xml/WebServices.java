/*
 * XML tag that invokes a web service. startTag reads the target, wsdl, service, port, operation
 * and object attributes. Nested argument tags then append converted values through
 * putAttributeValue. endTag builds a client, calls the operation with those values in order and
 * stores the response in the context under the object name. Attribute names are matched without
 * regard to case.
 */
package com.zendaren.ws.xml;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zendaren.ws.WSClient;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.framework.xml.Base;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebServices extends Base{

	public boolean isCaseSensitive() {
		return false;
	}
	
	public final int startTag(ICS ics, FTValList vIn) {

		target = vIn.getValString("target");
		wsdl = vIn.getValString("wsdl");
		service = vIn.getValString("service");
		port = vIn.getValString("port");
		operation = vIn.getValString("operation");
		object = vIn.getValString("object");

		return 1;
	}

	protected Object createAttributes(ICS ics) {
		return new ArrayList();
	}
	
    public void putAttributeValue(ICS ics, Object oValue) {
        ArrayList al = (ArrayList) getAttributes(ics);
        if (al != null) {
        	al.add(oValue);
        }
    }
    
	public int endTag(ICS ics, FTValList vIn) {

    	_log.info("Deprecated tag WEBSERVICES.INVOKE being used.");
		
    	// Each missing attribute name is appended to a single message; for example, missing port
    	// and object gives "Error: invoke tag missing argument port object". Error code -10004 is
    	// set and the call below is skipped.
    	if (target == null ||wsdl == null || service == null || port == null || operation == null || object == null) {
			
			StringBuffer message = new StringBuffer("Error: invoke tag missing argument");
			if (target == null) message.append(' ').append("target");
			if (wsdl == null) message.append(' ').append("wsdl");
			if (service == null) message.append(' ').append("service");
			if (port == null) message.append(' ').append("port");
			if (operation == null) message.append(' ').append("operation");
			if (object == null) message.append(' ').append("object");
			String sMessage = message.toString();
			
			log.error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return 0;
		}	
    	
		WSClient scl = new WSClient();
		scl.buildCall(ics, wsdl, target, service, port, operation);
		// The list comes from createAttributes and fills in the order that nested argument tags
		// start.
		ArrayList al = (ArrayList) getAttributes(ics);
		Object resp = scl.invoke(ics, al.toArray());
		ics.SetObj(object, resp);
		
		return 0;
	}
	
	private static final Log log = LogFactory.getLog("oracle.wcsites");
	String target;
	String service;
	String port;
	String operation;
	String wsdl;
	String object;
}
