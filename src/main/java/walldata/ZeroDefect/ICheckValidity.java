package walldata.ZeroDefect;

/**
 * Interface implemented by any classes reserving the right to be checked for internal validity.
 *
 * Internal validity means here that there are no internal object state inconsistencies that need to be caught
 * before they get accessed publicly.
 */
public interface ICheckValidity {
    /**
     * Check class instance for internal inconsistency.
     *
     * @throws ObjectIsCorruptException if the instance is found to be inconsistent
     */
    void checkValidity() throws ObjectIsCorruptException;
}
