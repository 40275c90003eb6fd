package walldata.Util;

import java.io.Serializable;
import java.util.Hashtable;

import walldata.ZeroDefect.ITestable;
import walldata.ZeroDefect.TestFailedException;

/**
 * An object trying to make a Java method call (notify and wait)
 * look like an NT Event object.  It utilizes the implied
 * mutex that every object in Java has and the counting semantics
 * that an NT Event displays.
 *
 */
public class Event implements IWaitableObject, Serializable, ITestable {
	/**
	 * Set <b>only</b> when inside a completely synchronized block
	 */
	private boolean m_IsSet;

	/**
	 * Whether the event stays set after a waiter has been released.
	 */
	private boolean m_IsManualReset;

	/**
	 * Threads blocked in waitForSingleObject right now.
	 */
	private int m_Waiting;

	/**
	 * Counts the pulses of a manual-reset event, which let go of
	 * every thread that was waiting when they came.
	 */
	private int m_Pulses;

	/** 
	 * This event's external name.  May be null!
	 */
	private String m_Name;

	/** 
	 * Hashtable of all of the events
	 */
	private static Hashtable m_AllEvents = new Hashtable();

	/**
	 * Does nothing for events.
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
		System.out.println("Verifying we can do a lookup...");
		Event simple1 = new Event(true, false, "MyFirstEvent");
		// open must return the very instance that the named constructor registered.
		if (open("MyFirstEvent") != simple1) {
			throw new TestFailedException("Failed to lookup MyFirstEvent");
		}

		System.out.println("Verifying one object will wait...");
		new EventBasher(simple1);
		try {
			java.lang.Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Manual reset: set wakes the waiting basher and the event stays set.
		simple1.set();

		System.out.println("Verifying object will NOT wait...");
		// This basher passes straight through because nothing has reset the event.
		new EventBasher(simple1);
		try {
			java.lang.Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Verify that multiple waiting objects will be signalled.
		System.out.println("Verifying multiple objects will be notified...");
		// Reset so the next five bashers block; the following set must then release all of them
		// through notifyAll.
		simple1.reset();
		new EventBasher(simple1);
		new EventBasher(simple1);
		new EventBasher(simple1);
		new EventBasher(simple1);
		new EventBasher(simple1);
		try {
			java.lang.Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		simple1.set();

		System.out.println("Verifying we can lookup...");
		Event auto1 = new Event(false, false, "MyAutoEvent");
		if (auto1 != open("MyAutoEvent")) {
			throw new TestFailedException("Failed to lookup MyAutoEvent");
		}

		// Auto-reset: each set below should let exactly one of these five through, because the
		// waiter that gets through clears the flag.
		new EventBasher(auto1);
		new EventBasher(auto1);
		new EventBasher(auto1);
		new EventBasher(auto1);
		new EventBasher(auto1);
		try {
			java.lang.Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("#1: Only ONE object should be notified!!");
		auto1.set();
		try {
			java.lang.Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("#2: Only ONE object should be notified!!");
		auto1.set();
		try {
			java.lang.Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("#3: Only ONE object should be notified!!");
		auto1.set();
		try {
			java.lang.Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("#4: Only ONE object should be notified!!");
		auto1.set();
		try {
			java.lang.Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("#5: Only ONE object should be notified!!");
		auto1.set();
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

	/**
	 * Convenience method for pulse.  Works just like
	 * Windows NT's PulseEvent call.
	 */
	public synchronized void pulse() {
		if (m_IsManualReset) {
			// Only manual-reset events count pulses. Waiters compare the count with the value they
			// saw before waiting, so they get through even though the flag is reset before they
			// run.
			m_Pulses++;
		}
		set();
		// An auto-reset event stays set until the waiter it woke takes it
		if (m_IsManualReset || 0 == m_Waiting) {
			// With no waiter, an auto-reset pulse is simply lost.
			reset();
		}
	}

	/**
	 * Open a named event.
	 * 
	 * @return	a reference to that event
	 */
	public static Event open(String name) {
		// Grab the master synchronization object
		synchronized (m_AllEvents) {
			// Returns null for a name that was never registered or has since been removed.
			return (Event)m_AllEvents.get(name);
		}
	}

	/**
	 * Reset the event.  After this call returns, the
	 * event will not be signalled.
	 */
	public synchronized void reset() {
		m_IsSet = false;
	}

	/**
	 * Unlock any and all processes waiting on this event.
	 * The event <b>is</b> signalled, ready for anyone already
	 * executing waitForSingleObject or who executes 
	 * waitForSingleObject <b>before</b> any call to reset 
	 * or pulse.
	 */
	public synchronized void set() {
		m_IsSet = true;
		if (!m_IsManualReset) {
			// notify wakes a single waiter for auto-reset, and that waiter then clears the flag;
			// manual reset wakes everyone.
			this.notify();
		}
		else {
			this.notifyAll();
		}
	}

	/**
	 * Make a new manual-reset event that is not set.
	 */
	public Event() {
		// Default: manual reset, not set, no name.
		this(true, false, null);
	}

	/**
	 * Make a new event.
	 * 
	 * @param isManualReset	Whether the event must be reset manually (true)
	 *								or is unlocked when one thread is
	 *								freed.  
	 */
	public Event(boolean isManualReset) {
		this(isManualReset, false, null);
	}

	/**
	 * Make a new event.
	 * 
	 * @param isManualReset	Whether the event must be reset manually (true)
	 *								or is unlocked when one thread is
	 *								freed.  
	 * @param isSet					Whether the event is signalled by default.
	 */
	public Event(boolean isManualReset, boolean isSet) {
		this(isManualReset, isSet, null);
	}

	/**
	 * Make a new event.
	 * 
	 * @param isManualReset	Whether the event must be reset manually (true)
	 *								or is unlocked when one thread is
	 *								freed.  
	 * @param isSet					Whether the event is signalled by default.
	 * @param name					The event's name.
	 */
	public Event(boolean isManualReset, boolean isSet, java.lang.String name) {
		if (null != name) {
			// Grab the master m_AllEvents synchronization object
			synchronized (m_AllEvents) {
				// The event is registered before its fields are set. A second event with the same
				// name replaces the first in the table.
				m_AllEvents.put(name, this);
			}
		}
		m_IsManualReset = isManualReset;
		m_IsSet = isSet;
		m_Name = name;
	}

	public void destroy() {
		if (null != m_Name) {
			// Grab the master m_AllEvents synchronization object
			synchronized (m_AllEvents) {
				// Removes whatever event is registered under this name at the time of the call.
				m_AllEvents.remove(m_Name);
			}
		}
	}

	/**
	 * Attempt to acquire the event.
	 * 
	 * @return		WAIT_SUCCEEDED			Went through just fine.
	 * @return		WAIT_ABANDONED			The wait was interrupted.
	 */
	public final int waitForSingleObject() {
		int retval = WAIT_SUCCEEDED; // optimism
		// Set when the event let us through: set, or pulsed while we waited
		boolean consumed = false;

		synchronized (this) {
			// The snapshot is taken under the lock before waiting, so any pulse after this point
			// ends the wait.
			int pulses = m_Pulses;
			try {
				// The loop re-checks after every wakeup. An auto-reset waiter that wakes after
				// another waiter has cleared the flag waits again.
				while (!m_IsSet && pulses == m_Pulses) {
					// m_Waiting counts the threads inside wait; pulse reads it to decide whether
					// an auto-reset pulse has a taker.
					m_Waiting++;
					this.wait();
					m_Waiting--;
				}
				// If we fall out of the wait queue, and we're an
				// auto-reset type, then we need to clean up

				/**
				 * @review	We <b>MUST</b> return the event
				 * in a consistent state.
				 */
				if (!m_IsManualReset) {
					// Only the thread that got through clears an auto-reset event, so one set
					// releases one waiter.
					m_IsSet = false;
				}
				consumed = true;
			}
			catch (InterruptedException e) {
				// This bodes badly for us since we have
				// no idea what our state might now be.
				m_Waiting--;
			}
		}

		// After an interrupt, success is still reported if the event happens to be set now; the
		// flag is read outside the lock.
		if (consumed || m_IsSet) {
			retval = WAIT_SUCCEEDED;
		}
		else {
			retval = WAIT_ABANDONED;
		}

		return retval;
	}

	/**
	 * Attempt to acquire the event.  Note that we actually give up
	 * a *little* early because of how the Java notification mechanism 
	 * works -- we may not know immediately that we've been notified.
	 * A while after wait() returns to us, the scheduler will reschedule us for
	 * running.
	 * 
	 * @param maxTimeToWait			Maximum time in milliseconds to wait for
	 *									the event to be signalled.
	 * @return		WAIT_SUCCEEDED			We were able to acquire the object
	 * @return		WAIT_ABANDONED			The wait was interrupted.
	 * @return		WAIT_TERMINATED			Time-out occurred.
	 */
	public final int waitForSingleObject(long maxTimeToWait) {
		int retval;

		synchronized (this) {
			int pulses = m_Pulses;
			// Already set means no wait, and an auto-reset event is cleared below.
			if (m_IsSet) {
				retval = WAIT_SUCCEEDED;
			}
			else {
				m_Waiting++;
				try {
					// Wait again after a wakeup that another thread won, until the time is up
					long deadline = System.currentTimeMillis() + maxTimeToWait;
					// Example: with 500 ms and a wakeup at 200 ms that another thread took, about
					// 300 ms are left. A zero or negative time gives WAIT_TERMINATED at once
					// unless the event is set.
					for (long left = maxTimeToWait; left > 0 && !m_IsSet && pulses == m_Pulses; left = deadline - System.currentTimeMillis()) {
						this.wait(left);
					}
					// A pulse seen during the wait counts as success even though the flag is
					// already false again.
					if (m_IsSet || pulses != m_Pulses) {
						retval = WAIT_SUCCEEDED;
					}
					else {
						retval = WAIT_TERMINATED;
					}
				}
				catch (InterruptedException e) {
					retval = WAIT_ABANDONED;
				}
				// Runs after the catch, so the count is also decremented on the timeout and
				// interrupt paths.
				m_Waiting--;
			}
			// An auto-reset event lets only one waiter through
			if (WAIT_SUCCEEDED == retval && !m_IsManualReset) {
				// Only successful waits clear an auto-reset event; timeouts and interrupts leave
				// it as it is.
				m_IsSet = false;
			}
		}

		return retval;
	}

	public static void main(java.lang.String args[]) {
		try {
			Event simple = new Event();

			simple.test();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	/**
	 * Takes care of deleting this object.
	 */
	protected void finalize ( ) throws Throwable {
		// Did we have a name?
		if (null != m_Name) {
			// Grab the master synchronization object
			synchronized (m_AllEvents) {
				// Same removal as destroy, done when the event is collected.
				m_AllEvents.remove(m_Name);
			}
		}
	}

	/**
	 * Whether the event is currently set.  The flag is read
	 * without synchronization.
	 */
	public boolean isSet() {
		// Without synchronization, the value may lag behind the last set or reset made by another
		// thread.
		return m_IsSet;
		}

	/**
	 * Returns whether or not this object may be obtained.
	 * 
	 * @return		true if the object will instantly be granted
	 * @return		false if someone else owns the object
	 */
	public synchronized boolean isSignaled() {
		return m_IsSet;
		}

}
