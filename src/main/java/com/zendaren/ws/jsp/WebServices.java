/*
 * JSP tag that invokes a web service when its end tag is reached. Nested argument tags add
 * converted values through putAttributeValue to the list that createAttributes makes. doEndTag
 * then builds a client from the six attribute fields, passes the collected list as arguments and
 * stores the response in the context under the name held in object.
 */
package com.zendaren.ws.jsp;

import COM.FutureTense.Interfaces.ICS;

import com.zendaren.ws.WSClient;
import com.zalralix.framework.jsp.Base;

import java.util.ArrayList;

public class WebServices extends Base{
	
	public void setTarget(String s){
		this.target = s;
	}
	
	public String getTarget() {
		return target;
	}
	
	public void setWsdl(String s){
		this.wsdl = s;
	}
	
	public String getWsdl() {
		return wsdl;
	}
	
	public void setService(String s){
		this.service = s;
	}
	
	public String getService() {
		return service;
	}
	
	public void setPort(String s){
		this.port = s;
	}
	
	public String getPort() {
		return port;
	}
	
	public void setOperation(String s){
		this.operation = s;
	}
	
	public String getOperation() {
		return operation;
	}
	
	public void setObject(String s){
		this.object = s;
	}
	
	public String getObject() {
		return object;
	}
	
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
    
    	_log.info("Deprecated tag webservices:invoke being used.");

		WSClient scl = new WSClient();
		scl.buildCall(ics, wsdl, target, service, port, operation);
		// Holds the values added by nested argument tags, in the order their end tags ran.
		ArrayList al = (ArrayList) getAttributes();
		Object resp = scl.invoke(ics, al.toArray());
		// A failed call passes null here as the response.
		ics.SetObj(object, resp);

		return super.doEndTag(ics, bDebug);
	}
	
	public void release() {

		this.object = null;
		this.operation = null;
		this.port = null;
		this.wsdl = null;
		this.target = null;
		this.service = null;
        super.release();
    }

    protected Object createAttributes(ICS ics) {

        return new ArrayList();
    }

    public void putAttributeValue(Object oValue) {

        ArrayList al = (ArrayList) getAttributes();
        if (al != null) {
        	al.add(oValue);
        }
    }
	
	
	String target;
	String service;
	String port;
	String operation;
	String wsdl;
	String object;
}
