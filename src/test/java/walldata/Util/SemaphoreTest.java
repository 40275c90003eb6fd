/*
 * Checks Semaphore limits: a count of N admits at most N holders, release frees one slot, a
 * release with no holder throws without raising the limit, and a woken waiter that loses the slot
 * keeps waiting.
 */
package walldata.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SemaphoreTest {
	@Test(timeout = 20000)
	public void atMostNHolders() {
		Semaphore sem = new Semaphore(2);
		assertTrue(sem.tryLock());
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, sem.waitForSingleObject(100));
		assertFalse(sem.tryLock());
		// With both of the 2 slots taken, a 100 ms wait and a zero wait both time out.
		assertEquals(IWaitableObject.WAIT_TERMINATED, sem.waitForSingleObject(100));
		assertEquals(IWaitableObject.WAIT_TERMINATED, sem.waitForSingleObject(0));
		sem.release();
		assertTrue(sem.tryLock());
		assertFalse(sem.tryLock());
	}

	@Test
	public void timedWaitOutlastsAWakeupAnotherThreadWon() {
		final Semaphore sem = new Semaphore(1);
		assertTrue(sem.tryLock());
		final int[] result = { -1 };
		Thread waiter = new Thread(true) {
			public void run() {
				result[0] = sem.waitForSingleObject(5000);
			}
		};
		while (java.lang.Thread.State.TIMED_WAITING != waiter.getState())
			java.lang.Thread.yield();
		// Wake the waiter, but take the slot back before it can
		synchronized (sem) {
			sem.release();
			assertTrue(sem.tryLock());
		}
		// The woken waiter lost the slot to the main thread, so it is still waiting after 200 ms.
		assertEquals(IWaitableObject.WAIT_TERMINATED, waiter.waitForSingleObject(200));
		sem.release();
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, waiter.waitForSingleObject(5000));
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, result[0]);
	}

	@Test
	public void releaseWithoutHolderThrowsAndKeepsLimit() {
		Semaphore sem = new Semaphore(2);
		try {
			sem.release();
			fail("release() with no holder went through");
		}
		catch (RuntimeException e) {
		}
		assertTrue(sem.tryLock());
		assertTrue(sem.tryLock());
		// Two holders still fit and a third does not, so the failed release left the limit at 2.
		assertFalse(sem.tryLock());
	}
}
