// Stand-in for the logging facade's factory (logging.api): loggers backed by java.util.logging.
package logging.api;

public final class AppLoggerFactory {

    public static AppLogger getLogger(Class cls) {
        return new AppLogger(java.util.logging.Logger.getLogger(cls.getName()));
    }
}
