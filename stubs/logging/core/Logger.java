// Stand-in for the logging facade's logger (logging.core), on java.util.logging.
package logging.core;

import java.util.logging.Level;

public final class Logger {

    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public void trace() {
    }

    public void flush() {
        for (java.util.logging.Handler handler : logger.getHandlers()) {
            handler.flush();
        }
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
