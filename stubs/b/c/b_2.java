// Stand-in for the obfuscated logging facade's logger (b.c.b_2): a() debug, b() error, c() warning, on java.util.logging.
package b.c;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class b_2 {

    private final Logger logger;

    b_2(Logger logger) {
        this.logger = logger;
    }

    public void a() {
    }

    public void a(String message) {
        logger.fine(message);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void b(String message) {
        logger.severe(message);
    }

    public void b(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }

    public void c(String message) {
        logger.warning(message);
    }
}
