package walldata.Util;

/**
 * Object which is able to be waited on for some abstract event.
 */
public interface IWaitableObject {
    /**
     * Immediately end the waiting.  Cause pending acquire and waitFor
     * methods to return in some manner.
     */
    void release();

    /**
     * Attempt to acquire the object.  Return value mimics that
     * of NT's WaitForSingleObject with various timeout values.
     */
    int waitForSingleObject();
    /**
     * Timed form: the implementations here return WAIT_TERMINATED when the time runs out.
     */
    int waitForSingleObject(long maxTimeToWait);

    /**
     * The return value from WaitForSingleObject.
     */
    public static final int WAIT_SUCCEEDED = 0x000;
    /**
     * Callers compare results with these constants; only WAIT_SUCCEEDED means the object was
     * obtained or signalled.
     */
    public static final int WAIT_ABANDONED = 0x3E8;
    public static final int WAIT_TERMINATED = 0x7D0;
    
    /**
     * Returns whether or not this object may be obtained.
     * 
     * @return		true if the object will instantly be granted
     * @return		false if someone else owns the object
     */
	public boolean isSignaled();
}
