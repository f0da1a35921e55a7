/*
 * Unchecked library exception. of returns a PRException unchanged and wraps any other throwable as
 * its cause, so nothing is wrapped twice.
 */
package shz;

public class PRException extends RuntimeException {
    public PRException(String message) {
        super(message);
    }

    private PRException(Throwable cause) {
        super(cause);
    }

    public static PRException of(Throwable t) {
        return t instanceof PRException ? (PRException) t : new PRException(t);
    }

    public static PRException impossible() {
        return new PRException("impossible");
    }
}
