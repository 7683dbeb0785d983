/*
 * The Address validity demo and the User clone demo with its debug switch.
 */
package com.zalralix.commerceengine.paperobjects;

import static com.zalralix.commerceengine.CommerceEngineJobsTest.output;
import static org.junit.Assert.*;

import org.junit.Test;

public class PaperObjectDemosTest {

    @Test
    public void addressAndUserDemos() throws Exception {
        String address = output(() -> Address.main(new String[0]));
        assertTrue(address, address.contains("heehaw is NOT a valid property"));
        assertTrue(address, address.contains("fax is a valid property"));
        assertTrue(output(() -> User.main(new String[] {"debug"})).contains("accessName fred"));
    }
}
