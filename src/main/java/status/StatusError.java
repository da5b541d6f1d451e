/*
 * Gives each error constant its dialog texts through Stringer keys. Missing_Error gets the general
 * rates texts, while every other constant gets the settings title and a message that carries its
 * one-based position. All constants share the OK button text.
 */
package status;

import com.solvidor.infrastructure.i18n.Stringer;

/**
 * Error of the account settings requests, taken from the last digit of a 403's param by position
 * (a param ending in 1 is the first constant, one ending in 9 the ninth); Missing_Error when the
 * answer names none. The texts are what the settings screens show.
 */
public enum StatusError {
    /**
     * The declaration order is the numbering: moving or inserting a constant changes the number
     * shown for every constant after it.
     */
    Error_1, Error_2, Error_3, Error_4, Error_5, Error_6, Error_7, Error_8, Error_9,
    Missing_Error;

    public String getTitle() {
        return Stringer.get(this == Missing_Error ? "RATES_ERROR_GENERAL_TITLE" : "SETTINGS_ERROR_TITLE");
    }

    public String getMessage() {
        if (this == Missing_Error) {
            return Stringer.get("RATES_ERROR_GENERAL");
        }
        // ordinal() starts at 0, so Error_1 fills in 1 and Error_9 fills in 9.
        return String.format(Stringer.get("SETTINGS_ERROR_MESSAGE"), ordinal() + 1);
    }

    public String getButtonText() {
        return Stringer.get("OK");
    }
}
