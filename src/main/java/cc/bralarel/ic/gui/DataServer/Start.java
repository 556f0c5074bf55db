/*
 * Launches runServer.bat as a separate process from a new thread; exec does not wait for it to
 * finish, and a launch failure is only printed.
 */
package cc.bralarel.ic.gui.DataServer;

public class Start extends Thread {
  String[] arguments;
  static boolean running=true;
  public Start(String[] args){;
     this.arguments=args;
  }

  public void run(){
    try{
      Runtime.getRuntime().exec("runServer.bat");
    }catch(Exception e){
      e.printStackTrace();
    }
  }


  public static void main(String args[]) {
    new Start(args).start();

  }

}
