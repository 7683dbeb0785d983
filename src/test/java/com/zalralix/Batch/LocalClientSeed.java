/*
 * Test seed for what the element Batch/LocalDispatch does not show of the client API inside the
 * server: Client.getClient(ics) gives a LocalClient, which dispatches WaitSeed in-process under the
 * "job" variable, lists the queue and reports the job running. The answer reports each step.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.XML.Template.Seed;

import java.util.Iterator;
import java.util.List;

public class LocalClientSeed implements Seed {
    public String Execute(FTValList vIn, FTValList vOut) {
        ICS ics = (ICS) vIn.getVal("_ICS").GetObj();
        String id = ics.GetVar("job");
        IClient c = Client.getClient(ics);
        StringBuffer out = new StringBuffer(c.getClass().getSimpleName());

        c.initClient(null, null, (char[]) null, IClient.CLASS, false);
        FTValList p = new FTValList();
        p.setValString("sleep", "300");
        out.append(" dispatch:").append(c.dispatch(WaitSeed.class.getName(), id, p, null));
        out.append(" queued:");
        List l = c.getList();
        for (Iterator it = l.iterator(); it.hasNext();)
            out.append(((IRequestData) it.next()).getKey()).append(';');
        out.append(" running:").append(c.getStatus(id, null, false) && c.getRequestData().running());
        return out.toString();
    }
}
