/*
 * Checked exception with constructors for no detail, a message, or a wrapped cause.
 */
package unnamed;

public class LoaderException extends Exception {
    public LoaderException() {
        super();
    }

    public LoaderException(String message) {
        super(message);
    }

    public LoaderException(Throwable cause) {
        super(cause);
    }
}
