/*
 * Starts the HSQLDB server on a background thread with the given arguments, then checks
 * runServer.txt every five seconds. Once it finds a line containing "connections ...", it waits a
 * second, launches NextVal.bat and runMain.bat, and ends the polling loop. The file is read again
 * from its first line on each pass.
 */
package cc.bralarel.ic.gui.DataServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ServerStart extends Thread {
  String[] arguments;
  static boolean running=true;
  public ServerStart(String[] args){;
     this.arguments=args;
  }

  public void run(){
    org.hsqldb.Server.main(arguments);
  }


  public static void main(String args[]) {
    new ServerStart(args).start();
    while(running) {
       try{
        Thread.sleep(5000);
        try {
            BufferedReader in = new BufferedReader(new FileReader("runServer.txt"));
            String line;

            while((line = in.readLine()) != null) {
                // indexOf must be greater than 0, so the text counts only when something comes
                // before it on the line.
                if(line.indexOf("connections ...")>0) {
                   Thread.sleep(1000);
                   Runtime.getRuntime().exec("NextVal.bat");
                   Runtime.getRuntime().exec("runMain.bat");
                   running=false;
                }
            }
            in.close();
        } catch (IOException e) {
             e.printStackTrace();
        }
      }catch(Exception e){
          e.printStackTrace();
      }

    }


  }

}
