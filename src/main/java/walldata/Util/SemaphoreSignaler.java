package walldata.Util;

/**
 * Nothing more than a simple thread class which repeatedly releases
 * a semaphore, with delays intermingled.  The number of passes and which
 * semaphore to use are both chosen at run-time.  The ID is 
 * for debugging purposes. 
 * 
 */
class SemaphoreSignaler extends Thread {
    protected Semaphore m_Semaphore;
	protected int m_NumReleases;
	protected int m_ID;

    public SemaphoreSignaler(Semaphore semaphore, int numReleases, int id) {
		// Go connect to our semaphore.
		m_Semaphore = semaphore;
		m_NumReleases = numReleases;
		m_ID = id;

        // Starting in the constructor means a subclass's run can begin before the subclass
        // constructor body has finished.
        this.start();
    }

    public void run() {
		while (m_NumReleases > 0) {
			try {
				java.lang.Thread.sleep(1500);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("WaitForSemaphoreSignaler.run: SemaphoreSignaler #" + m_ID + " unlocking!");
			// Each pass frees one slot. A release with no users throws RuntimeException, which
			// ends this thread. A count of zero or less releases nothing.
			m_Semaphore.release();
			m_NumReleases--;
		}
	}
}
