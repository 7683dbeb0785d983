/*
 * Runs one batch page request by posting every variable of the current ICS context to the
 * ContentServer servlet in the same directory as the batch request's own URI, then writes the
 * target's response into this runnable's output. DoWorkFunction picks one of two transports once
 * per JVM: the HttpClient path in DoWorkFunction2, which is the default, or the FormPoster path in
 * DoWorkFunction1. Both paths build the same URL and cookie set. The target host comes from
 * getDispatchOrigin, which prefers the origin passed to setDispatchOrigin and uses the incoming
 * request's scheme, host and port only when fallback was allowed. validateInput reports whether a
 * pagename parameter was supplied.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.FormPoster;
import COM.FutureTense.Util.ftStatusCode;

import com.fatwire.cs.core.http.HostConfig;
import com.fatwire.cs.core.http.HttpAccess;
import com.fatwire.cs.core.http.Post;
import com.fatwire.cs.core.http.RequestState;
import com.fatwire.cs.core.http.Response;
import com.fatwire.security.util.CSRFUtility;
import com.fatwire.wem.sso.SSO;
import com.fatwire.wem.sso.SSOSession;
import com.fatwire.wem.sso.SSOUsernamePassword;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSPageRunnable extends CSRunnable
{
    private static final Log log = LogFactory.getLog("oracle.wcsites");
	/**
	 * Read once when the class loads. Only the exact text "true", which is also the default when
	 * the httpclient system property is absent, selects the HttpClient path, so a value such as
	 * "TRUE" or "false" switches every instance to FormPoster.
	 */
	private static final boolean _USE_HTTPCLIENT = System.getProperty("httpclient","true").equals(Boolean.TRUE.toString());

    protected String type() { return "Page"; }
    /**
     * Pagename captured by validateInput; apart from the acceptance check it appears only in the
     * FormPoster warning log.
     */
    private String mPage;
	/**
	 * Both values are set together by setDispatchOrigin; while they are still null and false,
	 * getDispatchOrigin throws IllegalStateException.
	 */
	private String mDispatchOrigin;
	private boolean mAllowRequestOriginFallback;

    protected CSPageRunnable() {}

	/**
	 * Must be called before the work runs; with no usable origin string and fallback false, no
	 * dispatch URL can be built.
	 */
	void setDispatchOrigin(String dispatchOrigin, boolean allowRequestOriginFallback) {
		mDispatchOrigin = dispatchOrigin;
		mAllowRequestOriginFallback = allowRequestOriginFallback;
	}
    
    protected boolean DoWorkFunction()
    {
    	// The boolean tells whether the target's response was written; CSRunnable.run does not use
    	// it.
    	return _USE_HTTPCLIENT ? DoWorkFunction2() : DoWorkFunction1();
    }

    /**
     * FormPoster Batch execution method
     */
    private boolean DoWorkFunction1()
    {
    	boolean result = false;

        // gather all the name/value pairs for the servlet engine parameters and post
    	StringBuffer sbURL = new StringBuffer();
        try
        {
            FormPoster fp = new FormPoster();
            // The origin is resolved inside the try here, so a missing or invalid configured
            // origin is written to the output and logged like any other failure, and the method
            // returns false.
            DispatchOrigin dispatchOrigin = getDispatchOrigin();
            sbURL.append(dispatchOrigin.urlPrefix);
            // Trace: request URI "/cs/BatchServer?x=1" drops the query to give "/cs/BatchServer".
            // The last '/' is at index 3, so "/cs/" is kept and the posted URL is the origin
            // prefix followed by "/cs/ContentServer".
            String sURI = getRequestURI();
            int n = sURI.indexOf('?');
            if (n != -1) sURI = sURI.substring(0, n);
            n = sURI.lastIndexOf('/');

            // A URI with no '/' cannot be split into a directory, so it is logged and raised as an
            // exception.
            if(n == -1 || n == sURI.length())
            {
                log.error("Could not correctly parse the request URI " + getRequestURI() + " n = " + n);
            	throw new Exception("Invalid URI specification: " + getRequestURI());
            }
            sbURL.append(sURI.substring(0, n + 1));
            sbURL.append("ContentServer");
            fp.setURL(sbURL.toString());
            fp.setAction("POST");
            //set cookies on the post
            Collection aCookies = getCookies();
            Cookie clientCookie =  new Cookie("divineBatchClientCookie","true");
            Cookie[] newCookies;
            if(aCookies.isEmpty())
            {
                newCookies = new Cookie[1];
            } else
            {
                // toArray fills the first size slots of the array, which is one slot larger, and
                // leaves the last slot for the batch client cookie. An empty collection instead
                // gets a one-slot array that holds only that cookie.
                newCookies = (Cookie[]) aCookies.toArray(new Cookie[aCookies.size() + 1]);
            }
        	// The client cookie is marked secure only when the dispatch scheme is exactly "https".
        	clientCookie.setSecure(dispatchOrigin.isSecure());
            newCookies[newCookies.length - 1] = clientCookie;
            fp.setCookies(newCookies);
            
            // set the headers to keep connection alive
            FTValList vlHeader = new FTValList();
            vlHeader.setValString("Keep-Alive","36000");

	    // The CSRF token is copied from the incoming request. The all-lowercase header name is
	    // tried only when the lookup with the name as written returns null.
	    String token = getHeader("X-CSRF-Token");
            token = null==token ? getHeader("X-CSRF-Token".toLowerCase()) : token;	    
	    
            vlHeader.setValString("X-CSRF-Token",token);
            fp.setHeaderInformation(vlHeader);

            //add the parameters
            Enumeration e = mICS.GetVars();
            while (e.hasMoreElements()) 
            {
                String sName = (String) e.nextElement();
                if (sName == null) continue;
                String sValue = mICS.GetVar(sName);
                if (sValue == null) continue;
                fp.addTextValue(sName, sValue);
            }

            // Buffering the whole response in memory lets it be decoded with the charset the
            // server reports before anything is written out.
            ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
            fp.setOutputStream(oByteArrayOutputStream);

            if (fp.post())
            {
               	String sEncoding;
               
               	// When no encoding is reported, ByteArrayOutputStream.toString decodes the bytes
               	// with the platform default charset.
               	if ((sEncoding = fp.getResponseEncoding()) != null)
                {
                    write(oByteArrayOutputStream.toString(sEncoding));
                }
                else 
                {
                    log.warn("No content type returned from request for page " + mPage);
                    write(oByteArrayOutputStream.toString());
                }
               	result = true;
            }
            else 
            {
                // A false result from post is not an exception; the method writes a one-line
                // failure message and returns false.
                write("Post failure for url: " + sbURL.toString() + "\n");
            }
        } catch (Exception exception)
        {
            exception.printStackTrace();
            //write to output file before logging
            try
            {
                StringWriter wr = new StringWriter();
                exception.printStackTrace(new PrintWriter(wr));
                write("Failed executing runnable. Underlying failure:\n " + wr.getBuffer());
            } catch (Exception e)
            {
                // If the output itself cannot be written, both the original exception and the
                // write failure go to the log instead.
                log.error( "Attempting to write the following exception to output file ", exception);
                log.error( "Failed with: " , e);
            }
            log.error("Exception running requested page " + sbURL.toString(), exception);

        }
        return result;
    }
    
    /**
    * HttpClient Batch execution method
    * @return response write response and return boolean 
    */
    private boolean DoWorkFunction2()
    {
        boolean ret = false;
    	// Origin, URL and cookies are resolved before the try, so an IllegalStateException or
    	// IllegalArgumentException from them is not written to the output. It propagates to
    	// CSRunnable.run, which prints it.
    	DispatchOrigin dispatchOrigin = getDispatchOrigin();

        String url = _getUrl(dispatchOrigin);
        
        Cookie[] newCookies = _getCookies(dispatchOrigin);
        
		// The request state carries the forwarded cookies, plus the batch client cookie, into the
		// HttpAccess session for the chosen host, port and scheme.
		HostConfig config = new HostConfig(dispatchOrigin.host, dispatchOrigin.port, dispatchOrigin.scheme);
		HttpAccess access = new HttpAccess(config);
		RequestState state = new RequestState();
		state.addCookies(newCookies);
		access.setState(state);
		
		Post action = new Post();		
		action.setUrl(url);
		String ticket=null;
		SSOSession session=null;
	    // When cs.enableSecureHeader is true, the token is a fresh encrypted SSO multi-ticket for
	    // the configured batch user, and a missing batch password is passed as null. Any Throwable
	    // while obtaining it falls back to the token copied from the incoming request, as in the
	    // FormPoster path.
	    if(Boolean.parseBoolean(mICS.GetProperty("cs.enableSecureHeader")))
	    {
			String batchuser = mICS.GetProperty("xcelerate.batchuser");
			String batchpass = mICS.GetProperty("xcelerate.batchpass");
	    	try{	    	
            session = SSO.getSSOSession();
            ticket=session.getMultiTicket(new SSOUsernamePassword(batchuser, batchpass !=null ? batchpass.toCharArray():null));
			action.setHeader("X-CSRF-Token",CSRFUtility.encrypt(ticket));

	    	}catch(Throwable ex){
				String token = getHeader("X-CSRF-Token");
				token = null==token ? getHeader("X-CSRF-Token".toLowerCase()) : token;
				action.setHeader("X-CSRF-Token",token);

	    	}
	    }
		// Parameters are added after the token header, using the same null filtering as the
		// FormPoster path.
		_addParams(action);
    	
		Response res = null;
		try {
            res = access.execute(action);
            // The written text is the status line, the headers and the body, as built by
            // _getFormPosterResponse.
            write(_getFormPosterResponse(res));
    		ret = true;
        } catch (Exception e2) {
            //write to the output file before logging to the server
            try {
                    StringWriter wr = new StringWriter();
                    e2.printStackTrace(new PrintWriter(wr));
                    write("Failed executing runnable. Underlying failure:\n " + wr.getBuffer());
            } catch (Exception e3) {
                log.error("Attempting to write the following exception to output file ", e2);
                log.error("Failed with: " , e3);
            }
            log.error("Exception running requested page " + url, e2);
        }finally{
		// In the finally block the response and the connection are always closed. The ticket is
		// invalidated whenever an SSO session was obtained, even if the request failed; a failure
		// there is only logged and does not change the result.
		if(null != res)
			res.close();
		access.close();
		try{
			if(session!=null)
				session.invalidate(ticket,null);
		}catch(Exception ex){
			log.error("Exception invalidating the PageDispatchServer ticket",
					ex);
		}
		
	}

        return ret;
    }
    
    /**
     * Copies each ICS variable with a non-null name and a non-null value into the post as a
     * multipart field, and writes each one to the trace log.
     */
    private void _addParams(Post action) {
            Enumeration en = mICS.GetVars();
            while (en.hasMoreElements()) 
            {
                String sName = (String) en.nextElement();
                if (sName == null) continue;
                String sValue = mICS.GetVar(sName);
                if (sValue == null) continue;
                log.trace("Adding parameter name:" + sName + " value:" + sValue);
                action.addMultipartData(sName, sValue);
            }
    
    }
    
    /**
     * Builds the forwarded cookie array with one extra slot at the end for the batch client
     * cookie, which is secure only for an "https" origin. For example, two incoming cookies yield
     * a three-element array.
     */
    private Cookie[] _getCookies(DispatchOrigin dispatchOrigin) {
        Collection aCookies = getCookies();
        Cookie clientCookie =  new Cookie("divineBatchClientCookie","true");
        clientCookie.setSecure(dispatchOrigin.isSecure());
        Cookie[] newCookies;
        if(aCookies.isEmpty())
        {
            newCookies = new Cookie[1];
        } else
        {
            newCookies = (Cookie[]) aCookies.toArray(new Cookie[aCookies.size() + 1]);
        }
        newCookies[newCookies.length - 1] = clientCookie;

        return newCookies; 
    }

    /**
     * Uses the same derivation as DoWorkFunction1 but throws IllegalArgumentException on failure.
     * For example, URI "/a/b/Batch" keeps "/a/b/" and yields the origin prefix followed by
     * "/a/b/ContentServer".
     */
    private String _getUrl(DispatchOrigin dispatchOrigin) {
        StringBuffer sbURL = new StringBuffer();
        sbURL.append(dispatchOrigin.urlPrefix);
        String sURI = getRequestURI();
        int n = sURI.indexOf('?');
        if (n != -1) sURI = sURI.substring(0, n);
        n = sURI.lastIndexOf('/');

        if(n == -1 || n == sURI.length())
        {
            String errMsg = "Could not correctly parse the request URI "
					+ getRequestURI() + " n = " + n;
            log.error(errMsg);
            throw new IllegalArgumentException( errMsg);
        }
        sbURL.append(sURI.substring(0, n + 1));
        sbURL.append("ContentServer");
        return sbURL.toString();
    }

	/**
	 * A configured origin always wins and is parsed strictly. Otherwise the request-derived origin
	 * is used only if fallback is allowed, with a warning on every call; if neither applies, the
	 * method throws instead of guessing.
	 */
	private DispatchOrigin getDispatchOrigin() {
		if (Utilities.goodString(mDispatchOrigin)) {
			return DispatchOrigin.fromConfiguredOrigin(mDispatchOrigin);
		}
		if (mAllowRequestOriginFallback) {
			log.warn("Using legacy request-derived PageDispatchServer callback origin; configure cs.batch.dispatch.origin and disable cs.batch.dispatch.allowRequestOriginFallback");
			return DispatchOrigin.fromRequest(getScheme(), getServerName(),
					getServerPort(), getHeader("HTTP_HOST"));
		}
		throw new IllegalStateException(
				"PageDispatchServer requires configured property cs.batch.dispatch.origin");
	}

	private static final class DispatchOrigin {
		private final String scheme;
		private final String host;
		private final int port;
		private final String urlPrefix;

		private DispatchOrigin(String scheme, String host, int port,
				String urlPrefix) {
			this.scheme = scheme;
			this.host = host;
			this.port = port;
			this.urlPrefix = urlPrefix;
		}

		private static DispatchOrigin fromConfiguredOrigin(String configuredOrigin) {
			try {
				URI uri = new URI(configuredOrigin.trim());
				final String scheme = uri.getScheme();
				if (scheme == null
						|| !("http".equalsIgnoreCase(scheme) || "https"
								.equalsIgnoreCase(scheme))
						|| uri.getHost() == null || uri.getUserInfo() != null
						|| uri.getQuery() != null || uri.getFragment() != null
						|| !isEmptyOrSlash(uri.getPath())) {
					throw new IllegalArgumentException(
							"must be an http(s) origin without path, query, or fragment");
				}
				// Locale.ENGLISH keeps the lowercasing independent of the default locale, so
				// isSecure's exact comparison holds.
				final String normalizedScheme = scheme.toLowerCase(Locale.ENGLISH);
				// A port of -1 means the origin named none, so the scheme's standard port is
				// filled in. An explicit port outside 1 to 65535, including 0, is rejected below.
				final int port = uri.getPort() == -1
						?  "https".equals(normalizedScheme)?443:80
						: uri.getPort();
				if (port < 1 || port > 65535) {
					throw new IllegalArgumentException(
							"must specify a valid port");
				}
				// The prefix uses the raw authority, so an explicit port such as ":8443" is kept.
				// A URISyntaxException is rethrown as IllegalArgumentException naming the
				// property.
				return new DispatchOrigin(normalizedScheme, uri.getHost(), port,
						normalizedScheme + "://" + uri.getRawAuthority());
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException(
						"Invalid cs.batch.dispatch.origin", e);
			}
		}

		private static boolean isEmptyOrSlash(String path) {
			return path == null || path.length() == 0 || "/".equals(path);
		}

		/**
		 * When present, the HTTP_HOST header becomes the authority in the URL prefix, but the host
		 * and port fields still come from the server name and port. Those fields are what
		 * HostConfig connects to, and the scheme is not lowercased here.
		 */
		private static DispatchOrigin fromRequest(String scheme, String host,
				int port, String httpHost) {
			String authority = Utilities.goodString(httpHost) ? httpHost : host
					+ ":" + port;
			return new DispatchOrigin(scheme, host, port, scheme + "://"
					+ authority);

		}
		/**
		 * The comparison is case-sensitive, so a request-derived scheme must already be lowercase
		 * to count as secure.
		 */
		private boolean isSecure(){
			return "https".equals(scheme);
		}
	}

    /**
     * Stores the pagename request parameter; a missing parameter makes validation fail.
     */
    protected boolean validateInput(HttpServletRequest req, ftStatusCode code) 
    {
        mPage = req.getParameter("pagename");
        return validate(mPage,code);
    }

    //returns true if a pagename was supplied
    private boolean validate(String pagename, ftStatusCode code) 
    {
        // The reason is set even on success, and reads "pagename null" when the parameter is
        // absent.
        code.setReason("pagename " + mPage);
        return (mPage != null);
    }
    
	/**
	 * Rebuilds the response as text: the status line, CRLF, the header block, then the body from
	 * getResponseBodyAsString. An IOException from reading the body is reported by DoWorkFunction2
	 * like any other failure.
	 */
	private String _getFormPosterResponse(Response res) throws IOException {
		StringBuffer buf = new StringBuffer();
		buf.append(res.getStatusLine());
		buf.append(CRLF);
		buf.append(_headersAsString(res.getResponseHeaders()));
		String body = res.getResponseBodyAsString();
		buf.append(body);
		return buf.toString();
	}
	private static final String CRLF = "\r\n";
	
	/**
	 * Emits one "name: value" line per value, so a header with two values produces two lines; a
	 * header whose value list is null produces none.
	 */
	private String _headersAsString(Map headers) {
		StringBuffer buf = new StringBuffer();
		for (Iterator it = headers.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			List vals = (List) headers.get(key);
			for (Iterator it2 = (null == vals) ? null : vals.iterator(); null != it2 && it2.hasNext();) {
				String val = (String) it2.next();
				buf.append(key);
				buf.append(": ");
				buf.append(val);
				buf.append(CRLF);
			}
		}
		// Two more CRLF pairs follow the last header line, so for one header A with value 1 the
		// block is "A: 1" followed by three CRLFs before the body.
		buf.append(CRLF+CRLF);
		return buf.toString();
	}
}
