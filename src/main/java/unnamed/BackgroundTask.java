package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like task: doInBackground runs on a shared pool, so tasks run in parallel, and
 * onPostExecute and onProgressUpdate run on the main thread. doInBackground defaults to
 * loadInBackground and onPostExecute to deliverResult, so subclasses may override either pair.
 */
public class BackgroundTask<P, Pr, R> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());

    @SafeVarargs
    public final void execute(P... params) {
        executeTask(params);
    }

    @SafeVarargs
    public final void executeTask(final P... params) {
        Executor executor = EXECUTOR;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected R doInBackground(P... params) {
        return loadInBackground(params);
    }

    @SuppressWarnings("unchecked")
    protected R loadInBackground(P... params) {
        return null;
    }

    protected void onPostExecute(R result) {
        deliverResult(result);
    }

    protected void deliverResult(R result) {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Pr... values) {
    }

    /**
     * Called from doInBackground; onProgressUpdate gets the values on the main thread.
     */
    @SafeVarargs
    protected final void publishProgress(final Pr... values) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
