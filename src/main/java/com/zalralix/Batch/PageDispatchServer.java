/*
 * Dispatch servlet for pages: PageDispatchServer?pagename=&RequestName= posts the page to the
 * sibling ContentServer servlet from a pooled background thread. The page lands in the request
 * folder under the RequestName, and the reply page carries the dispatch status.
 */
package com.zalralix.Batch;

public class PageDispatchServer extends Dispatcher {

    @Override
    protected CSRunnable getRunnable() {
        return new CSPageRunnable();
    }

    @Override
    protected String name() {
        return "PageDispatchServer";
    }
}
