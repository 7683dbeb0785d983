/*
 * Holds the state of one batch client call, from credentials and target server to the built
 * dispatch and manage requests, the error and status codes and the server's response.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.FStringBuffer;
import COM.FutureTense.Util.ftStatusCode;

/**
 * Contains a current "client" request state.  This includes page/class, user, and
 * password information.
 */
public class Client
{
    /** the type of validation we want */
    protected int mType;

    /** username for validation loading class if page security is on */
    protected String mUser = null;

    /** server name to use for a remote call */
    protected String mServer;

    /** protocol to use for the batch request */
    protected String mProtocol;

    /** the password for validation */
    protected char[] mPass = null;

    /** the dispatch request */
    protected FStringBuffer mDispatchRequest = null;

    /** the manage request */
    protected FStringBuffer mManageRequest = null;

    /** the error code */
    protected int mError = 0;

    /** the current status response code */
    protected ftStatusCode mStatusCode;

    /** the request data */
    protected IRequestData mReqData = null;

    /** the response returned by the server */
    protected String mResponse;

    public IRequestData getRequestData()
    {
        return mReqData;
    }

    public int getError()
    {
        return mError;
    }


    /**
     * A null ICS yields a RemoteClient; otherwise a LocalClient is built around the given ICS.
     */
    public static IClient getClient(ICS ics)
    {
        if (ics == null)
            return new RemoteClient();
        else
            return new LocalClient(ics);
    }
}
