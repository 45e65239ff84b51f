package unnamed;

/**
 * Told when the sections of a dataset start loading and when the last one has finished.
 */
public interface LoadingStateListener {

    void onLoadingStarted();

    void onLoadingFinished();
}
