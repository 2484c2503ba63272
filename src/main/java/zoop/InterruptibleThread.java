package zoop;

/**
 * Calls processData repeatedly, sleeping threadDelay ms between calls, until postExit. While
 * disabled it blocks in wait() instead.
 */
public abstract class InterruptibleThread extends Thread {
	private volatile Thread thisThread;
	private volatile int threadDelay;
	private boolean enabled;

	public static int DEFAULT_THREAD_DELAY = 5;

	private Thread invoker = null;

	public InterruptibleThread() {
		this(true, DEFAULT_THREAD_DELAY);
	}

	public InterruptibleThread(boolean enabled) {
		this(enabled, DEFAULT_THREAD_DELAY);
	}

	public InterruptibleThread(int threadDelay) {
		this(true, threadDelay);
	}

	public InterruptibleThread(boolean enabled, int threadDelay) {
		this.enabled = enabled;
		this.threadDelay = threadDelay;
		// The loop keeps running only while this field refers to this thread; postExit clears it.
		this.thisThread = this;
	}

	@Override
	public final void run() {
		if (invoker != null) {
			// The invoker holds its own lock until wait() releases it, so this notify cannot
			// arrive before the wait and be lost.
			synchronized (invoker) {
				invoker.notify();
			}
		}
		// execute forever as long as the thread has an instance. this is never
		// set to null beyond the constructor if not destroyed.
		while (Thread.currentThread() == thisThread) {
			synchronized (this) {
				if (enabled) {
					processData();
				} else {
					try {
						// wait releases this object's lock so enableProcessing or postExit can
						// take it and notify.
						wait();
					} catch (InterruptedException e) {
						handleInterruption(e);
					}
				}
			}

			// Sleeping outside the synchronized block leaves the lock free between iterations for
			// enable, disable and postExit.
			try {
				Thread.sleep(threadDelay);
			} catch (InterruptedException ie) {
				handleInterruption(ie);
			}
		}

		System.out.println(Thread.currentThread().getName() + " exited");
	}

	public synchronized void postExit() {
		System.out.println(Thread.currentThread().getName() + " posted exit for " + this.getName());
		// need to still be able to exit if this is disabled
		enableProcessing();

		// Once cleared, the loop ends after its current iteration; the thread itself is not
		// interrupted.
		thisThread = null;
	}

	public synchronized void disableProcessing() {
		System.out.println(Thread.currentThread().getName() + " disabled " + this.getName());
		enabled = false;
	}

	public synchronized void enableProcessing() {
		if (!enabled) {
			try {
				System.out.println(Thread.currentThread().getName() + " enabled " + this.getName());
				enabled = true;
				notify();
			} catch (IllegalMonitorStateException imse) {
				System.out.println(imse);
			}
		}
	}

	public boolean isEnabled(){
		return this.enabled;
	}

	public int getThreadDelay() {
		return threadDelay;
	}

	public boolean setThreadDelay(int newThreadDelay) {
		boolean ret = false;
		// Values below 1 are rejected: the delay stays unchanged and false is returned.
		if (newThreadDelay >= 1) {
			threadDelay = newThreadDelay;
			ret = true;
		}

		return ret;
	}

	// synchronous start method, will only return when the threads are running
	public synchronized void startAndWait() throws InterruptedException {
		invoker = Thread.currentThread();
		System.out.println("performing synchronous start of thread");

		// get a lock on ourselves to wait for notification.
		synchronized (Thread.currentThread()) {
			start();
			Thread.currentThread().wait();
		}
		System.out.println("synchronous start is complete");
	}

	public abstract void processData();

	public abstract void handleInterruption(InterruptedException ie);
}
