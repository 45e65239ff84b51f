package unnamed;

/**
 * Runs the adapter's refresh, which schedules the next run.
 */
class RefreshRunnable implements Runnable {
    final PluginListAdapter3 adapter;

    RefreshRunnable(PluginListAdapter3 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.refreshPlugins();
    }
}
