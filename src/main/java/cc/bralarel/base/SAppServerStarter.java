package cc.bralarel.base;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

// Accepts connections and starts an SAppServer thread for each one.
public class SAppServerStarter {
  public static final int PORT = 1234;
  public static void main(String[] args) throws IOException {
    ServerSocket s = new ServerSocket(PORT);
    System.out.println("Started: " + s);
    try {
      // Blocks until a connection occurs:
      while(true) {
        Socket socket = s.accept();
        System.out.println("Connection accepted: "+ socket);
        try {
          new SAppServer(socket);
        } catch(Exception e) {
          e.printStackTrace();
          // If the creation fails, close the socket here
          socket.close();
        }
      }
    } catch (Exception e ){
      e.printStackTrace();
    } finally {
      s.close();
    }
  }
}
