/*
 * The BatchBuildDate seed: the host's build version goes into vOut under the name vIn's OUTPUT
 * gives.
 */
package com.zalralix.Batch.util;

import static org.junit.Assert.*;

import org.junit.Test;

import COM.FutureTense.Interfaces.FTValList;

public class BatchBuildDateTest {

    @Test
    public void putsBuildVersionUnderOutputName() {
        // setProperty returns the earlier value, which the finally block restores, or clears the
        // property if there was none, so later tests see cs.build unchanged.
        String old = System.setProperty("cs.build", "12.2.1.4 build 42");
        try {
            FTValList vIn = new FTValList(), vOut = new FTValList();
            vIn.setValString("OUTPUT", "builddate");
            // Execute answers null; the count check below shows that the named output is the only
            // value written into vOut.
            assertNull(new BatchBuildDate().Execute(vIn, vOut));
            assertEquals("12.2.1.4 build 42", vOut.getValString("builddate"));
            assertEquals(1, vOut.count());
        } finally {
            if (old == null) System.clearProperty("cs.build"); else System.setProperty("cs.build", old);
        }
    }
}
