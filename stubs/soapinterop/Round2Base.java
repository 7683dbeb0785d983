/*
 * Stand-in for the SOAP interop echo service that com.zendaren.ws.WSClient.main calls
 * (http://soapinterop.java.sun.com/round2/base?WSDL), which can't be reached. A loopback HTTP server:
 * a GET with the query WSDL returns a WSDL for the Round2Base service (port RIBaseIFPort, rpc/encoded
 * operation echoString), and a SOAP POST of echoString answers with the string it was sent. Point
 * the JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; requests for any host then
 * arrive here. Run: main [port] (default 8089).
 */
package soapinterop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Round2Base {

	static final String NS = "http://soapinterop.org/";
	static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Round2Base echo stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port); stop it with server.stop(0). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/round2/base", Round2Base::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String reply;
		int status = 200;
		if ("GET".equals(ex.getRequestMethod()) && "wsdl".equalsIgnoreCase(query)) {
			reply = wsdl("http://" + ex.getRequestHeaders().getFirst("Host") + "/round2/base");
		} else if ("POST".equals(ex.getRequestMethod())) {
			try {
				reply = envelope("<ns1:echoStringResponse xmlns:ns1=\"" + NS + "\" soapenv:encodingStyle=\"" + ENC + "\">"
						+ "<return xsi:type=\"xsd:string\">" + escape(echoString(ex.getRequestBody().readAllBytes())) + "</return>"
						+ "</ns1:echoStringResponse>");
			} catch (Exception e) {
				status = 500;
				reply = envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
						+ escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>");
			}
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The text of the first parameter of the echoString element in the request's SOAP body. */
	static String echoString(byte[] request) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element env = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
		Element op = firstElement(firstElement(env, "Body"), null);
		// Only echoString is answered in this stub. Any other operation of the SOAPBuilders
		// interop Round 2 base suite, such as echoInteger or echoStringArray, gets a
		// soapenv:Client fault with status 500 here, whereas the public service answers them.
		if (op == null || !"echoString".equals(op.getLocalName())) {
			throw new Exception("no such operation: " + (op == null ? null : op.getLocalName()));
		}
		Element arg = firstElement(op, null);
		if (arg == null) {
			throw new Exception("echoString needs one argument");
		}
		return arg.getTextContent();
	}

	static Element firstElement(Node parent, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The WSDL here describes echoString alone, while the public Round 2 base WSDL also lists the
	 * suite's other echo operations.
	 */
	static String wsdl(String address) {
		String body = "<soap:body use=\"encoded\" namespace=\"" + NS + "\" encodingStyle=\"" + ENC + "\"/>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<definitions name=\"Round2Base\" targetNamespace=\"" + NS + "\" xmlns:tns=\"" + NS + "\""
				+ " xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\">"
				+ "<message name=\"echoStringRequest\"><part name=\"inputString\" type=\"xsd:string\"/></message>"
				+ "<message name=\"echoStringResponse\"><part name=\"return\" type=\"xsd:string\"/></message>"
				+ "<portType name=\"RIBaseIF\"><operation name=\"echoString\" parameterOrder=\"inputString\">"
				+ "<input message=\"tns:echoStringRequest\"/><output message=\"tns:echoStringResponse\"/></operation></portType>"
				+ "<binding name=\"RIBaseIFBinding\" type=\"tns:RIBaseIF\">"
				+ "<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
				+ "<operation name=\"echoString\"><soap:operation soapAction=\"\"/>"
				+ "<input>" + body + "</input><output>" + body + "</output></operation></binding>"
				+ "<service name=\"Round2Base\"><port name=\"RIBaseIFPort\" binding=\"tns:RIBaseIFBinding\">"
				+ "<soap:address location=\"" + address + "\"/></port></service></definitions>";
	}
}
