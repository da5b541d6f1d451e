/*
 * Immutable value pairing an event type with session data and application info, all three required
 * to be non-null, with equality, hashing and text over those fields.
 */
package app.session;

import app.utils.Preconditions;

public final class SessionEvent {
    private final ApplicationInfo applicationInfo;
    private final EventType eventType;
    private final SessionData sessionData;

    public SessionEvent(EventType eventType, SessionData sessionData, ApplicationInfo applicationInfo) {
        Preconditions.checkNotNullParameter(eventType, "eventType");
        Preconditions.checkNotNullParameter(sessionData, "sessionData");
        Preconditions.checkNotNullParameter(applicationInfo, "applicationInfo");
        this.eventType = eventType;
        this.sessionData = sessionData;
        this.applicationInfo = applicationInfo;
    }

    public final ApplicationInfo getApplicationInfo() {
        return this.applicationInfo;
    }

    public final EventType getEventType() {
        return this.eventType;
    }

    public final SessionData getSessionData() {
        return this.sessionData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionEvent)) {
            return false;
        }
        SessionEvent sessionEvent = (SessionEvent) obj;
        // eventType is compared by reference with !=, so two equal events must share the same
        // EventType instance; the other two fields go through Preconditions.areEqual.
        if (this.eventType != sessionEvent.eventType) {
            return false;
        }
        if (!Preconditions.areEqual(this.sessionData, sessionEvent.sessionData)) {
            return false;
        }
        if (!Preconditions.areEqual(this.applicationInfo, sessionEvent.applicationInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with multiplier 31; the constructor's null checks keep
        // these calls from failing.
        return (((this.eventType.hashCode() * 31) + this.sessionData.hashCode()) * 31) + this.applicationInfo.hashCode();
    }

    @Override
    public String toString() {
        return "SessionEvent(eventType=" + this.eventType + ", sessionData=" + this.sessionData + ", applicationInfo=" + this.applicationInfo + ")";
    }
}
