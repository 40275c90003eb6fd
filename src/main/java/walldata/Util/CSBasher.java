package walldata.Util;

/**
 * This thread attempts to be a jackhammer on a CriticalSection.
 */
class CSBasher extends Thread {
    /**
     * The object we're trying to bash on.
     */
    private CriticalSection m_BashOnThis;

    /**
     * Current ID of this CSBasher.  Used for debugging info.
     */
    private int m_ID;

    /**
     * Until someone sets this flag to false, we'll keep running.
     */
    public boolean m_KeepBashing;

    /**
     * Simulate doing something with this resource for awhile.
     */
    private void releaseResource() {
        System.out.println("CSBasher #" + m_ID + " locked!  Sleeping...");
        try {
			java.lang.Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("CSBasher #" + m_ID + " UNlocking...");
        m_BashOnThis.release();
        // Yielding right after the release gives a blocked basher a chance to take the section
        // before this thread loops back to lock it again.
        java.lang.Thread.yield();
    }

    /**
     * Constructor: Saves the object we're going to bash on, who I
     * am for debugging info, and start ourself!
     */
    public CSBasher(CriticalSection ptr, int id) {
        this.m_BashOnThis = ptr;
        this.m_ID = id;

        // On your mark!
        m_KeepBashing = true;

        // Get set...
        this.start();
    }

    /**
     * Method by which we attempt to pull out our hair by waiting
     * forever and ever for getting this CriticalSection.
     */
    private void waitForResource() {
        while(m_KeepBashing) {
			// Lock twice in a row!
            System.out.println("CSBasher #" + m_ID + " locking...");
			m_BashOnThis.acquire();
			// This second acquire returns at once because tryAcquire succeeds for the thread that
			// already owns the section. Ownership is not counted, so the single release in
			// releaseResource frees it.
			m_BashOnThis.acquire();
            
            releaseResource();
        }
    }

    /**
     * Here's where we do our thing!
     */
    public void run() {
        // With the 30 bashers the test makes, ids 0, 5, 10, 15, 20 and 25 take the non-blocking
        // path and the other 24 block.
        if ( (m_ID % 5) == 0) {
            // If my thread number is evenly divisible by 5, we
            // try to lock the CriticalSection and never wait for
            // success.
            tryToGetResource();
        } else {
            // This method of acquiring may result in deadlock
            waitForResource();
        }
    }

    /**
     * Method by which we try to get the object I'm supposed to be
     * bashing on.  If we get it, we hold it for a while and give it
     * back; otherwise we wait for a short amount of time. 
     */
    private void tryToGetResource() {
        while(m_KeepBashing) {
            System.out.println("CSBasher #" + m_ID + " TRYing to lock...");
			if(m_BashOnThis.tryAcquire()) {
                releaseResource();
            }
            else {
                try {
					java.lang.Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
    }
}
