package com.dralatix.core.tools.log;

/**
 * Supplies the log level of the network layer; a value above 0 turns on header logging.
 */
public interface QMLoggerLevelProvider {
    int getLogLevel();
}
