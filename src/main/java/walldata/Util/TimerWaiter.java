/*
 * Starts its own thread, which waits on a shared WaitableTimer and prints each signal, repeating
 * while the timer is periodic.
 */
package walldata.Util;

// Class to thoroughly abuse WaitableTimer. Used for testing.
class TimerWaiter extends Thread{
	private WaitableTimer m_Timer;
	private int m_ID;
	
	public TimerWaiter(WaitableTimer timer, int id)
	{
		m_Timer = timer;
		m_ID	= id;
		
		// Called after both fields are set, because run reads them.
		start();
	}
	
	public void run()
	{
		// Waits at least once; a one-shot timer ends the loop after its first signal.
		do
		{
			System.out.println("TimerWaiter #" + m_ID + " waiting...");
			m_Timer.waitForSingleObject();
			System.out.println("TimerWaiter " + m_ID + "'s timer is signaled!");
		}
		while (m_Timer.isPeriodic() == true);
		
		System.out.println("TimerWaiter #" + m_ID + "'s thread is done!");
	}
}
