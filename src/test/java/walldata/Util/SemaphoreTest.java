package walldata.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SemaphoreTest {
	@Test
	public void atMostNHolders() {
		Semaphore sem = new Semaphore(2);
		assertTrue(sem.tryLock());
		assertEquals(IWaitableObject.WAIT_SUCCEEDED, sem.waitForSingleObject(100));
		assertFalse(sem.tryLock());
		assertEquals(IWaitableObject.WAIT_TERMINATED, sem.waitForSingleObject(100));
		sem.release();
		assertTrue(sem.tryLock());
		assertFalse(sem.tryLock());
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
		assertFalse(sem.tryLock());
	}
}
