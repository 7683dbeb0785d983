/*
 * Presents a batch of form parameters and file paths as an HTTP request, so code that reads
 * servlet requests can handle them as if they had been posted. Parameters come from one FTValList
 * and answer getParameter and its relatives. Files come from another FTValList and are encoded
 * into one multipart body held in memory by the inner stream. That encoding happens once, on the
 * first call to getInputStream or getContentLength. Headers, attributes, user, URI and server
 * details are passed through to the wrapped live request, while path, query and session calls
 * return fixed empty or null values.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.MIMEEncoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import oracle.sites.nio.nioPath;

/**
* Implements the HttpServletRequest interface (sort of)
*
*/
public class FakeRequest implements HttpServletRequest
    {
    static final String sEmpty = "";
    static final String sPost = "POST";

    /**
     * Serves the multipart body from a byte array built once in the constructor. Because it is an
     * inner class, it reads the enclosing request's mFiles, so that field must be set before the
     * stream is created.
     */
    class myStream extends ServletInputStream
        {
        ByteArrayInputStream mBAIS;
        int mLength;
        /**
         * Reports the total body size, however much of it has been read. For a 100-byte body after
         * 40 bytes have been read it gives 100.
         */
        int length()
            {
            return mLength;
            }

        protected myStream()
            {
            // convert the files to one blob, published as an inputstream, using
            // the MIME mechanism
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            MIMEEncoder me = new MIMEEncoder();
            // With no file list no files are added, and the body holds only whatever parts the
            // encoder reports without them.
            if (mFiles != null)
                {
                Enumeration enoom = mFiles.keys();
                // Each key of mFiles is a form parameter name, and its value is the path of the
                // file to send for it. The loop takes as many keys as count() reports.
                for (int i=0; i<mFiles.count(); i++)
                    {
                    String paramName = (String) enoom.nextElement();
                    String fileName = mFiles.getValString(paramName);
                    Path file = nioPath.get(fileName);
                    String dest = file.getFileName().toString(); // just the base name
                    // The encoder gets the parameter name, the base name to show as the file name,
                    // and the full path to read. For example, a path of /tmp/in/report.txt is sent
                    // as report.txt.
                    me.addFile(paramName,dest,fileName);
                    }
                }
            int nParts2 = me.bodyPartCount();
            for (int ni=1;ni<nParts2;ni++)  // part 0 is skipped
                {
                Object o=null;
                o = me.bodyPart(ni);
                // Text parts are turned into bytes with the platform default charset. Parts of any
                // type other than String or ByteArrayOutputStream are left out of the body.
                if (o instanceof String)
                    {
                    String s = (String) o;
                    byte[] aByte = s.getBytes();
                    bos.write(aByte,0,aByte.length);
                    }
                else if (o instanceof ByteArrayOutputStream)
                    {
                    ByteArrayOutputStream baos = (ByteArrayOutputStream) o;
                    try 
                        {
                        baos.writeTo(bos);  // append it to the body
                        }
                    catch (Exception e)
                        {
                        // ignored
                        }
                    }
                }
        // The body is fixed here, so later changes to mFiles do not alter a stream already built.
        mBAIS = new ByteArrayInputStream(bos.toByteArray());
        mLength = bos.size();
	}

        /**
         * Copies bytes up to and including the next newline, stopping early once len bytes are
         * stored, and returns how many were copied. For a body of ab, newline, cd with len 10,
         * successive calls return 3, then 2, then -1 at end of stream. A len of zero or less
         * returns 0 without reading.
         */
        public int readLine(byte[] b, int off, int len) throws IOException
            {
            if (len <= 0)
                return 0;
            int count = 0, c;
            while ((c = read()) != -1)
                {
                b[off++] = (byte)c;
                count++;
                if (c == '\n' || count == len)
                    break;
                }
            return count > 0 ? count : -1;
            }
        /**
         * Returns the next byte as 0 to 255, or -1 once the body is used up, which is what
         * readLine and the inherited bulk reads of InputStream rely on.
         */
        public int read() throws IOException
            {
            return mBAIS.read();
            }
        }

    /**
     * Form parameters, one string per name; the constructor replaces this default list with the
     * one it is given.
     */
    FTValList mVars=new FTValList();
    /**
     * Maps parameter names to file paths for the multipart body, and may be null.
     */
    FTValList mFiles=null;

    /**
     * Built on first use by getContentLength or getInputStream and then shared, so both see the
     * same stream and the same read position.
     */
    myStream mStream = null;
    Cookie[] mCookies;

    /**
     * The live request that supplies headers, attributes, user, locale and server details.
     */
    HttpServletRequest mReq;

    /**
     * Fixed multipart content type with its boundary, returned by getContentType whatever the body
     * holds.
     */
    private static final String scType="multipart/form-data;boundary=+++++++++++++++++++++++++++18132642711537";

    /**
     * Keeps references to the given lists and cookie array, not copies of them. None of them is
     * read until a parameter, a cookie or the body is asked for.
     */
    protected FakeRequest(HttpServletRequest req,FTValList inputParams,FTValList inputFiles,Cookie [] c)
        {
        mReq=req;
        mVars=inputParams;
        mFiles=inputFiles;
        mCookies=c;
        }

    //other methods are appropriately bogus...
    public String getAuthType()
        {
        return sEmpty;
        }
    public long getDateHeader(String name)
        {
        return mReq.getDateHeader(name);
        }
    public Enumeration getHeaderNames()
        {
        return mReq.getHeaderNames();
        }
    public int getIntHeader(String name)
        {
        return mReq.getIntHeader(name); 
        }
    public String getHeader(String name)
        {
        return mReq.getHeader(name);
        }
    public String getMethod()
        {
        return sPost;
        }
    public String getPathInfo()
        {
        return sEmpty;
        }
    public String getPathTranslated()
        {
        return  sEmpty;
        }
    public String getQueryString()
        {
        return sEmpty;
        }
    public String getRemoteUser()
        {
        return mReq.getRemoteUser();
        }
    public String getRequestedSessionId()
        {
        return mReq.getRequestedSessionId();
        }
    public String getRequestURI()
        {
        return mReq.getRequestURI();
        }
    public String getServletPath()
        {
        return mReq.getServletPath();
        }
    /**
     * No session is offered, whatever the create flag.
     */
    public HttpSession getSession(boolean create)
        {
        return null;
        }
    public HttpSession getSession()
        {
        return null;
        }
    public boolean isRequestedSessionIdValid()
        {
        return true;
        }
    public boolean isRequestedSessionIdFromCookie()
        {
        return false;
        }
    public boolean isRequestedSessionIdFromURL()
        {
        return false;
        }

    public boolean isRequestedSessionIdFromUrl()
        {
        return false;
        }

    public Object getAttribute(String name)
        {
        return mReq.getAttribute(name);
        }
    public Cookie[] getCookies() 
        {
        // Never returns null: when no cookies were given, an empty array is returned.
        if (mCookies != null)
            return mCookies;
        return new Cookie[0];
        }
    public Enumeration getAttributeNames()
        {
        return mReq.getAttributeNames();
        }
    public String getCharacterEncoding()
        {
        return mReq.getCharacterEncoding();
        }
    public int getContentLength()
        {
        // Building the stream here encodes every file into memory, so even a length query pays the
        // full encoding cost the first time.
        if (mStream == null)
            {
            mStream = new myStream();
            }
        return mStream.length();  // length of the encoded body
        }
    public int getLocalPort()
	{
	return 0;
	}
    public int getRemotePort()
	{
	return 0;
	}
    public String getContentType()
        {
        return scType;
        }
    public String getLocalAddr()
	{
	return null;
	}
    public String getLocalName()
	{
	return null;
	}

    public ServletInputStream getInputStream() throws IOException 
        {
        if (mStream == null)
            {
            mStream = new myStream();
            }
        return mStream;
        }
    public String getParameter(String name)
        { 
        // Any failure in the lookup, including a null parameter list, becomes null, the same
        // answer as for an unknown name.
        try
            {
            return mVars.getValString(name);
            }
        catch (Exception e)
            {
            return null;
            }
        }
    public Enumeration getParameterNames() 
        { 
        // On failure an empty enumeration is returned, so callers can always loop over the result.
        try
            {
            return mVars.keys();
            }
        catch (Exception e)
            {
            Hashtable v = new Hashtable();
            return v.keys();
            }
        }
    public String[] getParameterValues(String name) 
        { 
        // Wraps the one stored value in a single-element array; an absent name gives null rather
        // than an empty array.
        String s = mVars.getValString(name);
        if (s != null)   // only a single value per name is held
            {
            String[] ss = new String[1];
            ss[0]=s;
            return ss;
            }
        return null;
        }
    public String getProtocol()
        {
        return mReq.getProtocol();
        }
    public String getScheme()
        {
        return mReq.getScheme();
        }
    public String getServerName()
        {
        return mReq.getServerName();
        }
    public int getServerPort()
        {
        return mReq.getServerPort();
        }
    public BufferedReader getReader() throws IOException 
        { 
        // Only byte access to the body is offered, so callers must use getInputStream.
        throw new IOException("Unsupported getReader");
        }

    public String getRemoteAddr()
        {
        return mReq.getRemoteAddr();
        }
    public String getRemoteHost()
        {
        return mReq.getRemoteHost();
        }
    public void setAttribute(String key, Object o)
        {
        mReq.setAttribute(key,o);
        }
    public String getRealPath(String path)
        {
        // Returns a fixed message, never a file system path.
        return "Why are you asking for the real path??";
        }
    public Locale getLocale()
        {
        return mReq.getLocale();
        }
    public Enumeration getLocales()
        {
        return mReq.getLocales();
        }
    public RequestDispatcher getRequestDispatcher(String path)
        {
        return mReq.getRequestDispatcher(path);
        }
    public boolean isSecure()
        {
        return mReq.isSecure();
        }
    public void removeAttribute(String name)
        { 
        mReq.removeAttribute(name);
        }
    public String getContextPath()
	{
	return mReq.getContextPath();
	}
    public Enumeration getHeaders(String name)
	{
	return mReq.getHeaders(name);
	}
    public Principal getUserPrincipal()
	{
	return mReq.getUserPrincipal();
	}
    public boolean isUserInRole(String role)
	{
	return mReq.isUserInRole(role);
	}
    public StringBuffer getRequestURL()
	{
	return null;
	}
    public void setCharacterEncoding(String sEnc)
	{
	// The encoding reported by getCharacterEncoding stays that of the wrapped request.
	return;  // ignored
	}
    public Map getParameterMap()
	{
	// Gives the batch parameters that getParameter serves, each as a single-element array.
	Hashtable m = new Hashtable();
	Enumeration e = getParameterNames();
	while (e.hasMoreElements())
	    {
	    String n = (String) e.nextElement();
	    String[] v = getParameterValues(n);
	    if (v != null)
	        m.put(n, v);
	    }
	return m;
	}
    public AsyncContext getAsyncContext()
	{
	return mReq.getAsyncContext();
	}
    public DispatcherType getDispatcherType()
	{
	return mReq.getDispatcherType();
	}
    public ServletContext getServletContext()
	{
	return mReq.getServletContext();
	}
    public boolean isAsyncStarted()
	{
	return mReq.isAsyncStarted();
	}
    public boolean isAsyncSupported()
	{
	return mReq.isAsyncSupported();
	}
    public AsyncContext startAsync() throws IllegalStateException
	{
	return mReq.startAsync();
	}
    public AsyncContext startAsync(ServletRequest request, ServletResponse response) throws IllegalStateException
	{
	return mReq.startAsync(request, response);
	}
    public boolean authenticate(HttpServletResponse response) throws IOException,ServletException
	{
	return mReq.authenticate(response);
	}
    public Part getPart(String key) throws IOException,ServletException
	{
	return mReq.getPart(key);
	}
    public Collection<Part> getParts() throws IOException,ServletException
	{
	return mReq.getParts();
	}
    public void login(String username,String pasword) throws ServletException
	{
	mReq.login(username,pasword);
	}
    public void logout() throws ServletException
	{
	mReq.logout();
	}
    }
