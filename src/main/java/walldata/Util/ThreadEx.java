package walldata.Util;

import java.util.Vector;

import walldata.ZeroDefect.ICheckValidity;
import walldata.ZeroDefect.ITestable;
import walldata.ZeroDefect.ObjectIsCorruptException;
import walldata.ZeroDefect.TestFailedException;

/**
 ThreadEx is a message based thread. Derived classes can override the dispatchMessage()
 method to perform custom handling of the messages.
 */
public class ThreadEx extends Thread implements ITestable, ICheckValidity
{
	// A message to cause a thread to die.
	public static final Object QUIT_MESSAGE = new Object();
	
	//	The head of the message list is the front of the vector.
	private Vector m_MessageQueue;

	// Test the ThreadEx class.
	public void test() throws TestFailedException
	{
		try
		{
			ThreadEx	t1;
			
			t1 = new ThreadEx(true)
			{
				protected void dispatchMessage(Object msg)
				{
					System.out.println(msg);
				}
			};
			
			// Post some messages.
			synchronized (t1.m_MessageQueue)
			{
				// postMessage() locks the same queue again. Java monitors are reentrant, so this
				// does not block.
				t1.postMessage(new String("First message"));
				t1.postMessage(new String("Second message"));
				t1.postMessage(new String("Third message"));

				// Holding t1's queue lock keeps t1 from dispatching yet.
				if (3 != t1.m_MessageQueue.size())
					throw new TestFailedException("Not all messages got into t1's queue!");
			}
			
			// Now the thread should dispatch its messages.
			java.lang.Thread.sleep(1000);
			synchronized (t1.m_MessageQueue)
			{
				// A second should be enough for t1 to take at least one message off once the lock
				// is dropped.
				if (3 == t1.m_MessageQueue.size())
					throw new TestFailedException("Messages arent' being dispatched from t1's queue!");
			}
			
			// Send QUIT_MESSAGE, and make sure the thread quits.
			t1.postMessage(QUIT_MESSAGE);
			java.lang.Thread.sleep(1000);
			if (t1.isAlive() == true)
				throw new TestFailedException("t1 didn't respond to the QUIT_MESSAGE!");
		}
		catch (InterruptedException e)
		{
			throw new TestFailedException(e.toString());
		}
	}

	// Test the ThreadEx class.
	public void test(Object param) throws TestFailedException
	{
		test();
	}

	// Initialization method. Needed because the following constructors can't be expressed
	// in terms of each other.
	protected void initialize(boolean autoStart)
	{
		// Thread's constructor calls this override, so the queue must exist before
		// super.initialize() can start run(), which locks the queue at once.
		m_MessageQueue = new Vector();
		super.initialize(autoStart);
	}
	
	// Constructors. The only difference between these and the java.lang.Thread versions is that we
	// have an "auto start" flag.
	public ThreadEx()
	{
		super();
	}
	
	public ThreadEx(boolean autoStart)
	{
		super(autoStart);
	}

	public ThreadEx(Runnable target, boolean autoStart)
	{
		super(target, autoStart);
	}

	public ThreadEx(ThreadGroup group, Runnable target, boolean autoStart)
	{
		super(group, target, autoStart);
	}

	public ThreadEx(String name, boolean autoStart)
	{
		super(name, autoStart);
	}

	public ThreadEx(ThreadGroup group, String name, boolean autoStart)
	{
		super(group, name, autoStart);
	}

	public ThreadEx(Runnable target, String name, boolean autoStart)
	{
		super(target, name, autoStart);
	}

	public ThreadEx(ThreadGroup group, Runnable target, String name, boolean autoStart)
	{
		super(group, target, name, autoStart);
	}

	// Adds a message to the queue and wakes the threads waiting on it.
	public void postMessage(Object message)
	{
		if (null == m_MessageQueue)
			throw new RuntimeException("ThreadEx.postMessage(): Message queue is null!");
		
		synchronized (m_MessageQueue)
		{
			m_MessageQueue.addElement(message);
			
			// There might be multiple threads waiting for work.
			m_MessageQueue.notifyAll();
		}
	}

	// Verify the class's integrity.
	public void checkValidity() throws ObjectIsCorruptException
	{
		if (null == m_MessageQueue)
			throw new ObjectIsCorruptException("Message queue is null!");
	}
	
	// Test function.
	public static void main(String[] args)
	{
		try
		{
			(new ThreadEx()).test();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The default does nothing. QUIT_MESSAGE is also passed here before the thread stops.
	 */
	protected void dispatchMessage(Object message)
	{
	}
	
	// This is the primary thread function. Messages are removed from the queue and
	// dispatched until it is empty, then the thread waits for more.
	public final void run()
	{
		// final, so subclasses change behaviour only through dispatchMessage(). Messages are
		// handled in the order they were posted.
		for (boolean quit = false; quit == false;)
		{
			Object message;
			
			do
			{
				message = null;
				synchronized (m_MessageQueue)
				{
					if (m_MessageQueue.isEmpty() == false)
					{
						message = m_MessageQueue.elementAt(0);
						m_MessageQueue.removeElementAt(0);
					}
				}
				
				// A posted null is removed but never dispatched, and it ends this draining pass.
				if (null != message)
				{
					// Dispatched outside the lock, so posters are not blocked meanwhile and
					// dispatchMessage() may post to its own queue.
					dispatchMessage(message);			
					// Compared by identity. Any messages posted after QUIT_MESSAGE stay in the
					// queue unhandled.
					if (QUIT_MESSAGE == message)
					{
						quit = true;
						break;
					}
				}
			}
			while (message != null);
			
			// If there is no work to be done, then sleep.
			if (quit == false)
			{
				synchronized (m_MessageQueue)
				{
					// An interrupt only causes another pass. Only QUIT_MESSAGE ends run().
					try
					{
						// A message may have arrived since the queue was last checked.
						if (m_MessageQueue.isEmpty())
							m_MessageQueue.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}		
	}
}
