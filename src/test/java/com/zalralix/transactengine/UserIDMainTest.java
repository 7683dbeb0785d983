/*
 * The user-ID self-test run through UserID's own main: silence means every check passed.
 */
package com.zalralix.transactengine;

import static com.zalralix.commerceengine.CommerceEngineJobsTest.output;
import static org.junit.Assert.*;

import org.junit.Test;

public class UserIDMainTest {

    @Test
    public void selfTestPassesSilently() throws Exception {
        assertEquals("", output(() -> UserID.main(new String[0])));
    }
}
