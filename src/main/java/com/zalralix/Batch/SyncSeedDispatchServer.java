/*
 * Synchronous dispatch servlet for Seed classes: SyncSeedDispatchServer?RequestName=&class= runs
 * the named seed on the request's own thread and answers with the seed's output once it is done.
 * When the seed cannot be started the reply is the dispatch status instead.
 */
package com.zalralix.Batch;

import COM.FutureTense.Util.ftStatusCode;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SyncSeedDispatchServer extends Dispatcher {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        doPost(req, res);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // the seed's request copy needs a session
        req.getSession(true);
        ftStatusCode code = new ftStatusCode();
        if (!mDE.syncDispatch(this, req, res, code, getRunnable())) {
            res.setContentType("text/html");
            res.getWriter().print(code.getString());
        }
    }

    @Override
    protected CSRunnable getRunnable() {
        return new CSSyncSeedRunnable();
    }

    @Override
    protected String name() {
        return "SyncSeedDispatchServer";
    }
}
