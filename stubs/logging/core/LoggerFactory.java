// Stand-in for the logging facade's factory (logging.core): loggers backed by java.util.logging.
package logging.core;

public final class LoggerFactory {

    public static Logger getLogger(Class cls) {
        return new Logger(java.util.logging.Logger.getLogger(cls.getName()));
    }
}
