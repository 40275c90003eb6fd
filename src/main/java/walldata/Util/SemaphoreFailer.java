package walldata.Util;

/**
 * Nothing more than a simple thread class which ignores what we're
 * waiting for and doesn't notify anyone.  Used for testing fault
 * tolerance. 
 * 
 */
class SemaphoreFailer extends SemaphoreSignaler {
    public SemaphoreFailer(Semaphore semaphore, int numReleases, int id) {
		// Go connect to our semaphore.
		super(semaphore, numReleases, id);
	}

    /**
     * Replaces the superclass loop, so this thread never releases; the superclass constructor has
     * already started it. It just sleeps for 500 seconds.
     */
    public void run() {
		System.out.println("WaitFor$SemaphoreFailer.run: SemaphoreFailer #" + m_ID + " doing nothing...");
        try {
            java.lang.Thread.sleep(500000);
        }
        catch (Exception e) {
			e.printStackTrace();
        }
    }
}
