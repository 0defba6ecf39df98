// Stand-in for the host runtime's application: only its logger, which prints each line.
package com.solvavo.android;

public class KonyApplication {

    private static final KonyLogger logger = new KonyLogger();

    public static KonyLogger getKonyLoggerInstance() {
        return logger;
    }

    public static class KonyLogger {
        public void log(final int level, final String tag, final String message) {
            System.out.println(level + " " + tag + ": " + message);
        }
    }
}
