/*
 * Takes a snapshot of a live HTTP request so it can be read apart from the original. The
 * constructor copies the session's attributes and settings into a private session object and
 * drains the whole request body into memory. It also copies headers, parameters, attributes and
 * the path, URL, method, content and server details into fields, and later calls answer from these
 * copies. Changes made through setAttribute, removeAttribute or the session touch only the copies,
 * not the live request. Async, authentication, part and login calls, and getServletContext, still
 * go to the wrapped request, while getRequestDispatcher uses the context of the servlet given at
 * construction.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.Utilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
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
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.Part;

public class FakeRequest2 implements HttpServletRequest
{
// utility Session class
private static class mysession implements HttpSession
    {
    /**
     * Values copied once from the live session; setMaxInactiveInterval, invalidate and the other
     * mutators never update them.
     */
    long CreationTime;
    long LastAccessedTime;
    String Id;
    int MaxInactiveInterval;
    /**
     * Attribute copy held in a Hashtable, so null names or values cannot be stored, and
     * setAttribute with a null value throws NullPointerException.
     */
    Hashtable Attributes = new Hashtable();

    public mysession(HttpServletRequest req)
        {
        // Requires the request to already have a session, because getSession(false) gives null
        // when there is none and the next line would then fail.
        HttpSession ss = req.getSession(false);
        CreationTime = ss.getCreationTime();
        Id = ss.getId();
        LastAccessedTime = ss.getLastAccessedTime();
        MaxInactiveInterval = ss.getMaxInactiveInterval();
        // Attribute values are copied by reference, so a mutable object is shared with the live
        // session while the name-to-value mapping is not.
        Enumeration enoom = ss.getAttributeNames();
        while(enoom.hasMoreElements())
            {
            String s = (String) enoom.nextElement();
            Attributes.put(s,ss.getAttribute(s));
            }
        }

    public long getCreationTime()
        {
        return CreationTime;
        }
    public java.lang.String  getId()
        {
        return Id;
        }
    public long getLastAccessedTime()
        {
        return LastAccessedTime;
        }
    public int  getMaxInactiveInterval()
        {
        return MaxInactiveInterval;
        }
    public void setMaxInactiveInterval(int value)
        {
        return;
        }
    public HttpSessionContext  getSessionContext()
        {
        return null;
        }
    public ServletContext getServletContext()
        {
        return null;
        }
    public synchronized Object  getAttribute(String name)
        {
        return Attributes.get(name);
        }
    public synchronized void  setAttribute(String name,Object value)
        {
        Attributes.put(name,value);
        return;
        }
    public synchronized void  removeAttribute(String name)
        {
        Attributes.remove(name);
        return;
        }
    public synchronized Enumeration  getAttributeNames()
        {
        return Attributes.keys();
        }
    /**
     * The older value methods route through the attribute methods, so both views share one table.
     */
    public synchronized Object  getValue(String name)
        {
        return getAttribute(name);
        }
    public synchronized void  putValue(String name,Object value)
        {
        setAttribute(name,value);
        return;
        }
    public synchronized void  removeValue(String name)
        {
        removeAttribute(name);
        return;
        }
    public synchronized String[]  getValueNames()
        {
        // Sizes the array from the table and fills it from an enumeration of the same table. The
        // synchronized methods hold this session's lock throughout, so other synchronized calls
        // cannot change the count in between.
        String[] s = new String[Attributes.size()];
        Enumeration e = getAttributeNames();
        int count=0;
        while (e.hasMoreElements())
            {
            s[count++]=(String) e.nextElement();
            }
        return s;
        }
    /**
     * Always reports a new, valid session, regardless of the copied times.
     */
    public boolean isNew()
        {
        return true;
        }
    public boolean isValid()
        {
        return true;
        }
    public void invalidate()
        {
        return;
        }
    public void unbind()
        {
        return;
        }
    }


//Utility inputstream class
private static class myStream extends ServletInputStream
    {
    /**
     * Size of the chunk buffer, used only while draining the live body.
     */
    static final int mSz=1024;
    byte[] mBytes = new byte[mSz];
    ByteArrayInputStream mBAIS;
    int mLength;
    Exception mError;

    /**
     * Counts all bytes buffered in the copy, however much of it has been read. With 300 bytes
     * buffered and 100 read, it reports 300.
     */
    int length()
        {
        return mLength;
        }

    protected myStream(HttpServletRequest req)
        {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try 
            {
            // Reads the live request's body to its end, which leaves the wrapped request's own
            // stream drained so that only this copy holds the body. Each read takes at most 1024
            // bytes, so a 2500-byte body needs at least three reads.
            ServletInputStream is = req.getInputStream();
            int i;
            while ((i=is.read(mBytes))!=-1)
                {
                bos.write(mBytes,0,i);
                }
            }
        catch (Exception e)
            {
            // keep whatever was read so far, and report the error once the reader reaches it
            mError = e;
            }
        mBAIS = new ByteArrayInputStream(bos.toByteArray());
        mLength = bos.size();
	}

    /**
     * Copies bytes through the next newline or until len bytes are stored, and returns the count.
     * It returns -1 only when nothing was left, and 0 for a len of zero or less.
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
    public int read() throws IOException
        {
        int c = mBAIS.read();
        if (c == -1 && mError != null)
            throw new IOException("request body could not be read", mError);
        return c;
        }
    }

public String getAuthType()
    {
    // Returns fixed text, not an authentication scheme.
    return "Why are you asking for the auth type??";
    }
    
/**
 * Header name to a single value: only the first value of each name, as getHeader gives it, is
 * kept.
 */
private Hashtable headers = new Hashtable();
/**
 * Parameter name to its full String array of values.
 */
private Hashtable parameters = new Hashtable();
private myStream mStream;
private mysession mSession;
private Cookie[] mCookies;
/**
 * HashMap copy of the request attributes, which unlike the Hashtables accepts null values.
 */
private Map _attributes;
private String _sPathInfo;
private String _sPathTranslated;
private String _sRequestSessionId;
private String _sRequestURI;
private String _sScheme;
private String _sServletPath;
private String _sContextPath;
private StringBuffer _sRequestURL;
private Principal _userPrincipal;
private String _sMethod;
private String _sContentType;
private String _sCharacterEncoding;
private int _serverPort;
private String _serverName;
private ServletContext _context;

/**
 * Live request, kept for the calls that are still delegated.
 */
private HttpServletRequest req;

/**
 * Everything except the delegated calls is captured here, so values that change on the live
 * request afterwards are not seen. The servlet must be non-null, since its context is read at the
 * end.
 */
protected FakeRequest2(HttpServletRequest request,HttpServlet servlet)
    {
    req=request;
    this.mSession = new mysession(request);
    this.mStream = new myStream(request);

    Enumeration enoom = request.getHeaderNames();
    while (enoom.hasMoreElements())
        {
        // Header names are stored as the container reports them, and getHeader does an exact,
        // case-sensitive lookup. Only the CSRF token header is normalised, so it is found as
        // x-csrf-token whatever case arrived.
        String sName = (String) enoom.nextElement();
        String sValue = request.getHeader(sName);
        if ("X-CSRF-Token".equalsIgnoreCase(sName))  // store this header
            sName=sName.toLowerCase();               // under its lowercase name
        // Hashtable rejects null values, so headers without a value are left out.
        if (sValue!=null)
            headers.put(sName,sValue);
        }

    enoom = request.getParameterNames();
    while (enoom.hasMoreElements())
        {
        String s = (String) enoom.nextElement(); 
        String values[] = request.getParameterValues(s);
        // Names without values are skipped, because Hashtable cannot hold null, so
        // getParameterNames lists only names that have values.
        if (values == null)
            continue;
        parameters.put(s,values);
        }

    _attributes = new HashMap();
    for (Enumeration en = request.getAttributeNames(); en.hasMoreElements();)
        {
        String sKey = (String) en.nextElement();
        Object value = request.getAttribute(sKey);
        _attributes.put(sKey,value);
        }

    _sPathInfo = request.getPathInfo();
    _sPathTranslated = request.getPathTranslated();
    _sRequestSessionId = request.getRequestedSessionId();
    _sRequestURI = request.getRequestURI();
    mCookies = request.getCookies();
    // The full request URL is built once by the Utilities helper here, not derived on demand.
    _sRequestURL = Utilities.getRequestUrl(request);
    _sScheme = request.getScheme();
    _sServletPath = request.getServletPath();
    _sContextPath = request.getContextPath();
    _userPrincipal = request.getUserPrincipal();
    _sMethod = request.getMethod();
    _sContentType = request.getContentType();
    _sCharacterEncoding = request.getCharacterEncoding();
    _serverPort = request.getServerPort();
    _serverName = request.getServerName();
    // The servlet's context is kept for getRequestDispatcher, whereas getServletContext below asks
    // the live request instead.
    _context = servlet.getServletContext();
    }
    
public Enumeration getHeaderNames()
    {
    return headers.keys();
    }
public String getHeader(String name)
    {
    // Case-sensitive lookup in the copied headers, giving null if the exact name was not stored;
    // only one value per name is available.
    return (String) this.headers.get(name);
    }
public String getMethod()
    {
    return _sMethod;
    }
public String getPathInfo()
    {
    return _sPathInfo;
    }
public String getPathTranslated()
    {
    return _sPathTranslated;
    }
public String getQueryString()
    {
    return "Why are you asking for the query string??";
    }
public String getRemoteUser()
    {
    return "Why are you asking for the remote user??";
    }
public String getRequestedSessionId()
    {
    return _sRequestSessionId;
    }
public String getRequestURI()
    {
    return _sRequestURI;
    }
public String getServletPath()
    {
    return _sServletPath;
    }
public HttpSession getSession(boolean create)
    {
    // The same copied session is returned whatever the create flag.
    return mSession;
    }
public HttpSession getSession()
    {
    return mSession;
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
    return this._attributes.get(name);
    }
public Cookie[] getCookies() 
    {
    return mCookies;
    }
public Enumeration getAttributeNames()
    {
    // Wraps an iterator over the live key set of the copy, so adding or removing attributes while
    // enumerating makes the iterator fail on its next step.
    final Iterator it = _attributes.keySet().iterator();
    return new Enumeration()
        {
	public boolean hasMoreElements()
            {
	    return it.hasNext();
            }
	public Object nextElement()
            {
	    return it.next();
            }
        };
    }
public String getCharacterEncoding()
    {
    return _sCharacterEncoding;
    }
public int getContentLength()
    {
    // Counts all bytes of the buffered body.
    return mStream.length();  // length of the buffered body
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
    return _sContentType;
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
    // Every call returns the same stream, so reads continue where the last caller left off.
    return mStream;
    }
public String getParameter(String name)
    { 
    // Returns the first value of the copied array, or null when the name is absent or its array is
    // empty.
    String[] junk = (String[]) parameters.get(name);
    if (junk == null || junk.length < 1)
        return null;
    return junk[0];
    }
public Enumeration getParameterNames()
    {
    return this.parameters.keys();
    }
public String[] getParameterValues(String name) 
    {
    // Returns the stored array itself, so changes a caller makes to it show up in later
    // getParameter calls.
    return (String[]) this.parameters.get(name);
    }
public String getProtocol()
    {
    return null;
    }
public String getScheme()
    {
    return _sScheme;
    }
public String getServerName()
    {
    return _serverName;
    }
public int getServerPort()
    {
    return _serverPort;
    }
public BufferedReader getReader() throws IOException 
    { 
    throw new IOException("Unsupported getReader");
    }

public String getRemoteAddr()
    {
    return null;
    }
public String getRemoteHost()
    {
    return null;
    }
public void setAttribute(String key, Object o)
    {
    // Changes only the copied attributes, never the live request.
    this._attributes.put(key,o);
    }
public String getRealPath(String path)
    {
    return "Why are you asking for the real path??";
    }
public Locale getLocale()
    {
    return null;
    }
public Enumeration getLocales()
    {
    return null;
    }
public RequestDispatcher getRequestDispatcher(String path)
    {
    // Uses the servlet context captured at construction.
    return this._context.getRequestDispatcher(path);
    }
public boolean isSecure()
   {
   return false;
   }
public void removeAttribute(String name)
    { 
    this._attributes.remove(name);
    }
public String getContextPath()
    {
    return _sContextPath;
    }
public Enumeration getHeaders(String name)
    {
    return null;
    }
public Principal getUserPrincipal()
    {
    return _userPrincipal;
    }
public boolean isUserInRole(String role)
    {
    return false;
    }
public StringBuffer getRequestURL()
    {
    return _sRequestURL;
    }
public void setCharacterEncoding(String sEnc)
    {
    return;  // ignored
    }
public Map getParameterMap()
    {
    return null;
    }
public long getDateHeader(String name) throws IllegalArgumentException
    {
    // Reads the header as a plain long, so a stored value of 1234 returns 1234. A missing header
    // gives -1, other text is read as an HTTP date, and text that is neither raises
    // IllegalArgumentException naming the header.
    String s = (String) headers.get(name);
    if (s == null)
        return -1;
    try
        {
        return Long.parseLong(s);
        }
    catch (Exception e)
        {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        try
            {
            return f.parse(s).getTime();
            }
        catch (ParseException pe)
            {
            throw new IllegalArgumentException("bad date "+name);
            }
        }
    }
public int getIntHeader(String name) throws NumberFormatException
    {
    // Parses the stored value as an int, so 42 gives 42. A missing header gives -1, and
    // non-numeric text throws NumberFormatException.
    String s = (String) headers.get(name);
    if (s == null)
        return -1;
    return Integer.parseInt(s);
    }

public AsyncContext getAsyncContext()
    {
    return req.getAsyncContext();
    }
public DispatcherType getDispatcherType()
    {
    return req.getDispatcherType();
    }
public ServletContext getServletContext()
    {
    return req.getServletContext();
    }
public boolean isAsyncStarted()
    {
    return req.isAsyncStarted();
    }
public boolean isAsyncSupported()
    {
    return req.isAsyncSupported();
    }
public AsyncContext startAsync() throws IllegalStateException
    {
    return req.startAsync();
    }
public AsyncContext startAsync(ServletRequest request, ServletResponse response) throws IllegalStateException
    {
    return req.startAsync(request, response);
    }
public boolean authenticate(HttpServletResponse response) throws IOException,ServletException
    {
    return req.authenticate(response);
    }
public Part getPart(String key) throws IOException,ServletException
    {
    return req.getPart(key);
    }
public Collection<Part> getParts() throws IOException,ServletException
    {
    return req.getParts();
    }
public void login(String username,String pasword) throws ServletException
    {
    req.login(username,pasword);
    }
public void logout() throws ServletException
    {
    req.logout();
    }

}  // end class
