/*
 * Test seed: waits the number of milliseconds in the "sleep" variable, then answers "waited", so
 * a job stays running long enough to be seen by the manager.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.XML.Template.Seed;

public class WaitSeed implements Seed {
    public String Execute(FTValList vIn, FTValList vOut) {
        ICS ics = (ICS) vIn.getVal("_ICS").GetObj();
        try {
            Thread.sleep(Long.parseLong(ics.GetVar("sleep")));
        } catch (Exception e) {
            return "interrupted";
        }
        return "waited";
    }
}
