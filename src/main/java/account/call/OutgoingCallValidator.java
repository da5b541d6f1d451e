/*
 * Validates a phone number by placing an outgoing call and waiting for it to end. validate posts
 * the outgoingCallValidation event at once when AccountManager already reports the number
 * validated; otherwise it hands off to the subclass's loadPhoneNumber. A subclass passes the
 * number to activatePhoneCall, which registers a call-state listener and then dials. When the call
 * goes off hook and later returns to idle, the listener unregisters itself and calls
 * onOutgoingCallEnded. finishValidation is the closing step: it posts the same event as the
 * already-validated path and notifies VoiceManager.
 */
package account.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solvidor.infrastructure.logger.ILogger.eTag;
import com.solvidor.infrastructure.logger.Logger;

import account.AccountManager;
import events.EventBus;
import managers.VoiceManager;

public abstract class OutgoingCallValidator extends CallValidator
{
    /**
     * Set when the call goes off hook and cleared when idle follows, so an idle report that
     * arrives before the call starts is ignored.
     */
    private boolean callStarted = false;
    private String phoneNumber = null;
    protected Context context;

    public OutgoingCallValidator(Context context)
    {
        this.context = context;
    }

    private void dialNumber()
    {
        Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:dialNumber() ");

        // ACTION_CALL places the call directly; Uri.fromParts builds a tel: URI from the number
        // stored by activatePhoneCall.
        Intent callIntent = new Intent ("android.intent.action.CALL", Uri.fromParts("tel",phoneNumber,null));

        context.startActivity(callIntent);
    }

    @Override
    public void validate()
    {
        Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:validate() ");

        if (AccountManager.getInstance().isPhoneNumberValidated())
        {
            Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:validate() phone number is already validated");
            EventBus.post("com.solvidor.account.AccountManager.outgoingCallValidation", null, null);
        }
        else
        {
            Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:validate() calling loadPhoneNumber");
            loadPhoneNumber();
        }
    }

    protected abstract void loadPhoneNumber();

    protected void activatePhoneCall(String phoneNumber_)
    {
        Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:activatePhoneCall() ");

        phoneNumber = phoneNumber_;

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered before dialNumber runs, so the off-hook transition of the
        // dialed call is not missed.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        dialNumber();
    }

    private final PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        @Override
        public void onCallStateChanged(int state, String _phoneNumber)
        {
            Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:onCallStateChanged() ");

            switch(state)
            {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:onCallStateChanged() ");
                    //when Call started
                    callStarted = true;
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    if(callStarted)
                    {
                        Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:onCallStateChanged() ");
                        //when Call ended
                        callStarted = false;
                        ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                        onOutgoingCallEnded();
                        break;
                    }
            }

            Logger.get().debug("onCallStateChanged() state=" + state + " number=" + _phoneNumber);
        }
    };

    protected abstract void onOutgoingCallEnded();

    protected void finishValidation()
    {
        Logger.get().debug(eTag.ACCOUNT, "OutgoingCallValidator:finishValidation() ");

        EventBus.post("com.solvidor.account.AccountManager.outgoingCallValidation", null, null);

        VoiceManager.getInstance().onValidationFinished();
    }
}
