/*
 * Maps an HTTP outcome to one of these values. For each request the caller supplies which values a
 * 403 can mean, in the order the server numbers them.
 */
package errors;

import com.solvidor.infrastructure.network.HttpResponseCode;

/**
 * Outcome of the properties and device registration requests, as the screens handle it.
 */
public enum GetPropertiesError {
    NoError,
    GeneralError,
    NetworkError,
    // 403 on the properties request
    Suspended,
    ForceUpgrade,
    HashedEndpointFailure,
    GetPropertiesFailure,
    // 403 on the device registration
    AuthFailed,
    RetryLimit,
    ExtensionsLimit,
    AccountLocked,
    NotUSNumber,
    ExtTollFreeNumber,
    ExtVDVNumber,
    SolvidorAccountLocked,
    AccountNotActive,
    E164FailtureSolvidorNumber;

    /**
     * 200 is NoError and a request that never got an answer is NetworkError. A 403 carries its
     * reason in the param field, whose trailing number n picks forbiddenCodes[n-1], so
     * "REGISTRATION_ERR_2" picks the second. Every other answer is GeneralError.
     */
    public static GetPropertiesError fromResponse(HttpResponseCode status, String param, GetPropertiesError... forbiddenCodes) {
        switch (status) {
            case OK_200:
                return NoError;
            case Wasnt_Completed:
                return NetworkError;
            case Forbidden_403:
                // The lazy prefix leaves every trailing digit to the group, so "ERR_12" yields
                // "12" and a param ending in a letter yields an empty string.
                String number = param == null ? "" : param.replaceFirst("^.*?(\\d*)$", "$1");
                if (!number.isEmpty()) {
                    int index = Integer.parseInt(number) - 1;
                    // A number of 0, or one larger than the count of codes passed, falls back to
                    // GeneralError.
                    if (index >= 0 && index < forbiddenCodes.length) {
                        return forbiddenCodes[index];
                    }
                }
                return GeneralError;
            default:
                return GeneralError;
        }
    }
}
