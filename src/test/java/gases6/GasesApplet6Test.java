/*
 * Drives the applet inside a Frame by calling button listeners directly, then checks the text rows
 * each gas produces and the pixels of an offscreen copy of the canvas.
 */
package gases6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Necesita un servidor X (xvfb-run): AWT no crea un applet sin pantalla.
public class GasesApplet6Test {
	Frame marco;
	GasesApplet6 applet;

	@Before
	public void abrir() {
		applet= new GasesApplet6();
		marco= new Frame();
		marco.add(applet);
		applet.init();
		marco.setSize(800, 450);
		marco.setVisible(true);
	}

	@After
	public void cerrar() {
		marco.dispose();
	}

	void pulsar(Button boton) {
		// Listeners run on the test thread, not the AWT event thread, so the call returns once
		// actionPerformed has handed the run to Hilo.
		ActionEvent e= new ActionEvent(boton, ActionEvent.ACTION_PERFORMED, boton.getLabel());
		for (ActionListener l : boton.getActionListeners()) l.actionPerformed(e);
	}

	String experiencia(int gas) throws InterruptedException {
		applet.chGas.select(gas);
		pulsar(applet.btnNuevo);
		// Polls every 100 ms for up to 90 seconds; the assertion after the loop fails if Gráfica
		// never became enabled.
		long fin= System.currentTimeMillis()+90000;
		while (!applet.btnGrafica.isEnabled() && System.currentTimeMillis()<fin) Thread.sleep(100);
		assertTrue(applet.btnGrafica.isEnabled());
		return applet.tDatos.getText();
	}

	// Lo que muestra el canvas, con las escalas de su tamaño, como lo pinta repaint().
	BufferedImage imagen() throws Exception {
		MiCanvas c= applet.canvas;
		BufferedImage im= new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Scales are recomputed from the canvas's own Graphics, then the frame is painted into the
		// image, both on the event thread.
		EventQueue.invokeAndWait(() -> {
			c.origenEscalas(c.getGraphics());
			c.update(im.getGraphics());
		});
		return im;
	}

	int vasija(BufferedImage im) {
		// Samples the point at 9/16 of the width and half the height, masking off alpha so it can
		// be compared with plain RGB values.
		return im.getRGB(applet.canvas.wAncho*9/16, applet.canvas.wAlto/2) & 0xffffff;
	}

	@Test
	public void abreConVasijaLlenaYEscalaHasta40cm() throws Exception {
		assertFalse(applet.btnGrafica.isEnabled());
		BufferedImage im= imagen();
		MiCanvas c= applet.canvas;
		assertEquals(Color.yellow.getRGB() & 0xffffff, vasija(im));
		// Just right of the bar axis, the pixel at 39 cm must be black; the loop then requires
		// non-black pixels from 41 cm up to 49 cm while they stay inside the image.
		assertEquals(0, im.getRGB(c.orgXbar+1, c.orgYbar-(int)(39*c.escPresion)) & 0xffffff);
		for (int cm=41; cm<50 && c.orgYbar-(int)(cm*c.escPresion)>=0; cm++)
			assertNotEquals("marca en " + cm + " cm", 0, im.getRGB(c.orgXbar+1, c.orgYbar-(int)(cm*c.escPresion)) & 0xffffff);
	}

	@Test
	public void hidrogenoSeParaBajoUnCentesimoDeAtmosfera() throws Exception {
		// Hydrogen gives four rows, ending at 0.01 atm after 6 minutes, whereas nitrogen below
		// runs to 10 minutes.
		assertEquals("0.0, 1.0\n2.0, 0.22\n4.0, 0.05\n6.0, 0.01\n", experiencia(0));
	}

	@Test
	public void nitrogenoDuraDiezMinutosYAbreLaGrafica() throws Exception {
		assertEquals("0.0, 1.0\n2.0, 0.66\n4.0, 0.44\n6.0, 0.29\n8.0, 0.2\n10.0, 0.13\n", experiencia(2));
		// After the run the sampled point is not white; after Gráfica it is.
		assertNotEquals(0xffffff, vasija(imagen()));
		pulsar(applet.btnGrafica);
		assertEquals(0xffffff, vasija(imagen()));
	}

	@Test
	public void temperaturaNoNumericaNoEmpiezaNada() throws Exception {
		applet.tTemperatura.setText("abc");
		pulsar(applet.btnNuevo);
		// The half-second pause gives Hilo time to act, yet the row area and canvas.t must stay at
		// their initial values because parsing failed before setNuevo.
		Thread.sleep(500);
		assertEquals("", applet.tDatos.getText());
		assertEquals(0, applet.canvas.t);
	}
}
