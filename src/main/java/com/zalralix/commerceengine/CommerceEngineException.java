/*
 * A checked engine exception that carries a numeric code next to its message.
 */
package com.zalralix.commerceengine;

public class CommerceEngineException extends Exception implements
    IEngineConstants
{
    /**
     * Is 0 when a constructor without a code is used.
     */
    private int code_;

    public CommerceEngineException()
    {
        super();
        this.code_ = 0;
    }

    public CommerceEngineException(String msg)
    {
        super(msg);
        this.code_ = 0;
    }

    public CommerceEngineException(int code, String msg)
    {
        super(msg);
        this.code_ = code;
    }

    public int getCode()
    {
        return this.code_;
    }
}
