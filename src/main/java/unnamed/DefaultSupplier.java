package unnamed;

public final class DefaultSupplier implements Provider {
    public static final DefaultSupplier instance = new DefaultSupplier();

    @Override
    public final Object get() {
        // Reading Globals.registry makes sure Globals is initialized before create runs.
        Registry registry = Globals.registry;
        return DefaultValues.create();
    }
}
