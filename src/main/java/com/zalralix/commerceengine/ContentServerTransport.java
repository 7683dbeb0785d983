/*
 * Sends one engine request over HTTP through a reused FormPoster and hands back the raw response
 * bytes, headers included. init sets up the poster and the scheme, and doRequest builds the URL
 * and the body. doRequest turns every failure into a CommerceEngineException with code 38 and the
 * REQ_ERR message. getEntity then strips the HTTP headers from the collected response.
 */
package com.zalralix.commerceengine;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.FormPoster;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Enumeration;

/**
 * <p>
 * This class is responsible for transmitting a request and returning the
 * response from a service. It uses a FormPoster to perform the HTTP
 * exchange.
 * </p>
 *
 */
public class ContentServerTransport extends AbstractTransport
{
    private static final String CENGINE_USER_AGENT = "Commerce Engine";

    /**
     * One poster is shared by every request on this transport, and doRequest resets it before each
     * use.
     */
    protected FormPoster fp_;

    protected String scheme_;

    public ContentServerTransport()
    {
        super();
    }

    public ContentServerTransport(boolean debugMode)
    {
        super(debugMode);
    }

    public void init(ICommerceEngine instance) throws CommerceEngineException
    {
        // Runs first so that res_ and timeout_ are set before doRequest reads them.
        super.init(instance);

        this.fp_ = new FormPoster();

        IEngineProperties props = instance.getEngineProperties();

        // Lowercased so that it can be used directly as the URL scheme, for example "https".
        this.scheme_ = props.get("transactScheme").toLowerCase();
    }

    public void doRequest(String serverName, int port, String uri,
                          String headers, String postData,
                          ByteArrayOutputStream responseStream)
        throws CommerceEngineException
    {
        String url = this.scheme_ + "://" + serverName + ":" + port + uri;
        // Any non-null postData, even an empty string, selects POST.
        String method = ((postData != null) ? "POST" : "GET");

        try
        {
            // Initialize the FormPoster (to handle all of the underlying
            // HTTP handshaking)
            //
            this.fp_.reset();
            // The dump flag and the timeout are applied again after reset on every request, so
            // changes made through the setters take effect on the next call.
            fp_.setDump(this.httpDebugMode_);
            fp_.setTimeout(this.timeout_);
            fp_.setURL(url);
            fp_.setAction(method);

            if (this.httpDebugMode_)
            {
                // method always holds one of the two literals assigned above, so this reference
                // comparison matches for POST.
                System.out.println(((method == "POST") ? "POST: "
                                                       : "GET: ") + url);
            }

            // Build up the request body, starting with any extra headers.
            //
            StringBuffer req = new StringBuffer();

            // The extra headers are written into the request body text, ahead of the post data,
            // and are separated from it by CRLF.
            this.buildHeaderInfo(req, headers);

            // If post data is present, append it to the header buffer.
            //
            if (postData != null)
            {
                req.append(postData);
            }

            // A body is set only when there is something to send, so a GET with no extra headers
            // sends none.
            if (req.length() > 0)
            {
                if (this.httpDebugMode_)
                {
                    System.out.println("req length = " + req.length());
                    System.out.println("====================");
                    System.out.println(req.toString());
                }

                this.fp_.setBodyData(req.toString().getBytes(StandardCharsets.UTF_8));
            }

            // Send out the request and process the response.
            //
            if (this.httpDebugMode_)
            {
                System.out.println("\nFormPost: post() about to be called:");
                System.out.println("====================================");
            }

            // post returns false on failure; the poster's error code and text are then placed into
            // the {0} slot of REQ_ERR.
            if (!fp_.post())
            {
                int errorCode = fp_.getLastError();
                String errorText = fp_.getLastErrorStr();
                Object[] args = { "(" + errorCode + "): " + errorText };
                MessageFormat mf = new MessageFormat(res_.getString("REQ_ERR"));

                throw new CommerceEngineException(38,
                                                  mf.format(args));
            }

            byte[] bytes = fp_.getRawResponse();

            // The raw response still contains the status line and headers, which getEntity removes
            // later.
            responseStream.write(bytes);

        }
        catch (CommerceEngineException e)
        {
            // Rethrown unchanged so that the generic handler below does not wrap it a second time
            // and replace its message.
            throw e;
        }
        catch (Exception e)
        {
            Object[] args = { e.toString() };
            MessageFormat mf = new MessageFormat(res_.getString("REQ_ERR"));

            throw new CommerceEngineException(38,
                                              mf.format(args));
        }
    }

    /**
     * Returns null when the stream is null or contains no blank line between headers and body.
     */
    public String getEntity(ByteArrayOutputStream responseStream)
    {
        String entity = null;

        if (responseStream != null)
        {
            // Extract and return the entity body of the response.
            //
            String response = responseStream.toString();
            int endOfHeader = response.indexOf("\r\n\r\n");

            if (endOfHeader != -1)
            {
                // The 4 skips the CRLF CRLF separator, so "HTTP/1.0 200 OK\r\n\r\n <x/>\n" yields
                // "<x/>" after trim.
                entity = response.substring(endOfHeader + 4);
                entity = entity.trim();
            }
        }

        if (this.httpDebugMode_)
        {
            System.out.println("\ngetEntity response:");
            System.out.println("===================");
            System.out.println(entity);
            System.out.println("===================");
        }

        return entity;
    }

    /**
     * Appends any caller headers to req and, on every call, sets the User-Agent value on the
     * shared poster.
     */
    protected void buildHeaderInfo(StringBuffer req, String headers)
    {
    	 // If there is the special header info, manually add it to the
        // request stream
        if (headers != null)
        {
            req.append(headers);
            req.append("\r\n");
        }
    	
        // Now set up the value list to pass into the FormPoster
        // to tailor the HTTP headers to our needs...
        //
        FTValList vlHeaderInfo = new FTValList();

        vlHeaderInfo.setValString("USER_AGENT", CENGINE_USER_AGENT);
        // Header values go to the poster as a value list instead of the body text.
        this.fp_.setHeaderInformation(vlHeaderInfo);

        if (this.httpDebugMode_)
        {
            System.out.println("Headers (count=" + vlHeaderInfo.count()
                               + "):");
            System.out.println("========");

            Enumeration en = vlHeaderInfo.keys();

            while (en.hasMoreElements())
            {
                String name = (String) en.nextElement();
                String value = vlHeaderInfo.getValString(name);
                System.out.println(name + "=" + value);
            }
        }
    }
}
