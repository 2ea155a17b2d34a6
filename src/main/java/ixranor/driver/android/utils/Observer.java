/*
 * Callback interface with a single method taking no arguments and returning nothing.
 */
package ixranor.driver.android.utils;

public interface Observer {
	
	void update();
}
