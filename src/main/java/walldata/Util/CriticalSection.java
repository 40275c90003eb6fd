package walldata.Util;

import walldata.ZeroDefect.ITestable;
import walldata.ZeroDefect.TestFailedException;

/**
 * An object trying to mimic a CRITICAL_SECTION.
 * 
 * <strong>Implementation Notes</strong><br>
 * The object starts in the signalled (unowned) state.  The test
 * method starts a number of CSBashers which repeatedly lock and
 * unlock the same critical section for a while.
 */
public class CriticalSection implements IWaitableObject, ITestable {

	/**
	 * Currently owning thread.  If m_OwningThread == null, then the
	 * object is not-owned and acquire will succeed.
	 */
	private java.lang.Thread m_OwningThread = null;

	/////////////////////////////////////////////////////////////////////////////
	// IWaitableObject implementation
	/** 
	 * Immediately release the lock on the object.
	 */
	public final synchronized void release() {
		// Ownership is cleared whichever thread calls this. notifyAll wakes every waiter because
		// each one goes back to tryAcquire, and only one of them can win.
		m_OwningThread = null;
		this.notifyAll();
	}

	/////////////////////////////////////////////////////////////////////////////
	// ITestable implementation
	/**
	 * Test this class.
	 * 
	 * @exception	TestFailedException	Raised when the test fails.
	 */
	public void test() throws TestFailedException {
		// Instantiate NUM_CS_BASHERS CSBashers
		final int NUM_CS_BASHERS = 30;
		// The test bashes a fresh section, not this object.
		CriticalSection cs = new CriticalSection(); 
		CSBasher basher[] = new CSBasher[NUM_CS_BASHERS];
		int i;
		
		for (i = 0; i < NUM_CS_BASHERS; i++)
			basher[i] = new CSBasher(cs, i);

		try {
			// The bashers run for about 10 seconds and are then asked to stop. They are not
			// joined, so they may still be running when test returns.
			java.lang.Thread.sleep(10000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

		for (i = 0; i < NUM_CS_BASHERS; i++)
			basher[i].m_KeepBashing = false;

	}

	/**
	 * Test this class.
	 * 
	 * @param	parameter	NOOP at this point.
	 * @exception	TestFailedException	Raised when the test fails.
	 */
	public void test(Object parameter) throws TestFailedException {
		test();
	}

	/////////////////////////////////////////////////////////////////////////////
	// CriticalSection methods

	/**
	 * Convenience version of waitForSingleObject.
	 */
	public final void acquire() {
		// WAIT_ABANDONED only starts another wait, so an interrupt never ends this call.
		while (WAIT_SUCCEEDED != waitForSingleObject())
			;
	}

	/**
	 * Convenience version of waitForSingleObject.
	 */
	public final boolean acquire(long timeoutMillis) {
		// Returns true only for WAIT_SUCCEEDED; a timeout and an interrupt both give false.
		if (WAIT_SUCCEEDED != waitForSingleObject(timeoutMillis)) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Attempt to obtain ownership of the critical section.
	 * 
	 * @return WAIT_SUCCEEDED			We owned the object.
	 * @return WAIT_ABANDONED			The wait was interrupted.
	 */
	public final int waitForSingleObject() {
		int retval = WAIT_SUCCEEDED; // Optimism

		// tryAcquire runs outside the monitor. Checking isSignaled again under the lock keeps a
		// release made in between from having its notifyAll missed.
		while ((retval == WAIT_SUCCEEDED) && !tryAcquire()) {
			synchronized (this) {
				try {
					// The owner may have let go since tryAcquire failed
					if (!isSignaled())
						wait();
					// Waking grants nothing. The loop calls tryAcquire again and waits again if
					// another thread won.
					retval = WAIT_SUCCEEDED;
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					retval = WAIT_ABANDONED;
				}
			}
		}

		// Return whatever happened
		return retval;
	}

	/**
	 * Attempt to gain ownership of the CriticalSection object, or
	 * fail after the given number of milliseconds.
	 * 
	 * @param maxTimeToWait			Maximum time in milliseconds to wait for
	 *									the object to be signalled.
	 * @return		WAIT_SUCCEEDED			We were able to acquire the object
	 * @return		WAIT_ABANDONED			The wait was interrupted.
	 * @return		WAIT_TERMINATED			Time-out occurred.
	 */
	public final int waitForSingleObject(long maxTimeToWait) {
		int retval = WAIT_ABANDONED;

		if (tryAcquire()) {
			retval = WAIT_SUCCEEDED;
		}
		else {
			synchronized (this) {
				try {
					// Wait again after a wakeup that another thread won, until the time is up
					long deadline = System.currentTimeMillis() + maxTimeToWait;
					// wait(0) would mean wait forever, hence the left > 0 test. Example: with 1000
					// ms and a wakeup at 300 ms that another thread won, the next wait is about
					// 700 ms. A zero or negative time skips waiting and only tries once more
					// below.
					for (long left = maxTimeToWait; left > 0 && !isSignaled(); left = deadline - System.currentTimeMillis())
						wait(left);

					/* 
					 * The wait() method will return either when the
					 * time expires or when we're notified.  To 
					 * preserve the mimicing of NT, we want to
					 * return different values in both cases.
					 */
					if (tryAcquire())
						retval = WAIT_SUCCEEDED;
					else
						retval = WAIT_TERMINATED;
				}
				catch (InterruptedException e) {
					retval = WAIT_ABANDONED;
				}
			}
		}

		// Return whatever happened
		return retval;
	}

	public static void main(java.lang.String args[]) {
		try {
			CriticalSection section = new CriticalSection();

			section.test();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// System.exit ends the bashers that are still running after test returns.
		System.exit(0);
	}
	
	/**
	 * Try to obtain the object, but do not wait.
	 *
	 * @return		true		Our thread has ownership
	 * @return		false		Someone else owns the object
	 */
	public final synchronized boolean tryAcquire() {
		boolean retval = true;

		// A thread that already owns the section gets it again without any count, so one release
		// undoes any number of acquires.
		if (null == m_OwningThread) {
			// If nobody owns it, we obviously now do.
			m_OwningThread = java.lang.Thread.currentThread();
			retval = true;
		}
		else if (m_OwningThread.equals(java.lang.Thread.currentThread())) {
			// If we obviously already own it, return success
			retval = true;
		}
		else {
			// For some strange reason, someone else must own it
			retval = false;
		}

		return retval;
	}

	/**
	 * Returns whether or not this object may be obtained.
	 * 
	 * @return		true if the object will instantly be granted
	 * @return		false if someone else owns the object
	 */
	public synchronized boolean isSignaled() {
		return (null == m_OwningThread) ? true : false;
	}
}
