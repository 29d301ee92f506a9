package unnamed;

import android.content.Context;

/**
 * A {@link SignalSource} responsible for providing update signals.
 */
public final class SignalsSupplier implements SignalSource<UpdateSignals> {
    /**
     * These fields are not final. produce() submits a SignalsCallable built from this supplier on
     * whichever executor is set at that moment.
     */
    public FutureExecutor executor;
    public SignalsProvider signalsProvider;
    public Context context;

    /**
     * Creates a {@link SignalsSupplier}.
     *
     * @param signalsProvider The class used to get the signals to
     *                        provide.
     * @param executor        The {@link FutureExecutor} that the execution will
     *                        happen on.
     * @param context         The context handed to the signal task.
     */
    public SignalsSupplier(SignalsProvider signalsProvider, FutureExecutor executor,
                    Context context) {
        // Each produce() call creates a new task, so signals are collected once per call.
        this.signalsProvider = signalsProvider;
        this.executor = executor;
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final AdFuture<UpdateSignals> produce() {
        // Returns a future that completes with the collected signals
		return executor.submit(new SignalsCallable(this));
    }
}
