/*
 * Holds the mutable state of one call: number, contact details, call type, VoIP state and flags
 * such as hold, mute, recording and speaker. The constructor derives the initial VoIP state from
 * the call type. markStarted and markEnded stamp wall-clock times that getDuration subtracts.
 * scheduleTimeout arms a one-shot daemon timer that clears itself and then reports the captured
 * number to the listener; markEnded cancels any pending timeout.
 */
package app.calls;

import app.resources.ContactLookup;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import java.util.Timer;
import java.util.TimerTask;

public class CallSession
{
    public interface TimeoutListener
    {
        void onTimeout(String number);
    }

    public String               number, formattedNumber, contactName, regionCode, callUuid;
    public CallType             callType;
    public long                 timestamp, duration, startTime;
    public ContactLookup.ContactDetails contactRef;
    public eVoipState           state;
    public boolean              isVideo, onHold = false, recording = false, speakerOn = false, muted = false, answered = false, ended = false;
    public String                       uuid;
    /**
     * Stays -1 until markEnded runs, just as startTime stays -1 until markStarted, which is what
     * hasStarted tests.
     */
    private long                        endTime = -1L;
    private Timer timeoutTimer = null;

    public CallSession(String number, long date, CallType callType, boolean isVideo, String contactName, String regionCode, String formattedNumber, String uuid, String callUuid, long duration)
    {
        this.number = number;
        this.callType = callType;
        this.contactName = contactName;
        this.regionCode = regionCode;
        this.formattedNumber = formattedNumber;
        this.uuid = uuid;
        this.isVideo = isVideo;
        this.timestamp = date;
        this.duration = duration;
        this.startTime = -1;
        this.callUuid = callUuid;
        // Incoming and turnaround calls begin as ringing and the two outgoing types as calling;
        // any other call type begins inactive.
        if (this.isIncoming())
        {
            this.state = eVoipState.CallState_Ringing;
        }
        else if (this.isOutgoing())
        {
            this.state = eVoipState.CallState_Calling;
        }
        else
        {
            this.state = eVoipState.CallState_Inactive;
        }
    }

    public void markEnded()
    {
        this.cancelTimeout();

        this.endTime = System.currentTimeMillis();
    }

    public long getDuration()
    {
        // Whole seconds, truncated by integer division: a start of 1000 ms and an end of 62500 ms
        // give 61.
        return (endTime - startTime) / 1000L;
    }

    public boolean hasStarted()
    {
        return startTime != -1;
    }

    public boolean isInProgress()
    {
        return this.state == eVoipState.CallState_In_Progress || this.state == eVoipState.CallState_Connected;
    }

    public boolean isIncoming()
    {
        return callType == CallType.Incoming_Call || callType == CallType.Incoming_Turnaround;
    }

    public boolean isRinging()
    {
        return this.isIncoming() && state == eVoipState.CallState_Ringing;
    }

    public boolean isOutgoing()
    {
        return callType == CallType.Outgoing_Offnet || callType == CallType.Outgoing_DialThrough;
    }

    public void markStarted()
    {
        this.startTime = System.currentTimeMillis();
    }

    public void scheduleTimeout(long delay, final TimeoutListener listener)
    {
        // Any earlier timer is cancelled first, so at most one timeout is pending per session.
        this.cancelTimeout();

        if (timeoutTimer == null)
        {
            // A daemon timer thread does not keep the process from exiting.
            timeoutTimer = new Timer(true);
        }

        // The number is captured now, so the listener receives the value from scheduling time even
        // if the field changes later.
        final String target = number;

        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // The timer is cleared before notifying, so the field is already null if the
                // listener schedules a new timeout.
                cancelTimeout();
                listener.onTimeout(target);
            }
        };

        timeoutTimer.schedule(task, delay);
    }

    public void cancelTimeout()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            // create new in case we want to restart
            timeoutTimer = null;
        }
    }
}
