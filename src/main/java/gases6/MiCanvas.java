/*
 * Animates gas leaking out of a vessel: the pressure follows funcion, exp(-cte*t) atmospheres with
 * t in seconds. It is drawn as a vessel whose fill fades from yellow to white, a mercury-style
 * U-tube manometer, and a live pressure-time plot. setNuevo resets every run variable and derives
 * cte from the gas mass, temperature and area. Each mover call advances one second, stores a
 * sample every pasos steps and stops the run past 600 s or below 0.01 atm. update double-buffers
 * each frame and draws the apparatus until setGrafica switches it to the log-pressure results
 * view.
 */
package gases6;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.util.Random;

public class MiCanvas extends Canvas {
	GasesApplet6 parent;
	int cAncho; // anchura de un caracter
	int cAlto; // altura de un caracter
	int wAncho; // anchura del applet
	int wAlto; // alto del applet
	int orgX; // origen de coordenadas x de la figura
	int orgY; // origen de coordenadas y de la figura
	int orgXbar; // origen de coordenadas barras verticales
	int orgYbar; // origen de coordenadas barras verticales
	int orgXgraf; // origen de coordenadas gráfica
	int orgYgraf; // origen de coordenadas gráfica
	
	/**
	 * Half the height minus one text line, divided by 45, so 45 cm fits above or below orgYbar.
	 */
	double escPresion; // pixels por centimetro
	double escalaX; // pixels por minuto
	double escalaY; // pixels por atmósfera
	final double densidadHg= 13550.0;
	double presion= 1; // presion actual
	int t= 0; // tiempo en segundos
	final int dt=1;
	/**
	 * Indexed by the nGas argument of setNuevo and scaled by 1e-3 there.
	 */
	final int[] masas= {2,32,28,4,10,18};
	double cte;
	/**
	 * Gets one point on every fourth grafica call, so the red curve stays coarse.
	 */
	Polygon pol= new Polygon(); // polígono para trazar la función
	Polygon marcas= new Polygon(); // marcas de tiempo
	int contador; // contador de tiempo	
	Random rnd= new Random(); 
	boolean bNuevo;
	/**
	 * Blue component of the fill colour, indexed by pressure: 1 atm picks the last entry, 0 giving
	 * (255,255,0) yellow, and pressures near 0 pick entry 0, giving white.
	 */
	final int[] amarillo= {255,253,251,249,244,242,240,236,234,232,230,225,223,221,217,215,213,210,206,204,
							202,198,196,193,191,187,185,183,179,176,174,170,168,166,164,159,157,155,151,149,
							147,145,140,138,136,132,130,128,125,121,119,117,113,111,108,106,102,100,98,94,
							91,89,85,83,81,79,74,72,70,66,64,62,60,55,53,51,47,45,43,
							40,36,34,32,28,26,23,21,17,15,13,9,4,0};
	Color color= Color.yellow;
	// variables para la gráfica de resultados
	double[] y= new double[12];
	double[] x= new double[12];
	int nDatos;
	boolean bGrafica= false;
	final int pasos= 120;
	Image imag;
	Graphics gBuffer;
	Dimension dim;

	public MiCanvas(GasesApplet6 padre) {
		parent= padre;
		setBackground(Color.white);		
	}

	/**
	 * Every layout field comes from here, and only paint calls it, so update redraws with the
	 * values from the last paint. escalaX spreads 10 minutes over the left half; escalaY maps 0 to
	 * 1 atm onto the plot height.
	 */
	void origenEscalas(Graphics g) {
		wAncho= getSize().width;
		wAlto= getSize().height;
		cAlto= g.getFontMetrics().getHeight();		
		cAncho= g.getFontMetrics().stringWidth("0");		
		// vasija y manómetro
		orgX= wAncho/2; 
		orgY= cAncho; 
		orgXbar= orgX+wAncho/4+4*cAlto;
		orgYbar= wAlto/2; 
		escPresion= (double)(wAlto/2-cAlto)/45;
		// gráfica p,t
		orgXgraf= 5*cAncho;
		orgYgraf= wAlto-cAncho-cAlto;
		escalaX= (wAncho/2-orgXgraf-cAlto)/10.;
		escalaY= (orgYgraf-cAlto)/1.;
	}
	
	void setNuevo(int nGas, double temp, double area) {
		// A speed that grows with the square root of temperature over mass: quadrupling temp
		// doubles it. The println only echoes it to the console.
		double vMedia= Math.sqrt(66.51249*temp/(Math.PI*masas[nGas]*1.e-3));
		System.out.println(vMedia);
		// Decay rate per second used by funcion; doubling area doubles it and halves the time to
		// any given pressure.
		cte= vMedia*area/14000.;
		presion= 1.;
		t=0;
		// Clearing npoints empties both polygons without reallocating them.
		pol.npoints=0;
		marcas.npoints= 0;
		contador= 0;
		bGrafica= false;
		nDatos= 0;
		bNuevo= true;
		repaint();
	}

	void vasija(Graphics g) {
		// primero el cuerpo principal
		g.setColor(color);
		g.fillRoundRect(wAncho/2, orgY, wAncho/4, wAlto-orgY-cAncho, cAlto, cAlto);
		g.setColor(Color.black);
		g.drawRoundRect(wAncho/2, orgY, wAncho/4, wAlto-orgY-cAncho, cAlto, cAlto);
		// engrosamos borde
		g.drawRoundRect(wAncho/2+1, orgY+1, wAncho/4-2, wAlto-orgY-cAncho-2, cAlto-1, cAlto-1);
		g.drawRoundRect(wAncho/2+2, orgY+2, wAncho/4-4, wAlto-orgY-cAncho-4, cAlto-2, cAlto-2);
		g.drawString("3.5 litros", wAncho/2+4*cAncho, wAlto-cAlto);
		// The leak jet appears only while a run is active; mover clears bNuevo when it stops.
		if (bNuevo) llave(g);
	}
	
	void llave(Graphics g) {
		g.setColor(getBackground());
		// Cuts a gap in the vessel's left wall before drawing ten random rays from it. Angles lie
		// between π/4 and 3π/4, so the rays point left, fanned up and down, and their length
		// scales with presion.
		g.fillRect(wAncho/2, orgY+(wAlto-orgY)/2, 4, cAncho);
		g.setColor(Color.black);
		int x1= wAncho/2+2, y1= orgY+(wAlto-orgY)/2+cAncho/2;
		for (int i=0;i<10;i++) { 
			double angulo= Math.PI/4+Math.PI*rnd.nextDouble()/2;
			double largo= rnd.nextDouble()*3*cAlto*presion;
			g.setColor((rnd.nextDouble() < 0.75) ? Color.lightGray : Color.gray);
			g.drawLine(x1,y1,x1-(int)(largo*Math.sin(angulo)), y1-(int)(largo*Math.cos(angulo)));
		}		
		
	}
	
	void manometro(Graphics g) {
		// primero la parte del gas
		double yManometro= (1.-presion)*100*101300/265580.;
		int x1= orgX+wAncho/4, y1=orgY+cAlto;
		g.setColor(Color.black);
		g.drawRect(x1, y1, 2*cAlto, cAncho);
		g.setColor(color);
		g.fillRect(x1-1, y1+1, 2*cAlto, cAncho-1);
		// parte agua
		x1= orgX+wAncho/4+2*cAlto; y1= orgY+cAlto+cAncho;
		g.setColor(Color.black);
		g.drawRect(x1-cAncho, y1, cAncho, wAlto-y1);
		// The left column rises by yManometro while the right column drops by the same amount.
		int y2= orgYbar-(int)(yManometro*escPresion);
		g.setColor(color);
		g.fillRect(x1-cAncho+1, y1-1, cAncho-1, y2-y1);
		g.setColor(Color.blue);
		g.fillRect(x1-cAncho+1, y2, cAncho-1, wAlto-y2);
		g.drawLine(x1,y2,orgXbar-cAncho,y2); 
		// ahora el segundo tubo
		x1= orgX+wAncho/4+2*cAlto+4*cAlto; y1= cAncho;
		g.setColor(Color.black);
		g.drawRect(x1, y1, cAncho, wAlto-y1);
		y2= orgYbar+(int)(yManometro*escPresion);
		// Rounded to one decimal for the label.
		String texto= String.valueOf((double)(Math.round(yManometro*10))/10);		
		g.drawString(texto, x1+2*cAncho, y2);
		g.setColor(getBackground());
		g.fillRect(x1+1, y1-1, cAncho-1, wAlto/2+1); 
		g.setColor(Color.blue);
		g.fillRect(x1+1, y2, cAncho-1, wAlto-y2);
		g.drawLine(x1,y2,orgXbar+cAncho,y2);
		// tercer tubo
		x1= orgX+wAncho/4+2*cAlto; y1= wAlto-cAncho;
		g.setColor(Color.black);
		g.drawRect(x1, y1, 4*cAlto, cAncho);
		g.setColor(Color.blue);
		g.fillRect(x1-1, y1+1, 4*cAlto+2, cAncho-1); 
		// escala
		g.setColor(Color.black);
		g.drawLine(orgXbar, wAlto-cAlto, orgXbar, cAncho);
		// Major ticks every 10 cm from -40 to 40; the break skips minor ticks above 40. Minor
		// ticks mark each cm, with a longer one at 5.
		for (int i=-40; i<50; i+=10) {
			y1= orgYbar-(int)(i*escPresion);
			g.drawLine(orgXbar-cAncho,y1,orgXbar+cAncho,y1);
			texto= String.valueOf(i);
			g.drawString(texto, orgXbar-cAncho-2-g.getFontMetrics().stringWidth(texto), y1+cAlto/2-cAlto/4);
			if (i==40) break;
			for (int j=1; j<10; j++) {
				y1= orgYbar-(int)((i+j)*escPresion);
				g.drawLine(orgXbar,y1,orgXbar+cAncho/2,y1);
				if (j==5) g.drawLine(orgXbar-cAncho/2,y1,orgXbar+cAncho/2,y1);
			}			
		}
		g.drawString("cm", orgXbar+cAncho, cAlto);
	}
	
	void grafica(Graphics g) {
		g.setColor(Color.black);
		g.drawLine(orgXgraf, 0, orgXgraf, orgYgraf);
		g.drawString("p(atm)", orgXgraf+cAncho, cAlto);
		// Pressure ticks every 0.1 atm, with minor ticks every 0.02.
		for (int i=0;i<=100; i+=10) {
			int y1= orgYgraf-(int)(escalaY*i/100);
			g.drawLine(orgXgraf, y1, orgXgraf-cAncho, y1);
			String texto= String.valueOf((double)i/100);
			g.drawString(texto, orgXgraf-cAncho-g.getFontMetrics().stringWidth(texto), y1+cAlto/4);
			if (i==100) break;
			for (int j=1; j<5; j++) {
				y1= orgYgraf-(int)(escalaY*(i+2*j)/100);
				g.drawLine(orgXgraf, y1, orgXgraf-cAncho/2, y1);
			}
		}
		// tiempo
		g.drawString("min", wAncho/2-3*cAncho-cAlto, orgYgraf-cAncho/2);
		g.drawLine(orgXgraf, orgYgraf, wAncho/2-cAlto, orgYgraf);
		for (int i=0;i<=10; i ++) {
			int x1= orgXgraf+(int)(i*escalaX);
			g.drawLine(x1,orgYgraf,x1,orgYgraf+cAncho);
			String texto= String.valueOf(i);
			g.drawString(texto, x1-g.getFontMetrics().stringWidth(texto)/2, orgYgraf+cAncho+cAlto);
			if (i==10) break;
			for (int j=1; j<5; j++) {
				// Minor time ticks every 0.2 minute.
				x1= orgXgraf+(int)((i+2*j/10.)*escalaX);
				g.drawLine(x1, orgYgraf, x1, orgYgraf+cAncho/2);
			}
		}		
		// Seconds become minutes through the /60: t=300 puts the dot 5*escalaX from the axis.
		int x1= orgXgraf+(int)(t*escalaX/60), y1= orgYgraf-(int)(presion*escalaY);
		if (contador%4==0) pol.addPoint(x1, y1);
		g.setColor(Color.red);
		g.drawPolyline(pol.xpoints,pol.ypoints, pol.npoints);
		g.setColor(Color.black);
		g.fillOval(x1-2,y1-2,4,4);
		// pintamos proyecciones discontinuas
		int y2=y1;
		// do-while draws at least one dash even when the point sits on the axis.
		do {
			g.drawLine(x1,y2,x1,y2+cAncho/2);
			y2+=cAncho;
		} while (y2<orgYgraf);
		int x2= x1;
		do {
			g.drawLine(x2,y1,x2-cAncho/2,y1);
			x2-=cAncho;
		} while (x2>orgXgraf);
		// Blue marks share mover's sampling condition, so they line up with the recorded data.
		if (dt*contador%pasos==0) marcas.addPoint(x1, y1);
		g.setColor(Color.blue);
		for (int i=0;i<marcas.npoints;i++) 
			g.fillOval(marcas.xpoints[i]-2,marcas.ypoints[i]-2,4,4);
		g.setColor(Color.black);
		Font oldFont= g.getFont();
		Font fuente= new Font("Times", Font.BOLD, 14);
		g.setFont(fuente);
		String numero= String.valueOf((double)(Math.round(t*10/6))/100);		
		if (numero.substring(numero.indexOf(".")).length()==2) numero+="0";
		String texto= "t(min): "+numero;
		int ancho= g.getFontMetrics().stringWidth(texto);
		g.drawString(texto, wAncho/2-2*cAncho-ancho,
				g.getFontMetrics().getHeight()+cAlto/2);
		g.setFont(oldFont); // restaurado el tipo original de letra
	}

	void mover() {
		if (dt*contador%pasos==0) {
			// t/6 is an integer division: t=120 gives 20, shown as 2.0 minutes.
			String texto1= String.valueOf((double)(Math.round(t/6))/10);
			String texto2= String.valueOf(((double)(Math.round(funcion(t)*100))/100));		
			// Integer division stores whole minutes: t=120 gives 2.
			x[nDatos]= t/60;
			y[nDatos]= funcion(t);
			nDatos++;
			parent.tDatos.append(texto1+", "+texto2+"\n");
		}
		presion= funcion(t);
		// presion stays between 0 and 1, so nivel stays within the table: 0.5 gives index 46.
		int nivel= (int)((amarillo.length-1)*presion);
		color= new Color(255,255,amarillo[nivel]);
		// Ends the run after 600 s or once pressure falls below 0.01 atm, then enables the results
		// button and hides the jet.
		if (t>600 || presion<0.01) {
			parent.hilo.putMsg(0); // se para el hilo
			parent.btnGrafica.setEnabled(true);
			bNuevo= false;						
		}
		contador++;
		t+= dt; 
		repaint(); 
	}
	
	/**
	 * Starts at 1 atm for t=0 and decays with rate cte per second.
	 */
	double funcion(double t) {
		return 1.*Math.exp(-cte*t);
	}
	
	void dispositivo(Graphics g) {
		vasija(g);
		manometro(g);		
		grafica(g);
	}
	
	public void paint(Graphics g) { 
		origenEscalas(g);				
		dispositivo(g);
	}
	
	// doble buffer para evitar el parpadeo
	public void update(Graphics g) {
		// The buffer is rebuilt when the size changes; the null test comes first, so dim is not
		// read before it is set.
		Dimension d= getSize();
		if ((gBuffer == null) || (d.width != dim.width) || (d.height != dim.height)) {
			dim= d; 
			imag= createImage(d.width, d.height);
			gBuffer= imag.getGraphics();
		}
		gBuffer.setColor(getBackground()); // subfondo
		gBuffer.fillRect(0, 0, d.width, d.height);
		if (!bGrafica)
			dispositivo(gBuffer);
		else
			resultados(gBuffer);
		// The whole frame is built off screen and copied in one call, so partial drawing is never
		// visible.
		g.drawImage(imag, 0, 0, null); // bitbltdesde imagen al canvas
	}

	void setGrafica() {
		bGrafica= true;
		repaint();
	}
	
	/**
	 * Plots log10 of pressure against minutes. The vertical axis runs down from 0 to -2.25, so
	 * escalaYY is pixels per decade. Points lie below orgYY because their logarithms are negative.
	 */
	void resultados(Graphics g) {
		int orgXX=5*cAncho, orgYY=cAlto+cAncho;
		double escalaYY= (wAlto-orgYY)/2.25, escalaXX= (wAncho-orgXX-cAncho)/10.;
		g.setColor(Color.black);
		g.drawLine(orgXX, orgYY, wAncho, orgYY);
		g.drawLine(orgXX, 0, orgXX, wAlto);
		for (int i=0;i<=10; i ++) {
			int x1= orgXX+(int)(i*escalaXX);
			g.drawLine(x1,orgYY,x1,orgYY+cAncho);
			String texto= String.valueOf(i);
			g.drawString(texto, x1-g.getFontMetrics().stringWidth(texto)/2, orgYY+cAncho+cAlto);
			for (int j=1; j<10; j++) {
				x1= orgXX+(int)((i+(double)j/10)*escalaXX);
				g.drawLine(x1, orgYY, x1, orgYY+cAncho/2);
				if (j==5) g.drawLine(x1, orgYY, x1, orgYY+3*cAncho/4);
			}
		}		
		// logp
		for (int i=0; i<3; i++) {
			int y1= orgYY+(int)(i*escalaYY);
			g.drawLine(orgXX, y1, orgXX-cAncho, y1);
			String texto= String.valueOf(-i);
			g.drawString(texto, orgXX-cAncho-g.getFontMetrics().stringWidth(texto), y1+cAlto/2);
			for (int j=1; j<10; j++) {
				y1= orgYY+(int)((i+(double)j/10)*escalaYY);
				g.drawLine(orgXX, y1, orgXX-cAncho/2, y1);
				if (j==5) g.drawLine(orgXX, y1, orgXX-3*cAncho/4, y1);
			}
		}
		g.drawString("log p", orgXX+cAncho, cAlto);
		g.drawString("t(min)", wAncho-5*cAncho, orgYY-2);
		g.setColor(Color.red);
		for (int i=0;i<nDatos;i++){
			int x1= orgXX+(int)(x[i]*escalaXX);
			// Natural log divided by ln 10 gives log10: p=0.1 lands one escalaYY below the axis.
			int y1=orgYY-(int)(Math.log(y[i])*escalaYY/Math.log(10.));
			g.fillOval(x1-2, y1-2, 4, 4);
		}
		// linea teorica
		int y2= orgYY, x2=orgXX;
		// The straight theoretical line joins log p = 0 at t=0 to its value at 600 s, the
		// 10-minute end of the axis.
		int x1= orgXX+(int)(10*escalaXX), y1=orgYY-(int)(Math.log(funcion(600))*escalaYY/Math.log(10.));
		g.setColor(Color.blue);
		g.drawLine(x1, y1, x2, y2);
		// punto final
		g.setColor(Color.black);
		// Integer arithmetic drops to the last whole minute: t=601 gives 600 s.
		double tFin= t/60*60;
		x1= orgXX+(int)(tFin*escalaXX/60);
		y1=orgYY-(int)(Math.log(funcion(tFin))*escalaYY/Math.log(10.));
		y2=y1;
		do {
			g.drawLine(x1,y2,x1,y2-cAncho/2);
			y2-=cAncho;
		} while (y2>orgYY);
		x2= x1;
		do {
			g.drawLine(x2,y1,x2-cAncho/2,y1);
			x2-=cAncho;
		} while (x2>orgXX);
		String texto= String.valueOf((double)(Math.round(Math.log(funcion(tFin))*100/Math.log(10.)))/100);
		g.drawString(texto, orgXX+cAncho, y1-2);
		// The decay constant, rounded to six decimals for display.
		texto= String.valueOf((double)(Math.round(cte*1000000))/1000000);
		g.drawString("constante: "+texto, wAncho/2+4*cAncho, wAlto-2*cAlto);
	}
	
}
