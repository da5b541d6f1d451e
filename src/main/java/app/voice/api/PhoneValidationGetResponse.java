/*
 * Reads the number to call and the validated flag from a successful validation answer.
 */
package app.voice.api;

import com.solvidor.infrastructure.network.JsonResponse;

import org.json.JSONException;

/**
 * 200 body: {"validationNumber": number to call, "validated": true once the call arrived}, both
 * required.
 */
public class PhoneValidationGetResponse extends JsonResponse {

    private String validationNumber;
    private boolean validated;

    public PhoneValidationGetResponse() {
        super("PhoneValidationGetResponse");
    }

    @Override
    public boolean parseResponseBody() {
        try {
            // Both keys are required; if either is missing the parse fails, and validated stays
            // false unless it was read.
            validationNumber = getJsonBody().getString("validationNumber");
            validated = getJsonBody().getBoolean("validated");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getValidationNumber() {
        return validationNumber;
    }

    public boolean isValidated() {
        return validated;
    }
}
