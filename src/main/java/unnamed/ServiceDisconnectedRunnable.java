package unnamed;

public final class ServiceDisconnectedRunnable implements Runnable {
    public final ConnectionListener listener;

    public ServiceDisconnectedRunnable(ConnectionListener connectionListener) {
        this.listener = connectionListener;
    }

    @Override
    public final void run() {
        // Sends event code 2 with a fixed message to the listener.
        this.listener.onEvent(2, "Service disconnected");
    }
}
