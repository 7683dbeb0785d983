/*
 * Builds a small DOM tree under a document created from a DTD file with a named root, serializes
 * it, reparses the text into a second document and checks that both serialize identically. It then
 * checks content lookups by element name, by dotted path, and by dotted path with an index against
 * the values it inserted. The tree holds one Request with two Credentials, each with a UserName
 * and a Password. Mismatches are reported through Debug.errmsg and do not stop the run. Only an
 * exception ends it early, and its stack trace is printed.
 */
package com.zalralix.enginetests;

import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.IXmlDocument;
import com.zalralix.commerceengine.SunXmlDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class SunXmlDocumentTest
{

    public static void main(String[] args)
    {

        // The DTD is read from the working directory, so the test has to be started from the
        // folder that holds test.dtd.
        String userDir = System.getProperty("user.dir");
        String dtdFile = userDir + "/test.dtd";
        
        try
        {
            // test the DOM methods
            IXmlDocument doc = new SunXmlDocument("file:" + dtdFile, "AuthService");

            // The wrapper hands back its DOM as a plain object, so it is cast in order to build
            // nodes with the standard W3C calls.
            Document domDoc = doc.getDomXmlDocument();
            Element root = domDoc.getDocumentElement();

            Element item, child;

            Element request = domDoc.createElement("Request");
            // item is a cursor moved down as each child is appended, and request is kept so the
            // second Credentials can later be attached to the same Request.
            item = request;
            root.appendChild(item);
            
            child = domDoc.createElement("Credentials");
            item.appendChild(child);
            item = child;

            child = domDoc.createElement("UserName");
            item.appendChild(child);
            item = child;

            Text text = domDoc.createTextNode("billcustomer");
            item.appendChild(text);

            
            // Steps back from UserName to its Credentials so that Password becomes a sibling of
            // UserName rather than its child.
            item = (Element)item.getParentNode();
            child = domDoc.createElement("Password");
            item.appendChild(child);
            item = child;

            text = domDoc.createTextNode("Password1");
            item.appendChild(text);
            
            
            // Returns to the Request to start the second Credentials set, which the indexed lookup
            // below expects at position 1.
            item = request;
            child = domDoc.createElement("Credentials");
            item.appendChild(child);
            item = child;

            child = domDoc.createElement("UserName");
            item.appendChild(child);
            item = child;

            text = domDoc.createTextNode("sammysosa");
            item.appendChild(text);

            
            item = (Element)item.getParentNode();
            child = domDoc.createElement("Password");
            item.appendChild(child);
            item = child;

            text = domDoc.createTextNode("secret");
            item.appendChild(text);
            
            
            // normalize the DOM tree
            root.normalize();


            // serialize the object, and use it to create a new one
            String xmlString = doc.serialize();
            // The second document is built from the serialized text alone, with no DTD argument.
            IXmlDocument newDoc = new SunXmlDocument(xmlString);

            // check the serialized result
            domDoc = newDoc.getDomXmlDocument();
            String newXmlString = newDoc.serialize();
            // Any change in the text after the round trip prints both strings.
            if (!xmlString.equals(newXmlString))
            {
                Debug.errmsg("Expected: " + xmlString);
                Debug.errmsg("Received: " + newXmlString);
            }


            String userName = doc.getElementContent("UserName");
            if (!"billcustomer".equals(userName))
                Debug.errmsg("Expected UserName: billcustomer, got: " + userName);


            // domDoc now holds the reparsed document's DOM, so this name lookup runs over that
            // tree through the first wrapper.
            String password = doc.getElementContent(domDoc, "Password");
            if (!"Password1".equals(password))
                Debug.errmsg("Expected Password: Password1, " + "got: " + password);
            

            // look up nodes by dotted element paths
            Node n = (Node)null;
            // AuthService
            n = doc.findDocElement("AuthService");
            if (n==null) Debug.errmsg("Unable to find AuthService");
            else
            {
                // Request.Credentials
                n = doc.findDocElement(n, "Request.Credentials");
                if (n==null) Debug.errmsg("Unable to find Request.Credentials");
                else
                {
                    // The search starts from the Credentials node found above, so only its own
                    // UserName is matched.
                    userName = doc.getElementContent(n, "UserName");
                    if (!"billcustomer".equals(userName))
                        Debug.errmsg("Expected UserName: billcustomer, got: " + userName);
                }
            }


            // AuthService.Request.Credentials
            n = doc.findDocElement("AuthService.Request.Credentials");
            if (n==null) Debug.errmsg("Unable to find AuthService.Request.Credentials");
            else
            {
                password = doc.getElementContent(n, "Password");
                if (!"Password1".equals(password))
                    Debug.errmsg("Expected Password: Password1, " + "got: " + password);
            }


            // AuthService.Request.Credentials[1]
            n = doc.findDocElement(domDoc, "AuthService.Request.Credentials", 1);
            // The index picks among the Credentials elements that match the path. The test expects
            // index 1 to give the second set, so counting starts at zero.
            if (n==null) Debug.errmsg("Unable to find AuthService.Request.Credentials[1]");
            else
            {
                userName = doc.getElementContent(n, "UserName");
                if (!"sammysosa".equals(userName))
                    Debug.errmsg("Expected UserName: sammysosa, got: " + userName);

                password = doc.getElementContent(n, "Password");
                if (!"secret".equals(password))
                    Debug.errmsg("Expected Password: secret, got: " + password);
            }
            
        }catch (Exception e) {e.printStackTrace();  }                   
    }
}
