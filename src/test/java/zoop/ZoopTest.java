/*
 * Starts the viewer through ZoopViewer.main for each test and finds its frame and Zoop instance.
 * It then checks Zoop's lifecycle against live state: threads found by name, listeners registered
 * on the canvas and the toolkit, log lines written to System.out, and the canvas pixels read back
 * from the screen. Each test ends by closing the window the way a user would, and then checks that
 * no DataThread or GraphicsThread is still alive.
 */
package zoop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.EventListener;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs Zoop as ZoopViewer shows it; the lifecycle calls come from the test thread, off the EDT. */
class ZoopTest {
	private JFrame frame;
	private Zoop zoop;

	@BeforeEach
	void startViewer() throws Exception {
		// main returns only after the frame is packed and visible, because it waits on the EDT
		// with invokeAndWait, so the frame can be looked up straight away.
		ZoopViewer.main(new String[] { "width=320", "height=200" });
		// Frame.getFrames also returns frames that earlier tests disposed of, so only a
		// displayable frame titled Zoop is taken.
		for (Frame each : Frame.getFrames()) {
			if (each.isDisplayable() && "Zoop".equals(each.getTitle())) {
				frame = (JFrame) each;
			}
		}
		zoop = (Zoop) frame.getContentPane().getComponent(0);
	}

	@AfterEach
	void closeWindow() {
		// Posting WINDOW_CLOSING runs the viewer's windowClosing listener on a new thread, which
		// calls stop, destroy and then dispose. The frame stops being displayable only after all
		// three have run.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !frame.isDisplayable());
		assertNull(thread("DataThread"));
		assertNull(thread("GraphicsThread"));
	}

	@Test
	void startShowsTheCanvasDrawnGreenOnBlack() {
		// The size comes from the width=320 and height=200 arguments passed to main.
		assertEquals(new Dimension(320, 200), canvas().getSize());
		waitFor(() -> drawsGreenOnBlack(canvas()));
	}

	@Test
	void inputGoesToTheDataThread() {
		Canvas canvas = canvas();
		InterruptibleThread data = thread("DataThread");
		// The data thread must be registered for each of the four kinds of canvas input, and also
		// as a toolkit-wide listener for window events.
		for (EventListener[] listeners : new EventListener[][] { canvas.getKeyListeners(), canvas.getMouseListeners(),
				canvas.getMouseMotionListeners(), canvas.getMouseWheelListeners() }) {
			assertTrue(Arrays.asList(listeners).contains(data));
		}
		assertTrue(listensToWindowEvents(data));
	}

	@Test
	void stopPausesBothThreadsAndStartDrawsOnANewCanvas() {
		Canvas before = canvas();
		zoop.stop();
		assertFalse(thread("DataThread").isEnabled());
		assertFalse(thread("GraphicsThread").isEnabled());

		zoop.start();
		Canvas after = canvas();
		// start builds a fresh canvas rather than reusing the one that was there before stop, and
		// gives it a buffer strategy and the same data thread as listener.
		assertNotSame(before, after);
		assertNotNull(after.getBufferStrategy());
		assertTrue(Arrays.asList(after.getKeyListeners()).contains(thread("DataThread")));
		assertTrue(thread("DataThread").isEnabled());
		waitFor(() -> drawsGreenOnBlack(after));
	}

	@Test
	void destroyEndsTheThreadsAndInitDrawsAgain() {
		InterruptibleThread data = thread("DataThread");
		InterruptibleThread graphics = thread("GraphicsThread");
		zoop.destroy();
		assertFalse(data.isAlive());
		assertFalse(graphics.isAlive());
		assertFalse(listensToWindowEvents(data));
		// destroy removes the canvas from the content pane and removes the toolkit window
		// listener, as well as ending both threads.
		assertEquals(0, zoop.getContentPane().getComponentCount());

		zoop.init();
		assertNotSame(data, thread("DataThread"));
		assertNotSame(graphics, thread("GraphicsThread"));
		waitFor(() -> drawsGreenOnBlack(canvas()));
	}

	@Test
	void callsFromTheWrongStateAreIgnored() {
		Canvas canvas = canvas();
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Zoop reports ignored calls on System.out, so output is captured with an autoflushing
		// stream and put back in finally.
		System.setOut(new PrintStream(log, true));
		try {
			zoop.start();
			zoop.stop();
			zoop.stop();
			// A Zoop that was never initialised is still in state CREATED, so resize is ignored.
			new Zoop().resize(1, 1);
		} finally {
			System.setOut(console);
		}
		assertTrue(log.toString().contains("ignoring call to start because state was STARTED"));
		assertTrue(log.toString().contains("ignoring call to stop because state was STOPPED"));
		assertTrue(log.toString().contains("ignoring call to resize because state was CREATED"));
		// Splitting on the phrase gives one more piece than there are matches. For example, "a
		// done stopping b" splits into 2 pieces, which means 1 stop was carried out.
		assertEquals(1, log.toString().split("done stopping").length - 1);
		assertSame(canvas, canvas());
	}

	/**
	 * Polls every 10 ms and fails with "timed out" if the condition is still false after 5
	 * seconds.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			LockSupport.parkNanos(10_000_000);
		}
	}

	private static InterruptibleThread thread(String name) {
		// getAllStackTraces lists only live threads, so this returns null once a thread has ended.
		return (InterruptibleThread) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name))
				.findFirst().orElse(null);
	}

	private static boolean listensToWindowEvents(InterruptibleThread data) {
		// The toolkit hands back listeners registered with a mask wrapped in
		// AWTEventListenerProxy, so each one is unwrapped before the identity check.
		return Arrays.stream(Toolkit.getDefaultToolkit().getAWTEventListeners(AWTEvent.WINDOW_EVENT_MASK))
				.anyMatch(listener -> ((AWTEventListenerProxy) listener).getListener() == data);
	}

	private Canvas canvas() {
		for (Component component : zoop.getContentPane().getComponents()) {
			if ("drawCanvas".equals(component.getName())) {
				return (Canvas) component;
			}
		}
		return null;
	}

	/** Reads the canvas back from the screen: mostly black, with some green text. */
	private static boolean drawsGreenOnBlack(Canvas canvas) {
		// getLocationOnScreen throws unless the canvas is showing, so a canvas that is not yet
		// showing counts as not drawn.
		if (!canvas.isShowing()) {
			return false;
		}
		try {
			BufferedImage shot = new Robot().createScreenCapture(new Rectangle(canvas.getLocationOnScreen(), canvas.getSize()));
			int black = 0, green = 0;
			for (int x = 0; x < shot.getWidth(); x++) {
				for (int y = 0; y < shot.getHeight(); y++) {
					int rgb = shot.getRGB(x, y) & 0xffffff;
					black += rgb == 0 ? 1 : 0;
					// A pixel counts as green when its green channel is above 128 and its red and
					// blue channels are both below 64. For example, 0x00C000 counts.
					green += (rgb >> 8 & 0xff) > 128 && (rgb >> 16) < 64 && (rgb & 0xff) < 64 ? 1 : 0;
				}
			}
			// For a 320×200 canvas, this needs more than 32000 pure black pixels and more than 20
			// green ones.
			return black > shot.getWidth() * shot.getHeight() / 2 && green > 20;
		} catch (Exception e) {
			// Any failure, for example a Robot that cannot be created, counts as not drawn yet, so
			// waitFor keeps retrying until it times out.
			return false;
		}
	}
}
