package walldata.Util;

/**
 * Class which sits around and waits, using the Event interface.
 * 
 */
class EventBasher implements Runnable {
    private Event m_BashOnThis;

	public EventBasher(Event bashOnThis) {
		m_BashOnThis = bashOnThis;
		new Thread(this, true);
    }
    
    public void run() {
        System.out.println(this + " is waiting on my event...");
        // The result is ignored, so an interrupted wait still prints the signalled message.
        m_BashOnThis.waitForSingleObject();
        System.out.println(this + " my event was signalled!");
    }
}
