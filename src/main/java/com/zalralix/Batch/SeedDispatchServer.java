/*
 * Dispatch servlet for Seed classes: SeedDispatchServer?RequestName=&class= runs the named seed in
 * a pooled background thread. Its output lands in the request folder under the RequestName, and
 * the reply page carries the dispatch status.
 */
package com.zalralix.Batch;

public class SeedDispatchServer extends Dispatcher {

    @Override
    protected CSRunnable getRunnable() {
        return new CSSeedRunnable();
    }

    @Override
    protected String name() {
        return "SeedDispatchServer";
    }
}
