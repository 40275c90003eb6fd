package walldata.Util;

import walldata.ZeroDefect.ITestable;
import walldata.ZeroDefect.TestFailedException;

/**
 * An object trying to look like an NT waitable timer: once set, it
 * becomes signalled after the given time.  A one-shot timer stays
 * signalled; a periodic one releases the threads waiting on it each
 * time its period expires.
 *
 * <strong>Implementation Notes</strong><br>
 * The timer is a manual-reset Event which a daemon Thread sets (one-shot)
 * or pulses (periodic) when the time is up.
 */
public class WaitableTimer implements IWaitableObject, ITestable {
	/**
	 * Signalled when the timer expires.
	 */
	private Event m_Event = new Event(true, false);

	/**
	 * The thread waiting for the next expiry.  Null until the timer is set.
	 */
	private Thread m_Expirer;

	/**
	 * Whether the timer expires again every period.
	 */
	private boolean m_IsPeriodic;

	/**
	 * Does nothing for timers.
	 */
	public final void release() {
	}

	/////////////////////////////////////////////////////////////////////////////
	// ITestable implementation
	/**
	 * Test this class.
	 * 
	 * @exception	TestFailedException	Raised when the test fails.
	 */
	public void test() throws TestFailedException {
		System.out.println("Verifying a one-shot timer...");
		WaitableTimer oneShot = new WaitableTimer();
		if (oneShot.isSignaled()) {
			throw new TestFailedException("A timer that is not set is signalled");
		}
		oneShot.set(1000, false);
		TimerWaiter first = new TimerWaiter(oneShot, 1);
		TimerWaiter second = new TimerWaiter(oneShot, 2);
		// Set for 1000 ms, so a 100 ms wait must time out.
		if (WAIT_TERMINATED != oneShot.waitForSingleObject(100)) {
			throw new TestFailedException("The one-shot timer expired early");
		}
		if (WAIT_SUCCEEDED != first.waitForSingleObject(5000)
			|| WAIT_SUCCEEDED != second.waitForSingleObject(5000)) {
			throw new TestFailedException("The one-shot timer did not release its waiters");
		}
		if (!oneShot.isSignaled()) {
			throw new TestFailedException("The one-shot timer did not stay signalled");
		}

		System.out.println("Verifying a periodic timer...");
		WaitableTimer periodic = new WaitableTimer();
		periodic.set(1000, true);
		new TimerWaiter(periodic, 3);
		new TimerWaiter(periodic, 4);
		// Each round, one expiry must end the first wait. The 100 ms wait after it must time out
		// because a pulse leaves the timer unsignalled.
		for (int i = 0; i < 3; i++) {
			if (WAIT_SUCCEEDED != periodic.waitForSingleObject(5000)) {
				throw new TestFailedException("The periodic timer did not expire again");
			}
			if (WAIT_TERMINATED != periodic.waitForSingleObject(100)) {
				throw new TestFailedException("The periodic timer stayed signalled");
			}
		}

		System.out.println("Verifying setting a timer again starts over...");
		// oneShot is signalled here; setting it again must clear that at once.
		oneShot.set(1000, false);
		if (oneShot.isSignaled()) {
			throw new TestFailedException("A timer that was set again is still signalled");
		}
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
	// WaitableTimer methods

	/**
	 * Set the timer: it is not signalled until the given time has passed.
	 * Setting it again starts over.
	 * 
	 * @param millis		Time in milliseconds until the timer expires.
	 * @param periodic		Whether it expires again every millis milliseconds.
	 */
	public synchronized void set(final long millis, final boolean periodic) {
		// Interrupting the old expirer stops a pending expiry while it sleeps; one already past
		// its sleep is caught by the identity check below.
		if (null != m_Expirer) {
			m_Expirer.interrupt();
		}
		// Clears a one-shot that already fired, so the timer is unsignalled until the new time has
		// passed.
		m_Event.reset();
		m_IsPeriodic = periodic;
		m_Expirer = new Thread() {
			public void run() {
				try {
					// Each period is measured from the end of the previous signal, so later
					// expiries drift by the time spent taking the lock and pulsing.
					do {
						sleep(millis);
						// Same lock as set(), so a new set() cannot slip in between the identity
						// check and the signal.
						synchronized (WaitableTimer.this) {
							// A timer that was set again meanwhile is not ours any more
							if (this != m_Expirer) {
								return;
							}
							if (periodic) {
								// A pulse releases the current waiters but leaves the event
								// unsignalled, so isSignaled() stays false for a periodic timer.
								m_Event.pulse();
							}
							else {
								m_Event.set();
							}
						}
					} while (periodic);
				}
				catch (InterruptedException e) {
					// The timer was set again.
				}
			}
		};
		// A daemon expirer does not hold the program open, which matters for a periodic timer that
		// never ends on its own.
		m_Expirer.setDaemon(true);
		m_Expirer.start();
	}

	/**
	 * Whether the timer was set to expire every period.
	 */
	public synchronized boolean isPeriodic() {
		return m_IsPeriodic;
	}

	/**
	 * Wait until the timer expires.
	 * 
	 * @return		WAIT_SUCCEEDED			The timer expired.
	 * @return		WAIT_ABANDONED			The wait was interrupted.
	 */
	public final int waitForSingleObject() {
		return m_Event.waitForSingleObject();
	}

	/**
	 * Wait until the timer expires, or fail after the given number
	 * of milliseconds.
	 * 
	 * @param maxTimeToWait			Maximum time in milliseconds to wait.
	 * @return		WAIT_SUCCEEDED			The timer expired.
	 * @return		WAIT_ABANDONED			The wait was interrupted.
	 * @return		WAIT_TERMINATED			Time-out occurred.
	 */
	public final int waitForSingleObject(long maxTimeToWait) {
		return m_Event.waitForSingleObject(maxTimeToWait);
	}

	/**
	 * Returns whether or not this object may be obtained.
	 * 
	 * @return		true if the timer expired and stays signalled
	 * @return		false if it has not expired yet, or is periodic
	 */
	public boolean isSignaled() {
		return m_Event.isSignaled();
	}

	public static void main(java.lang.String args[]) {
		try {
			WaitableTimer timer = new WaitableTimer();

			timer.test();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
