/*
 * Static helpers that print console messages, turn engine error statuses into readable text and
 * dump byte buffers as hex. The debug flag is one static field shared by every caller, and it only
 * gates msg; errmsg, infomsg and the dump always print. The two describeError overloads work
 * together: the status version walks the "error" vector and formats each entry with the
 * single-error version.
 */
package com.zalralix.commerceengine;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * Static utility class for debugging messages.
 *
 */
public class Debug
{
    private static boolean debugMode_ = false;

    public static void msg(String message)
    {
        if (debugMode_)
        {
            System.out.println(message);
        }
    }

    public static void errmsg(String message)
    {
        System.out.println("** ERROR: " + message);
    }

    public static void infomsg(String message)
    {
        System.out.println("==> " + message);
    }

    public static void setDebugMode(boolean debugMode)
    {
        debugMode_ = debugMode;
    }

    public static boolean getDebugMode()
    {
        return debugMode_;
    }

    /**
     * With no status or no "error" entry it returns "prefix: no error". One error gives the prefix
     * line followed by that error. Several errors give the prefix once and then entries numbered
     * "[1] ", "[2] " and so on.
     */
    public static String describeError(IStatus status, String prefixMessage)
    {
        IError error = null;
        String result = "";

        if ((status != null) && status.isSet("error"))
        {
            Vector v = status.getVector("error");

            int i = 1;

            for (Enumeration e = v.elements(); e.hasMoreElements();)
            {
                error = (IError) e.nextElement();

                if (v.size() == 1)
                {
                    result += describeError(error, prefixMessage);
                }
                else
                {
                    if (i == 1)
                    {
                        // Passing a null error produces only the prefix line, once, before the
                        // numbered entries.
                        result += describeError((IError) null, prefixMessage);
                    }

                    result += "[" + i + "] ";
                    result += describeError(error, null);
                }

                i++;
            }

            // Reached only when the error vector is empty.
            if (result.equals(""))
            {
                result = "UNKNOWN ERROR";
            }

            return result;
        }

        result = prefixMessage + ": no error";

        return result;
    }

    public static String describeError(IError error, String prefixMessage)
    {
        String result = "";

        if (prefixMessage != null)
        {
            result = prefixMessage + "\n";
        }

        if (error != null)
        {
            int eCode = error.getInt("errorCode");
            String eMsg = error.get("errorMessage");
            String eAttr = error.get("attributeName");
            String eDetails = error.get("details");

            // For example code 5 with message "bad" gives errorCode=5, errorMsg="bad", and details
            // and attributeName are added only when present.
            result += "errorCode=" + eCode + ", " + "errorMsg=\"" + eMsg +
                "\"";

            if (eDetails != null)
            {
                result += ", details=\"" + eDetails + "\"";
            }

            if (eAttr != null)
            {
                result += ", attributeName=" + eAttr;
            }

            result += "\n";
        }

        return result;
    }

    static void print(String msg)
    {
        System.out.print(msg);
    }

    static void println(String msg)
    {
        System.out.println(msg);
    }

    public static void printBuffer(byte byteArray[])
    {
        printBuffer(byteArray, byteArray.length);
    }

    /**
     * Prints a hex dump of the buffer, 16 bytes per line with their
     * printable characters.
     */
    public static void printBuffer(byte byteArray[], int length)
    {
        // Each row is "  OOOO: " with a 4-digit hex offset, 16 hex bytes and a bracketed character
        // panel. textLine holds the panel for the current row.
        int i = 0;
        int j = 0;
        StringBuffer textLine = new StringBuffer("                ");

        print("  0000: ");

        for (i = 0; i < length; i++)
        {
            // A row is flushed only when the next one starts; the last row is printed after the
            // loop.
            if (((i % 16) == 0) && (i != 0))
            {
                println("[" + textLine + "]");

                print("  ");
                hexPrint(i, 4);
                print(": ");

                // Clears the panel, so that a shorter final row shows spaces where no bytes were
                // placed.
                for (j = 0; j < 16; j++)
                {
                    textLine.setCharAt(j, ' ');
                }
            }

            hexPrint(byteArray[i], 2);
            print(" ");

            // Bytes at 0x80 and above are negative in Java and fail the first test, so only 0x20
            // to 0x7E print as themselves and everything else prints as '.'.
            if ((byteArray[i] >= 0x20) && (byteArray[i] <= 0x7f) &&
                    (byteArray[i] != 0x7f))
            {
                textLine.setCharAt((i % 16), (char) byteArray[i]);
            }
            else
            {
                textLine.setCharAt((i % 16), '.');
            }
        }

        // fill in the remainder
        if (((length % 16) != 0) || (length == 0))
        {
            // Three spaces per missing byte keep the panel aligned; for length 20 the last row has
            // 4 bytes and 12 blanks, and length 0 pads a full empty row.
            for (i = 0; i < (16 - (length % 16)); i++)
            {
                print("   ");
            }
        }

        println("[" + textLine + "]");
    }

    protected static void hexPrint(int value, int padding)
    {
        String hexString = new String("0123456789ABCDEF");

        for (int i = padding - 1; i >= 0; i--)
        {
            // Prints padding nibbles from the most significant down; masking with 0xf means a
            // sign-extended byte -1 still prints as "FF".
            print(String.valueOf(hexString.charAt((value >> (i * 4)) & 0xf)));
        }
    }
}
