/*
 * Runs CS requests either in a pooled background thread or inline. The constructor loads settings
 * from the key-value store and creates the shared thread cache once. The dispatch methods wrap the
 * request, and the response writes to a per-request log file in the working folder. doDispatch
 * refuses a name already held in the shared BatchCache, then validates the input. _execRunnable
 * configures the runnable, takes a thread and registers a RequestItem, then wakes the thread. All
 * results and errors are reported through the caller's ftStatusCode, not through exceptions.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IServlet;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;
import COM.FutureTense.Util.ftStatusCode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DispatchEngine {
    private static final Log log = LogFactory.getLog("oracle.wcsites");

    /**
     * Guards creation of the static mCache, which every engine instance shares.
     */
    static final Integer lock = new Integer(0);
    /**
     * Only the first constructor builds this cache, so later engines keep its idle timeout and
     * size even if their settings differ.
     */
    static ThreadCache mCache = null;

    /**
     * Home directory handed to each runnable in finishInit.
     */
    String mPath;
    /**
     * Shared table of request name to RequestItem; a name present here makes a new dispatch with
     * that name fail.
     */
    BatchCache mBatch;

    /**
     * After construction mWorkfolder always ends with '/' or '\'.
     */
    String mWorkfolder, mSecurityClass;
    
    
    String mContentType = null;

    /** The name of a request factory class that we will instantiate via a no-args constructor */
    private String m_sRequestFactory = null;
    
    /**
     * The origin settings below are passed only to CSPageRunnable instances.
     */
    private String mPageDispatchOrigin;
    private boolean mAllowPageDispatchRequestOriginFallback;

    // Behavioral settings
    int mIdle, mWait, mThreads;
    boolean mDebug;

    /**
     * Instantiate a dispatcher for a particular working folder.
     * This class does not yet allow processing across multiple
     * disk folders.
     *
     * @param homeDir home directory passed to the runnables.
     * @param configDir configuration directory.
     */
    protected DispatchEngine(String homeDir, String configDir) throws Exception {
        String err = null;
        mPath = homeDir;

        try {
            KeyValueStore kvStore = KeyValueStoreProvider.getStore();

            // The request.folder property is required; its folder holds the per-request logs and
            // the dispatch log.
            mWorkfolder = kvStore.getValue(Constants.sResults, null).toString();

            // Ensure a valid directory...
            if ((mWorkfolder == null) || (!(Utilities.ensureFolder(mWorkfolder)))) {
                throw new Exception(Constants.sIllegal + mWorkfolder);
            }

            // properly terminate the folder
            int l = mWorkfolder.length() - 1;
            // Example: "/data/batch" ends in 'h', so it becomes "/data/batch/"; "/data/batch/" is
            // left as is.
            int c = mWorkfolder.charAt(l);
            if ((c != '/') && (c != '\\')) {
                mWorkfolder += '/';
            }

            // Turns on debug output in the thread cache when the cache is first created.
            mDebug = kvStore.getValue(Constants.sDebug, "false").toBoolean();

            // Configured in seconds and converted to milliseconds below; the default 10 gives
            // 10000.
            mIdle = kvStore.getValue(Constants.sIdle, String.valueOf(Constants.idle)).toInteger();
            // Amount of time, in seconds, that a thread will idle before
            // being shutdown.

            mIdle *= 1000;


            // Wait for a free thread, in milliseconds after this line; the default 15 gives 15000,
            // which getThread then uses.
            mWait = kvStore.getValue(Constants.sWaittime, String.valueOf(Constants.waittime)).toInteger();
            mWait *= 1000;
            // Amount of time to wait for a free thread, in seconds.


            mThreads = kvStore.getValue(Constants.sThreadcount, String.valueOf(Constants.threadCount)).toInteger();
            // Number of threads in the dispatcher (MAX)

            
            mSecurityClass = kvStore.getValue(Constants.sSecurityClass, null).toString();
            // The security class has no default here, so a missing property stops construction.
            if (mSecurityClass==null)
            {
                log.error("Configuration error, security class not specified in property " + Constants.sSecurityClass);
                throw new Exception(Constants.sIllegal + mSecurityClass);
            }
            
            // Origin for internal page dispatch calls
            mPageDispatchOrigin = kvStore.getValue(Constants.sPageDispatchOrigin, Constants.sPageDispatchOriginDefault).toString();
            // Fallback defaults to true when the property is absent.
            mAllowPageDispatchRequestOriginFallback = kvStore.getValue(Constants.sPageDispatchAllowRequestOriginFallback, "true").toBoolean();
            // ContentType header as specified in properties 
            mContentType =  kvStore.getValue("cs.contenttype").toString();
            m_sRequestFactory = kvStore.getValue("cs.requestfactory").toString(); 
        } catch (FileNotFoundException fe) {
            err = "FileNotFoundException " + fe.getMessage();
        } catch (IOException ie) {
            err = "IOException " + ie.getMessage();
        } catch (Exception e) {
            err = "Property exception! " + e.getMessage();
        }

        // Each failure becomes a single Exception with a prefix. An illegal folder, for example,
        // reaches the caller as "Property exception! Illegal working folder:" followed by the
        // path, and no cache is set up.
        if (err != null) {
            throw new Exception(err);
        }

        // Synchronized so that engines built at the same time create exactly one cache.
        synchronized (lock) {
            if (mCache == null) {
                mCache = new ThreadCache(Constants.cachename);
                mCache.debug(mDebug);
                mCache.setIdleTimeout(mIdle);
                mCache.setCachesize(mThreads);
                mCache.initialize();
            }
        }
        // Table shared with RequestItem and used to detect names already in use.
        mBatch = BatchCache.getHash();
    }

    /**
     * Fake dispatching.  The handling of servlet requests destined
     * for page and seed classes via dispatcher.
     *
     * @param ics content server object, used for dispatching.
     * @param inputParams values to add to the ics context as
     *	name/value pairs to be passed to the execution context.
     * @param code returned status.  populated by this method.
     */
    protected boolean dispatch(ICS ics, FTValList inputParams, FTValList inputFiles,
            Cookie[] c, String name, ftStatusCode code,
            CSRunnable runnable, String query) {
        // build request
        IServlet is = ics.getIServlet();
        // Wraps the real servlet request with the given parameters, files and cookies, so the
        // runnable sees them as request input.
        FakeRequest freq = new FakeRequest(is.getServletRequest(),
                inputParams, inputFiles, c);
        // diskName gives null for a name it rejects; the call then fails with -106 before any
        // thread is taken.
        String log = RequestItem.diskName(mWorkfolder, name);
        if (log == null) {
            code.setResult(Constants.sBadID);
            code.setError(-106);
            return false;
        }

        // Output from the runnable goes to the log file at this path rather than to the client.
        FakeResponse fres = new FakeResponse(is.getServletResponse(), log);
        return (doDispatch(is.getServlet(), freq, fres, name,
                code, runnable, query));
    }

    /**
     * Servlet entry point: unlike the ICS form, it passes the real request through and takes the
     * query string from it.
     */
    protected boolean dispatch(HttpServlet oHttpServlet,
            HttpServletRequest req,
            HttpServletResponse res,
            String name, ftStatusCode code,
            CSRunnable runnable) {
        String log = RequestItem.diskName(mWorkfolder, name);
        if (log == null) {
            code.setResult(Constants.sBadID);
            code.setError(-106);
            return false;
        }
        FakeResponse fres = new FakeResponse(res, log);
        return (doDispatch(oHttpServlet, req, fres, name,
                code, runnable, req.getQueryString()));
    }

    /**
     * Main dispatching method between CS requests fake
     * calls.
     */
    private boolean doDispatch(HttpServlet oHttpServlet,
            HttpServletRequest req,
            FakeResponse fres,
            String reqName, ftStatusCode code,
            CSRunnable myRunnable, String query) {

        // ensure valid action
        boolean bOK = true;
        code.setCommand(Constants.dispatchcommand);
        code.setError(0);
        code.setResult("success");
        code.addParam(Constants.reqName, reqName);

        // The duplicate-name check runs before validation. A second "job7" fails with "Request id
        // in use! job7" and error -100 while the first is still in mBatch.
        String sErrorMsg = (mBatch.containsKey(reqName)) ? (Constants.sBusyID + reqName) : null;

        if (null == sErrorMsg) {
            // validateInput receives the status code and may add its own details before returning
            // false.
            boolean bCanDispatch = myRunnable.validateInput(req, code);
            sErrorMsg = (bCanDispatch) ? null : Constants.sBadParams;
        }

        if (null != sErrorMsg) {
            code.setResult(sErrorMsg);
            code.setError(-100);
            bOK = false;
        } else {
            // fire request
            try {
                // Any exception while starting is turned into error -100, with the exception
                // message as the result.
                _execRunnable(myRunnable, reqName, code, query, fres,
                        oHttpServlet, req);
            } catch (Exception e) {
                code.setResult(e.getMessage());
                code.setError(-100);
                bOK = false;
            }
        }

        return (bOK);
    }

    private void _execRunnable(CSRunnable myRunnable,
            String reqName, ftStatusCode code, String query,
            FakeResponse fres, HttpServlet oHttpServlet, HttpServletRequest req) throws Exception {
        // Every setting is applied before a thread is requested, so the runnable is fully
        // configured before it can run.
        myRunnable.setName(reqName);

        myRunnable.setSecurityClass(mSecurityClass);
        myRunnable.setUserSpecifiedContentType(mContentType);

        //set the request factory class name. if it is not set, it will never be called.
        myRunnable.setRequestFactory(m_sRequestFactory);
        
        if (myRunnable instanceof CSPageRunnable) {
            ((CSPageRunnable) myRunnable).setDispatchOrigin(
                    mPageDispatchOrigin, mAllowPageDispatchRequestOriginFallback
            );
        }

        IThread it;

        // Waits up to mWait ms for a thread. If none is free, the runnable is killed and nothing
        // is registered, so the name stays usable.
        if ((it = mCache.getThread(myRunnable, true, mWait, false)) == null) {
            code.setResult(Constants.nothreads);
            code.setError(-100);
            myRunnable.kill();
            throw new Exception(Constants.nothreads);
        } else {
            // prepare runnable...
            // bind registers...
            RequestItem ri = new RequestItem(reqName, query, mWorkfolder,
                    fres, mBatch, it, myRunnable);
            // The item is registered before finishInit and wakeup, so a concurrent dispatch with
            // the same name is already refused. The thread is woken last, only after the response
            // and request are bound and the dispatch log line is written.
            mBatch.put(reqName, ri);
            try {
                myRunnable.finishInit(oHttpServlet, req, fres, mPath);
            } catch (Exception e) {
                // not started: free the name; the unwoken thread goes back after its idle time
                mBatch.remove(reqName);
                throw e;
            }

            // Record it
            RequestItem.appendDispatchLog(mWorkfolder, ri);
            // Fire!
            it.wakeup();
        }
    }

    /**
     * Fake synchronous dispatching.
     */
    protected boolean syncDispatch(HttpServlet oHttpServlet,
            HttpServletRequest req,
            HttpServletResponse res,
            ftStatusCode code,
            CSRunnable myRunnable) {
        // ensure valid action
        boolean bOK = true;
        // Runs the runnable on the caller's thread. It uses no thread cache and does not register
        // the name, and it sets neither the request factory nor the dispatch origin. kill follows
        // run, and any exception, including one from run, becomes error -100.
        code.setCommand(Constants.dispatchcommand);
        code.setError(0);
        code.setResult("success");

        try {
            boolean bCanDispatch = myRunnable.validateInput(req, code);
            if (bCanDispatch) {
                myRunnable.setSecurityClass(mSecurityClass);
                myRunnable.setUserSpecifiedContentType(mContentType);
                myRunnable.setParent(new IRequestManager() {
                    public void starting() {}
                    public void done() {}
                });
                myRunnable.finishInit(oHttpServlet, req, res, mPath);
                myRunnable.run();
                myRunnable.kill();
            } else {
                throw new Exception(Constants.sBadParams);
            }
        } catch (Exception e) {
            code.setResult(e.getMessage());
            code.setError(-100);
            bOK = false;
        }

        return bOK;
    }

    /**
     * Parses a numeric property and falls back to iDefault on any failure: a missing key or "abc"
     * returns iDefault, while "20" returns 20.
     */
    private final int intProperty(Properties p, String s, int iDefault) {
        int i;
        try {
            i = Integer.parseInt(p.getProperty(s));
        } catch (Exception e) {
            i = iDefault;
        }
        return i;
    }
}
