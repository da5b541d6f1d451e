/*
 * Masks the Text field of a JSON message whose Type is SMS when
 * VoXIPDefaultsInternal.shouldCensorSMS is set, and returns the re-serialized JSON. Other messages
 * come back as given.
 */
package com.solvidor.VOIPManagerAndroid;

import org.json.JSONException;
import org.json.JSONObject;

public class VoXIPSMSUtils {

   // Replaces all non-white-space characters, except the first one, with '*'.
   public static String censorJsonSMS(String smsAsJson) {
      if (VoXIPDefaultsInternal.shouldCensorSMS) {
         try {
            JSONObject smsAsObj = new JSONObject(smsAsJson);

            // A missing Type or Text key, or input that is not a JSON object, throws
            // JSONException; the exception is logged and the input is returned unchanged. For
            // example, Text "Hi there" becomes "H* *****".
            if (smsAsObj.getString("Type").equals("SMS")) {
               String sms = smsAsObj.getString("Text");

               final StringBuilder result = new StringBuilder();
               if (sms.length() > 0) {
                  result.append(sms.charAt(0));
               }
               for (int i = 1; i < sms.length(); i++) {
                  final char c = sms.charAt(i);
                  if (!Character.isWhitespace(c)) {
                     result.append('*');
                  } else {
                     result.append(c);
                  }
               }

               smsAsObj.put("Text", result.toString());

               smsAsJson = smsAsObj.toString();
            }
         } catch (JSONException e) {
            VoXIPLogger.LogError("Parsing message failed", e);
         }
      }

      return smsAsJson;
   }
}
