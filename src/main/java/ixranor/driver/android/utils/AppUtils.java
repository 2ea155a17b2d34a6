/*
 * Static Android helpers sharing no state: an int sum, a lookup of a code for the SIM country in a
 * string-array resource, an MD5 hex digest, screen-orientation control and a ListView row lookup.
 * lockScreenOrientation pins the activity to the display's current rotation, and
 * unlockScreenOrientation hands orientation back to the sensor.
 */
package ixranor.driver.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import ixranor.driver.android.R;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public final class AppUtils{
	
	private AppUtils(){
		
	}
	
	public static int sumar(int valor1, int valor2){
		return valor1 + valor2;
	}
	
	public static String getCountryZipCode(Context ctx){
	    String CountryZipCode="";
	    String CountryID="";
	    TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    CountryID= manager.getSimCountryIso().toUpperCase();
	    // Each entry needs at least one comma. The second field is compared with the upper-cased
	    // SIM country ISO, and the first field of the first match is returned; no match returns
	    // the empty string.
	    String[] rl=ctx.getResources().getStringArray(R.array.CountryCodes);
	    for(int i=0;i<rl.length;i++){
	        String[] g=rl[i].split(",");
	        if(g[1].trim().equals(CountryID.trim())){
	            CountryZipCode=g[0];
	            break;
	        }
	    }
	    return CountryZipCode;
	}
	
	public static String string_to_md5(String sAux) {
		String sMD5 = "";
		try {
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    Formatter formatter = new Formatter();
		    // Bytes come from the platform default charset, and each digest byte becomes two
		    // lowercase hex digits. The result therefore has 32 characters, or is empty if MD5 is
		    // unavailable.
		    for (byte b : md.digest(sAux.getBytes())) {
	            formatter.format("%02x", b);
		    }
		    sMD5 = formatter.toString();
		} catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
		}
		return sMD5;
	}	
	
	public static void setScreenOrientation(Activity activity, int requestedOrientation) {
		int orientation = 0;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

		// Rotations 0 and 90 pick the normal constant, and 180 and 270 pick the reverse one. For
		// example, rotation 270 with ORIENTATION_LANDSCAPE requests
		// SCREEN_ORIENTATION_REVERSE_LANDSCAPE; any other requested value changes nothing.
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
			if (requestedOrientation == Configuration.ORIENTATION_PORTRAIT) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				activity.setRequestedOrientation(orientation);
			} else if (requestedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				activity.setRequestedOrientation(orientation);
			}
		} else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
			if (requestedOrientation == Configuration.ORIENTATION_PORTRAIT) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				activity.setRequestedOrientation(orientation);
			} else if (requestedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				activity.setRequestedOrientation(orientation);
			}
		}
	}
	
	public static void lockScreenOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation){
		case Surface.ROTATION_0: {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
		case Surface.ROTATION_90: {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		case Surface.ROTATION_180: {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		}
		case Surface.ROTATION_270: {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}
		}
	}

	public static void unlockScreenOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}	
	
    public static View getViewByPosition(int pos, ListView listView) {
        // Visible rows span first to first+childCount-1. With first 10 and 5 children that is 10
        // to 14, so position 12 returns child 2.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // Rows outside that window have no child, so the adapter builds a fresh, unattached
            // view with nothing to recycle.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }	
}
