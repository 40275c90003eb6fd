/*
 * Checks that a one-shot WaitableTimer becomes signalled after its time, stays signalled and is
 * reset by setting it again, and that a periodic one releases a wait at each expiry without
 * staying signalled.
 */
package walldata.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class WaitableTimerTest {
	@Test
	public void oneShotSignalsAfterItsTimeAndStaysSignaled() {
		WaitableTimer timer = new WaitableTimer();
		timer.set(1000, false);
		assertEquals(IWaitableObject.WAIT_TERMINATED, timer.waitForSingleObject(100));
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, timer.waitForSingleObject(5000));
		assertTrue(timer.isSignaled());
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, timer.waitForSingleObject(100));
		timer.set(1000, false);
		assertFalse(timer.isSignaled());
	}

	@Test
	public void periodicReleasesAWaiterAtEachExpiry() {
		WaitableTimer timer = new WaitableTimer();
		timer.set(1000, true);
		assertTrue(timer.isPeriodic());
		for (int i = 0; i < 2; i++) {
			assertEquals(IWaitableObject.WAIT_SUCCEEDED, timer.waitForSingleObject(5000));
			// Each expiry only pulses the event, so a 100 ms wait right after times out until the
			// next expiry about 1000 ms later.
			assertEquals(IWaitableObject.WAIT_TERMINATED, timer.waitForSingleObject(100));
		}
	}
}
