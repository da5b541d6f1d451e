/*
 * Reports device traits read from android.os.Build, system properties and the activity service, so
 * callers can branch on OpenGL ES support, manufacturer, model and CPU architecture. Each
 * manufacturer and model check logs the value it compares.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class DeviceSpecific {

  /**
   * @return true if the GL version is at least 2.0. false otherwise.
   */
  public static boolean glVersionAtLeast_2_0(Context ctx) {
    // A product named "sdk" is counted as supporting 2.0 without asking the activity service.
    if("sdk".equals(Build.PRODUCT))
    {
      return true;
    }
    else
    {
      ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
      int glVer = am.getDeviceConfigurationInfo().reqGlEsVersion;

      // reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
      // lower 16, so 0x20000 is 2.0, and 3.0 (0x30000) also passes.
      return (glVer>=0x20000);
    }
  }

  public static void logDevice(){
      VoXIPLogger.LogDebug("Manufacturer:"+Build.MANUFACTURER+" Device:"+ Build.DEVICE);
  }

  public static Boolean isMotorola() {
      String  manufacturer = Build.MANUFACTURER;
      VoXIPLogger.LogDebug("manufacturer is "+ manufacturer.toLowerCase());
      // Lower-casing before the exact compare makes "Motorola" and "MOTOROLA" both match.
      boolean              isMotorola = manufacturer.toLowerCase().equals("motorola");
      return isMotorola;

  }
  public static Boolean isSamsung() {
      String  manufacturer = Build.MANUFACTURER;
      VoXIPLogger.LogDebug("manufacturer is "+ manufacturer.toLowerCase());
      boolean              isSamsung = manufacturer.toLowerCase().equals("samsung");
      return isSamsung;

  }
  public static Boolean isHTC() {
      String  manufacturer = Build.MANUFACTURER;
      VoXIPLogger.LogDebug("manufacturer is "+ manufacturer.toLowerCase());
      boolean              isHTC = manufacturer.toLowerCase().equals("htc");
      return isHTC;

  }
  public static Boolean isHTCOne() {
      String  device = Build.MODEL;
      VoXIPLogger.LogDebug("model is "+ device.toLowerCase());
      String lower = device.toLowerCase();
      // Needs an HTC manufacturer and a model of exactly "htc one", ignoring case, so a longer
      // model name such as "HTC One M8" fails here.
      boolean              isHTCOne = isHTC() && lower.equalsIgnoreCase("htc one");
      return isHTCOne;

  }
  public static Boolean isHTCOneX() {
      String  device = Build.MODEL;
      VoXIPLogger.LogDebug("model is "+ device.toLowerCase());
      String lower = device.toLowerCase();
      // Matches on a substring, so "HTC One X+" and "HTC OneX" both count.
      boolean              isHTCOneX = isHTC() && (lower.contains("one x")
              || lower.contains("onex"));
      return isHTCOneX;

  }
  public static boolean ArchitectureValidForWebrtc() {
      String architecture = System.getProperty("os.arch");
      // Only the string "armv6l" is rejected; any other architecture passes.
      return !architecture.equals("armv6l");
  }

}
