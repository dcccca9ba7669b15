/*
 * Holds only the nested callback type through which BundleFetcher reports a loaded Bundle or an
 * IOException.
 */
package mp.lib.model;

import java.io.IOException;

public interface BundleLoader
{
    /**
     * Implemented by the library's caller to receive the outcome of BundleFetcher.fetch on the
     * main thread.
     */
    public interface BundleCallback
    {
        void onSuccess(Bundle bundle);

        void onError(IOException e);
    }
}
