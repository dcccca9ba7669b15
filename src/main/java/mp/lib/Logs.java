package mp.lib;

/**
 * Holds the one Logger that every class of the library reads.
 */
public final class Logs
{
    public static final Logger logger = new Logger();
}
