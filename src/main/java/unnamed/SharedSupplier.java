package unnamed;

/**
 * Stateless singleton; create() delegates to Bootstrap.create() on every call.
 */
public final class SharedSupplier implements Provider {
    public static final SharedSupplier INSTANCE = new SharedSupplier();

    @Override
    public final Object create() {
        Registry registry = Globals.registry;
        return Bootstrap.create();
    }
}
