package mp.lib;

/**
 * The library's logger. Callers fetch it through Logs.logger and build their messages beside it.
 */
public final class Logger
{
}
