/*
 * Serves one client socket on its own thread, reading serialized objects and answering each with
 * one serialized reply. Each request is a HashMap whose keys name an action and whose values are
 * that action's input, and the String "END" closes the session. Deserialization accepts only
 * String and HashMap classes, so map contents must be Strings too. The thread starts from the
 * constructor, so creating the object is enough to begin serving.
 */
package cc.bralarel.base;

import cc.bralarel.util.Mysql;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashMap;

// A server thread that exchanges serialized objects and handles one client.
public class SAppServer extends Thread {
    ObjectOutputStream out;
    ObjectInputStream in;
    Socket socket;

    public SAppServer(Socket s) {
        socket = s;
        try {
            // The output stream is built first because the ObjectInputStream constructor blocks
            // until it reads the peer's stream header; if both sides opened input first, they
            // would wait on each other.
            out = new ObjectOutputStream(new DataOutputStream(socket
                    .getOutputStream()));
            in = new ObjectInputStream(new DataInputStream(socket
                    .getInputStream())) {
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Every class in the stream, including the keys and values inside a HashMap,
                    // passes through here; any other class throws and ends the session through
                    // run's catch.
                    if (!name.equals(String.class.getName())
                            && !name.equals(HashMap.class.getName())) {
                        throw new InvalidClassException(name, "unexpected class");
                    }
                    return super.resolveClass(desc);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        start(); // Calls run()
    }

    public void run() {
        try {
            while (true) {
                Object obj = in.readObject();
                System.out.println(obj);
                // Any reply-producing object other than "END" is cast to HashMap; a map with no
                // keys gets a null reply.
                if (obj.equals("END"))
                    break;
                out.writeObject(processAJob((HashMap) obj));
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println("closing...");
            try {
                // Waits a second before the last flush and close.
                Thread.sleep(1000);
                out.flush();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Object processAJob(HashMap job) {
        Object retVal = null;
        Object[] fields = job.keySet().toArray();
        for (int i = 0; i < fields.length; i++) { // only the last job's result is returned
            retVal = processAJob((String) fields[i], job.get(fields[i]));
        }
        System.out.println(retVal);
        return retVal;
    }

    private Object processAJob(String action, Object material) {
        Object retval = null;
        // Example: the pair getNextVal to order calls Mysql.getNextVal2("order") and sends the int
        // back as a String; unknown actions yield null.
        if (action.equals("getNextVal")) {
            retval = this.getNextVal((String) material);
        } else if (action.equals("test")) {
            retval = "test";
        }
        return retval;
    }

    private Object getNextVal(String key) {
        Mysql mysql = new Mysql();
        int retVal = mysql.getNextVal2(key);
        return String.valueOf(retVal);
    }

}
