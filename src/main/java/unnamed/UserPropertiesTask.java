package unnamed;

import android.os.RemoteException;

/**
 * {@link RemoteTask} subclass for getting user properties.
 */
public final class UserPropertiesTask extends RemoteTask {

    public final RemoteServiceHelper service;
    public final String propertyName;
    public final String propertyValue;
    public final boolean persist;
    public final ResultCallback callback;

    public UserPropertiesTask(final RemoteServiceHelper service,
                              final String name,
                              final String value,
                              final boolean persist,
                              final ResultCallback callback) {
        super(service, true);
        this.service = service;
        this.propertyName = name;
        this.propertyValue = value;
        this.persist = persist;
        this.callback = callback;

    }

    /**
     * Any RemoteException thrown here propagates to RemoteTask.
     */
    @Override
    public final void execute() throws RemoteException {
        // Sends the stored name, value and persist flag along with the callback.
        Checks.checkNotNull(RemoteServiceHelper.getService(service)).getUserProperties(propertyName, propertyValue, persist, callback);
    }

    @Override
    public final void onError() {
        // On error the callback receives null, so it must handle a null result.
        callback.deliverResult(null);
    }

}
