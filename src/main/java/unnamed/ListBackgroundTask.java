package unnamed;

/**
 * BackgroundTask used by the list loaders and the dataset sync tasks; same contract.
 */
public class ListBackgroundTask<P, Pr, R> extends BackgroundTask<P, Pr, R> {
}
