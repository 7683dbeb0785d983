/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * the error a login module throws, with a result code and message parameters.
 */
package COM.FutureTense.Access;

public class UserError extends Exception
{
    public static final int LOGIN_FAILED_CODE = -200;
    public static final int UNSUPPORTED_CODE = -201;
    public static final int WRONG_METHOD_CODE = -202;
    public static final int ICS_MISSING_CODE = -203;

    private final int code;
    private final String[] params;

    public static UserError LOGIN_FAILED() { return new UserError(LOGIN_FAILED_CODE, "login failed"); }
    public static UserError UNSUPPORTEDACTION(String action) { return new UserError(UNSUPPORTED_CODE, action); }
    public static UserError WRONG_METHOD(String method) { return new UserError(WRONG_METHOD_CODE, method); }
    public static UserError ICS_MISSING() { return new UserError(ICS_MISSING_CODE, "ICS missing"); }

    protected UserError(String message)
    {
        this(0, new String[] {message});
    }

    protected UserError(int code)
    {
        this(code, new String[0]);
    }

    protected UserError(int code, String param)
    {
        this(code, new String[] {param});
    }

    protected UserError(int code, String[] params)
    {
        super(code + (params.length > 0 ? ": " + String.join(", ", params) : ""));
        this.code = code;
        this.params = params;
    }

    public int getResultCode() { return code; }
    public String[] getParams() { return params; }
}
