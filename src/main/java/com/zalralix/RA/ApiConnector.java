/*
 * Sends requests to a content server in one of two modes. While mClient is null (before setMethod,
 * or after setPage or setCatalog), every put method and Post fall through to the inherited form
 * poster. After setMethod, parameters, file paths, cookies and packed lists are gathered locally.
 * Post then dispatches them through the IClient and clears that per-request state.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.Batch.IClient;
import com.zalralix.Batch.RemoteClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.servlet.http.Cookie;

public class ApiConnector extends CSConnection {

	private IClient mClient = null;
	private String mClientID = null;
	private String mClass = null;
	private FTValList mArgs;
	private FTValList mFiles;
	private ArrayList mLists = new ArrayList();
	private boolean bSync = true;
	private String mZone = "servlet";
	private Cookie[] mCookies = null;
	/**
	 * Ends each list name in the $$listOfLists-package argument that Post builds.
	 */
	public static final char cListNameSep = '\n';

	public ApiConnector(String connectURL, String user, char[] pswd) {
		super(connectURL, user, pswd);
		figureZone();
	}

	public ApiConnector(String connectURL, String user, String pswd) {
		this(connectURL, user, (pswd != null ? pswd.toCharArray() : null));
		figureZone();
	}

	//Used to clone a connector after standard connections
	public ApiConnector(CSConnection cs){
		// Copies only the catalog URL and credentials. The superclass constructor gives this
		// connector a fresh form poster, so the source's cookies are not carried over.
		super(cs.mCatalog, cs.mUser, cs.mPass);
		figureZone();
	}
	
	/**
	 * Switches to client mode. It creates fresh argument and file lists and builds a RemoteClient
	 * over the current form poster and auto-login flag. That client is initialised against
	 * host:port with the zone found by figureZone, and a new client ID is generated. Any failure
	 * sets local error -100 and returns false.
	 */
	public boolean setMethod(String cname) {
		mClass = cname;
		mArgs = new FTValList();
		mFiles = new FTValList();

		try {
			mClient = new RemoteClient(mFP, bAlwaysLogin);
			mClient.initClient(mServer, mUser, mPass, 0, true, mZone);
			mClientID = Utilities.genID();
			return true;
		} catch (Exception e) {
			// mStatus will NOT contain the error reported back, just
			// local errors
			mStatus.setError(-100);
			return false;
		}
	}

	public boolean setPage(String cname) {
		// point the form to the page URL
		resetFP(mContentServer);
		// Clearing the client returns the connector to form-posting mode, so the following
		// putString reaches the form.
		mClient = null;
		// and set the pagename below
		return putString("pagename", cname);
	}

	public boolean setCatalog(String cname) {
		// point the form to the catalog URL
		resetFP(mCatalog);
		mClient = null;
		// and set the tablename below
		return putString("tablename", cname);
	}

	public boolean putFile(String paramName, String path) {
		if (mClient == null)
			return super.putFile(paramName, path);
		mFiles.setValString(paramName, path);
		return true;
	}

	public boolean putFileData(String sParamName, String sFileName,
			InputStream is) {
		boolean bRC = false;
		
		if (mClient == null) {
			bRC = super.putFileData(sParamName, sFileName, is);
		} else {
			try {
	            	// The whole stream is buffered in memory in 1024-byte reads and then handed to
	            	// the byte-array overload. Any read error just yields false.
	            	ByteArrayOutputStream baStream = new ByteArrayOutputStream();
	    		byte[] data = new byte[1024];
	    		int nBytesRead;
	    		while ((nBytesRead = is.read(data)) != -1) {
	    			baStream.write(data, 0, nBytesRead);
	    		}
	    		bRC = putFileData(sParamName, sFileName, baStream.toByteArray());
			} catch (Exception e) {
				/* Just return false */
			}
		}
		return bRC;
	}

	public boolean putFileData(String sParamName, String sFileName,
			byte[] byData) {
		boolean bRC = false;
		if (mClient == null) {
			bRC = super.putFileData(sParamName, sFileName, byData);
		} else {
			String sFile = Utilities.fileFromSpec(sFileName);
			String sPath = Utilities.pathFromSpec(sFileName);
			// In client mode the content travels as a string argument, converted with the platform
			// default charset. It is accompanied by _file and _size (byte count) arguments and,
			// when the spec has a path, a _folder argument.
			mArgs.setValString(sParamName, new String(byData));
			mArgs.setValString(sParamName + "_file", sFile);
			mArgs.setValString(sParamName + "_size", Integer
					.toString(byData.length));
			if (Utilities.goodString(sPath)) {
				mArgs.setValString(sParamName + "_folder", sPath);
			}
			bRC = true;
		}
		return bRC;
	}

	public boolean putString(String paramName, String value) {
		if (mClient == null) {
			return super.putString(paramName, value);
		}
		mArgs.setValString(paramName, value);
		return true;
	}

	public void putCookies(Cookie[] c) {
		if (mClient == null)
			super.putCookies(c);
		else
			mCookies = c;
	}

	public boolean Post() {
		boolean bRes = false;
		if (mClient == null) {
			bRes = super.Post();
		} else {
			StringBuffer listnames = new StringBuffer();
			// Each queued ListPackage contributes every list's packaged name, each followed by a newline,
			// and packUpLoads is called with this connector. A packing failure stops the post with
			// error -100 and the exception's message.
			int sz = mLists.size();
			for (int i = 0; i < sz; i++) {
				ListPackage p = (ListPackage) mLists.get(i);
				IList[] pl = p.getILists();
				Object[] names = p.mLists.keySet().toArray();
				int lists = pl.length;
				for (int j = 0; j < lists; j++) {
					IList ilist = pl[j];
					listnames.append(names[j]);
					listnames.append(cListNameSep);
					try {
						p.packUpLoads(ilist, this);
					} catch (Exception e) {
						System.out.println("Exception packing uploads");
						mStatus.setError(-100);
						mStatus.setReason(e.getMessage());
						clearRequest();
						return false;
					}
				}
			}
			if (listnames.length() > 0)
				mArgs.setValString("$$listOfLists-package", listnames
						.toString());

			try {
				// An exception from dispatch sets error -100 with its message and Post returns
				// false. On success the response and status come from the client, replacing mStatus.
				bRes = mClient.dispatch(mClass, mClientID, mArgs, mFiles,
						mCookies);
				if (!bRes)
					mStatus.setError(mClient.getError());
				else {
					setResponse(mClient.getResponse());
					mStatus = mClient.getStatusCode();
				}
			} catch (Exception e) {
				mStatus.setError(-100);
				mStatus.setReason(e.getMessage());
			} finally {
				// Runs whatever the outcome, so the next request starts with no lists, arguments,
				// files or cookies.
				clearRequest();
			}
		}
		return bRes;
	}

	/** Drops the lists, arguments, files and cookies of the request that Post sent or gave up. */
	private void clearRequest() {
		mLists.clear();
		mArgs.removeAll();
		mFiles.removeAll();
		mCookies = null;
	}

	public boolean putList(String listName, String key, IList list)
			throws NoSuchFieldException, IOException {
		// The list's string form is added at once as an ordinary parameter. The package is also
		// queued so Post can name it and pack its uploads.
		ListPackage p = ListPackage.HTML(listName, key, list);
		putString(listName, p.getString());
		mLists.add(p);
		return true;
	}

	// zone is the first path segment of the connect URL
	private void figureZone() {
		String zone = mCatalog;
		try {
			int index = zone.indexOf("://");
			index = zone.indexOf(0x2F, index + 3);
			int index2 = zone.indexOf(0x2F, index + 1);
			mZone = zone.substring(index + 1, index2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
