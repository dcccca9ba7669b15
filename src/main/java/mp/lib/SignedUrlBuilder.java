/*
 * Collects path segments and query parameters on a Uri.Builder and mirrors each parameter in a
 * name-sorted map. sign hashes that map and appends the result as "sig". Call sign after every
 * addParam and before build: a parameter added later appears in the URL but is not covered by the
 * signature.
 */
package mp.lib;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a URL whose query parameters are signed with a secret: sign adds "sig", the encoded
 * name=value pairs sorted by name, followed by the secret.
 */
public final class SignedUrlBuilder
{
    private Uri.Builder builder;
    /**
     * A TreeMap keeps the parameters in name order for signing, whatever order they were added in.
     */
    private Map<String, String> params = new TreeMap<String, String>();

    public SignedUrlBuilder(Uri.Builder builder)
    {
        this.builder = builder;
    }

    public final void addPath(String segment)
    {
        this.builder.appendPath(segment);
    }

    public final void addParam(String name, String value)
    {
        this.builder.appendQueryParameter(name, value);
        this.params.put(name, value);
    }

    /**
     * Pairs are joined with no separator. Adding user=u1 and then app=77, and signing with "s",
     * hashes "app=77user=u1s". The sig parameter is not itself part of the map.
     */
    public final void sign(String secret)
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : this.params.entrySet())
        {
            sb.append(param.getKey()).append('=').append(param.getValue());
        }
        sb.append(secret);
        this.builder.appendQueryParameter("sig", DeviceInfo.encode(sb.toString()));
    }

    public final Uri build()
    {
        return this.builder.build();
    }
}
