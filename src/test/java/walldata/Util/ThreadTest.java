/*
 * Checks that a Thread built with true is already running while one built without is not, and that
 * waits on it time out until run returns and succeed afterwards.
 */
package walldata.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ThreadTest {
	@Test
	public void autoStartStartsAndIsWaitable() {
		Thread sleeper = new Thread(true) {
			public void run() {
				try {
					sleep(1000);
				}
				catch (InterruptedException e) {
				}
			}
		};
		Thread plain = new Thread();
		assertTrue(sleeper.isAlive());
		assertFalse(plain.isAlive());
		assertEquals(IWaitableObject.WAIT_TERMINATED, sleeper.waitForSingleObject(50));
		assertEquals(IWaitableObject.WAIT_TERMINATED, sleeper.waitForSingleObject(0));
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, sleeper.waitForSingleObject());
		assertTrue(sleeper.isSignaled());
	}
}
