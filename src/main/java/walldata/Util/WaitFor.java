package walldata.Util;

import walldata.ZeroDefect.ITestable;
import walldata.ZeroDefect.TestFailedException;

/**
 This class contains static methods for waiting on IWaitableObjects. It should be final.
 */
public class WaitFor implements ITestable
{
	// Test WaitFor.
	public void test() throws TestFailedException
	{
		// Make an event and a thread that will signal it.
		Event e1 = new Event();
		EventSignaler es1 = new EventSignaler(e1, 1);

		// Make sure signaling objects is ok.
		Semaphore s1 = new Semaphore(2);
		// Both counts of s1 are taken first, so the wait on s1 cannot succeed until it is released
		// elsewhere.
		s1.acquire(); s1.acquire();
		SemaphoreSignaler ss1 = new SemaphoreSignaler(s1, 2, 1);
		
		// One-shot timer for t1.
		WaitableTimer t1 = new WaitableTimer();
		t1.set(5000, false);
		
		System.out.println("WaitFor.test: Waiting on e1, s1, and t1...");
		
		// This should succeed.
		multipleObjects(new IWaitableObject[] { e1, s1, t1 }, true);

		System.out.println("WaitFor.test: All objects signaled!");
		
		// Make an event and a thread that will signal it.
		Event e2 = new Event();
		EventSignaler es2 = new EventSignaler(e2, 2);

		// Make sure failing objects doesn't hang.
		Semaphore s2 = new Semaphore(2);
		s2.acquire(); s2.acquire();
		SemaphoreFailer sf1 = new SemaphoreFailer(s2, 2, 2);

		// One-shot timer for t2.
		WaitableTimer t2 = new WaitableTimer();
		t2.set(3500, false);
		
		System.out.println("WaitFor.test: Waiting on e2, s2, and t2 for 4 seconds...");
		
		// This should fail, because all objects can't be released.
		int result = multipleObjects(new IWaitableObject[] { e2, s2, t2 }, true, 4000);
		if (result == IWaitableObject.WAIT_ABANDONED || result == IWaitableObject.WAIT_TERMINATED)
		{
			System.out.println("WaitFor.test: Wait failed (as it should have)!");
		}
		else
		{
			System.out.println("WaitFor.test: Wait succeeded??????");
		}
		
		Event e3 = new Event();
		EventSignaler es3 = new EventSignaler(e3, 1);

		// Make sure signaling objects is ok.
		Semaphore s3 = new Semaphore(2);
		s3.acquire(); s3.acquire();
		SemaphoreSignaler ss3 = new SemaphoreSignaler(s3, 2, 1);
		
		// One-shot timer for t3.
		WaitableTimer t3 = new WaitableTimer();
		t3.set(5000, false);
		
		System.out.println("WaitFor.test: Waiting for one of e3, s3, or t3...");
		
		// This should succeed.
		multipleObjects(new IWaitableObject[] { e3, s3, t3 }, false);

		System.out.println("WaitFor.test: Some one was signaled!");
	}
	
	// Test WaitFor.
	public void test(Object param) throws TestFailedException
	{
		test();
	}
	
	// Waits on one object.
	public static int singleObject(IWaitableObject object)
	{
		return(object.waitForSingleObject());
	}
	
	// Waits on one object.
	public static int singleObject(IWaitableObject object, long timeout)
	{
		return(object.waitForSingleObject(timeout));
	}
	
	// Static main function to test the class.
	public static void main(String[] args)
	{
		try
		{
			(new WaitFor()).test();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.exit(0);
	}

	// Waits on multiple objects.
	public static int multipleObjects(IWaitableObject[] objects, boolean waitAll)
	{
		// A timeout of zero makes each Waiter wait with no time limit.
		return(multipleObjects(objects, waitAll, 0));
	}
	
	// Waits on multiple objects. This function pretty much emulates Win32's WaitForMultipleObjects().
	public static int multipleObjects(IWaitableObject[] objects, boolean waitAll, long timeout)
	{
		// An empty array makes no waiters, skips the wait loop and returns WAIT_SUCCEEDED. A null
		// array throws NullPointerException here.
		int count = objects.length;
		Waiter[] waiters = null;
		// Each time a waiter is done waiting it releases the notifier once.
		Semaphore notifier = new Semaphore(count);

		waiters = new Waiter[count];
		
		// For each object, throw a thread in there to wait for it.
		for (int i = 0; i < count; ++i)
		{
			// Take one count per waiter; the waiter gives it back when it's done waiting.
			notifier.acquire();
			
			// The count is taken before the waiter starts, so its release can never come before
			// the matching acquire.
			waiters[i] = new Waiter(objects[i], timeout, notifier);
		}

		// Now that the waiters are all ready, wait on the notifier.
		boolean release = false;
		boolean interrupt = false;
		// If waitAll is set and every object is signaled, the last scan leaves WAIT_SUCCEEDED. The
		// caller then holds all the objects and must release them.
		int result = IWaitableObject.WAIT_SUCCEEDED;
		int windex = -1;
		
		// This loop waits for all waiters to be done, it's pretty complicated because
		// one of three things can happen:
		// 1. All the objects are signaled (and a multi wait would have succeeded)
		// 2. One or more of the objects failed to be acquired, in this case all
		//    the objects have to be released, or it's like a deadlock.
		// 3. One or more of the objects timed out while waiting.
		for (int i = 0; interrupt == false && release == false && i < count; ++i)
		{
			// Blocks until one more waiter has finished. After count passes, every waiter has
			// finished.
			notifier.acquire();

			// Scanning from 0 means the lowest finished index decides the result, not the waiter
			// that finished first.
			for (int j = 0; j < count; ++j)
			{
				result = waiters[j].getResult();
				if (false == waitAll && IWaitableObject.WAIT_SUCCEEDED == result)
				{
					// If we're waiting for only one of the objects and it's signaled,
					// then we know we're ok.
					interrupt = true;
					windex = j;
					// The result carries the index: for example WAIT_SUCCEEDED + 2 when objects[2]
					// is the one found signaled.
					result += j;
					break;
				}
				else if (IWaitableObject.WAIT_ABANDONED == result)
				{
					release = true;
					windex = j;
					// Likewise WAIT_ABANDONED + j, so it equals WAIT_ABANDONED only when j is 0.
					result += j;
					break;
				}
				else if (IWaitableObject.WAIT_TERMINATED == result)
				{
					release = true;
					windex = j;
					// A timeout reports WAIT_TERMINATED with no index added.
					break;
				}
			}
		}
				
		// If we're releasing, i.e. some object failed to be acquired, then the
		// waiters still waiting are interrupted, and the objects that were
		// signaled have to be released.
		if (release)
		{
			// Objects whose waiters timed out or were abandoned are left as they are. Only
			// acquired ones are released.
			System.out.println("WaitFor.multipleObjects: Waiter #" + windex + " failed...cleaning up!");
			
			for (int i = 0; i < count; ++i)
			{
				int waiterResult = waiters[i].getResult();
				
				// This object was signaled, and we didn't get to release it!
				if (IWaitableObject.WAIT_SUCCEEDED == waiterResult)
				{
					System.out.println("  WaitFor.multipleObjects: Releasing: " + objects[i]);
					objects[i].release();
				}
				else if (-1 == waiterResult)
				{
					System.out.println("  WaitFor.multipleObjects: Interrupting: " + waiters[i]);
					// waitForSingleObject() on a Waiter joins it, so after that its result is
					// final.
					waiters[i].interrupt();
					// It may have got its object just before the interrupt came
					if (IWaitableObject.WAIT_SUCCEEDED == waiters[i].waitForSingleObject() && IWaitableObject.WAIT_SUCCEEDED == waiters[i].getResult())
						objects[i].release();
				}
			}
		}

		// If we were interrupting, so one of the objects we are waiting on
		// was signaled, we just stop the other ones.
		else if (interrupt)
		{
			System.out.println("WaitFor.multipleObjects: One of the objects is signaled, and that's enough!");
			
			// Terminate the others.
			for (int i = 0; i < count; ++i)
			{
				// The signaled object at windex is not released. It stays acquired for the caller,
				// who gets its index in the result.
				if (windex != i)
				{
					int waiterResult = waiters[i].getResult();
					if (-1 == waiterResult)
					{
						System.out.println("  WaitFor.multipleObjects: Interrupting: " + waiters[i]);
						waiters[i].interrupt();
						// It may have got its object just before the interrupt came
						if (IWaitableObject.WAIT_SUCCEEDED == waiters[i].waitForSingleObject() && IWaitableObject.WAIT_SUCCEEDED == waiters[i].getResult())
							objects[i].release();
					}
					else if (IWaitableObject.WAIT_SUCCEEDED == waiterResult)
					{
						System.out.println("  WaitFor.multipleObjects: Releasing: " + objects[i]);
						objects[i].release();
					}
				}
			}
		}

		return(result);
	}
}
