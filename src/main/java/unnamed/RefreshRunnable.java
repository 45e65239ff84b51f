/*
 * HomeItemAdapter posts this every ten minutes; running it refreshes all items and reschedules the
 * next run.
 */
package unnamed;

class RefreshRunnable implements Runnable {
    final HomeItemAdapter adapter;

    RefreshRunnable(HomeItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.refreshPlugins();
    }
}
