// Stand-in for the platform's log: writes through slf4j.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String pattern, Object... args) {
        logger.info(pattern, args);
    }

    public void error(String message, Object... args) {
        logger.error(message, args);
    }
}
