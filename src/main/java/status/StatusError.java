package status;

import com.solvidor.infrastructure.i18n.Stringer;

/**
 * Error of the account settings requests, taken from the last digit of a 403's param by position
 * (a param ending in 1 is the first constant). The texts are what the settings screens show.
 */
public enum StatusError {
    Missing_Error;

    public String getTitle() {
        return Stringer.get("RATES_ERROR_GENERAL_TITLE");
    }

    public String getMessage() {
        return Stringer.get("RATES_ERROR_GENERAL");
    }

    public String getButtonText() {
        return Stringer.get("OK");
    }
}
