package walldata.Util;

import walldata.ZeroDefect.ITestable;
import walldata.ZeroDefect.TestFailedException;

/**
 Thread adds functionality to the basic Thread class by making it an IWaitableObject,
 and by giving the ability to auto start.
 */
public class Thread extends java.lang.Thread implements IWaitableObject, ITestable
{
	// Test the Thread class.
	public void test() throws TestFailedException
	{
		// t1 sleeps 5 seconds and is checked after 1, so it is alive then only if the constructor
		// started it.
		try
		{
			// Make sure "auto start" works.
			Thread	t1;
			
			t1 = new Thread(true)
			{
				// Die after 5 (maybe) seconds.
				public void run()
				{
					try
					{
						System.out.println("t1 running...");
						Thread.sleep(5000);
						System.out.println("t1 dying...");
					}
					catch (InterruptedException e)
					{
					}
				}
			};
			
			java.lang.Thread.sleep(1000);
			
			if (t1.isAlive() == false)
				throw new TestFailedException("t1 isn't alive!");
		}
		catch (InterruptedException e)
		{
			throw new TestFailedException(e.toString());
		}
		
		// Next, t2 is not auto started, so it must not be alive.
		try
		{
			Thread	t2;
			
			t2 = new Thread()
			{
				// Die after 5 (maybe) seconds.
				public void run()
				{
					try
					{
						System.out.println("t2 running...");
						Thread.sleep(5000);
						System.out.println("t2 dying...");
					}
					catch (InterruptedException e)
					{
					}
				}
			};
			
			java.lang.Thread.sleep(1000);
			// t2 is never started, so isAlive() stays false however long the sleep is.
			if (t2.isAlive() == true)
				throw new TestFailedException("t2 is alive!");
		}
		catch (InterruptedException e)
		{
			throw new TestFailedException(e.toString());
		}
	}

	// Test the Thread class.
	public void test(Object param) throws TestFailedException
	{
		test();
	}

	// Initialization method. Needed because the following constructors can't be expressed
	// in terms of each other.
	protected void initialize(boolean autoStart)
	{
		// start() runs inside the constructor, so run() can begin before a subclass constructor
		// finishes. ThreadEx sets up its queue in its initialize override before calling this one
		// for that reason.
		if (autoStart == true)
			start();
	}
	
	// Constructors. The only difference between these and the java.lang.Thread versions is that we
	// have an "auto start" flag.
	public Thread()
	{
		initialize(false);
	}
	
	public Thread(boolean autoStart)
	{
		initialize(autoStart);
	}

	public Thread(Runnable target, boolean autoStart)
	{
		super(target);
		initialize(autoStart);
	}

	public Thread(ThreadGroup group, Runnable target, boolean autoStart)
	{
		super(group, target);
		initialize(autoStart);
	}

	public Thread(String name, boolean autoStart)
	{
		super(name);
		initialize(autoStart);
	}

	public Thread(ThreadGroup group, String name, boolean autoStart)
	{
		super(group, name);
		initialize(autoStart);
	}

	public Thread(Runnable target, String name, boolean autoStart)
	{
		super(target, name);
		initialize(autoStart);
	}

	public Thread(ThreadGroup group, Runnable target, String name, boolean autoStart)
	{
		super(group, target, name);
		initialize(autoStart);
	}

	// Returns true if the thread is no longer alive.
	public synchronized boolean isSignaled()
	{
		// A thread that was never started is not alive either, so it also reads as signaled.
		if (isAlive() == true)
			return(false);
		else
			return(true);
	}

	// Waits for a thread to complete. Returns 0 when done, 1000 if interrupted.
	public final int waitForSingleObject()
	{
		try
		{
			// join() on a thread that was never started returns at once.
			join();
			return(WAIT_SUCCEEDED);
		}
		catch (InterruptedException e)
		{
			// An interrupt of the calling thread ends the wait early and is reported as
			// WAIT_ABANDONED.
			return(WAIT_ABANDONED);
		}
	}
	
	// Waits for a thread to complete. Returns 0 when done, 2000 on timeout, 1000 if interrupted.
	public final int waitForSingleObject(long timeout)
	{
		// Negative timeouts are handled like zero, which also keeps join() from rejecting them.
		try
		{
			// Zero only looks at the thread, as in NT
			if (timeout > 0)
				join(timeout);
			if (isSignaled() == true)
				return(WAIT_SUCCEEDED);
			// Still alive after the timeout means the wait timed out, reported as WAIT_TERMINATED.
			return(WAIT_TERMINATED);
		}
		catch (InterruptedException e)
		{
			return(WAIT_ABANDONED);
		}
	}

	// Releasing a thread does nothing.
	public final void release()
	{
	}
	
	// Test function.
	public static void main(String[] args)
	{
		try
		{
			Thread t = new Thread();
			t.test();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Exit explicitly, since t1 from test() is a non-daemon thread that may still be sleeping.
		System.exit(0);
	}
}
