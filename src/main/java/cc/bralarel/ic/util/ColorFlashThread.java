/*
 * Flashes a label's text colour on its own thread, alternating light grey with the given colour
 * three times at 200 ms per step and ending on the given colour.
 */
package cc.bralarel.ic.util;

import java.awt.Color;

import javax.swing.JLabel;

class ColorFlashThread extends Thread{
	JLabel nf;
	Color c;
	public ColorFlashThread(JLabel l,Color c){
		this.c = c;
		nf = l;
	}
	public void run(){
		Color cc[] = {new Color(241, 241, 241),
				c,
				new Color(241, 241, 241),
				c, 
				new Color(241, 241, 241),
				c};
		
		for (int i=0;i<cc.length;i++){
			nf.setForeground(cc[i]);
			nf.updateUI();
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
	}
}
