// Stand-in for Google Play services' PendingResult (sign-in and cast): the result of a call, handed to
// its callback or status listener; the stand-ins answer at once unless a subclass delivers later.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    protected PendingResult() {
        this(null);
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public void addStatusListener(StatusListener listener) {
        listener.onComplete(result.getStatus());
    }

    public interface StatusListener {
        void onComplete(Status status);
    }
}
