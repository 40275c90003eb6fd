package walldata.Util;

/**
 * Nothing more than a simple thread class which sleeps, then sets
 * an event.  Used for testing Event.
 * 
 */
class EventSignaler extends Thread {
    private Event m_Event;
    private int m_ID;

    public EventSignaler(Event event, int id) {
        m_Event = event;
        m_ID = id;

        this.start();
    }

    public void run() {
        try {
            // The 2 second delay lets waiters block before the set. An interrupt only cuts the
            // delay short, and the event is still set.
            java.lang.Thread.sleep(2000);
        }
        catch (Exception e) {
			e.printStackTrace();
        }
        System.out.println("WaitFor$EventSignaler.run: EventSignaler #" + m_ID + " setting event!");
        m_Event.set();
    }
}
