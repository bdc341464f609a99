/*
 * Checks that TaskQueue runs its tasks one at a time, in the order they were added. A task that
 * throws must not stop the ones after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class TaskQueueTest {

	private final List<String> events = new Vector<String>();

	private Runnable task(final String name, final boolean fails) {
		// The 50 ms sleep between the start and end events makes any overlap between tasks show up
		// as interleaved events.
		return () -> {
			events.add("start " + name);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			events.add("end " + name);
			if (fails) {
				throw new RuntimeException(name);
			}
		};
	}

	@Test
	public void runsTasksOneAtATimeInOrderPastAFailingOne() throws Exception {
		TaskQueue queue = new TaskQueue();
		queue.enqueue(task("a", false));
		queue.enqueue(task("b", true));
		queue.enqueue(task("c", false));
		// Polls up to 50 times at 50 ms, so about 2.5 s, and stops early once all six events are
		// in.
		for (int i = 0; i < 50 && events.size() < 6; i++) {
			Thread.sleep(50);
		}
		assertEquals("[start a, end a, start b, end b, start c, end c]", events.toString());
	}
}
