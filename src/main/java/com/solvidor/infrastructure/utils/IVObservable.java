package com.solvidor.infrastructure.utils;

/**
 * Objects that want to be observed by other objects should implement this interface.
 * 
 * The observed value can be of any class; new values should be provided
 * to the registered IVObserver objects.
 */
public interface IVObservable<ValueClass>
{
	/**
	 * Registered observers receive new values through IVObserver.onChanged.
	 */
	void addObserver(IVObserver<ValueClass> observer);

	void removeObserver(IVObserver<ValueClass> observer);
}
