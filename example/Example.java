import walldata.Util.Event;
import walldata.Util.IWaitableObject;
import walldata.Util.Process;
import walldata.Util.Thread;
import walldata.Util.WaitFor;
import walldata.Util.WaitableTimer;

// Waits on a process, an event set from a thread and a timer: first on all of them, then on any one.
public class Example {
	public static void main(String[] args) throws Exception {
		Process process = new Process(new String[] { "sleep", "1" });
		final Event event = new Event();
		// Thread(true) starts itself, so the event is set about 500 ms in without a start() call.
		new Thread(true) {
			public void run() {
				try {
					sleep(500);
				}
				catch (InterruptedException e) {
				}
				event.set();
			}
		};
		WaitableTimer timer = new WaitableTimer();
		timer.set(1500, false);

		IWaitableObject[] objects = { process, event, timer };
		// The process ends after about 1 s, the event after 500 ms and the timer after 1500 ms,
		// all well inside the 5000 ms limit.
		System.out.println("Wait for all: " + WaitFor.multipleObjects(objects, true, 5000));
		System.out.println("Wait for any: object #" + WaitFor.multipleObjects(objects, false, 5000) + " is signaled");
	}
}
