/*
 * SunXmlDocument on the com.sun.xml.tree stand-in: the command-line self-test run from the sample
 * folder that holds test.dtd, and a parse that fails, which the class only prints.
 */
package com.zalralix.commerceengine;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class SunXmlDocumentJobTest {

    @Test
    public void selfTestPassesFromTheDtdFolder() throws Exception {
        String dir = System.getProperty("user.dir");
        // The self-test reads test.dtd from user.dir.
        System.setProperty("user.dir", new File("samples/xmldocument").getAbsolutePath());
        try {
            assertEquals("", CommerceEngineJobsTest.output(() -> SunXmlDocument.main(new String[0])));
        } finally {
            System.setProperty("user.dir", dir);
        }
    }

    @Test
    public void badXmlIsPrintedAndLeavesNoDocument() throws Exception {
        SunXmlDocument doc = new SunXmlDocument(
            "file:" + new File("samples/xmldocument/test.dtd").getAbsolutePath(), "AuthService");
        doc.addElement(doc.addElement(doc.addElement(doc.getRootElement(), "Request"), "Credentials"),
                       "UserName", "bob");
        String xml = doc.serialize();
        // malformed (cut short), then well-formed but not valid against the DTD (no Password)
        for (String text : new String[] { xml.substring(0, xml.length() - 5), xml }) {
            SunXmlDocument[] parsed = new SunXmlDocument[1];
            String err = CommerceEngineJobsTest.output(() -> parsed[0] = new SunXmlDocument(text));
            assertTrue(err, err.startsWith("org.xml.sax.SAXParseException"));
            assertNull(parsed[0].getDomXmlDocument());
        }
    }
}
