/*
 * Listens to the handset's proximity sensor from the first start command onward and turns each
 * reading into a near or far flag, adjusting for two specific devices. onStartCommand gets the
 * sensor manager and registers this service as the listener. onSensorChanged passes each event to
 * updateProximity, and onDestroy unregisters. The flag lives only in the private isProximityOn
 * field.
 */
package com.solvidor.infrastructure.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.WeakReferenceBinder;

import java.util.Locale;

/*
 * Service that listens to the handset's proximity sensor and keeps track of
 * whether the user is close to the handset.
 */

public class ProximityService extends Service implements SensorEventListener{
    private Binder binder = new WeakReferenceBinder<ProximityService>(this);
    
    
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private boolean isProximityOn = false;

    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onDestroy() {
    	// sensorManager is null when onStartCommand never ran, for example when the service was
    	// only bound.
    	if(sensorManager!=null)
    		sensorManager.unregisterListener(this);
    	super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
    	Logger.get().debug(ILogger.eTag.ACTIVITIES, "ProximityService:onStartCommand() - enter");
    	if(sensorManager!=null)//Service was already started once, so lets not start it again
    	{
    		Logger.get().debug(ILogger.eTag.ACTIVITIES, "ProximityService:onStartCommand() service was already started once");    		    		
    		// START_STICKY asks the system to restart the service if it is killed.
    		return START_STICKY;    		
    	}
    	sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);            
    	proximitySensor =sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);  
    	// On the HTC One the manager is still set, so later start commands skip setup and no
    	// readings ever arrive.
    	if(!isHtcOne() )// the sensor is not registered on the HTC One
    		sensorManager.registerListener(this,
    			proximitySensor,                
    			SensorManager.SENSOR_DELAY_UI);    	  			
    	return START_STICKY;        
    }	
	
	protected boolean isHtcOne() {
		// Both values are compared lowercased, so "HTC" and "HTC One" match, but a model such as
		// "HTC One M8" does not.
		if( Build.MANUFACTURER.toLowerCase(Locale.US).equals("htc") && 
				Build.MODEL.toLowerCase(Locale.US).equalsIgnoreCase("htc one") ) {
			return true;
		}
		return false;
	}
	protected boolean isSphM900() {
		// returns true if the device is the infamous SPH-M900
		if( Build.PRODUCT.equalsIgnoreCase("SPH-M900") ) {
			return true;
		}
		return false;	
	}	
	
	/**
	 * "Near" needs a reading of at least 0 and below 5 that is also below the sensor's maximum
	 * range. For example, with a maximum of 5, a reading of 0 is near and 5 is far. With a maximum
	 * of 1, a reading of 1 is far.
	 */
	protected void updateProximity(SensorEvent sensorEvent) {		
		Logger.get().debug(ILogger.eTag.ACTIVITIES, "ProximityService:isProximityOn() [sensorEvent = " + sensorEvent + "]");
		float distance = sensorEvent.values[0];
		float maxDistance = sensorEvent.sensor.getMaximumRange();
		if( distance >= 0 && distance < 5 )
		{
			isProximityOn = (distance < maxDistance) ? true : false;
		}else
		{
			isProximityOn = false;
		}
		// the reading is inverted on the SPH-M900
		if( isSphM900() ) {
			// On that device a reading of 0 therefore gives far, and a reading at the maximum
			// range gives near.
			isProximityOn = !isProximityOn;
		}
		Logger.get().debug(ILogger.eTag.ACTIVITIES, "ProximityService:isProximityOn() isProximityOn = " + isProximityOn);
	}

	/**
	 * Accuracy changes are ignored, so the flag changes only when a new reading arrives.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		//add some logging
		Logger.get().debug(ILogger.eTag.CALLS, "ProximityService:onSensorChanged() [sensorEvent = " + event + "]");        	
		updateProximity(event);        	
	}	
}
