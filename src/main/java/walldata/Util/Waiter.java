package walldata.Util;

// Class that waits on an object. Used by WaitFor to emulate WaitForMultipleObjects().
class Waiter extends Thread
{
	private Semaphore m_Notifier;	// Semaphore we notify when we're done waiting.
	private int m_Result;			// The wait result.
	private long m_Timeout;			// How long to wait, or zero to wait forever.
	private IWaitableObject m_WaitOn;
	
	// Make a thread to wait for the specified waitable object. When the wait
	// is over, the notifier will be released.
	public Waiter(final IWaitableObject waitOn, long timeout, Semaphore notifier)
	{
		m_Notifier = notifier;
		m_Result   = -1;
		m_Timeout  = timeout;
		m_WaitOn   = waitOn;

		// Daemon, so a waiter stuck on an object that is never signaled does not keep the JVM
		// running.
		setDaemon(true);
		
		start();
	}
	
	// Get the wait result. If zero, then we are signaled. If -1, we haven't finished waiting yet.
	public int getResult()
	{
		return(m_Result);
	}
	
	// Waits on the object, then releases the notifier.
	public void run()
	{
		// Zero goes to the untimed overload, because waitForSingleObject(0) on a Thread only
		// polls.
		if (0 == m_Timeout)
			m_Result = m_WaitOn.waitForSingleObject();
		else
			m_Result = m_WaitOn.waitForSingleObject(m_Timeout);
		
		System.out.println("WaitFor$Waiter.run: Waiter done waiting on " + m_WaitOn);
		// The result is stored before the notifier is released. WaitFor reads the results right
		// after each acquire.
		m_Notifier.release();
	}
}
