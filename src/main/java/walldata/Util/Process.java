package walldata.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import walldata.ZeroDefect.ITestable;
import walldata.ZeroDefect.TestFailedException;

/**
 * This object wraps the functionality necessary to acquire a WinNT
 * process via the java.lang.Runtime class while still implementing
 * the Process interface.  The purpose of this is to be able to 
 * waitForSingleObject on the process via the WaitFor class.
 * (Two different implementations of the IWaitableObject interface.)
 */
public class Process extends java.lang.Process implements IWaitableObject, ITestable {
	/**
	 * Whether we're running on the Microsoft VM.
	 */
    private static boolean m_IsMicrosoftVM = (-1 == System.getProperty("java.vendor").indexOf("Microsoft")) ? false : true;

    /**
     * The java.lang version of the process we're wrapping!
     */
    private java.lang.Process m_RealProcess;

	/**
	 * Does nothing for processes.
	 */
	public final void release() {
	}


	/////////////////////////////////////////////////////////////////////////////
	// ITestable implementation
	/**
	 * Test this class.
	 * 
	 * @exception	TestFailedException	Raised when the test fails.
	 */
	public void test() throws TestFailedException {
		// Nothing is tested automatically.
	}

	/**
	 * Test this class.
	 * 
	 * @param	parameter	NOOP at this point.
	 * @exception	TestFailedException	Raised when the test fails.
	 */
	public void test(Object parameter) throws TestFailedException {
		test();
	}

	/////////////////////////////////////////////////////////////////////////////
	// java.lang.Process overrides.
    /**
     * Returns the exit value of the wrapped process.  On the Microsoft VM
     * a still running process reports 259, which is turned into an
     * IllegalThreadStateException.
     */
	public int exitValue() throws IllegalThreadStateException 
	{
		int retval = m_RealProcess.exitValue();
		// java.lang.Process.exitValue throws IllegalThreadStateException while the process runs.
		// This check makes 259 behave the same way on the Microsoft VM, so a process that really
		// exits with 259 also reads as still running there.
		if ((m_IsMicrosoftVM) && (259 == retval)) {	// Used in all running processes on NT/MSVM...
			throw new IllegalThreadStateException();
		}
		else
			return retval;

	}

	/**
	 * Access to the standard output of the process.
	 * 
	 * @return		InputStream from which the process output can be read.
	 */
	public InputStream getInputStream() {
		return m_RealProcess.getInputStream();
	}

	/**
	 * Access to the standard input of the process.
	 * 
	 * @return		OutputStream to which data for the process can be written.
	 */
	public OutputStream getOutputStream() {
		return m_RealProcess.getOutputStream();
	}

	/**
	 * Returns an InputStream connected to the process standard error.
	 */	
	public InputStream getErrorStream() {
		return m_RealProcess.getErrorStream();
	}

	/**
	 * Causes the current thread to wait until this Process has 
	 * terminated.  This method returns immediately if the
	 * subprocess has already terminated.  If the subprocess
	 * has not yet terminated, the calling thread will be blocked
	 * until the subprocess exits.
	 * 
	 * @see java.lang.Process.waitFor()
	 */
	public int waitFor() throws InterruptedException {
		return m_RealProcess.waitFor();
	}

	/**
	 * Kills the subprocess.  The subprocess represented by this
	 * Process object is forcibly terminated.
	 * 
	 * @see java.lang.Process.destroy
	 */
	public void destroy() {
		m_RealProcess.destroy();
	}

	/////////////////////////////////////////////////////////////////////////////
	// New methods to the Process class.

	/**
	 * Creates a Process object which wraps no process.
	 * Useful for debugging purposes.
	 */
	public Process () {
		// Every method that delegates to m_RealProcess, isSignaled included, throws
		// NullPointerException on an object made this way.
		this.m_RealProcess = null;
	}

    /**
     * Constructor for setting the process to wrap.
     */
    public Process(java.lang.Process process) {
		m_RealProcess = process;
    }

	/**
	 * Create and execute a subprocess via java.lang.Runtime.exec().
	 */
	public Process(String command) throws IOException {
		// An IOException from exec propagates, and no object is made.
		this(Runtime.getRuntime().exec(command));
	}

	/**
	 * Create and execute a subprocess via java.lang.Runtime.exec().
	 */
	public Process(String command, String envp[]) throws IOException {
		this(Runtime.getRuntime().exec(command, envp));
	}

	/**
	 * Create and execute a subprocess via java.lang.Runtime.exec().
	 */
	public Process(String cmdarray[]) throws IOException {
		this(Runtime.getRuntime().exec(cmdarray));
	}

	/**
	 * Create and execute a subprocess via java.lang.Runtime.exec().
	 */
	public Process(String cmdarray[], String envp[]) throws IOException {
		this(Runtime.getRuntime().exec(cmdarray, envp));
	}

	/**
	 * Attempt to acquire the process.
	 * 
	 * @return		WAIT_SUCCEEDED			The process has terminated.
	 * @return		WAIT_ABANDONED			The wait was interrupted.
	 */
	public final int waitForSingleObject() {
		int retval = WAIT_SUCCEEDED; // optimism

		try {
			// The exit code is dropped; success only means the process has ended.
			this.waitFor();
		}
		catch (InterruptedException e) {
			retval = WAIT_ABANDONED;
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Convenience method which waits repeatedly on the object for the
	 * given amount of time, but only in small increments.
	 * 
	 * @param maxTimeToWait			We'll only hang around this long
	 *									waiting for someone to terminate
	 * @return		WAIT_SUCCEEDED			Huzzah!  The event we've been
	 *									waiting on happened!
	 * @return		WAIT_ABANDONED			If the event is interrupted.
	 * @return		WAIT_TERMINATED			If we timeout waiting for notification.
	 */
	public final int waitForSingleObject(long maxTimeToWait) {
		int retval = WAIT_TERMINATED;
		// Poll 100 times, spread evenly over the whole wait
		long sleepTime = maxTimeToWait / 100;

		// Example: 5000 ms gives 100 sleeps of 50 ms. Under 100 ms the sleep is 0 and the checks
		// run back to back. A negative time makes Thread.sleep throw IllegalArgumentException
		// while the process still runs. An exit during the last sleep is not checked again and
		// still gives WAIT_TERMINATED.
		for (int tries = 100; tries > 0; tries--) {
			// If done, return success!
			if (isSignaled()) {
				retval = WAIT_SUCCEEDED;
				break;
			}
			else {
				try {
					java.lang.Thread.sleep(sleepTime);
				}
				catch (InterruptedException e) {
					// An interrupt stops polling at once.
					retval = WAIT_ABANDONED;
					break;
				}
			}
		}

		// Return whatever happened
		return retval;
	}

	public static void main(java.lang.String args[]) {
		try {
			// There is no System.exit here, and test checks nothing.
			System.out.println("Microsoft VM?" + m_IsMicrosoftVM);
			Process process = new Process();

			process.test();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns whether or not this object may be obtained.
	 * 
	 * We contact the exitValue method to know whether an
	 * IllegalThreadStateException gets thrown.  If so, we
	 * are still running and are thereby not signalled.
	 * 
	 * @return		true if the object will instantly be granted
	 * @return		false if someone else owns the object
	 * 
	 * @see java.lang.Process.exitValue
	 */
	public synchronized boolean isSignaled() {
		try {
			// Goes through the exitValue above, so 259 on the Microsoft VM counts as still
			// running.
			exitValue();
			return true;
			}
		catch (IllegalThreadStateException e) {
			return false;
		}
	}
}
