/*
 * Runs batch requests inside the current server rather than over a connection. initClient keeps
 * the request type and sync mode and builds a DispatchEngine from the home and config directories.
 * dispatch hands the parameters and a new runnable of that kind to that engine, while getStatus
 * and getList query a ManagerEngine built on first use. Every call resets the shared result
 * fields, so the getters describe only the latest call. initClient must succeed before dispatch;
 * the status queries do not depend on it.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.Utils;
import COM.FutureTense.Util.ftStatusCode;

import java.util.List;

import javax.servlet.http.Cookie;

public class LocalClient extends Client implements IClient {
	/**
	 * Joined with the request key to form the query passed to the engine, e.g. key "r1" gives
	 * "Local Dispatch r1".
	 */
	private static final String sQry = "Local Dispatch ";
	private DispatchEngine mDE = null;
	private ManagerEngine  mME = null;
	private String mQbuffer;

	private byte[] mFbytes;

	private ICS    mICS;
	private boolean mWait;

	protected LocalClient(ICS ics) {
		mICS = ics;
	}


/**
 * Re-parses the last status buffer into the current status object each time; the setFromData
 * result is not checked.
 */
@Override
public ftStatusCode getStatusCode() {
	mStatusCode.setFromData(mQbuffer);
	return mStatusCode;
}

@Override
public String getResponse() {
	if (mResponse == null) {
		mResponse = mQbuffer +
					"<!-- Processing Results -->" +
					(mFbytes == null ? "" : new String(mFbytes));
	}
	return mResponse;
}

@Override
public void initClient(String server, String username, String passwd, int type, boolean bWait, String sAppId)
							throws IllegalArgumentException {
	initClient(server, username, passwd, type, bWait);
}


@Override
public void initClient(String server, String username, String passwd, int type, boolean bWait)
							throws IllegalArgumentException {
	initClient(server, username, passwd == null ? null : passwd.toCharArray(), type, bWait);
}


@Override
public void	initClient(String server, String username, String passwd, int type, boolean bSync, String sAppId, String sProto)
							throws IllegalArgumentException
{
    initClient(server, username, passwd, type, bSync, sAppId);
}

/**
 * The timeout is ignored; the request is dispatched directly.
 */
@Override
public boolean dispatchAndWait(String sClazz, String sKey, FTValList oParams, 
								FTValList oFiles, int iTimeout)
{
    return dispatch(sClazz,sKey,oParams,oFiles,null);
}

@Override
public boolean dispatch(String sClazz, String sKey, FTValList oParams, FTValList oFiles) {
    return dispatch(sClazz,sKey,oParams,oFiles,null);
}

@Override
public boolean dispatch(String sClazz, String sKey, FTValList oParams, FTValList oFiles, Cookie []oCookies)
{
	boolean bRes = false;
	// Clear per-call results so getError, getStatusCode and getResponse don't return values from
	// an earlier call.
	mError = 0;
	mResponse = null;
	mQbuffer = null;
	mStatusCode = new ftStatusCode();
	// mDE is set only by a successful initClient, so dispatching earlier reports -10100 instead of
	// throwing.
	if (mDE == null) {
		bRes = false;
		mError = -10100;
		mStatusCode.setError(mError);
		mStatusCode.setReason("Missing required input params.");
	} else {
		String key = mType == CLASS ? "class" : "pagename";
		// A missing list is replaced so the name can still be set; a caller's list is changed in
		// place.
		if (oParams == null) {
			oParams = new FTValList();
		}
		oParams.setValString(key, sClazz);

		String qry = sQry + sKey;
		// Each dispatch gets a new runnable of the kind initClient chose: CLASS an asynchronous or
		// synchronous seed runnable by bWait; PAGE ignores bWait.
		CSRunnable run = mType == PAGE ? new CSPageRunnable()
				: mWait ? new CSSyncSeedRunnable() : new CSSeedRunnable();
		bRes = mDE.dispatch(mICS, oParams, oFiles, oCookies, sKey, mStatusCode, run, qry);
	}
	return bRes;
}

@Override
public boolean getStatus(String sKey, StringBuffer oBuffer, boolean bRemove)
{
	boolean bRes = false;
	// Sends Status, plus Retrieve when a buffer is given and Flush when bRemove is set; failures
	// while appending the bytes are ignored.
	if (bRes = runManager(sKey, oBuffer != null, bRemove)) {
		try {
			if (oBuffer != null)
			{
				oBuffer.append(new String(mFbytes));	
			}
		} catch (Exception e) {}
        // Only the first parsed item becomes the request data; an empty or unparsable buffer
        // leaves the null that runManager set.
        List l = RequestItem.parseString(mQbuffer);
        if (l != null && l.size() > 0) {
            mReqData = (IRequestData)l.get(0);
        }
	}
	return bRes;
}

@Override
public List getList() {
	// A null key sends Queued, and the listed items are parsed from the buffer.
	if (runManager(null, false, false)) {
		return RequestItem.parseString(mQbuffer);
	}
	return null;
}


/**
 * Clears all per-call state, builds the ManagerEngine on first use, sends the commands and copies
 * out bytes and buffer. It succeeds only if the buffer parses into a status code.
 */
private boolean runManager(String sKey, boolean bRetrieve, boolean bFlush) {
	boolean bRes = true;
	mError = 0;

	mStatusCode = new ftStatusCode();
	mStatusCode.setCommand("RequestDispatch");
    mReqData = null;
	mFbytes = null;
	mQbuffer = null;
	mResponse = null;

	try {
		// A failed build leaves mME null so the next call tries again; the status records -100.
		if (mME == null) {
			Utils      ut = new Utils();
			String cfgpath = ut.getConfigDirectory(true);
			mME = new ManagerEngine(cfgpath);
		}
	} catch (Exception e) {
		mStatusCode.setResult("false");
		mStatusCode.setError(-100);
		bRes = false;
	}
	if (bRes) {
		// The array is sized first so the commands fit exactly, in the fixed order Status,
		// Retrieve, Flush (Queued for a null key); e.g. bRetrieve true and bFlush false gives
		// {"Status","Retrieve"}.
		int count = 1;
		if (bRetrieve) {
			++count;
		}
		if (bFlush) {
			++count;
		}
		String[] cmds = new String[count];
		count = 0;
		cmds[count++] = sKey == null ? "Queued" : "Status";
		if (bRetrieve) {
			cmds[count++] = "Retrieve";
		}
		if (bFlush) {
			cmds[count++] = "Flush";
		}

		mME.request(sKey, mStatusCode, cmds);
		mFbytes  = mME.getBytes();
		mME.getMessage();
		mQbuffer = mME.getQBuffer();
		ftStatusCode sc = new ftStatusCode();
		// A parsed status replaces the one given to the engine; if parsing fails the call returns
		// false and keeps the engine's status.
		if (sc.setFromData(mQbuffer)) {
			mStatusCode = sc;
		} else {
			bRes = false;
		}
	}
	return bRes;
}



@Override
public void initClient(String server, String username, char[] passwd, int type)
							throws IllegalArgumentException {
	initClient(server,username,passwd,type,false);
}
@Override
public void initClient(String server, String username, char[] passwd, int type, boolean bWait)
							throws IllegalArgumentException {

	if (type != CLASS && type != PAGE) {
		throw new IllegalArgumentException("Bad request type:" + type);
	}

	// A failure here becomes IllegalArgumentException with the same message; type, sync mode,
	// server, user and password stay as before.
	try {
		Utils      ut = new Utils();
		String sysdir = ut.getHomeDirectory(true);
		String cfgpath = ut.getConfigDirectory(true);
		mDE = new DispatchEngine(sysdir,cfgpath);
	} catch (Exception e) {
		throw new IllegalArgumentException(e.getMessage());
	}
	mType   = type;
	mWait   = bWait;
	mServer = server;
	mUser = username;
	mPass = passwd;
}

@Override
public void initClient(String server, String username, char[] passwd, int type, boolean bWait, String sAppId)
							throws IllegalArgumentException {
	initClient(server,username,passwd,type,bWait);
}

@Override
public void	initClient(String server, String username, char[] passwd, int type, boolean bSync, String sAppId, String sProto)
							throws IllegalArgumentException
{
    initClient(server,username,passwd,type,bSync,sAppId);
}
}
