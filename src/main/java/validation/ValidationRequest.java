/*
 * Runs phone number validation in two server rounds. loadPhoneNumber asks the server for a number
 * to call and passes it to activatePhoneCall. When the outgoing call ends, onOutgoingCallEnded
 * sends the same request again, and only that answer can mark the account data as validated. Every
 * path ends in finishValidation, including a failed first request and a second answer of any kind.
 */
package validation;

import android.content.Context;

import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.ResponseBase;
import com.solvidor.infrastructure.network.ResponseCallback;

import account.AccountManager;
import account.call.OutgoingCallValidator;
import app.voice.api.PhoneValidationGetRequest;
import app.voice.api.PhoneValidationGetResponse;
import managers.SessionTracker;

/**
 * Validates the phone number: the phone calls the number the server names, and once that call
 * has ended the server says whether it arrived from this mobile number.
 */
public class ValidationRequest extends OutgoingCallValidator {

    public ValidationRequest(Context context) {
        super(context);
    }

    /**
     * Without a number to call the validation ends at once, unvalidated.
     */
    @Override
    protected void loadPhoneNumber() {
        // The response is cast to PhoneValidationGetResponse only on a 200 status; any other
        // status skips the call.
        newRequest().executeAsync(new ResponseCallback() {
            @Override
            protected void onResponse(ResponseBase response) {
                if (response.getStatus() == HttpResponseCode.OK_200) {
                    activatePhoneCall(((PhoneValidationGetResponse) response).getValidationNumber());
                } else {
                    finishValidation();
                }
            }
        });
    }

    @Override
    protected void onOutgoingCallEnded() {
        newRequest().executeAsync(new ResponseCallback() {
            @Override
            protected void onResponse(ResponseBase response) {
                // The && short-circuits, so the cast happens only after the status is 200; a
                // non-200 answer or isValidated() false leaves the flag unchanged.
                if (response.getStatus() == HttpResponseCode.OK_200 && ((PhoneValidationGetResponse) response).isValidated()) {
                    SessionTracker.getInstance().getAccountData().setPhoneNumberValidated(true);
                }
                finishValidation();
            }
        });
    }

    /**
     * A new request is built on each use, from the mobile number in E.164 digits and the device id
     * that AccountManager holds at that moment.
     */
    private PhoneValidationGetRequest newRequest() {
        return new PhoneValidationGetRequest(AccountManager.getInstance().getMobileNumberE164Digits(), AccountManager.getInstance().getDeviceId());
    }
}
