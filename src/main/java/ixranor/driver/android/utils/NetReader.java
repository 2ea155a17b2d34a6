/*
 * Reads CR LF or LF terminated lines from a socket's input stream one byte at a time, mapping each
 * byte straight to a char.
 */
package ixranor.driver.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class NetReader {
	/**
	 * A real line never holds a CR because getLine drops them, so this value cannot match received
	 * text. Any text read before the end of the stream is discarded in favour of it.
	 */
	public static final String EOF = "\rEOF";
    private InputStream is;
    
    public NetReader( Socket sc) {
    	try {
            is = sc.getInputStream();
    	} catch(Exception err) {
	    	System.out.println("NetReader.java - NetReader() - err: " + err.getMessage());
    	}
    }

    public String getLine() throws IOException {
    	int theChar;
    	String res= "";
    	while(true) {
	  	    theChar= is.read();
	  	    if(theChar == 0x0A)
	  	    	break;
	  	    else
	  	    if(theChar == -1) {
	  	    	res= EOF;
	  	    	break;  	    	 
	  	    }
	  	    if(theChar != 0x0D) {
	  	    	res= res+ (char)theChar;
	  	    }
	  	}
    	return res;         
    }
    
    public void close() {
    	try {
    		is.close();
    	} catch(Exception err) {
	    	System.out.println("NetReader.java - close() - err: " + err.getMessage());
    	}      	
    }
}
