/*
 * Unchecked exception signalling a failed self-test or package test, with an optional message.
 */
package walldata.ZeroDefect;

public class TestFailedException extends RuntimeException {
    public TestFailedException () {
    }

    public TestFailedException (String additionalInfo) {
        super(additionalInfo);
    }
}
