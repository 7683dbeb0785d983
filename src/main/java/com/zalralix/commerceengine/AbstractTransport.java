/*
 * A base transport that loads the engine resource bundle and a request timeout during init and
 * leaves the HTTP exchange itself to subclasses. Subclasses read res_, timeout_ and httpDebugMode_
 * directly, so init must run before their doRequest.
 */
package com.zalralix.commerceengine;

import java.io.ByteArrayOutputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AbstractTransport implements ITransport
{
    protected static final int BUFFER_SIZE = 8192;

    /**
     * In milliseconds; the default 60000 is 60 seconds.
     */
    protected int timeout_ = 60000;

    protected boolean httpDebugMode_ = false;

    protected ResourceBundle res_;

    /**
     * Default constructor; HTTP debugging output is disabled.
     */
    public AbstractTransport()
    {
        super();
    }

    /**
     * Constructs the transport class with the given HTTP debugging setting.
     *
     * @param debugMode When true, debugging output is printed.
     */
    public AbstractTransport(boolean debugMode)
    {
        super();
        httpDebugMode_ = debugMode;
    }

    /**
     * Initialization for the base-class; applies transport-related settings.
     *
     */
    public void init(ICommerceEngine instance) throws CommerceEngineException
    {
        IEngineProperties props = instance.getEngineProperties();

        try
        {
            // res_ stays null until init succeeds, and subclasses use it to format error messages.
            this.res_ = ResourceBundle.getBundle("com.zalralix.commerceengine.EngineResources");
        }
        catch (MissingResourceException e)
        {
            throw new CommerceEngineException(20,
                                              "Unable to load engine resource bundle.");
        }

        String timeout = props.get("transportTimeout");

        // the configured timeout is in seconds
        if (timeout != null)
        {
            // The property is in seconds, so "30" becomes 30000 ms, while a non-numeric value
            // throws NumberFormatException out of init.
            this.timeout_ = Integer.parseInt(timeout) * 1000;
        }
    }

    public abstract void doRequest(String serverName, int port, String uri,
                                   String headers, String postData,
                                   ByteArrayOutputStream responseStream)
        throws CommerceEngineException;

    public abstract String getEntity(ByteArrayOutputStream responseStream);

    /**
     * Takes milliseconds directly, unlike the transportTimeout property, which is given in
     * seconds.
     */
    public void setTimeout(int timeout)
    {
        this.timeout_ = timeout;
    }

    public int getTimeout()
    {
        return this.timeout_;
    }

    /**
     * Enables or disables debugging output.
     */
    public void setHttpDebugMode(boolean value)
    {
        this.httpDebugMode_ = value;
    }

    /**
     * Returns current debugging output setting.
     */
    public boolean getHttpDebugMode()
    {
        return this.httpDebugMode_;
    }
}
