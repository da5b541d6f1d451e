package app.calls2;

/**
 * Outcome callbacks of the blocked-number and turnaround-number managers: a result code for each
 * add or remove, for a failed request, and a call when the list has changed.
 */
public abstract interface CallResultListener
{
    public abstract void onComplete();

    public abstract void onRemoveResult(CallResultCode callResultCode, String phoneNumber);

    public abstract void onRequestFailed(CallResultCode callResultCode);

    public abstract void onAddResult(CallResultCode callResultCode);

}
