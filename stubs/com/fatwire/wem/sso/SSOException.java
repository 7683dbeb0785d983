/*
 * Stand-in for the Content Server host's single sign-on error, written for this project: thrown
 * when no ticket can be issued.
 */
package com.fatwire.wem.sso;

public class SSOException extends Exception
{
    public SSOException(String message)
    {
        super(message);
    }
}
