/*
 * Future transform that reports a failure to the error sink, then replaces it with an already
 * completed null result.
 */
package unnamed;

public final class ExceptionForwarder implements FutureTransform {
    public final ErrorSink errorHandler;

    public ExceptionForwarder(ErrorSink errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final ListenableResult apply(Object throwable) {
        // The input must be a Throwable; anything else fails this cast before reporting.
        errorHandler.report((Throwable) throwable);
        return FutureHelpers.immediate((Object) null);
    }
}
