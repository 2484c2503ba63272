/*
 * Collects input events on the AWT event thread and drains them on its own loop thread, with a
 * shared queue between the two. Every key, mouse, motion, wheel and globally dispatched AWT
 * callback hands its event to enqueueEvent. The InterruptibleThread run loop calls processData
 * repeatedly while processing is enabled, and processData empties the queue. Both sides lock the
 * queue itself, because the producer and the consumer run on different threads.
 */
package zoop;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.EventObject;
import java.util.LinkedList;

public class DataThread extends InterruptibleThread implements AWTEventListener, KeyListener, MouseListener, MouseMotionListener,
		MouseWheelListener {
	/**
	 * LinkedList is not thread-safe, so every access here happens inside a block synchronized on
	 * this list.
	 */
	private LinkedList<EventObject> eventQueue = new LinkedList<EventObject>();

	public DataThread() {
		// The no-argument super constructor enables processing from the start, with the default 5
		// ms delay between loop passes.
		super();
		setName("DataThread");
	}

	/**
	 * Process all pending data. In this case, process any new events from
	 * inputs.
	 */
	@Override
	public void processData() {
		synchronized (eventQueue) {
			while (!eventQueue.isEmpty()) {
				// push and pop both work at the head of the list, so events are removed newest
				// first and each one is discarded.
				eventQueue.pop();
			}
		}
	}

	@Override
	public void handleInterruption(InterruptedException ie) {
		System.err.println("Data thread interrupted: " + ie);
		// postExit clears the loop's thread reference, so run leaves its loop after the current
		// pass.
		postExit();
	}

	private void enqueueEvent(EventObject event) {
		synchronized (eventQueue) {
			eventQueue.push(event);
		}
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void mouseExited(MouseEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void mousePressed(MouseEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void keyPressed(KeyEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void keyReleased(KeyEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void keyTyped(KeyEvent event) {
		enqueueEvent(event);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		enqueueEvent(event);
	}

}
