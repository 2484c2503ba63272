/*
 * Draws a diagnostic frame through a canvas's buffer strategy on each loop pass. The frame is a
 * black background with green lines giving the canvas size, full-screen support, accelerated
 * memory and display mode of the default screen device. The thread starts disabled, so run waits
 * until a caller supplies a canvas with setDrawCanvas and then calls enableProcessing. The canvas
 * needs a buffer strategy before drawing starts.
 */
package zoop;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;

public class GraphicsThread extends InterruptibleThread {
	private Canvas drawCanvas;

	public GraphicsThread() {
		// Passing false leaves run blocked in wait until enableProcessing notifies it.
		super(false);
		setName("GraphicsThread");
	}

	@Override
	public void processData() {
		if (drawCanvas == null) {
			System.err.println("refusing to attempt to draw to a null drawCanvas!");
		} else {
			// This draws into the back buffer; nothing appears until show is called below.
			Graphics2D drawGraphics = (Graphics2D) drawCanvas.getBufferStrategy().getDrawGraphics();

			Dimension bufferDimension = drawCanvas.getSize();
			GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

			drawGraphics.transform(AffineTransform.getScaleInstance(1, 1));

			Font font = drawGraphics.getFont();
			font.deriveFont(Font.PLAIN, 0.8f);

			drawGraphics.setColor(Color.black);
			// Filling the whole canvas first stops earlier text from staying behind.
			drawGraphics.fillRect(0, 0, bufferDimension.width, bufferDimension.height);

			drawGraphics.setColor(Color.green);
			// Text lines step down by 15 pixels: 30, 45, 60 and 75.
			drawGraphics.drawString("Dimensions: " + bufferDimension.width + " x " + bufferDimension.height, 10, 30);
			drawGraphics.drawString("Fullscreen available: " + graphicsDevice.isFullScreenSupported(), 10, 45);

			drawGraphics.drawString("Accelerated memory available: " + graphicsDevice.getAvailableAcceleratedMemory() + " bytes", 10, 60);
			drawGraphics.drawString("Display mode: " + graphicsDevice.getDisplayMode().getWidth() + " by "
					+ graphicsDevice.getDisplayMode().getHeight(), 10, 75);

			// Graphics are disposed before show, then the back buffer is presented.
			drawGraphics.dispose();
			drawCanvas.getBufferStrategy().show();
		}
	}

	/**
	 * Call this before enableProcessing; while the canvas is null, each pass only prints an error.
	 */
	public void setDrawCanvas(Canvas drawCanvas) {
		this.drawCanvas = drawCanvas;
	}
	@Override
	public void handleInterruption(InterruptedException ie) {
		System.err.println("Graphics thread interrupted: " + ie);
		postExit();
	}
}
