/*
 * Immutable holder for five nullable session settings, with value equality, a matching hash and a
 * labelled string form. Any field may be null, which equals, hashCode and toString all handle.
 */
package app.sessions;

import a8.l_2;

public final class SessionConfigs
{
    private final Integer cacheDuration;
    
    private final Long cacheUpdatedTime;
    
    private final Boolean sessionEnabled;
    
    private final Double samplingRate;
    
    private final Integer sessionRestartTimeout;
    
    public SessionConfigs(final Boolean sessionEnabled, final Double samplingRate, final Integer sessionRestartTimeout, final Integer cacheDuration, final Long cacheUpdatedTime) {
        this.sessionEnabled = sessionEnabled;
        this.samplingRate = samplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }
    
    public final Integer getCacheDuration() {
        return this.cacheDuration;
    }
    
    public final Long getCacheUpdatedTime() {
        return this.cacheUpdatedTime;
    }
    
    public final Boolean getSessionEnabled() {
        return this.sessionEnabled;
    }
    
    public final Integer getSessionRestartTimeout() {
        return this.sessionRestartTimeout;
    }
    
    public final Double getSamplingRate() {
        return this.samplingRate;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SessionConfigs)) {
            return false;
        }
        final SessionConfigs sessionConfigs = (SessionConfigs)o;
        // All five fields take part, so two configs are equal only when every one matches, nulls
        // included.
        return l_2.a(this.sessionEnabled, sessionConfigs.sessionEnabled) && l_2.a(this.samplingRate, sessionConfigs.samplingRate) && l_2.a(this.sessionRestartTimeout, sessionConfigs.sessionRestartTimeout) && l_2.a(this.cacheDuration, sessionConfigs.cacheDuration) && l_2.a(this.cacheUpdatedTime, sessionConfigs.cacheUpdatedTime);
    }
    
    @Override
    public int hashCode() {
        final Boolean sessionEnabled = this.sessionEnabled;
        int i = 0;
        int hashCode;
        if (sessionEnabled == null) {
            hashCode = 0;
        }
        else {
            hashCode = sessionEnabled.hashCode();
        }
        final Double samplingRate = this.samplingRate;
        int hashCode2;
        if (samplingRate == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = samplingRate.hashCode();
        }
        final Integer sessionRestartTimeout = this.sessionRestartTimeout;
        int hashCode3;
        if (sessionRestartTimeout == null) {
            hashCode3 = 0;
        }
        else {
            hashCode3 = sessionRestartTimeout.hashCode();
        }
        final Integer cacheDuration = this.cacheDuration;
        int hashCode4;
        if (cacheDuration == null) {
            hashCode4 = 0;
        }
        else {
            hashCode4 = cacheDuration.hashCode();
        }
        final Long cacheUpdatedTime = this.cacheUpdatedTime;
        if (cacheUpdatedTime != null) {
            i = cacheUpdatedTime.hashCode();
        }
        // Null fields count as 0 in a base-31 fold, with int overflow wrapping. For example, all
        // nulls give 0. Only sessionEnabled = true gives 1231 × 31⁴ = 1,136,854,351. Only
        // cacheUpdatedTime = 5L gives 5.
        return ((((hashCode * 31 + hashCode2) * 31 + hashCode3) * 31 + hashCode4) * 31) + i;
    }
    
    @Override
    public String toString() {
        // samplingRate is printed under the label sessionSamplingRate.
        final StringBuilder append = new StringBuilder().append("SessionConfigs(sessionEnabled=").append(this.sessionEnabled).append(", sessionSamplingRate=").append(this.samplingRate).append(", sessionRestartTimeout=").append(this.sessionRestartTimeout).append(", cacheDuration=").append(this.cacheDuration).append(", cacheUpdatedTime=");
        append.append(this.cacheUpdatedTime).append(')');
        return append.toString();
    }
}
