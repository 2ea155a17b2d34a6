/*
 * Static string helpers: comma and separator splitting, conversion of an int's digits to a char,
 * and strict "1"/"0" booleans.
 */
package ixranor.driver.android.utils;

import java.util.Vector;

public final class myString {
	
	private myString() {
		
	}

    /**
     * Fills a fixed 50-slot array, leaving unused slots null and keeping empty fields; for
     * example, "a,,b" gives "a", "", "b". A 51st field throws ArrayIndexOutOfBoundsException.
     */
    public static String[] stringToArray(String s) {
    	String[] sVec= new String[50];
    	int ini, indice;
    	String auxS;
	        
    	ini= s.indexOf(",");
    	indice= 0;
    	while(true)	{
    		if(ini != -1) {
    			sVec[indice]= s.substring(0, ini);
    			++indice;
    			auxS= s.substring(ini +1);
    			s= auxS;
    			ini= s.indexOf(",");
    		}
    		else {
    			sVec[indice]= s;
    			break;
    		}
    	}
        return sVec;
    }
    
    public static char AsciiDecToChar(int leido) {
    	return (char)leido;
    }

    public static char AsciiHexToChar(int leido)  {
    	// The decimal digits are reread as hex: 41 becomes 0x41, which is 65, 'A'.
    	return (char)Integer.parseInt( leido +"", 16);	    	
    }	

    public static char AsciiOctToChar(int leido)  {
    	// Read as octal, 101 gives 65, 'A'; a digit 8 or 9 throws NumberFormatException.
    	return (char)Integer.parseInt(leido +"", 8);
    }
    
    public static String[] split(String original, String separator) {
        String[] result;

        Vector nodes = new Vector();

        System.out.println("split start...................");
        // The separator must not be empty, since indexOf of "" is 0 and the loop would never end.
        // Empty fields are kept, and at least one element is returned.
        int index = original.indexOf(separator);
        while(index>=0) {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index + separator.length());

            index = original.indexOf(separator);           
        }
        nodes.addElement( original );

        result = new String[ nodes.size() ];
        if ( nodes.size() > 0 ) {
            for ( int loop = 0; loop < nodes.size(); loop++ )
            {
                result[loop] = (String)nodes.elementAt( loop );
                System.out.println(result[loop]);
            }
        }

        return result;
    
   }
    
    public static boolean stringToBool( String s )     
    {
        boolean b;
        // Only exactly "1" and "0" are accepted; null throws NullPointerException.
        if( s.equals("1") )
            b = true;
        else if( s.equals("0")  )
            b = false;
        else
            throw new IllegalArgumentException( s +" is not a bool. Only 1 and 0 are.");
        return b;
    }
    
    public static String boolToString( boolean b ){
    	String s;
        if( b )
            s = "1";
        else
            s = "0";
        return s;
    }
    
        
}
