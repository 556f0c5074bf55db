/*
 * Shows a small window with a progress bar on its own thread while another thread feeds it through
 * setValue. The volatile fields carry those values between the two threads.
 */
package cc.bralarel.ic.util;

import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public final class Progress extends Thread{
	
	JFrame frame = new JFrame();
	volatile int value = 0;
	volatile int maximum = 0;
	
	public void setValue(int i){
		value = i;
	}
	public void setMaximum(int i){
		maximum = i;
	}

	public void run(){
		frame.setVisible(true);
		frame.setSize(500,100);

    JPanel t1 = new JPanel();
    frame.getContentPane().add(t1);
    t1.setLayout(new FlowLayout());
    final JProgressBar p = new JProgressBar();
    p.setIndeterminate(true);
    // maximum is read only here, so setMaximum must be called before start; with a maximum of 100
    // the bar's maximum is 99.
    p.setMaximum(maximum-1);
            
    t1.add(p);

		frame.validate();
		frame.pack();
		frame.setLocation(300,300);
		int tmp = 0;
		// Busy-waits, yielding each pass, until value reaches maximum, then closes the window;
		// each changed value is printed.
		while (value<=maximum-1){
			p.setValue(value);
			if (tmp != value) {
				System.out.println(value);
				tmp = value;
			}
			p.setIndeterminate(false);
			yield();
		}
		frame.dispose();
	}
	
	public static void main(String [] args){
		int i;
		Progress p = new Progress();
		p.setMaximum(100);
		
		p.start();
		for (i=1;i<=100;i++){
			System.out.println(i+"*******************************");
			p.setValue(i);
			try{
				p.sleep(100);
			}catch (Exception e){}
		}
	}
}
