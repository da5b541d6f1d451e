package com.solvidor.infrastructure.network;

/**
 ** Callback to use when process a response for asynchronous {@link SessionBase} execution
 **/
public abstract class ResponseCallback
{
    /**
     * Receives every result of executeAsync, including Wasnt_Completed ones, on the main thread.
     */
    protected abstract void onResponse(ResponseBase response);
}
