/*
 * Sends batch requests to a remote server over HTTP and asks its dispatch manager for their
 * status. initClient must run first. It picks a page or class URL template from the request type
 * and sync flag, fills in the host, zone and protocol, and stores the dispatch and manager URLs.
 * dispatch fills the request id and the page or class name into the dispatch URL, then posts form
 * values, files, cookies and optional credentials, through FormPoster in dispatch1 or HttpAccess
 * in dispatch2. Each call keeps the raw reply in mResponse and parses it into mStatusCode, which
 * getStatus, getList and getStatusCode then read.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.FStringBuffer;
import COM.FutureTense.Util.FormPoster;
import COM.FutureTense.Util.ftStatusCode;

import com.fatwire.cs.core.http.HostConfig;
import com.fatwire.cs.core.http.HttpAccess;
import com.fatwire.cs.core.http.HttpAccessException;
import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.http.RequestState;
import com.fatwire.cs.core.http.Response;
import com.fatwire.security.util.CSRFUtility;
import com.fatwire.wem.sso.SSO;
import com.fatwire.wem.sso.SSOException;
import com.fatwire.wem.sso.SSOSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteClient extends Client implements IClient {
    /**
     * Read once at class load. It is true only when the httpclient property is absent or exactly
     * "true", since equals is case-sensitive; for example -Dhttpclient=TRUE selects dispatch1.
     */
    private static final boolean _USE_HTTPCLIENT = System.getProperty("httpclient", "true").equals(Boolean.TRUE.toString());

    private final static Log log = LogFactory.getLog("oracle.wcsites");
    private static final String sNoResponse = "No status in server response!";
    /**
     * The $(...) placeholders are filled with replaceAll: protocol, host and zone in initClient,
     * and page or class plus id on every dispatch. This template serves type 1 (page) requests.
     */
    private static final String sPage = "$(protocol)://$(host)/$(zone)/PageDispatchServer?pagename=$(page)&RequestName=$(id)";
    private static final String sClass = "$(protocol)://$(host)/$(zone)/SeedDispatchServer?RequestName=$(id)&class=$(class)";
    /**
     * Chosen instead of sClass for type 0 requests when initClient gets bSync true.
     */
    private static final String sSyncClass = "$(protocol)://$(host)/$(zone)/SyncSeedDispatchServer?RequestName=$(id)&class=$(class)";
    /**
     * Ends in "?" so that runManager can append RequestName and RequestCommand pairs directly.
     */
    private static final String sManager = "$(protocol)://$(host)/$(zone)/DispatchManager?";
	/**
	 * Default zone used by the initClient overloads that take no zone.
	 */
	private static final String sZone = "servlet";
	private static final String sZoneKey = "$(zone)";
    private static final String sHost = "$(host)";
    private static final String sPageName = "$(page)";
    private static final String sClassName = "$(class)";
    private static final String sRequestName = "$(id)";
    /**
     * Query fragments that runManager appends after sManager; each command repeats the
     * RequestCommand key.
     */
    private static final String sCmd = "RequestCommand=";
    private static final String sID = "RequestName=";
    private static final String sProtocol = "$(protocol)";

	/**
	 * When non-null, getFP resets and reuses this poster on every call; when null, each call gets
	 * a new FormPoster.
	 */
	private FormPoster mFP;
	/**
	 * When true, every dispatch adds authusername and authpassword fields built from mUser and
	 * mPass, so mPass must then be non-null.
	 */
	private boolean mbAuthenticate;
    /**
     * Copied from bSync in initClient; when true, getStatus answers from the last dispatch's
     * status code and makes no manager request.
     */
    private boolean bWaitAt = false;
    
    private String _hostName;
    private int _portNum;
    private String _protocol;

	@Override
	public ftStatusCode getStatusCode() {
		// Parses mResponse again into the existing status object on each call. When the last call
		// parsed no status, the answer is error -4, as runManager reports a reply without one.
		if (mStatusCode == null)
			return noStatusCode();
		mStatusCode.setFromData(mResponse);
		return mStatusCode;
	}
	
	@Override
	public String getResponse() {
		return mResponse;
	}

	/**
	 * Empty constructor
	 */
	public  RemoteClient() {
		// No shared poster, so each request builds its own FormPoster, and credentials are sent by
		// default.
		mFP = null;
		mbAuthenticate = true;
	}

	/**
	 * Constructor
	 * @param fp
	 */
	public RemoteClient(FormPoster fp, boolean bPassUser) {
		mFP = fp;
		mbAuthenticate = bPassUser;
	}

    @Override
    public void initClient(String server, String username, String password, int type, boolean bWait) throws IllegalArgumentException {
        initClient(server, username, password, type, bWait, sZone);
    }

    @Override
    public void initClient(String server, String username, String password, int type, boolean bWait, String zone) throws IllegalArgumentException {
        initClient(server, username, password, type, bWait, zone, null);
    }
    
    @Override
    public void initClient(String server, String username, String password, int type, boolean bSync, String zone, String protocol) throws IllegalArgumentException {
        // The String password becomes a char array; a null password is passed on as null.
        initClient(server, username, password != null ? password.toCharArray() : null, type, bSync, zone, protocol);
    }
    
	@Override
	public boolean dispatchAndWait(String param, String requestid, FTValList inputParams, FTValList inputFiles, int timeout) {
		// Forwards to the five-argument dispatch with no cookies; any waiting comes from the
		// endpoint initClient chose, such as SyncSeedDispatchServer for synchronous class
		// requests.
		return dispatch(param, requestid, inputParams, inputFiles, null);
	}

	@Override
	public boolean dispatch(String param, String requestid, FTValList formValues, FTValList uploadFiles) {
		return dispatch(param, requestid, formValues, uploadFiles, null);
	}

	@Override
	public boolean dispatch(String param, String requestid, FTValList formValues, FTValList uploadFiles, Cookie[] cookies) {
	    // Picks the transport once per call from the class-level property; both paths leave
	    // mResponse and mStatusCode set the same way.
	    return _USE_HTTPCLIENT ? this.dispatch2(param, requestid, formValues, uploadFiles, cookies) : this.dispatch1(param, requestid, formValues, uploadFiles, cookies); 
	}
	
    public boolean dispatch1(String param, String requestid, FTValList formValues, FTValList uploadFiles, Cookie[] cookies) {
        // Clears the results of any earlier call so that a failure here never leaves a stale
        // response or status behind.
        mError = 0;
        mResponse = null;
        mStatusCode = null;

        FormPoster fp = getFP();
        boolean bRes = true;

        // Fills the per-call placeholders in a new buffer built from the stored template, so
        // mDispatchRequest keeps its $(id) and $(page) or $(class) markers for the next call.
        FStringBuffer bf = new FStringBuffer(mDispatchRequest);
        bf.replaceAll(sRequestName, requestid);
        // Type 1 fills $(page) and any other type fills $(class). For example, requestid "r1" with
        // param "Home" gives ...PageDispatchServer?pagename=Home&RequestName=r1.
        if (mType == 1) {
            bf.replaceAll(sPageName, param);
        }
        else {
            bf.replaceAll(sClassName, param);
        }
    
        String theURL = bf.toString();
    
        fp.setURL(theURL);
        String action = "POST";
        try {
            fp.setAction(action);
        } catch (Exception e) {
        }
    
        if (formValues != null) {
            // A CSRF token supplied by the caller is sent as a request header, not a form field,
            // and is removed from the caller's own formValues list.
            if (formValues.getValString("X-CSRF-Token") != null) {
                FTValList valList = new FTValList();
                valList.setValString("X-CSRF-Token",formValues.getValString("X-CSRF-Token"));
                fp.setHeaderInformation(valList);
                formValues.remove("X-CSRF-Token");
            }
    
            Enumeration e = formValues.keys();
            // This is a do-while, so nextElement runs before hasMoreElements is checked. On an
            // empty list the first nextElement throws, the catch absorbs it, and the loop then
            // ends.
            do {
                if (!bRes) {
                    break;
                }
                try {
                    String k = (String) e.nextElement();
                    // The first field the poster rejects stores its error code in mError and
                    // clears bRes, so no post is made.
                    if (!fp.addTextValue(k, formValues.getValString(k))) {
                        mError = fp.getLastError();
                        bRes = false; 
                        break;
                    }
                } catch (Exception e1) {
                }
            } while (e.hasMoreElements());
        }
        if (uploadFiles != null) {
            Enumeration e = uploadFiles.keys();
            do {
                if (!bRes) {
                    break;
                }
                try {
                    String k = (String) e.nextElement();
                    String f = uploadFiles.getValString(k);
                    // The key is the form field name, and the file path is passed both as the file
                    // name and as the path to read.
                    if (!fp.addFile(k, f, f)) {
                        mError = fp.getLastError();
                        bRes = false;
                        break;
                    }
                } catch (Exception e1) {
                }
            } while (e.hasMoreElements());
         }
         
         if (cookies != null) {
             fp.setCookies(cookies);
         }
    
        // Credentials go in after the caller's fields, and they are added even when an earlier
        // field failed, though no post follows in that case.
        if (mbAuthenticate) {
            fp.addTextValue("authusername", mUser);
            fp.addTextValue("authpassword", new String(mPass));
        }
        if (bRes) {
            ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
            fp.setOutputStream(oByteArrayOutputStream);
            // The response body is written to the byte stream. It is decoded with the encoding the
            // server reported, or with the platform default when none was given.
            if ((bRes = fp.post())) {
                try {
                    String sEncoding;
                    if ((sEncoding = fp.getResponseEncoding()) != null) {
                        mResponse = oByteArrayOutputStream.toString(sEncoding);
                    } else {
                        mResponse = oByteArrayOutputStream.toString();
                    }
                }
                catch (Exception exception) {
                    log.error("Exception getting response from dispatch", exception);
                }
                ftStatusCode code = new ftStatusCode();
                // The status code is stored only when the response parses. Otherwise mStatusCode
                // stays null while the method still returns true.
                if (code.setFromData(mResponse)) {
                    mStatusCode = code;
                }
            }
            else {
                // Transport failure: the poster's error code is kept and false is returned.
                mError = fp.getLastError();
            }
        }
        return bRes;
    }
    
    public boolean dispatch2(String param, String requestid, FTValList formValues, FTValList uploadFiles, Cookie[] cookies) {
        mError = 0;
        mResponse = null;
        mStatusCode = null;
        
        boolean ret = false;

        FStringBuffer bf = new FStringBuffer(mDispatchRequest);
        bf.replaceAll(sRequestName, requestid);
        if (mType == 1) {
            bf.replaceAll(sPageName, param);
        }
        else {
            bf.replaceAll(sClassName, param);
        }
    
        String theURL = bf.toString();
        String host = mServer;
        // The default port follows the protocol: 443 for "https" and 80 for anything else. A port
        // written in mServer overrides it.
        int port = "https".equals(mProtocol) ? 443 : 80;
        int pos = -1;
        // A single colon splits host and port, so "srv:8080" gives host "srv" and port 8080. With
        // several colons the value is treated as IPv6: "[::1]:7003" gives "[::1]" and 7003, and a
        // bare "::1" keeps the default port. A non-numeric port makes parseInt throw out of this
        // method.
        if ((pos = mServer.lastIndexOf(":")) != -1) {
            if (mServer.lastIndexOf(":") != mServer.indexOf(":")) {
                // several colons: IPv6 literal, a port only follows the closing bracket
                if (mServer.contains("]") && mServer.lastIndexOf(":") > mServer.lastIndexOf("]")) {
                    host = mServer.substring(0, pos);
                    port = Integer.parseInt(mServer.substring(pos + 1));
                }
            } else {
                host = mServer.substring(0, pos);
                port = Integer.parseInt(mServer.substring(pos + 1));
            }
        }
        
        Post post = new Post();
        
        String multiticket = null;
        SSOSession session = null;
        
        boolean xcsrfAddedByCaller = false;
        // A caller token is moved into the header and the flag is set. This stops the finally
        // block from invalidating a ticket that this method never created.
        if (formValues != null && formValues.getValString("X-CSRF-Token") != null) {
            post.setHeader("X-CSRF-Token", formValues.getValString("X-CSRF-Token"));
            formValues.remove("X-CSRF-Token");
            xcsrfAddedByCaller = true;
        }
        else {
            // Without a caller token, a single-use multiticket is obtained for mUser and sent
            // encrypted as the CSRF header. If SSO fails, multiticket stays null and encryption is
            // still attempted; any failure there is only logged, and the post then goes out
            // without the header.
            try {
                session = SSO.getSSOSession();
                multiticket = session.getMultiTicket(mUser, new String(mPass));
            }
            catch (SSOException e1) {
                log.error("Unable to obtain multiticket for user " + mUser);
            }
            try {
                post.setHeader("X-CSRF-Token", CSRFUtility.encrypt(multiticket));
            } catch (Exception e) {
                log.error("Unable encrypt ticket", e);
            }
        }
        
        post.setUrl(theURL);

        // A plain while loop, so a null or empty list adds nothing and throws nothing.
        Enumeration en = null == formValues ? null : formValues.keys();
        while (null != en && en.hasMoreElements()) {
          String key = (String)en.nextElement();
          String val = formValues.getValString(key);
          post.addMultipartData(key, val);
        }

        Enumeration en1 = null == uploadFiles ? null : uploadFiles.keys();
        while (null != en1 && en1.hasMoreElements()) {
            String key = (String)en1.nextElement();
            String val = uploadFiles.getValString(key);
            // As in dispatch1, the file path serves as both the file name and the data source.
            post.addMultipartData(key, val, val);
        }

        if (mbAuthenticate) {
          post.addMultipartData("authusername", mUser);
          post.addMultipartData("authpassword", new String(mPass));
        }
        
        // A new connection is built for each call and always closed in the finally block.
        HostConfig config = new HostConfig(host, port, mProtocol);
        HttpAccess access = new HttpAccess(config);
        
        if (cookies != null) {
          RequestState state = new RequestState();
          state.addCookies(cookies);
          access.setState(state);
        }
        
        Response res = null;
        try {
          // Any HTTP reply counts as success here, whatever its status. On HttpAccessException or
          // IOException, ret stays false and mResponse stays null.
          res = access.execute(post);
            
            // The reply is rebuilt as the status line, header lines and body, so that
            // ftStatusCode.setFromData reads the same layout as FormPoster output.
            mResponse = _getFormPosterResponse(res); 
            ftStatusCode code = new ftStatusCode();
            if (code.setFromData(mResponse)) {
                mStatusCode = code;
            }

          ret = true;
        }
        catch (HttpAccessException e) {
            log.error("Exception posting url " + theURL, e);
        }
        catch (IOException e) {
            log.error("Exception posting url " + theURL, e);
        }
        finally {
          if (null != res) res.close();
          access.close();
          try {
            // Only a ticket this method obtained itself is invalidated, once the request is over;
            // errors while doing so are ignored.
            if (session != null && !xcsrfAddedByCaller) session.invalidate(multiticket, null);
          } catch (Exception e) {}
        }
        return ret;
    }
    
    private String _getFormPosterResponse(Response res) throws IOException {
        StringBuffer buf = new StringBuffer();
        
        buf.append(res.getStatusLine());
        buf.append(_headersAsString(res.getResponseHeaders()));
        buf.append(res.getResponseBodyAsString());
        
        return buf.toString();
    }
    
    /**
     * Each value of a multi-valued header becomes its own "name: value\r\n" line, so
     * {"Set-Cookie": [a, b]} yields two lines. A null value list adds nothing.
     */
    private String _headersAsString(Map headers) {
        StringBuffer buf = new StringBuffer();
        Iterator it = headers.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            List vals = (List)headers.get(key);
            Iterator it2 = null == vals ? null : vals.iterator();
            while (null != it2 && it2.hasNext()) {
                String val = (String)it2.next();
                buf.append(key);
                buf.append(": ");               
                buf.append(val);
                buf.append("\r\n");
            }
        }
        return buf.toString();
    }


    @Override
    public boolean getStatus(String request, StringBuffer results, boolean flush) {
        boolean bRes;
        // Synchronous mode makes no network call. Success means the last dispatch parsed to error
        // id 0, so a dispatch must have set mStatusCode first.
        if (bWaitAt) {
            bRes = mStatusCode != null && mStatusCode.getErrorID() == 0;
        } else {
            // A results buffer turns on the Retrieve command, so the manager returns the job's
            // output along with its status.
            if ((bRes = runManager(request, results != null, flush))) {
                if (results != null) {	//strip processing results
                    // Text after the marker and one more character is appended. The marker is 27
                    // characters long, so copying starts at i + 28. If the marker ends the
                    // response, substring throws and nothing is appended.
                    int i = mResponse.indexOf("<!-- Processing Results -->");
                    if (i >= 0) {
                        int index = i + "<!-- Processing Results -->".length() + 1;
                        try {
                            results.append(mResponse.substring(index));
                        } catch (Exception e) {
                        }
                    }
                }
                // Only the first parsed item is kept. An empty list leaves mReqData null, as
                // runManager cleared it.
                List l = RequestItem.parseString(mResponse);
                if (l != null && l.size() > 0) {
                    mReqData = (IRequestData) l.get(0);
                }
            }
        }
        return bRes;
    }

    /**
     * @return a list of parsed RequestItems
     */
    @Override
    public List getList() {
        // A null id sends the Queued command. The result is null on transport failure and may be
        // an empty list when the reply holds no items.
        if (runManager(null, false, false)) {
            return RequestItem.parseString(mResponse);
        }
        return null;
    }

    /**
     * Runs a request manager command
     * 
     * @param id
     *            id to control or query, null for list
     * @param retrieve
     *            true if should retrieve the memory
     */
    private boolean runManager(String id, boolean retrieve, boolean flush) {
        // Clears mReqData too, so that getStatus exposes only data parsed from this reply.
        mError = 0;
        mResponse = null;
        mStatusCode = null;
        mReqData = null;
        
        StringBuffer bf = new StringBuffer(mManageRequest.toString());
        // For example, id "r1" with retrieve true and flush false gives
        // ...DispatchManager?RequestName=r1&RequestCommand=Status&RequestCommand=Retrieve.
        if (id == null) {
            bf.append(sCmd).append("Queued");
        } else {
            bf.append(sID).append(id);
            bf.append('&').append(sCmd).append("Status");

            if (retrieve) {
                bf.append('&').append(sCmd).append("Retrieve");
            }

            if (flush){
                bf.append('&').append(sCmd).append("Flush");
            }
        }

        FormPoster fp = getFP();
        String theURL = bf.toString();
        log.trace("Posting: " + theURL);
        String[] managerCommands = null;        
        // This command list must match the commands put in the URL above, because the
        // authentication headers are built from it.
        if (id == null) {
            managerCommands = new String[] {"Queued"};
        }
        else {
            if (retrieve && flush) {
                managerCommands = new String[] {"Status", "Retrieve", "Flush"};
            }
            else if (retrieve) {
                managerCommands = new String[] {"Status", "Retrieve"};
            }
            else if (flush) {
                managerCommands = new String[] {"Status", "Flush"};
            }
            else {
                managerCommands = new String[] {"Status"};
            }
        }
        // Headers go on after getFP has reset the poster, so they are not cleared before the
        // request is sent.
        DispatchManagerSecurity.addAuthenticationHeaders(fp, id, managerCommands);
        fp.setURL(theURL);
        try {
            fp.setAction("GET");
        } catch (Exception exception) {
            log.error("Exception posting url " + theURL, exception);
        }
        boolean bRes;
        ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
        fp.setOutputStream(oByteArrayOutputStream);
        // A GET whose reply is decoded the same way as in dispatch1.
        if ((bRes = fp.post())) {
            try {
                String sEncoding;
                if ((sEncoding = fp.getResponseEncoding()) != null) {
                    mResponse = oByteArrayOutputStream.toString(sEncoding);
                } else {
                    mResponse = oByteArrayOutputStream.toString();
                }
            }
            catch (Exception exception) {
                log.error("Exception getting response from manager. Url:" + theURL, exception);
            }

            ftStatusCode code = new ftStatusCode();
            if (code.setFromData(mResponse)) {
                mStatusCode = code;
            }
            else {
                log.error("Error response from posting. Url: " + theURL + " Error:" + mResponse);
                mStatusCode = noStatusCode();
            }
        }
        return bRes;
    }

    /** The status of a reply that holds none: error -4, reason sNoResponse, result false. */
    private static ftStatusCode noStatusCode() {
        ftStatusCode code = new ftStatusCode();
        code.setError(-4);
        code.setReason(sNoResponse);
        code.setResult("false");
        return code;
    }

    private FormPoster getFP() {
        FormPoster fp;
        // The shared poster is reset before reuse. A caller-supplied poster is therefore shared by
        // every call on this client.
        if (mFP == null) {
            fp = new FormPoster();
        } else {
            mFP.reset();
            fp = mFP;
        }
        return fp;
    }


	@Override
	public void initClient(
		String server,
		String username,
		char[] password,
		int type)
		throws IllegalArgumentException {
		// Defaults: asynchronous, servlet zone, http protocol.
		initClient(server, username, password, type, false);
	}

	@Override
	public void initClient(
		String server,
		String username,
		char[] password,
		int type,
		boolean bSync)
		throws IllegalArgumentException {
		initClient(server, username, password, type, bSync, sZone); 	//default to servlet
	}

	    @Override
	    public void initClient(
	            String server,
	            String username,
	            char[] password,
	            int type,
	            boolean bSync,
	            String zone)
	    throws IllegalArgumentException {
	        initClient(server, username, password, type, bSync, zone, null);
	    }

	    @Override
	    public void initClient(
            String server,
	        String username,
	        char[] password,
	        int type,
	        boolean bSync,
	        String zone,
	        String protocol)
	        throws IllegalArgumentException {
		    bWaitAt = bSync;
        	FStringBuffer bf;
        	
            // Type 0 is a class request, using the sync or async seed servlet; type 1 is a page
            // request. Any other type throws before any field changes.
            if (type == 0) {
                bf =
                    new FStringBuffer(
                bWaitAt ? 
                            sSyncClass :
                                sClass);
        	}
        	else if (type == 1) {
        		bf =
        			new FStringBuffer(
                        sPage);
        	}
        	else {
        		throw new IllegalArgumentException("Bad request type:" + type);
        	}
	    mType = type;
        mServer = server;
	    mUser = username;
        mPass = password;
        
        // Falls back to "http" when the protocol is not a usable string; the result also decides
        // dispatch2's default port.
        mProtocol = Utilities.goodString(protocol) ? protocol : "http";

        // The server string is inserted as given, so any port it carries ends up in the URL.
        bf.replaceAll(sHost, server);
        bf.replaceAll(sZoneKey, zone);
        bf.replaceAll(sProtocol, mProtocol);

        mDispatchRequest = bf;

        // The manager URL is built apart from the dispatch URL and depends only on host, zone and
        // protocol, not on type or sync.
        mManageRequest = new FStringBuffer(sManager);
        mManageRequest.replaceAll(sHost, server);
        mManageRequest.replaceAll(sZoneKey, zone);
        mManageRequest.replaceAll(sProtocol, mProtocol);
    }

}
