/*
 * Bundles a SOAP message, its envelope and body element with three strings.
 */
package com.zendaren.soap;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

class SoapData {
	SOAPMessage    mMsg;
	SOAPEnvelope   mEnv;
	SOAPElement    mBody;
	String mAfter;
	String mNS;
	String mURI;
}
