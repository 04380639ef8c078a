// Stand-in of the kd.bos host platform: a log that prints to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        for (Object arg : args) {
            format = format.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("INFO " + name + ": " + format);
    }

    public void error(String message, Throwable error) {
        System.err.println("ERROR " + name + ": " + message);
        error.printStackTrace();
    }
}
