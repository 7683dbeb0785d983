/*
 * The commerce engine's command-line self-tests and demos, and the engine API as a caller uses it:
 * an engine class loaded by name registers its factory, which then makes the paper objects.
 */
package com.zalralix.commerceengine;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.zalralix.commerceengine.paperobjects.EngineProperties;

public class CommerceEngineJobsTest {

    public interface Main { void run() throws Exception; }

    /** Runs a main and gives what it printed on standard output and error. */
    public static String output(Main main) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buf, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            main.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    public void selfTestsPassSilently() throws Exception {
        assertEquals("", output(() -> PropertyList.main(new String[0])));
        assertEquals("", output(() -> com.zalralix.enginetests.UserIDTest.main(new String[0])));
    }

    @Test
    public void enginePropertiesMainNamesTheSampleConfiguration() throws Exception {
        String out = output(() -> EngineProperties.main(new String[0]));
        assertTrue(out, out.contains("required property transactServer"));
        assertTrue(out, out.contains("optional property transportClass"));
        assertTrue(out, out.contains("==> Valid:"));
    }

    @Test
    public void stubEngineLoadedByNameMakesPaperObjectsAndAnswersUnimplemented() throws Exception {
        Class.forName("com.zalralix.commerceengine.stubengine.StubEngine");
        IEngineFactory factory = FactoryManager.getFactory();
        IAddress address = factory.newAddress();
        assertNotNull(address);
        assertNotNull(factory.newOrder());
        assertNotNull(factory.newEngineProperties());
        ICommerceEngine engine = factory.newCommerceEngine();
        try {
            engine.getServiceList();
            fail("the stub engine answers no call");
        } catch (CommerceRuntimeException e) {
            assertEquals(9999, e.getCode());
        }
    }
}
