/*
 * Checks that a CriticalSection can be taken again by its owner while another thread is kept out,
 * and that a contender woken without getting the section keeps waiting instead of giving up.
 */
package walldata.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CriticalSectionTest {
	@Test(timeout = 20000)
	public void ownerReentersOthersWaitUntilRelease() {
		final CriticalSection cs = new CriticalSection();
		assertTrue(cs.tryAcquire());
		assertTrue(cs.tryAcquire());
		final int[] other = new int[3];
		Thread contender = new Thread(true) {
			public void run() {
				other[0] = cs.tryAcquire() ? 1 : 0;
				other[1] = cs.waitForSingleObject(100);
				other[2] = cs.waitForSingleObject(5000);
			}
		};
		// The contender's 100 ms wait has already timed out, and this 2000 ms wait timing out
		// shows it is still blocked in its 5000 ms wait.
		assertEquals(IWaitableObject.WAIT_TERMINATED, contender.waitForSingleObject(2000));
		// Wake the contender, but take the section back before it can
		synchronized (cs) {
			cs.release();
			assertTrue(cs.tryAcquire());
		}
		assertEquals(IWaitableObject.WAIT_TERMINATED, contender.waitForSingleObject(200));
		cs.release();
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, contender.waitForSingleObject(5000));
		assertEquals(0, other[0]);
		assertEquals(IWaitableObject.WAIT_TERMINATED, other[1]);
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, other[2]);
		// The contender ends holding the section, so the main thread can no longer take it.
		assertFalse(cs.tryAcquire());
		assertEquals(IWaitableObject.WAIT_TERMINATED, cs.waitForSingleObject(0));
	}
}
