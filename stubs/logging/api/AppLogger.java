// Stand-in for the logging facade's logger (logging.api), on java.util.logging.
package logging.api;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AppLogger {

    private final Logger logger;

    AppLogger(Logger logger) {
        this.logger = logger;
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void warn(String message, Throwable t) {
        logger.log(Level.WARNING, message, t);
    }
}
