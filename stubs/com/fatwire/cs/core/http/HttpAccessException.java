/*
 * Stand-in for the Content Server host's HTTP client error, written for this project: HttpAccess
 * throws it for a URL it cannot use.
 */
package com.fatwire.cs.core.http;

public class HttpAccessException extends Exception
{
    public HttpAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
