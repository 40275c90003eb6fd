package walldata.ZeroDefect;

/**
 * Simple interface for classes that have the ability to test an entire package of classes.
 */
public interface IPackageTester {
    /**
     * TestFailedException is unchecked, so callers are not forced to catch it.
     */
    void test(Class[] classes) throws TestFailedException;
}
