package unnamed;

/**
 * Factory that creates ad request tasks.
 *
 * @param <AdT> ad type produced by the created tasks.
 */
public interface AdRequestFactory<AdT> {

    /**
     * Creates a new ad requesting task.
     */
    public AdLoadTask<AdT> createTask(int retries, String adUnitId);
}
