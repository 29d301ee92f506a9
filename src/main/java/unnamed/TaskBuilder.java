package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

public final class TaskBuilder {

    public final Object value;
    public final TaskPipeline dispatcher;
    public final List<AdFuture<?>> futures;

    public TaskBuilder(TaskPipeline dispatcher, Object value, List futures) {
        this.dispatcher = dispatcher;
        this.value = value;
        this.futures = futures;
    }

    /**
     * The callable runs only after every future in futures completes, on the dispatcher's
     * executor. A separate fallback future also waits for them and runs on the default executor.
     */
    public final <O> PipelineTask<O> submit(Callable<O> callable) {
        FutureCombiner combiner = AdFutures.whenAllComplete(futures);
        AdFuture fallback = combiner.call(NullCallable.INSTANCE, AdExecutors.DEFAULT);
        return  new PipelineTask<>(dispatcher, value, null, fallback, futures, combiner.call(callable, TaskPipeline.getExecutor(dispatcher)), null);
    }
}
