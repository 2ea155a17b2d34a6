/*
 * Holds one process-wide static Activity reference, null until code assigns it.
 */
package ixranor.driver.android;

import android.app.Activity;

public final class MyGlobal {

    public static Activity context = null;
}
