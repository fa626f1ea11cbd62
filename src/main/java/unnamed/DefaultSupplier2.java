package unnamed;

/**
 * Shared singleton. Each get() call returns the result of DefaultFactory.createDefault().
 */
public final class DefaultSupplier2 implements Provider {
    public static final DefaultSupplier2 INSTANCE = new DefaultSupplier2();
    @Override public final Object get() {
        final Registry backendRegistry = Globals.registry;
        return DefaultFactory.createDefault();
    }
}
