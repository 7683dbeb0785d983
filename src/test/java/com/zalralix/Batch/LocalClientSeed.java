/*
 * Test seed that uses the client API inside the server: Client.getClient(ics) gives a LocalClient,
 * which dispatches WaitSeed in-process under the "job" variable, lists the queue, waits for the
 * job through getStatus, retrieves and flushes its output, then runs a second job through
 * dispatchAndWait and a page job (Batch/Sample). The answer reports each step.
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
        waitDone(c, id);
        StringBuffer res = new StringBuffer();
        c.getStatus(id, res, true);
        out.append(" output:").append(res);

        c.initClient(null, null, (char[]) null, IClient.CLASS, true);
        p = new FTValList();
        p.setValString("sleep", "0");
        out.append(" andWait:").append(c.dispatchAndWait(WaitSeed.class.getName(), id + "w", p, null, 5));
        waitDone(c, id + "w");
        res = new StringBuffer();
        c.getStatus(id + "w", res, true);
        out.append(" output2:").append(res);

        c.initClient(null, null, (char[]) null, IClient.PAGE, false);
        p = new FTValList();
        p.setValString("who", "local");
        out.append(" page:").append(c.dispatch("Batch/Sample", id + "p", p, null));
        waitDone(c, id + "p");
        res = new StringBuffer();
        c.getStatus(id + "p", res, true);
        out.append(" output3:").append(res);
        return out.toString();
    }

    private static void waitDone(IClient c, String id) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && c.getStatus(id, null, false) && c.getRequestData() != null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
