/*
 * Represents one of two things. A failed request holds only its IOException, with status -1 and no
 * body or headers. A received response holds its status, its body and the first value of each
 * header.
 */
package mp.lib;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HttpResponse
{
    private InputStream body;
    private int statusCode;
    private IOException error;
    private String[] headerNames;
    private String[] headerValues;

    public HttpResponse(IOException error)
    {
        body = null;
        statusCode = -1;
        this.error = error;
    }

    /**
     * A header with several values keeps only the first one. HttpURLConnection's map also has a
     * null key for the status line, which getHeader never matches.
     */
    public HttpResponse(InputStream inputStream, int statusCode, Map map)
    {
        body = inputStream;
        this.statusCode = statusCode;
        if (map != null)
        {
            headerNames = new String[map.keySet().size()];
            headerValues = new String[map.keySet().size()];
            int index = 0;
            for (String name : (Set<String>) map.keySet())
            {
                headerNames[index] = name;
                headerValues[index] = (String) ((List) map.get(name)).get(0);
                index++;
            }
        }
    }

    public final String getHeader(String name)
    {
        // Returns null for an empty name and for error responses, whose header arrays are null.
        // Names match case-insensitively, and the first match wins.
        if (TextUtils.isEmpty(name) || headerNames == null || headerValues == null || headerNames.length != headerValues.length)
        {
            return null;
        }
        for (int i = 0; i < headerNames.length; i++)
        {
            if (name.equals(headerNames[i]) || name.equalsIgnoreCase(headerNames[i]))
            {
                return headerValues[i];
            }
        }
        return null;
    }

    public final IOException getError()
    {
        return error;
    }

    public final InputStream getBody()
    {
        return body;
    }

    public final int getStatusCode()
    {
        return statusCode;
    }
}
