package app.calls2;

/**
 * Outcome callbacks for a call operation, with failures carrying a result code.
 */
public abstract interface CallResultListener
{
    public abstract void onComplete();

    public abstract void onFailureWithMessage(CallResultCode callResultCode, String phoneNumber);

    public abstract void onFailure(CallResultCode callResultCode);

    public abstract void onRestricted(CallResultCode callResultCode);

}
