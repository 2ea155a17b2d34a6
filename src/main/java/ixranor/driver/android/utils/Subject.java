/*
 * Keeps observers in attach order and, on notifyObservers, calls update on each in that order; an
 * observer attached twice is called twice.
 */
package ixranor.driver.android.utils;

import java.util.Vector;

/**
 * Avisa a sus observadores (utils.Observer) llamando a update() de cada uno.
 */
public class Subject {

	private Vector<Observer> observers = new Vector<Observer>();

	public void attach(Observer observer) {
		observers.addElement(observer);
	}

	public void notifyObservers() {
		// The size is read on each pass, so an observer attached during notification on the same
		// thread is called in the same round.
		for (int i = 0; i < observers.size(); i++) {
			observers.elementAt(i).update();
		}
	}
}
