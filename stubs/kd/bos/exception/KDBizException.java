/* Stand-in for the platform's business exception: an error a user is shown. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
