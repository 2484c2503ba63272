package zoop;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Does the applet host's part for Zoop, as no applet host is at hand: each argument name=value
 * becomes an applet parameter, the applet is shown in a frame, and its lifecycle is called off the
 * event dispatch thread, as a host's applet thread would.
 */
public class ZoopViewer implements AppletStub {
	private final Map<String, String> parameters = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		ZoopViewer viewer = new ZoopViewer();
		for (String arg : args) {
			String[] nameAndValue = arg.split("=", 2);
			viewer.parameters.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
		}

		Zoop zoop = new Zoop();
		zoop.setStub(viewer);
		JFrame frame = new JFrame("Zoop");
		EventQueue.invokeAndWait(() -> {
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.add(zoop);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowIconified(WindowEvent event) {
					new Thread(zoop::stop).start();
				}

				@Override
				public void windowDeiconified(WindowEvent event) {
					new Thread(zoop::start).start();
				}

				@Override
				public void windowClosing(WindowEvent event) {
					new Thread(() -> {
						zoop.stop();
						zoop.destroy();
						frame.dispose();
					}).start();
				}
			});
			// Makes the frame and so Zoop displayable, which is all the buffer strategy needs. The frame
			// is shown once, at the size of the canvas that Zoop builds.
			frame.pack();
		});

		zoop.init();
		zoop.start();
		EventQueue.invokeAndWait(() -> {
			frame.pack();
			frame.setVisible(true);
		});
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return null;
	}

	@Override
	public URL getCodeBase() {
		return null;
	}

	@Override
	public AppletContext getAppletContext() {
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
	}
}
