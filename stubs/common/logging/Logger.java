// Stand-in for the logging facade's logger (common.logging), on java.util.logging.
package common.logging;

import java.util.logging.Level;

public final class Logger {

    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
