/*
 * Wraps a FormPoster to talk to one server through its CatalogManager and ContentServer URLs.
 * Callers aim the poster at a URL (resetFP, setForPage, setForCatalog), add text, file and cookie
 * values, then call Post or Get. _Post fills mStatus and the response string, then always re-aims
 * the poster at an invalid URL, so each request must set its URL again. mStatus also collects -106
 * when the poster refuses a value and -100 on an exception.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.FormPoster;
import COM.FutureTense.Util.ftStatusCode;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;

public class CSConnection{
	private static final String sEmpty = "";
	private static final String sXXX = "xxx";
	private static final String sNoResponse = "No status in server response!";

	protected FormPoster mFP;
	protected ftStatusCode mStatus = new ftStatusCode();
	protected String mServer;
	protected String mUser;
	protected char[] mPass;
	private String mResponseString;
	protected String mCatalog;
	protected String mContentServer;
	/**
	 * The connect URL with CatalogManager replaced by xxx; _Post parks the poster here after every
	 * request.
	 */
	protected String mInvalid;
	/**
	 * When set, _Post adds the user name and password to every request.
	 */
	protected boolean bAlwaysLogin = false;

	public void setForPage() {
		resetFP(mContentServer);
	}

	public void setForCatalog() {
		resetFP(mCatalog);
	}

	public void setAutoAuthenticate(boolean b) {
		bAlwaysLogin = b;
	}

	public boolean Post() {
		return _Post("POST");
	}

	public boolean Get() {
		return _Post("GET");
	}
	
	protected void resetFP(String url) {
		mFP.reset();
		mFP.setURL(url);
	}

	protected void setResponse(String s) {
		mResponseString = s;
	}

	protected void cloneFormPoster(CSConnection cs) {
		mFP = new FormPoster();
		mFP.setCookies(cs.mFP.getServletCookies());
	}

	/**
	 * Success needs post to return true with last error 0. A response without a parseable status
	 * still returns true, but records error -4, reason sNoResponse and result false. Otherwise the
	 * poster's error code and message are copied into mStatus.
	 */
	private boolean _Post(String p) {
		boolean bRes = false;
		mResponseString = sEmpty;
		try {
			mFP.setAction(p);
			if (bAlwaysLogin) {
				// _putString is private, so these values always reach the form poster even when a
				// subclass overrides putString.
				_putString("authusername", mUser);
				_putString("authpassword", new String(mPass));
			}
			if (mFP.post()) {
				if (mFP.getLastError() == 0) {
					bRes = true;
					mResponseString = mFP.getResponse();
					if (!mStatus.setFromData(mResponseString))
					{
						mStatus.setReason(mFP.getLastErrorStr());
						// To check that the GET-POST actually worked!
						mStatus.setError(-4);
						mStatus.setReason(sNoResponse);
						mStatus.setResult("false");
					}
				}
			}
			if (!bRes) {
				mStatus.setReason(mFP.getLastErrorStr());
				mStatus.setError(mFP.getLastError());
			}
		} catch (Exception e) {
			mStatus.setError(-100);
		}
		// Reached after success, failure or a caught exception, leaving the poster on mInvalid
		// until the next resetFP.
		mFP.setURL(mInvalid);
		return bRes;
	}

	protected boolean retrieve(String table, String keyname, String keyvalue,
			String columname) {
		// Builds a retrievebinary command against the catalog URL through _putString and posts it.
		setForCatalog();
		_putString("ftcmd", "retrievebinary");
		_putString("tablename", table);
		_putString("columnname", columname);
		_putString("tablekey", keyname);
		_putString("tablekeyvalue", keyvalue);
		_putString("retrievestatus", "true");
		return _Post("POST");
	}

	public CSConnection(String connectURL, String user, char[] pswd) {
		mStatus.setResult(false);
		mCatalog = connectURL;
		// For ".../cs/CatalogManager" this gives ".../cs/ContentServer". mServer becomes
		// host:port, or the host alone when the URL names no port.
		mContentServer = Utilities.replaceAll(connectURL, "CatalogManager",
				"ContentServer");
		mInvalid = Utilities.replaceAll(connectURL, "CatalogManager", sXXX);
		mResponseString = null;
		mUser = user;
		mPass = pswd;
		try {
			URL url = new URL(mCatalog);
			mServer = url.getHost();
			if (url.getPort() != -1)
				mServer = mServer + ":" + url.getPort();
		} catch (Exception e) {
			System.out.println("Invalid connect string!");
			e.printStackTrace();
		}
		mFP = new FormPoster();

	}

	public final void shutdown() {
		mFP.reset();
		mFP.setURL(mCatalog);
		// Calls login with false for the stored user, then drops the poster, so any later call on
		// this connection that uses it throws NullPointerException.
		mFP.login(false, mStatus, mUser, new String(mPass));
		mFP = null;
	}

	public boolean putFileData(String sParamName, String sFileName,
			InputStream is) {
		if (!mFP.addFileData(sParamName, sFileName, is)) {
			mStatus.setError(-106);
			return false;
		} else
			return true;
	}

	public boolean putFileData(String sParamName, String sFileName,
			byte[] byData) {
		if (!mFP.addFileData(sParamName, sFileName, byData)) {
			mStatus.setError(-106);
			return false;
		} else
			return true;
	}

	public boolean putFile(String paramName, String path) {
		if (!mFP.addURL(paramName, path)) {
			mStatus.setError(-106);
			return false;
		} else
			return true;
	}

	/**
	 * Stops at the first refused or failing entry; HashMap iteration order decides which entries
	 * were added before that.
	 */
	public final boolean putFiles(HashMap fileParams) {
		Iterator it = fileParams.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			try {
				if (!putFile((String) e.getKey(), (String) e.getValue())) {
					return false;
				}
			} catch (Exception ex) {
				mStatus.setError(-100);
				return false;
			}
		}
		return true;
	}

	public boolean putString(String paramName, String value) {
		return _putString(paramName, value);
	}

	private boolean _putString(String paramName, String value) {
		if (!mFP.addTextValue(paramName, value)) {
			mStatus.setError(-106);
			return false;
		} else
			return true;
	}

	public final boolean putStrings(HashMap strings) {
		Iterator it = strings.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			try {
				// putString can be overridden, so in ApiConnector's client mode these values go to
				// its argument list instead of the poster.
				if (!putString((String) e.getKey(), (String) e.getValue())) {
					return false;
				}
			} catch (Exception ex) {
				mStatus.setError(-100);
				return false;
			}
		}
		return true;
	}

	public void putCookies(Cookie[] c) {
		mFP.setCookies(c);
	}

	public final boolean verifyConnection() {
		try {
			// Starts from a fresh status object, so the result reflects only this login against
			// the catalog URL.
			mStatus = new ftStatusCode();
			mFP.reset();
			mFP.setURL(mCatalog);
			mFP.login(true, mStatus, mUser, new String(mPass));
			return mStatus.getResult();
		} catch (Exception e) {
			mStatus.setResult(false);
			mStatus.setReason("Command failed:logout");
			mStatus.setError(-100);
			return false;
		}
	}

	public final ftStatusCode getStatus() {
		return mStatus;
	}

	public final String getResponse() {
		return mResponseString;
	}

	protected final byte[] getRawData() {
		return mFP.cleanRawResponse(true);
	}

	public final ListPackage getDataAsList() {
		return getDataAsList(false);
	}

	/**
	 * Parses the last response string; the public overload always passes false for bFetch.
	 */
	private ListPackage getDataAsList(boolean bFetch) {
		ListPackage lp = 
			ListPackage.ParsedMIME(this,
					bFetch, getResponse());
		return lp;
	}

}
