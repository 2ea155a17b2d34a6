package ixranor.driver.android.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes lines terminated by CR LF and flushes after each one, so every line is sent at once and whole,
 * even when several threads write at the same time.
 */
public class NetWriter {
    private OutputStream theOut;

    public NetWriter( Socket sc) {
    	try {
            theOut = sc.getOutputStream();
    	} catch(Exception err) {
	    	System.out.println("NetWriter.java - NetWriter() err: " + err.getMessage());

    	}
    }

    public synchronized void putLine(String s) throws IOException {
        // The text is encoded with the platform default charset.
        theOut.write(s.getBytes());
        theOut.write("\r\n".getBytes());
        theOut.flush();
        System.out.println("NetWriter.java - putLine() mensaje: " + s);
    }
    
    public void close() {
    	try {
    		theOut.close();
    	} catch(Exception err) {
	    	System.out.println("NetWriter.java - close() err: " + err.getMessage());
    	}
    }
}
