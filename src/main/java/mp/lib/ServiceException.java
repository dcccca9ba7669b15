/*
 * An IOException that carries a numeric error code, a retry flag read by HttpRequestTask's retry
 * loop, and a logging flag. getReason turns the code into readable text.
 */
package mp.lib;

import java.io.IOException;

public final class ServiceException extends IOException
{
    private boolean retryable;
    private int errorCode;
    private boolean logError;

    public ServiceException(boolean retryable, int errorCode, String message)
    {
        // Logging is on by default.
        this(retryable, errorCode, message, true);
    }

    public ServiceException(boolean retryable, int errorCode, String message, boolean logError)
    {
        // The message goes to IOException, and getReason reads it back through getMessage.
        super(message);
        this.retryable = retryable;
        this.errorCode = errorCode;
        this.logError = logError;
    }

    /**
     * When false, HttpRequestTask.performRequest returns the failure at once instead of retrying.
     */
    public final boolean isRetryable()
    {
        return retryable;
    }

    public final boolean shouldLog()
    {
        return logError;
    }

    public final int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Most codes map to a fixed phrase and ignore the message. Codes -74, -9 and 21 return the
     * message itself. Unlisted codes put a prefix before it, so code 99 with the message timeout
     * gives unknown reason - timeout. BundleFetcher's codes 1, 2 and 8 read as a failed signature
     * check, a failed service lookup and server error.
     */
    public final String getReason()
    {
        String str;
        switch (errorCode)
        {
            case -74:
                return getMessage();
            case -9:
                return getMessage();
            case -7:
                str = "mcc/mnc detection failed";
                break;
            case -6:
                str = "the xml has an unsupported version";
                break;
            case -5:
                str = "parsed xml is not valid fortumo xml";
                break;
            case -4:
                str = "parsed service from xml is not valid";
                break;
            case -3:
                str = "service id does not match the requested serviceid";
                break;
            case -2:
                str = "no data connection";
                break;
            case 1:
                str = "server-side signature check failed";
                break;
            case 2:
                str = "server-side lookup for service failed";
                break;
            case 3:
                str = "service inactive";
                break;
            case 4:
                str = "XML not available from the server";
                break;
            case 5:
                str = "country not supported";
                break;
            case 6:
                str = "mcc not found";
                break;
            case 7:
                str = "mnc not found";
                break;
            case 8:
                str = "server error";
                break;
            case 11:
                str = "request was missing some parameters";
                break;
            case 21:
                return getMessage();
            case 31:
                str = "country is archived";
                break;
            case 32:
                str = "countries are archived";
                break;
            case 51:
                str = "countries not supported";
                break;
            case 71:
                str = "no message data";
                break;
            case 72:
                str = "no message data for mnc";
                break;
            default:
                StringBuilder sb = new StringBuilder("unknown reason - ");
                sb.append(getMessage());
                return sb.toString();
        }
        return str;
    }
}
