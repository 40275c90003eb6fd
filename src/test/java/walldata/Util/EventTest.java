/*
 * Exercises Event: manual-reset events release every waiter and stay set, auto-reset ones let one
 * waiter through per set, pulses release waiters without leaving the event set, and named events
 * can be looked up until destroyed. The tests treat the first constructor argument as manual reset
 * and the second as the initial state.
 */
package walldata.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class EventTest {
	// Starts a thread that waits on the event, and returns once it is blocked there.
	private static Thread waiter(final Event event) throws InterruptedException {
		Thread thread = new Thread(true) {
			public void run() {
				event.waitForSingleObject();
			}
		};
		// Polling until the thread is WAITING makes a later set or pulse happen after it has
		// blocked; a pulse sent earlier would find no waiter to release.
		while (java.lang.Thread.State.WAITING != thread.getState()) {
			java.lang.Thread.sleep(10);
		}
		return thread;
	}

	@Test(timeout = 20000)
	public void manualResetReleasesAllAndStaysSet() throws InterruptedException {
		Event event = new Event(true, false);
		Thread first = waiter(event);
		Thread second = waiter(event);
		event.set();
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, first.waitForSingleObject(5000));
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, second.waitForSingleObject(5000));
		assertTrue(event.isSet());
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, event.waitForSingleObject(100));
		event.reset();
		assertEquals(IWaitableObject.WAIT_TERMINATED, event.waitForSingleObject(100));
		assertEquals(IWaitableObject.WAIT_TERMINATED, event.waitForSingleObject(0));
	}

	@Test
	public void namedEventIsFoundUntilDestroyed() {
		Event event = new Event(true, false, "EventTest");
		assertSame(event, Event.open("EventTest"));
		event.destroy();
		assertNull(Event.open("EventTest"));
	}

	@Test
	public void pulseReleasesAllWaitersOfManualReset() throws InterruptedException {
		Event event = new Event(true, false);
		Thread first = waiter(event);
		Thread second = waiter(event);
		event.pulse();
		// The pulse releases both blocked waiters but leaves the event unset, so the 100 ms wait
		// below times out.
		assertFalse(event.isSet());
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, first.waitForSingleObject(5000));
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, second.waitForSingleObject(5000));
		assertEquals(IWaitableObject.WAIT_TERMINATED, event.waitForSingleObject(100));
	}

	@Test
	public void pulseReleasesOneWaiterOfAutoReset() throws InterruptedException {
		Event event = new Event(false, false);
		Thread first = waiter(event);
		Thread second = waiter(event);
		event.pulse();
		int released = 0;
		for (Thread thread : new Thread[] { first, second }) {
			if (IWaitableObject.WAIT_SUCCEEDED == thread.waitForSingleObject(1000)) {
				released++;
			}
		}
		assertEquals(1, released);
		assertFalse(event.isSet());
		// Sets the event to release the waiter the pulse left blocked.
		event.set();
	}

	@Test
	public void timedWaitOutlastsASetAnotherThreadTook() {
		final Event event = new Event(false, false);
		final int[] result = { -1 };
		Thread waiter = new Thread(true) {
			public void run() {
				result[0] = event.waitForSingleObject(5000);
			}
		};
		// The waiter must be in its timed wait before the event is set, so the set wakes it
		// instead of letting it through at once.
		while (java.lang.Thread.State.TIMED_WAITING != waiter.getState())
			java.lang.Thread.yield();
		// Wake the waiter, but take the event before it can
		synchronized (event) {
			event.set();
			assertEquals(IWaitableObject.WAIT_SUCCEEDED, event.waitForSingleObject(0));
		}
		// The main thread consumed the auto-reset event while holding its monitor, so the woken
		// waiter finds it unset and keeps waiting out the rest of its 5000 ms.
		assertEquals(IWaitableObject.WAIT_TERMINATED, waiter.waitForSingleObject(200));
		event.set();
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, waiter.waitForSingleObject(5000));
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, result[0]);
	}

	@Test
	public void autoResetLetsOneWaiterThroughPerSet() {
		Event event = new Event(false, true);
		// Created already set, the auto-reset event lets the first wait through and is then unset,
		// so the next 100 ms wait times out.
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, event.waitForSingleObject(100));
		assertEquals(IWaitableObject.WAIT_TERMINATED, event.waitForSingleObject(100));
		assertFalse(event.isSet());
		event.set();
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, event.waitForSingleObject());
		assertEquals(IWaitableObject.WAIT_TERMINATED, event.waitForSingleObject(100));
	}
}
