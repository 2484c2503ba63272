/*
 * An applet whose lifecycle methods drive two worker threads, guarded by a state enum. init acts
 * only from CREATED or DESTROYED, start only from INITED or STOPPED, and stop only from STARTED;
 * other calls are logged and ignored. Each transition's work runs on the event dispatch thread
 * through executeOnEDTAndWait, which blocks the caller until it finishes; the new state is then
 * set. init reads the size parameters, builds both threads and calls start itself. start then runs
 * or re-enables the threads, builds a double-buffered canvas, wires input to the data thread and
 * passes the canvas to the graphics thread.
 */
package zoop;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JApplet;

public class Zoop extends JApplet {
	private static final long serialVersionUID = 586953765699020406L;

	private Canvas drawCanvas;
	private Dimension newDrawCanvasDimension;
	private GraphicsEnvironment graphicsEnvironment;
	/**
	 * Every instance begins in CREATED.
	 */
	private ZoopState appletState = ZoopState.CREATED;
	private DataThread dataThread;

	private GraphicsThread graphicsThread;

	@Override
	public void init() {
		switch (appletState) {
		case CREATED:
		case DESTROYED:
			executeOnEDTAndWait(new Thread() {
				@Override
				public void run() {
					System.out.println("initializing from: " + Thread.currentThread().getName());
					newDrawCanvasDimension = new Dimension();
					// A missing or non-numeric parameter makes parseInt throw; invokeAndWait wraps
					// that in InvocationTargetException, and executeOnEDTAndWait then exits with
					// status 4.
					newDrawCanvasDimension.width = Integer.parseInt(getParameter("width"));
					newDrawCanvasDimension.height = Integer.parseInt(getParameter("height"));

					graphicsThread = new GraphicsThread();
					dataThread = new DataThread();

					graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
					graphicsEnvironment.getMaximumWindowBounds();

					System.out.println("done initializing from: " + Thread.currentThread().getName());
				}
			});

			appletState = ZoopState.INITED;
			// When the container calls start after init, the state is already STARTED, so that
			// call is ignored.
			start();

			break;
		default:
			System.out.println("ignoring call to init because state was " + appletState);
			break;
		}
	}

	@Override
	public void start() {
		switch (appletState) {
		case INITED:
		case STOPPED:
			executeOnEDTAndWait(new Thread() {
				@Override
				public void run() {
					System.out.println("starting from: " + Thread.currentThread().getName());

					// start the data processing thread
					if (!dataThread.isAlive()) {
						// On the first start the thread is new; after stop it is still alive but
						// disabled, so enableProcessing wakes it from its wait.
						dataThread.start();
					} else {
						dataThread.enableProcessing();
					}

					// start the graphics thread
					if (!graphicsThread.isAlive()) {
						graphicsThread.start();
					}

					setupDrawCanvas();

					// createBufferStrategy throws IllegalStateException on a canvas that is not
					// displayable, hence the check.
					if (drawCanvas.isDisplayable()) {
						// double buffering
						drawCanvas.createBufferStrategy(2);

						drawCanvas.addKeyListener(dataThread);
						drawCanvas.addMouseListener(dataThread);
						drawCanvas.addMouseMotionListener(dataThread);
						drawCanvas.addMouseWheelListener(dataThread);

						try {
							// Only window events are requested globally; a SecurityException is
							// logged, and startup carries on without this listener.
							Toolkit.getDefaultToolkit().addAWTEventListener(dataThread, AWTEvent.WINDOW_EVENT_MASK);
						} catch (SecurityException se) {
							System.out.println("note: could not register data thread to listen for AWT events: " + se);
						}

						// Key events reach the canvas's key listener only while it has focus.
						drawCanvas.requestFocus();

						graphicsThread.setDrawCanvas(drawCanvas);
						graphicsThread.enableProcessing();

						setVisible(true);
					} else {
						System.out.println("FATAL: drawCanvas was not displayable so the buffer strategy could not be created.");
					}

					System.out.println("done starting from: " + Thread.currentThread().getName());
				}
			});
			appletState = ZoopState.STARTED;
			break;
		default:
			System.out.println("ignoring call to start because state was " + appletState);
			break;
		}
	}

	@Override
	public void stop() {
		switch (appletState) {
		case STARTED:
			executeOnEDTAndWait(new Thread() {
				@Override
				public void run() {
					System.out.println("stopping from: " + Thread.currentThread().getName());
					dataThread.disableProcessing();
					graphicsThread.disableProcessing();
					System.out.println("done stopping from: " + Thread.currentThread().getName());
				}
			});
			// Both threads stay alive while disabled, so a later start can re-enable them.
			appletState = ZoopState.STOPPED;
			break;
		default:
			System.out.println("ignoring call to stop because state was " + appletState);
			break;
		}
	}

	@Override
	public void resize(int width, int height) {
		switch (appletState) {
		case STARTED:

			break;
		default:
			System.out.println("ignoring call to resize because state was " + appletState);
			break;
		}
	}

	@Override
	public void destroy() {
		executeOnEDTAndWait(new Thread() {
			@Override
			public void run() {
				System.out.println("destroying: from " + Thread.currentThread().getName());

				try {
					Toolkit.getDefaultToolkit().removeAWTEventListener(dataThread);
				} catch (SecurityException se) {
					System.out.println("note: could not unregister data thread from AWT events: " + se);
				}

				// postExit first enables a disabled thread so it leaves its wait, then ends its
				// loop; posting exit to both before either join lets them stop in parallel.
				dataThread.postExit();
				graphicsThread.postExit();

				try {
					dataThread.join();
					graphicsThread.join();
				} catch (InterruptedException e) {
					System.err.println("Interrupted while joining data or graphics thread: " + e);
					e.printStackTrace();
				}

				drawCanvas.setVisible(false);

				// The buffer strategy exists only if start found the canvas displayable.
				if (drawCanvas.getBufferStrategy() != null) {
					drawCanvas.getBufferStrategy().dispose();
				}

				setVisible(false);
				getContentPane().removeAll();

				System.out.println("done destroying from: " + Thread.currentThread().getName());
			}
		});
		// DESTROYED lets a later init build everything again.
		appletState = ZoopState.DESTROYED;
	}

	// convenience method to execute the runnable on the EDT and block until
	// complete.
	public static void executeOnEDTAndWait(Thread thread) {
		try {
			// invokeAndWait throws an Error if called from the event dispatch thread itself, so
			// these lifecycle methods must be called from another thread.
			EventQueue.invokeAndWait(thread);
		} catch (InterruptedException e) {
			System.err.println(Thread.currentThread().getName() + " interrupted while waiting for event to complete on the EDT");
			e.printStackTrace();
			System.exit(4);
		} catch (InvocationTargetException e) {
			System.err.println(Thread.currentThread().getName() + " caught exception in invoked runnable");
			e.printStackTrace();
			System.exit(4);
		}
	}

	/**
	 * Each start builds a new canvas, so after stop and start the listeners and buffer strategy
	 * are attached to the new canvas. The applet stays hidden while its content pane is rebuilt,
	 * and repaint is ignored because the graphics thread draws actively.
	 */
	private void setupDrawCanvas() {
		setVisible(false);
		setIgnoreRepaint(true);
		getContentPane().removeAll();
		drawCanvas = new Canvas();
		drawCanvas.setName("drawCanvas");
		drawCanvas.setSize(newDrawCanvasDimension.width, newDrawCanvasDimension.height);
		drawCanvas.setIgnoreRepaint(true);
		getContentPane().add(drawCanvas);
		getContentPane().setVisible(true);
		drawCanvas.setVisible(true);
		setVisible(true);
	}

	private enum ZoopState {
		CREATED, INITED, STARTED, STOPPED, DESTROYED
	}
}
