/*
 * Stand-in for the platform's exception: an error code whose message takes the arguments in {0}…
 * placeholders; a Throwable among the arguments becomes the cause.
 */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode.getMessage(), args), cause(args));
        this.errorCode = errorCode;
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 || message == null || !message.contains("{0}") ? message
            : MessageFormat.format(message.replace("'", "''"), args);
    }

    private static Throwable cause(Object... args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    return (Throwable) arg;
                }
            }
        }
        return null;
    }
}
