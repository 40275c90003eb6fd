/*
 * Runs short host commands through Process, checking that output can be read, that waiting returns
 * once the command exits with status 0, and that a timed wait on a running command times out.
 */
package walldata.Util;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class ProcessTest {
	@Test
	public void shortCommandIsWaitedForAndRead() throws Exception {
		Process process = new Process(new String[] { "echo", "hello" });
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		assertEquals("hello", out.readLine());
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, process.waitForSingleObject());
		assertEquals(0, process.exitValue());
	}

	@Test
	public void timedWaitOnLongCommandTimesOut() throws Exception {
		Process process = new Process(new String[] { "sleep", "30" });
		try {
			assertEquals(IWaitableObject.WAIT_TERMINATED, process.waitForSingleObject(500));
			assertFalse(process.isSignaled());
		}
		finally {
			// Destroying the process keeps the 30-second sleep from outliving the test.
			process.destroy();
		}
	}
}
