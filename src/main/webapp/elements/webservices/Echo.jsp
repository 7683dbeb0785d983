<%@ page contentType="text/plain; charset=UTF-8" import="COM.FutureTense.Interfaces.ICS"
%><%@ taglib uri="/WEB-INF/tld/webservices.tld" prefix="webservices"
%><%--
  The web service tags: pagename=webservices/Echo&value=V calls echoString of the interop echo
  service with V, stores the answer under the object name "answer" and prints it.
--%><% ICS ics = (ICS)request.getAttribute("ics");
%><webservices:invoke wsdl="http://soapinterop.java.sun.com/round2/base?WSDL" target="http://soapinterop.org/"
    service="Round2Base" port="RIBaseIFPort" operation="echoString" object="answer"
  ><webservices:parameter type="string" value='<%= ics.GetVar("value") %>'/></webservices:invoke
>answer: <%= ics.GetObj("answer") %>
