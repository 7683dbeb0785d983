/*
 * Carries out manager commands for a request key against the in-memory batch cache and the result
 * files in a working folder. request parses the command names, then either lists every queued item
 * or, for a single key, reports running state, reads the result file and deletes it. Each outcome
 * is appended to qbuffer and recorded in the status code. Results stay in instance fields until
 * the next request call, so callers read the getters right after request and share an instance
 * only under a lock. File reads and deletes are serialized across all instances by a static lock.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;
import COM.FutureTense.Util.ftStatusCode;

import java.util.Iterator;
import java.util.Map;

public class ManagerEngine {
	String     mWorkfolder;
	BatchCache mBatch;
	boolean bOK       = true;
	boolean bFlush    = false;
	boolean bRetrieve = false;
	boolean bStatus   = false;
	boolean bQueued   = false;
	boolean bRunning  = false;
	boolean bFoundCommand = false;
	private byte[] fbytes;
	RequestItem ri = null;
	String msg     = null;
	StringBuffer qbuffer = new StringBuffer();
	/**
	 * Shared by all engines so that a delete cannot run while another thread reads a result file.
	 */
	private static Object _fileDelLock = new Object();
	
	protected byte[] getBytes() {
		return fbytes;
	}

	protected String getMessage() {
		return msg;
	}

	protected String getQBuffer() {
		return qbuffer.toString();
	}

	protected Iterator entries() {
		return mBatch.entrySet().iterator();
	}

	protected ManagerEngine(String sharedConfigDir) throws Exception {

		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		// The folder comes from the request.folder key; a slash is added unless it already ends in
		// a slash or backslash, e.g. "/data/req" becomes "/data/req/".
		Object folderValue = kvStore.getValue("request.folder", null);
		mWorkfolder = (folderValue == null) ? null : folderValue.toString();
		if ((mWorkfolder != null) && Utilities.ensureFolder(mWorkfolder)) {
			int l = mWorkfolder.length() - 1;
			int c = mWorkfolder.charAt(l);
			if (c != '/' && c != '\\') {
				mWorkfolder += '/';
			}
			mBatch = BatchCache.getHash();
		} else {
			throw new Exception("Property exception! Illegal working folder: " + mWorkfolder);
		}
	}

	protected void request(String sKey, ftStatusCode sc, String[] args) {
		bOK = true;
		bFlush = false;
		bRetrieve = false;
		bStatus = false;
		bQueued = false;
		bRunning = false;
		bFoundCommand = false;
		// Reset every per-call field so nothing from a previous request leaks into this one.
		qbuffer.setLength(0);
		fbytes = null;
		ri = null;
        sc.setCommand("RequestManager");
        sc.addParam("RequestName", sKey == null ? "?" : sKey);
		sc.setError(0);
		msg = "success";
		sc.setResult("success");
		if (args != null) {
			// Unknown names are ignored; a repeated name just sets the same flag again.
			for (int i=0; i<args.length; ++i) {
				if ("Status".equals(args[i])) {
					bStatus = true;
					bFoundCommand = true;
				} else if ("Retrieve".equals(args[i])) {
					bRetrieve = true;
					bFoundCommand = true;
				} else if ("Queued".equals(args[i])) {
					bQueued = true;
					bFoundCommand = true;
				} else if ("Flush".equals(args[i])) {
					bFlush = true;
					bFoundCommand = true;
				}
			}
		}
		// Queued takes precedence: when present, the key is not checked and Status, Retrieve and
		// Flush are not run.
		if (bQueued) {
			boolean bNone = true;
			qbuffer.append(sc.getString());
			qbuffer.append("Queued Requests<br>");
         	// Iteration holds the cache's monitor so code locking the same object cannot change
         	// entries mid-walk.
         	synchronized(mBatch) {
         		Iterator it = mBatch.entrySet().iterator();
				while (it.hasNext()) {
	         		Map.Entry e = (Map.Entry)it.next();
	         		ri = (RequestItem)e.getValue();
	         		qbuffer.append(ri.encodedString());
	         		qbuffer.append("<br>");
	         		bNone = false;
         		}
         	}
			if (bNone) {
				qbuffer.append("No items queued.");
			}
		} else {
			if (sKey == null) {	   
				msg = "Invalid request id! ";
				sc.setResult("Invalid request id! ");
				sc.setError(-106);
				qbuffer.append(sc.getString());
				bOK = false;
			}
			String fname = null;
			if (bOK) {
				ri = (RequestItem) mBatch.get(sKey);
				// A request counts as running exactly while the cache still holds its key.
				bRunning = (ri == null) ? false : true;
				fname = RequestItem.diskName(mWorkfolder, sKey);
				if (fname == null) {
					msg = "Invalid request id! ";
					sc.setResult("Invalid request id! ");
					sc.setError(-106);
					qbuffer.append(sc.getString());
					bOK = false;
				}
			}
			if (bOK && bStatus) {
					if (bRunning) {
						msg = "Running.";
						sc.setResult("Running.");
					} else {
						msg = "Not found.";
						sc.setResult("Not found.");
					}
				qbuffer.append(sc.getString());
				if (ri != null) {
					qbuffer.append(ri.encodedString());
				}
				qbuffer.append("<br>");
			}
			if (bOK && bRetrieve) {
				synchronized(_fileDelLock)
				{
					// Read under the same lock as deletion; a missing file yields null.
					fbytes = (Utilities.fileExists(fname)?
		                          Utilities.readByteFile(fname) : null);
				}
				// A running request still has its bytes returned but is reported as Running.; a
				// finished one with no file or an empty file gets -300 with the file name as
				// reason.
				if (bRunning) {
					msg = "Running.";
					sc.setResult("Running.");
					qbuffer.append("Request still processing! ");
					qbuffer.append(sKey);
					qbuffer.append(sc.getString());
				} else if (fbytes == null || fbytes.length < 1) {
					msg = "Not found.";
					sc.setResult("Not found.");
					sc.setError(-300);
					sc.setReason(fname==null?"Bad file name":fname);
					qbuffer.append(sc.getString());
				}
			}
			if (bOK && bFlush) {
					// A running request's file is never deleted, and -6 is reported instead; a
					// delete that fails gives -302.
					if (bRunning) {
						sc.setError(-6);
						sc.setReason("Unable to stop thread!");
						qbuffer.append(sc.getString());
					} else if (!_deleteFile(fname)) {
						sc.setError(-302);
						sc.setReason(fname==null?"Bad file name":fname);
						qbuffer.append(sc.getString());
					}
			}
		}
		// This runs after the branches above, so a null key with no recognized command appends
		// both the invalid-id and the unrecognized entries.
		if (!bFoundCommand) {
			msg = "Unrecognized request.";
			sc.setResult("Unrecognized request.");
			sc.setError(-106);
			qbuffer.append(sc.getString());
		}
	}
	private boolean _deleteFile(String sFile)
	{
		synchronized(_fileDelLock)
		{
			return Utilities.deleteFile(sFile);
		}
	}
}
