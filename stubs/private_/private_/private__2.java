package private_.private_;

/**
 * Stand-in for the ARSC reader's error under a scrambled name; carries arsc.core.ArscException.
 */
public class private__2 extends Exception {

    public private__2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
