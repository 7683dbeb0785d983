/*
 * Dispatch servlet for pages: PageDispatchServer?pagename=&RequestName= posts the page to the
 * sibling ContentServer servlet from a pooled background thread. The page lands in the request
 * folder under the RequestName, and the reply page carries the dispatch status.
 */
package com.zalralix.Batch;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageDispatchServer extends Dispatcher {

    @Override
    public void init() throws ServletException {
        _init();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        execute(req, res);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        execute(req, res);
    }

    @Override
    protected CSRunnable getRunnable() {
        return new CSPageRunnable();
    }

    @Override
    protected String name() {
        return "PageDispatchServer";
    }
}
