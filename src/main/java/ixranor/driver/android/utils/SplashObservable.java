/*
 * finalizo marks the observable changed first, since notifyObservers otherwise notifies nobody.
 */
package ixranor.driver.android.utils;

import java.util.Observable;

public class SplashObservable extends Observable {
	
	public void finalizo(){
		setChanged();
		notifyObservers();
	}
}
