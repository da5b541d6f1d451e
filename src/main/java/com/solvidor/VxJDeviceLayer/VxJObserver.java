/*
 * Holds an integer state and, once an observer id is set, forwards every update of that state to
 * the native UpdateStateValue call; StopObserving puts both back to -1, which stops the
 * forwarding.
 */
package com.solvidor.VxJDeviceLayer;

public class VxJObserver {
	
	private int state;
	private int observerId;

	public VxJObserver()
	{
		this.state=-1;
		this.observerId=-1;
	}
	
	public int StartObserving(int observerId)
	{
		this.observerId=observerId;
		return 0;
	}
	
	public void StopObserving()
	{
		this.state=-1;
		this.observerId=-1;
	}
	
	public void UpdateObserver (int newVal)
	{
		this.state=newVal;
		if (this.observerId!=-1)
		{
			UpdateStateValue(this.observerId, this.state);
		}
	}
	
	public int getState()
	{
		return state;
	}

	public native static void UpdateStateValue(int intstanceId, int newVal); 
}
