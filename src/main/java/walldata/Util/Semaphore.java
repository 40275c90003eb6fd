package walldata.Util;

import walldata.ZeroDefect.ICheckValidity;
import walldata.ZeroDefect.ITestable;
import walldata.ZeroDefect.ObjectIsCorruptException;
import walldata.ZeroDefect.TestFailedException;

/**
 * An object trying to make Java's notify and wait look like an
 * NT Semaphore object: at most a given number of users may hold
 * it at the same time.
 *
 */
public class Semaphore implements IWaitableObject, ITestable, ICheckValidity {
	// Current and concurrent state variables
	private int m_CurrentUsers;
	/**
	 * This is the upper limit on m_CurrentUsers, fixed at construction. With 0, no caller can ever
	 * obtain the semaphore.
	 */
	private int m_ConcurrentUsers;

	/**
	 * Immediately release the lock on the object.
	 */
	public final void release() {
		// Release is not tied to a thread, so any caller may release. Releasing with no users
		// restores the count and throws.
		synchronized(this) {
			m_CurrentUsers--;
			if (m_CurrentUsers < 0) {
				// Return all of the state changes done by the bad caller.
				m_CurrentUsers++;
				throw new RuntimeException("Semaphore.release(): Too many users!");
			}
			notifyAll();	// Wake all in case there are several
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// ITestable implementation
	/**
	 * Test this class.
	 * 
	 * @exception	TestFailedException	Raised when the test fails.
	 */
	public void test() throws TestFailedException {
		// Instantiate NUM_SEM_BASHERS SemBashers
		final int NUM_SEM_BASHERS = 30;
		// The test bashes its own 5-slot semaphore, not this object, so a semaphore with 0 slots
		// can still run it.
		Semaphore sem = new Semaphore(5); 
		SemBasher basher[] = new SemBasher[NUM_SEM_BASHERS];
		int i;
		
		for (i = 0; i < NUM_SEM_BASHERS; i++)
			basher[i] = new SemBasher(sem, i);

		try {
			// The bashers run about 20 seconds, are then asked to stop, and are not joined.
			java.lang.Thread.sleep(20000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

		for (i = 0; i < NUM_SEM_BASHERS; i++)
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
	// Semaphore methods

	/**
	 * Try to obtain the semaphore without waiting.
	 *
	 * @return		true		Got it!
	 * @return		false		Someone is using me entirely too much
	 */
	public final boolean tryLock() {
		boolean retval;
		synchronized(this) {
			// The check and the increment happen under one lock, so two callers cannot both take
			// the last slot.
			if (m_CurrentUsers < m_ConcurrentUsers) {
				// Let 'em have it!
				m_CurrentUsers++;
				if (m_CurrentUsers > m_ConcurrentUsers) {
					// Return all of the state changes done by the bad caller.
					m_CurrentUsers--;
					throw new RuntimeException("Semaphore.tryLock(): Too many users!");
				}
				retval = true;
			}
			else {
				retval = false;
			}
		}
		return retval;
	}
	
	/**
	 * Create a semaphore with the given number of concurrent users.
	 */	
	public Semaphore(int maxConcurrentUsers) {
		m_ConcurrentUsers = maxConcurrentUsers;
	}

	/**
	 * Create a semaphore with no concurrent users.
	 */	
	public Semaphore() {
		m_ConcurrentUsers = 0;
	}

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
		if (WAIT_SUCCEEDED != waitForSingleObject(timeoutMillis)) {
			return false;
			}
		else
			return true;
		}

	/**
	 * Attempt to obtain the semaphore.
	 * 
	 * @return WAIT_SUCCEEDED			We got the semaphore.
	 * @return WAIT_ABANDONED			The wait was interrupted.
	 */
	public final int waitForSingleObject() {
		int retval = WAIT_SUCCEEDED; // Optimism

		// tryLock runs outside the monitor. isSignaled is checked again under the lock so that a
		// release made in between is not missed.
		while ((retval == WAIT_SUCCEEDED) && !tryLock()) {
			synchronized (this) {
				try {
					// A holder may have let go since tryLock failed
					if (!isSignaled())
						wait();
					// A wakeup grants nothing. The loop calls tryLock again, and another waiter
					// may already have taken the slot.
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
	 * Attempt to obtain the semaphore, or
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

		if (tryLock()) {
			retval = WAIT_SUCCEEDED;
		}
		else {
			synchronized (this) {
				try {
					// Wait again after a wakeup that another thread won, until the time is up
					long deadline = System.currentTimeMillis() + maxTimeToWait;
					// wait(0) would wait forever, hence the left > 0 test. Example: with 1000 ms
					// and a wakeup at 400 ms that another thread won, about 600 ms are left. A
					// zero or negative time skips waiting and tries once more below.
					for (long left = maxTimeToWait; left > 0 && !isSignaled(); left = deadline - System.currentTimeMillis())
						wait(left);

					/* 
					 * The wait() method will return either when the
					 * time expires or when we're notified.  To 
					 * preserve the mimicing of NT, we want to
					 * return different values in both cases.
					 */
					if (tryLock())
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

	/**
	 * Verify that the object is still valid.  For semaphores, we
	 * need to ensure that the users aren't overly abusing the 
	 * semaphore object.
	 */
	public void checkValidity() throws ObjectIsCorruptException {
		synchronized(this) {
			// tryLock and release keep m_CurrentUsers between 0 and the limit; this reports a
			// count above the limit.
			if (m_CurrentUsers > m_ConcurrentUsers) {
				throw new ObjectIsCorruptException("Too many users!");
			}
		}
	}
	
	public static void main(java.lang.String args[]) {
		try {
			// The no-argument semaphore has 0 slots, but test uses its own semaphore.
			Semaphore semaphore = new Semaphore();
	
			semaphore.test();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
	
	/**
	 * Returns whether or not this object may be obtained.
	 * 
	 * @return		true if the object will instantly be granted
	 * @return		false if someone else owns the object
	 */
	public synchronized boolean isSignaled() {
		return (m_CurrentUsers < m_ConcurrentUsers) ? true : false;
	}
}
