/*
 * Builds the applet: a MiCanvas fills the centre, and a panel on the east holds the gas chooser,
 * the temperature and hole-area fields, two buttons and the text area for time and pressure rows.
 * init starts one Hilo, which stays parked until Nuevo passes the parsed inputs to setNuevo and
 * sends it message 1. Gráfica only forwards to canvas.setGrafica.
 */
package gases6;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GasesApplet6 extends Applet implements ActionListener {
	MiCanvas canvas;
	Hilo hilo;
	Choice chGas= new Choice(); // en el orden de MiCanvas.masas
	TextField tTemperatura= new TextField("300"); // K
	TextField tArea= new TextField("0.1"); // mm²
	Button btnNuevo= new Button("Nuevo");
	Button btnGrafica= new Button("Gráfica");
	TextArea tDatos= new TextArea("", 8, 14, TextArea.SCROLLBARS_VERTICAL_ONLY);

	public void init() {
		setLayout(new BorderLayout());
		canvas= new MiCanvas(this);
		add("Center", canvas);
		String[] gases= {"Hidrógeno", "Oxígeno", "Nitrógeno", "Helio", "Desconocido", "Vapor de agua"};
		for (int i=0; i<gases.length; i++) chGas.add(gases[i]);
		Panel controles= new Panel(new GridLayout(0, 1));
		controles.add(chGas);
		controles.add(new Label("Temperatura (K)"));
		controles.add(tTemperatura);
		controles.add(new Label("Área orificio (mm²)"));
		controles.add(tArea);
		controles.add(btnNuevo);
		controles.add(btnGrafica);
		controles.add(new Label("t(min), p(atm)"));
		Panel panel= new Panel(new BorderLayout());
		panel.add("North", controles);
		panel.add("Center", tDatos);
		add("East", panel);
		// Gráfica starts disabled and is disabled again on each new run; the tests take its
		// re-enabling as the sign that a run has ended.
		btnGrafica.setEnabled(false);
		btnNuevo.addActionListener(this);
		btnGrafica.addActionListener(this);
		// One thread serves every run; it does nothing until putMsg makes msg nonzero.
		hilo= new Hilo(canvas);
		hilo.start();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==btnGrafica) {
			canvas.setGrafica();
			return;
		}
		// Both numbers are parsed before any state changes, so bad text leaves the previous rows,
		// button state and canvas as they were.
		double temp, area;
		try {
			temp= Double.parseDouble(tTemperatura.getText().trim());
			area= Double.parseDouble(tArea.getText().trim());
		} catch (NumberFormatException ex) {
			return; // sin números no hay experiencia nueva
		}
		// Clearing the rows and disabling Gráfica before setNuevo means a new run never shows rows
		// or a graph button left from the last one.
		tDatos.setText("");
		btnGrafica.setEnabled(false);
		canvas.setNuevo(chGas.getSelectedIndex(), temp, area);
		hilo.putMsg(1);
	}
}
