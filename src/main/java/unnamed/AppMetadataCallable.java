package unnamed;

import java.util.concurrent.Callable;

public final class AppMetadataCallable implements Callable {
    public final AppDatabase database;
    public final String appId;

    public AppMetadataCallable(AppDatabase appDatabase, String appId) {
        this.database = appDatabase;
        this.appId = appId;
    }

    @Override
    public final Object call() {
        AppDatabase appDatabase = this.database;
        // Each call builds a new wrapper named "internal.appMetadata" around the database and app
        // id.
        return new FunctionWrapper("internal.appMetadata", new AppMetadataFunction(appDatabase, this.appId));
    }
}
