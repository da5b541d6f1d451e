package com.solvidor.infrastructure.utils;

/**
 * Objects that want to observe an IVObservable should implement this interface.
 * 
 * The observed value can be of any class.
 */
public interface IVObserver<ValueClass>
{
	/**
	 * observableObject tells one observer which of several sources changed.
	 */
	void onChanged(IVObservable<ValueClass> observableObject, ValueClass newState);
}
