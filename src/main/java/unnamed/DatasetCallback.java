package unnamed;

/**
 * Told when one part of a dataset sync (the inserts or the deletes) has finished.
 */
public interface DatasetCallback {

    void onComplete();
}
