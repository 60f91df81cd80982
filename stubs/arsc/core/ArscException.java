package arsc.core;

/**
 * Stand-in for an ARSC reader's error: thrown by ArscDecoder when resources.arsc cannot be read.
 */
public class ArscException extends Exception {

    public ArscException(String message) {
        super(message);
    }

    public ArscException(String message, Throwable cause) {
        super(message, cause);
    }
}
