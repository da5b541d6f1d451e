/*
 * Holds one value and notifies registered observers when updateValue replaces it; each observer
 * receives this observable and the new value, in registration order. The observer list is
 * copy-on-write, so notification walks a snapshot. Observers may therefore register or unregister
 * during a callback without disturbing the loop.
 */
package com.solvidor.infrastructure.utils;

import com.solvidor.infrastructure.logger.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class VObservable<ValueClass> implements IVObservable<ValueClass> {
	/**
	 * List of observers.
	 * Lifecycle management of the observers are not our responsibility
	 */
	private CopyOnWriteArrayList observers = new CopyOnWriteArrayList();
	private Object value;

	public VObservable( ValueClass value ) {
		this.value = value;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addObserver( IVObserver<ValueClass> observer ) {
		Logger.get().debug("VObservable:addObserver " + observer.getClass().getSimpleName());
		// Adding the same observer twice stores it twice, so it is notified once per registration.
		if ( !observers.add(observer) ) {
			Logger.get().warn("VObservable:addObserver Observer already exists " + observer);
		}
	}

	@SuppressWarnings("unchecked")
	public ValueClass getValue() {
		return (ValueClass) value;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void removeObserver( IVObserver<ValueClass> observer ) {
		Logger.get().debug("VObservable:removeObserver " + observer.getClass().getSimpleName());
		// Removes only the first matching occurrence.
		if ( !observers.remove(observer) ) {
			Logger.get().warn("VObservable:removeObserver removing unregistered Observer " + observer);
		}
	}

	@SuppressWarnings("unchecked")
	public void updateValue( ValueClass newValue ) {
		Logger.get().debug("VObservable:updateObservers");
		this.value = newValue;

		for ( IVObserver observer : (CopyOnWriteArrayList<IVObserver>) observers ) {
			observer.onChanged(this, value);
		}
	}
}
