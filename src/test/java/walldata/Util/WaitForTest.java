/*
 * Checks WaitFor.multipleObjects: waiting for all succeeds once every object is signalled, waiting
 * for any returns the index of a signalled object, and objects taken during a failed or partial
 * wait are released again.
 */
package walldata.Util;

import static org.junit.Assert.*;

import java.io.PrintStream;

import org.junit.Test;

public class WaitForTest {
	@Test
	public void waitAllSucceedsWhenAllAreSignaled() {
		Event event = new Event();
		new EventSignaler(event, 1);
		WaitableTimer timer = new WaitableTimer();
		timer.set(200, false);
		IWaitableObject[] objects = { event, new Semaphore(1), timer };
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, WaitFor.multipleObjects(objects, true, 10000));
	}

	@Test
	public void waitAnyReturnsIndexOfSignaledObject() {
		Semaphore held = new Semaphore(1);
		held.acquire();
		WaitableTimer timer = new WaitableTimer();
		timer.set(200, false);
		IWaitableObject[] objects = { new Event(), held, timer };
		// The event is never set and the semaphore is held, so only the 200 ms timer at index 2
		// can end the wait.
		assertEquals(2, WaitFor.multipleObjects(objects, false));
	}

	@Test
	public void waitAllTimesOutAndReleasesWhatItGot() {
		Semaphore free = new Semaphore(1);
		WaitableTimer timer = new WaitableTimer();
		timer.set(100, false);
		IWaitableObject[] objects = { new Event(), free, timer };
		assertEquals(IWaitableObject.WAIT_TERMINATED, WaitFor.multipleObjects(objects, true, 500));
		// The wait took the free semaphore; tryLock succeeding shows it was released after the
		// never-set event caused the time-out.
		assertTrue(free.tryLock());
	}

	@Test(timeout = 20000)
	public void waitAnyReleasesWhatAWaiterGotBeforeItsInterrupt() {
		final Semaphore held = new Semaphore(1);
		held.acquire();
		WaitableTimer timer = new WaitableTimer();
		timer.set(100, false);
		PrintStream out = System.out;
		// Let the semaphore's waiter take it between its result check and its interrupt
		System.setOut(new PrintStream(out) {
			public void println(String line) {
				if (line.contains("Interrupting")) {
					held.release();
					while (held.isSignaled())
						java.lang.Thread.yield();
				}
				super.println(line);
			}
		});
		try {
			assertEquals(0, WaitFor.multipleObjects(new IWaitableObject[] { timer, held }, false));
		}
		finally {
			System.setOut(out);
		}
		// The timer at index 0 won, so the semaphore the waiter took must have been given back.
		assertTrue(held.tryLock());
	}
}
