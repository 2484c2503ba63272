/*
 * Drives a counting subclass of InterruptibleThread to check two things. The loop calls
 * processData until postExit, and makes no calls between disableProcessing and enableProcessing.
 * The thread delay accepts 1 and refuses 0.
 */
package zoop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class InterruptibleThreadTest {
	private static class CountingThread extends InterruptibleThread {
		/**
		 * An AtomicInteger, because the worker thread increments it while the test thread reads
		 * it.
		 */
		final AtomicInteger calls = new AtomicInteger();

		@Override
		public void processData() {
			calls.incrementAndGet();
		}

		@Override
		public void handleInterruption(InterruptedException ie) {
		}
	}

	@Test
	void loopsUntilPostExitAndPausesWhileDisabled() throws Exception {
		CountingThread thread = new CountingThread();
		thread.startAndWait();
		assertTrue(thread.isAlive());
		ZoopTest.waitFor(() -> thread.calls.get() > 0);

		thread.disableProcessing();
		int paused = thread.calls.get();
		// If the count stays the same over 100 ms, processData was not called while processing was
		// disabled.
		Thread.sleep(100);
		assertEquals(paused, thread.calls.get());
		thread.enableProcessing();
		ZoopTest.waitFor(() -> thread.calls.get() > paused);

		thread.disableProcessing();
		// Waits until the disabled thread is parked in WAITING, so the test checks that postExit
		// also ends a thread that is blocked while disabled.
		ZoopTest.waitFor(() -> thread.getState() == Thread.State.WAITING);
		thread.postExit();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	void threadDelayTakesOneAndAboveOnly() {
		CountingThread thread = new CountingThread();
		assertTrue(thread.setThreadDelay(1));
		// Zero is refused with false, and the earlier delay of 1 stays in place.
		assertFalse(thread.setThreadDelay(0));
		assertEquals(1, thread.getThreadDelay());
	}
}
