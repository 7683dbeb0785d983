/*
 * An unchecked engine exception that carries a numeric code next to its message.
 */
package com.zalralix.commerceengine;

public class CommerceRuntimeException extends RuntimeException implements
    IEngineConstants
{
    /**
     * Is 0 when a constructor without a code is used.
     */
    private int code_;

    public CommerceRuntimeException()
    {
        super();
        this.code_ = 0;
    }

    public CommerceRuntimeException(String msg)
    {
        super(msg);
        this.code_ = 0;
    }

    public CommerceRuntimeException(int code, String msg)
    {
        super(msg);
        this.code_ = code;
    }

    public int getCode()
    {
        return this.code_;
    }
}
