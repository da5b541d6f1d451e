/*
 * Immutable value holding a session id, the first session id, a session index and a start
 * timestamp, with equality, hashing and text built from all four fields.
 */
package app.session;

import app.utils.Preconditions;

public final class SessionDetails {
    private final String sessionId;
    private final String firstSessionId;
    private final int sessionIndex;
    private final long sessionStartTimestampUs;

    /**
     * Both ids are rejected when null, so hashCode can call hashCode on them without a check; the
     * index and the timestamp are stored unchecked.
     */
    public SessionDetails(String sessionId, String firstSessionId, int i, long j) {
        Preconditions.checkNotNullParameter(sessionId, "sessionId");
        Preconditions.checkNotNullParameter(firstSessionId, "firstSessionId");
        this.sessionId = sessionId;
        this.firstSessionId = firstSessionId;
        this.sessionIndex = i;
        this.sessionStartTimestampUs = j;
    }

    public final String getFirstSessionId() {
        return this.firstSessionId;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final int getSessionIndex() {
        return this.sessionIndex;
    }

    public final long getSessionStartTimestampUs() {
        return this.sessionStartTimestampUs;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to another SessionDetails whose ids match by value and whose index and
        // timestamp match exactly; the checks stop at the first difference.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionDetails)) {
            return false;
        }
        SessionDetails sessionDetails = (SessionDetails) obj;
        if (!Preconditions.areEqual(this.sessionId, sessionDetails.sessionId)) {
            return false;
        }
        if (!Preconditions.areEqual(this.firstSessionId, sessionDetails.firstSessionId)) {
            return false;
        }
        if (this.sessionIndex != sessionDetails.sessionIndex) {
            return false;
        }
        return this.sessionStartTimestampUs == sessionDetails.sessionStartTimestampUs;
    }

    @Override
    public int hashCode() {
        // Folds the four field hashes with multiplier 31 over the same fields equals compares, so
        // equal objects always hash equally.
        return (((((this.sessionId.hashCode() * 31) + this.firstSessionId.hashCode()) * 31) + Integer.hashCode(this.sessionIndex)) * 31) + Long.hashCode(this.sessionStartTimestampUs);
    }

    @Override
    public String toString() {
        return "SessionDetails(sessionId=" + this.sessionId + ", firstSessionId=" + this.firstSessionId + ", sessionIndex=" + this.sessionIndex + ", sessionStartTimestampUs=" + this.sessionStartTimestampUs + ")";
    }
}
