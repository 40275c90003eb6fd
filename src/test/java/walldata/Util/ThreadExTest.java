/*
 * Checks that ThreadEx hands posted messages to dispatchMessage in posting order, that
 * QUIT_MESSAGE is dispatched too, and that the thread then ends so a wait on it succeeds.
 */
package walldata.Util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ThreadExTest {
	@Test
	public void dispatchesInOrderUntilQuit() {
		final List<Object> dispatched = new ArrayList<Object>();
		ThreadEx thread = new ThreadEx(true) {
			protected void dispatchMessage(Object msg) {
				dispatched.add(msg);
			}
		};
		thread.postMessage("a");
		thread.postMessage("b");
		thread.postMessage("c");
		thread.postMessage(ThreadEx.QUIT_MESSAGE);
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, thread.waitForSingleObject(5000));
		assertEquals(Arrays.asList("a", "b", "c", ThreadEx.QUIT_MESSAGE), dispatched);
	}
}
