/*
 * The web app's two host jobs: ContentServer renders a JSP element (compiled at Java 17) with the
 * request's ICS, and CatalogManager runs an addrow command posted by FormPoster.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.FormPoster;
import COM.FutureTense.Util.ftStatusCode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WebAppTest
{
    @Test
    public void contentServerRendersElementWithIcs() throws Exception
    {
        WebApp.element("Test/Hello",
                "<% var ics = (COM.FutureTense.Interfaces.ICS) request.getAttribute(\"ics\"); %>"
                + "Hello <%= ics.GetVar(\"who\") %>");
        try (InputStream in = new URL(WebApp.url() + "/ContentServer?pagename=Test/Hello&who=World").openStream())
        {
            assertEquals("Hello World", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
    }

    @Test
    public void catalogManagerAddsPostedRow() throws Exception
    {
        FormPoster fp = new FormPoster();
        fp.setURL(WebApp.url() + "/CatalogManager");
        fp.setAction("POST");
        fp.addTextValue("ftcmd", "addrow");
        fp.addTextValue("tablename", "SystemACL");
        fp.addTextValue("aclname", "WebAppTestAcl");
        assertTrue(fp.post());
        ftStatusCode code = new ftStatusCode();
        assertTrue(code.setFromData(fp.getResponse()));
        assertEquals(0, code.getErrorID());

        ICS ics = Factory.newCS();
        ics.SetVar("aclname", "WebAppTestAcl");
        IList row = ics.SelectTo("SystemACL", "aclname", "aclname", null, -1, null, false, new StringBuffer());
        assertTrue(row.hasData());
        assertEquals("WebAppTestAcl", row.getValue("aclname"));
    }
}
