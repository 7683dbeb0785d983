/*
 * Stand-in for the host's XML template engine, for the web service XML tags
 * (com.zendaren.ws.xml): does the engine's part for one WEBSERVICES.INVOKE tag holding one
 * WEBSERVICES.PARAMETER tag. It creates each tag, gives it its attributes, sets the parameter's
 * parent and calls startTag and endTag in template order; the answer is then in the ICS object
 * pool under the object name. Run: main wsdl value (prints the answer of echoString).
 */
package xmltags;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zendaren.ws.xml.WebServices;
import com.zendaren.ws.xml.WebServicesArgument;

public class Example {

	public static void main(String[] args) {
		ICS ics = new ICS();
		echo(ics, args[0], args[1]);
		System.out.println(ics.GetObj("answer"));
	}

	/** <WEBSERVICES.INVOKE ... OBJECT="answer"><WEBSERVICES.PARAMETER TYPE="string" VALUE="value"/></WEBSERVICES.INVOKE> */
	public static void echo(ICS ics, String wsdl, String value) {
		FTValList invoke = new FTValList();
		invoke.setValString("wsdl", wsdl);
		invoke.setValString("target", "http://soapinterop.org/");
		invoke.setValString("service", "Round2Base");
		invoke.setValString("port", "RIBaseIFPort");
		invoke.setValString("operation", "echoString");
		invoke.setValString("object", "answer");
		WebServices tag = new WebServices();
		if (tag.startTag(ics, invoke) == 1) {
			FTValList parameter = new FTValList();
			parameter.setValString("type", "string");
			parameter.setValString("value", value);
			WebServicesArgument child = new WebServicesArgument();
			child.setParent(tag);
			child.startTag(ics, parameter);
			child.endTag(ics, parameter);
		}
		tag.endTag(ics, invoke);
	}
}
