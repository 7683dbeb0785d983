/*
 * JSP tag that converts its value attribute according to its type attribute and adds the result as
 * one argument to the enclosing web service tag. A missing type or value sets error code -10004
 * and adds nothing. A missing or wrong parent sets -10025 or raises an exception.
 */
package com.zendaren.ws.jsp;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebServicesArgument extends Base{

	private static final Log log = LogFactory.getLog("oracle.wcsites");
	private static final String m_sTagName = "webservices.parameter";
	
	/**
	 * Called by container to free a tag handler
	 */
	public void release() {
	
		m_sValue = null;
		m_sType = null;
	}
	
	public void setType(String s){
		m_sType = s;
	}
	
	public String getType() {
		
		return m_sType;
	}

	public void setValue(String s){
			m_sValue = s;
		}
		
	public String getValue() {
			
		return m_sValue;
	}

	/**
	 * Called when tag end element is reached
	 *
	 * @param ics the context
	 * @param bDebug boolean to turn debugging used to determine whether we
	 *               include the end tag or not
	 * @return int indicating how to proceed after processing the end tag 
	 */
	protected int doEndTag(ICS ics, boolean bDebug)
	                throws Exception {

		String sMessage = null;
		
		_log.info("Deprecated tag webservices:parameter being used.");
		
		// Only one error is reported per tag, because type is checked before value.
		if (m_sType == null) {
			sMessage = "Error: " + m_sTagName + " tag missing or empty type attribute.";
			log.error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
		} else if (m_sValue == null) {
			sMessage = "Error: " + m_sTagName + " tag missing or empty value attribute.";
			log.error(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
		} else {
			WebServices base = null;
			
			try {
				// The nearest Base ancestor is cast to WebServices. If that ancestor is some other
				// Base subclass, the cast throws and the catch below reports it.
				if ((base = ((WebServices)findAncestorWithClass(this, Base.class))) == null) {
					if (getParent() != null) {
						sMessage = "Invalid parent tag implemented by class " + getParent().getClass().getName();
					} else {
						sMessage = "Tag requires a parent";
					}
					
					log.error(sMessage);
					ErrorCode.Set(ics, -10025, sMessage);
					throw new Exception(sMessage);
				}

				Object oValue = null;
				// Type names match regardless of case. Any other type leaves oValue null, and that
				// null is still added. Example: type Integer with value 42 adds Integer 42, while
				// type float produces a Double.
				if(m_sType.equalsIgnoreCase("string")) {
					
					oValue = m_sValue;
				} else if(m_sType.equalsIgnoreCase("integer")) {
					
					// A value that is not a number throws NumberFormatException. The catch below
					// does not handle it, so it propagates out of doEndTag.
					oValue = new Integer(m_sValue);
				} else if(m_sType.equalsIgnoreCase("float")) {
					
					oValue = new Double(m_sValue);
				} else if(m_sType.equalsIgnoreCase("boolean")) {
					
					// The result is true only for the text true, in any case, and any other text
					// gives false.
					oValue = new Boolean(m_sValue);
				}
				
				base.putAttributeValue(oValue);
			} catch (ClassCastException e) {
				
				if (getParent() != null) {
					sMessage = "Invalid parent tag implemented by class " + getParent().getClass().getName();
				} else {
					sMessage = "Tag requires a parent";
				}
				log.error(sMessage, e);
				throw new Exception(sMessage);
			}
		}

		// Call our parent version to include end tag
		return super.doEndTag(ics, bDebug);
	}

	String m_sType;
	String m_sValue;
	
}
