/*
 * XML tag that turns its type and value attributes into one typed argument and hands it to the
 * parent web service tag when the tag starts. A missing value or type sets error code -10004 and
 * a missing parent sets -10025; in these cases nothing is added.
 */
package com.zendaren.ws.xml;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;
import com.zalralix.framework.xml.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebServicesArgument extends Base{
	
	protected static final Log log = LogFactory.getLog("oracle.wcsites");
	private static final String m_sTagName = "object.argument";
	private static final String m_sTypeArgument = "type";
	private static final String m_sValueArgument = "value";
	
	public WebServicesArgument() {
		super(false);
	}

	public boolean isCaseSensitive() {
		
		return false;
	}
	
	public final int startTag(ICS ics, FTValList vIn) {

		_log.info("Deprecated tag WEBSERVICES.PARAMETER being used.");
		
		Object oValue = null;
		
		String sMessage = null;
		WebServices oParent = null;

		String sType = vIn.getValString(m_sTypeArgument);
		String sValue = vIn.getValString(m_sValueArgument);

		if (sValue == null) {
			sMessage = "Error: argument tag missing argument value.";
			log.error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			
		} else if (sType == null) {
			sMessage = "Error: argument tag missing argument type.";
			log.error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			
		} else if ((oParent = (getParent() instanceof WebServices) ? (WebServices)getParent() : null) == null) {
			sMessage = "Error: argument tag missing a valid parent tag.";
			log.error(sMessage);
			ErrorCode.Set(ics, -10025, sMessage);
			
		} else {
			// The types string, integer, float and boolean are matched ignoring case and produce
			// String, Integer, Double and Boolean. Any other type adds null.
			if(sType.equalsIgnoreCase("string")) {
				oValue = sValue;
			} else if(sType.equalsIgnoreCase("integer")) {
				oValue = new Integer(sValue);
			} else if(sType.equalsIgnoreCase("float")) {
				oValue = new Double(sValue);
			} else if(sType.equalsIgnoreCase("boolean")) {
				oValue = new Boolean(sValue);
			}
			oParent.putAttributeValue(ics, oValue);
		}

		return 0;
	}
	
   


}
