/*
 * Checks ServiceException.getReason: code 1 maps to a fixed text, code 21 passes the message
 * through, and unlisted code 99 gives "unknown reason - " plus the message.
 */
package mp.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServiceExceptionTest
{
    @Test
    public void reasonIsFixedPassedThroughOrUnknown()
    {
        assertEquals("server-side signature check failed", new ServiceException(true, 1, "Wrong in-application secret.").getReason());
        assertEquals("custom text", new ServiceException(false, 21, "custom text").getReason());
        assertEquals("unknown reason - x", new ServiceException(false, 99, "x").getReason());
    }
}
