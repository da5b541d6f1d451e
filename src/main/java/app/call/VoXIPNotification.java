/*
 * Parses a JSON notification message into a type and the fields that type carries. "Type" maps to
 * NotificationType by exact enum name, and unknown names give UnKnown. Only MissedCall, NewContact
 * and the call types Dcall, Ocall, Callback and IncomingCall fill any fields. A parse error is
 * logged, leaving the object partly or wholly unset.
 */
package app.call;

import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Utils;

import java.util.EnumSet;
import java.util.Hashtable;

import org.json.JSONObject;

public class VoXIPNotification {
	public NotificationType type;
	public String from;
	public String unreadCount;
	public String text;
	public String trackId;


	public VoXIPNotification(String notficationMsg) {
		try {
			JSONObject jObject = new JSONObject(notficationMsg);
			// A missing "Type" key makes getString throw, so type stays null.
			this.type = NotificationType.fromName(jObject.getString("Type"));
			switch (this.type) {
				case MissedCall:
					this.unreadCount = jObject.optString("UnreadCount");
					break;
				case Dcall:
				case Ocall:
				case Callback:
				case IncomingCall:
					// For call types a missing TrackId becomes "" while a missing From stays null.
					this.trackId = jObject.optString("TrackId", "");
					this.from = jObject.optString("From", null);
					break;
				case NewContact:
					// optString without a fallback gives "" for missing keys.
					this.text = jObject.optString("Text");
					this.from = jObject.optString("From");
					break;
			}
		} catch (Exception e) {
			Logger.get().error("Exception in reading VoXIP Notify. Exception[%1$s]", Utils.GetException(e));
		}
	}

	public enum NotificationType {
		MissedCall,
		NewContact,
		IncomingCall,
		Rcall,
		Vcall,
		Dcall,
		Ocall,
		Callback,
		UnKnown;

		/**
		 * Filled once by the static block below; lookups are case-sensitive, so "missedcall" maps
		 * to UnKnown.
		 */
		private static final Hashtable<String, NotificationType> TYPES_BY_NAME = new Hashtable<String, NotificationType>();

		static {
			for (final NotificationType type : EnumSet.allOf(NotificationType.class)) {
				TYPES_BY_NAME.put(type.name(), type);
			}
		}

		public static NotificationType fromName(String name) {
			NotificationType type = TYPES_BY_NAME.get(name);
			return (type != null) ? type : UnKnown;
		}
	}

}
