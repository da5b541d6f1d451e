/*
 * Translates the server's error strings for selectivecallblock and selectivecallback requests into
 * result codes. Each code carries a resource key that getMessage turns into message text through
 * Stringer. fromServerCode is the entry point, and CallResultListener callbacks carry the
 * resulting codes.
 */
package app.calls2;

import com.solvidor.infrastructure.i18n.Stringer;

import app.galvedor.BlockedNumbersManager;

public enum CallResultCode
{
    RESULT_GENERAL("UTILS_NO_INTERNET_CONNECTION_MESSAGE"),
    RESULT_FORBIDDEN_NUMBER("SELECTIVE_CALL_BLOCK_FORBIDDED_ERROR"),
    RESULT_LIMIT_EXCEEDED("SELECTIVE_CALL_BLOCK_MAX_LIMIT_ERROR"),
    RESULT_TURN_AROUND_LIMIT_EXCEEDED("CALL_TURN_AROUND_MAX_LIMIT_ERROR"),
    RESULT_TURN_AROUND_COUNTRY_NOT_ALLOWED("CALL_TURN_AROUND_COUNTRY_NOT_ALLOWED"),
    RESULT_TURN_AROUND_IN_BLOCK_LIST("CALL_TURN_AROUND_IN_BLOCK_LIST"),
    RESULT_TURN_AROUND_CANNOT_ADD_VDV("CALL_TURN_AROUND_CANNOT_ADD_VDV"),
    RESULT_TURN_AROUND_ACCOUNT_SUSPENDED("CALL_TURN_AROUND_CANNOT_ADD_SUSPENDED"),
    RESULT_TURN_AROUND_ALREADY_EXISTS("CALL_TURN_AROUND_ALREADY_EXISTS"),
    RESULT_INVALID_FORMAT("SELECTIVE_CALL_BLOCK_INVALID_NUMBER_ERROR"),
    RESULT_INVALID_SESSION(""),
    RESULT_NO_ERROR("");

    private String resourceKey;

    CallResultCode(String resourceKey)
    {
        this.resourceKey = resourceKey;
    }

    /**
     * Matches exactly and case-sensitively. Any unknown string, such as selectivecallback_err_8,
     * falls back to RESULT_GENERAL. Two strings, selectivecallblock_err_3 and
     * selectivecallback_err_1, both give RESULT_INVALID_FORMAT. errorType must not be null,
     * because equals is called on it.
     */
    public static CallResultCode fromServerCode(String errorType)
    {
        CallResultCode result = RESULT_GENERAL;

        if(errorType.equals("selectivecallblock_err_1"))
            result = RESULT_FORBIDDEN_NUMBER;
        else if(errorType.equals("selectivecallblock_err_2"))
            result = RESULT_LIMIT_EXCEEDED;
        else if(errorType.equals("selectivecallblock_err_3"))
            result = RESULT_INVALID_FORMAT;
        else if(errorType.equals("selectivecallback_err_1"))
            result = RESULT_INVALID_FORMAT;
        else if(errorType.equals("selectivecallback_err_2"))
            result = RESULT_TURN_AROUND_LIMIT_EXCEEDED;
        else if(errorType.equals("selectivecallback_err_3"))
            result = RESULT_TURN_AROUND_COUNTRY_NOT_ALLOWED;
        else if(errorType.equals("selectivecallback_err_4"))
            result = RESULT_TURN_AROUND_IN_BLOCK_LIST;
        else if(errorType.equals("selectivecallback_err_5"))
            result = RESULT_TURN_AROUND_CANNOT_ADD_VDV;
        else if(errorType.equals("selectivecallback_err_6"))
            result = RESULT_TURN_AROUND_ACCOUNT_SUSPENDED;
        else if(errorType.equals("selectivecallback_err_7"))
            result = RESULT_TURN_AROUND_ALREADY_EXISTS;

        return result;
    }

    /**
     * Only RESULT_TURN_AROUND_LIMIT_EXCEEDED builds its text with String.format, passing
     * BlockedNumbersManager.getCallBackLimit() as the argument, so its resource string is expected
     * to hold a format placeholder. Every other code returns the looked-up text as it is.
     */
    public String getMessage()
    {
        String message;

        if(equals(RESULT_TURN_AROUND_LIMIT_EXCEEDED))
            message = String.format(Stringer.get().getString(resourceKey), BlockedNumbersManager.getCallBackLimit());
        else
            message = Stringer.get().getString(resourceKey);

        return message;
    }
}
