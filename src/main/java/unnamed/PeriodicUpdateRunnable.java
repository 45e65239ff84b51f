package unnamed;

class PeriodicUpdateRunnable implements Runnable {

    final HomePluginConnection owner;

    PeriodicUpdateRunnable(HomePluginConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reason 2 is sent after five minutes without published data.
        owner.sendUpdate(2);
    }
}
