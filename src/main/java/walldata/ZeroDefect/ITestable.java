package walldata.ZeroDefect;

/**
 * Interface for classes that have the ability to self-test.
 */
public interface ITestable {
    /**
     * Both overloads throw an unchecked exception; the throws clause only documents it.
     */
    void test() throws TestFailedException;
    void test(Object target) throws TestFailedException;
}
