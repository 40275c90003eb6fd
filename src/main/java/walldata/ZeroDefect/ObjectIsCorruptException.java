/*
 * Unchecked exception that checkValidity implementations throw when an instance's internal state
 * is inconsistent.
 */
package walldata.ZeroDefect;

public class ObjectIsCorruptException extends RuntimeException {
    public ObjectIsCorruptException() {
        super();
    }

    public ObjectIsCorruptException(String additionalInfo) {
        super(additionalInfo);
    }
}
