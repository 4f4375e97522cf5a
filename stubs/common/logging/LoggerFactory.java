// Stand-in for the logging facade's factory (common.logging): loggers backed by java.util.logging.
package common.logging;

public final class LoggerFactory {

    public static Logger getLogger(Class cls) {
        return new Logger(java.util.logging.Logger.getLogger(cls.getName()));
    }
}
