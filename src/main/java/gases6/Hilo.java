/*
 * Keeps calling MiCanvas.mover with a 50 ms pause between calls while msg is nonzero, and blocks
 * on its own monitor while msg is 0.
 */
package gases6;

// Hilo de la animación: en marcha llama a canvas.mover() una vez por segundo simulado.
class Hilo extends Thread {
	MiCanvas canvas;
	int msg= 0; // 0: parado; otro: en marcha

	Hilo(MiCanvas canvas) {
		this.canvas= canvas;
		setDaemon(true);
	}

	// No espera: mover() la llama desde este mismo hilo para pararlo.
	synchronized void putMsg(int m) {
		msg= m;
		notify();
	}

	public void run() {
		try {
			while (true) {
				synchronized (this) {
					while (msg==0) wait();
				}
				canvas.mover();
				sleep(50);
			}
		} catch (InterruptedException e) {
		}
	}
}
