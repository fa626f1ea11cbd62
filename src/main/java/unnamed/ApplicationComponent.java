package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Builds all providers once in initialize. d() and b() then read from them.
 */
public final class ApplicationComponent extends ComponentBase {
    private t91<Executor> executorProvider;
    private t91<Context> contextProvider;
    private t91 yqFactory;
    private t91 sxProvider;
    private t91 hpProvider;
    private t91<String> stringProvider;
    private t91<qn1> qnProvider;
    private t91<ro1> yoProvider;
    private t91<dd2> apProvider;
    private t91<dv> dvProvider;
    private t91<u62> u62Provider;
    private t91<oc2> oc2Provider;
    private t91<b42> b42Provider;
    private ApplicationComponent(Context context) {
        initialize(context);
    }

    public static ComponentBase.ComponentBuilder builder() {
        return new Builder();
    }

    @Override
    public final b42 d() {
        return b42Provider.get();
    }

    @Override
    public final r20 b() {
        return qnProvider.get();
    }

    /**
     * Order matters. Each provider is built from fields assigned above it, so moving an assignment
     * above one it depends on would pass a null field in.
     */
    private final void initialize(Context context) {
        executorProvider = iy.a(n30.a());
        contextProvider = vl0.a(context);
        yqFactory = yq.a(contextProvider, b12.a(), c12.a());
        sxProvider = iy.a(sx0.a(contextProvider, yqFactory));
        hpProvider = hp1.a(contextProvider, u20.a(), w20.a());
        stringProvider = iy.a(v20.a(contextProvider));
        // This one qnProvider is passed for several parameters below, so all of those share it.
        // b() also returns from it.
        qnProvider = iy.a(
                rn1.a(
                        b12.a(), c12.a(), x20.a(), hpProvider, stringProvider));
        yoProvider = yo1.b(b12.a());
        apProvider = ap1.a(contextProvider, qnProvider, yoProvider, c12.a());
        dvProvider = ev.a(executorProvider, sxProvider, apProvider, qnProvider, qnProvider);
        u62Provider =
                v62.a(
                        contextProvider,
                        sxProvider,
                        qnProvider,
                        apProvider,
                        executorProvider,
                        qnProvider,
                        b12.a(),
                        c12.a(),
                        qnProvider);
        oc2Provider = pc2.a(executorProvider, qnProvider, apProvider, qnProvider);
        b42Provider =
                iy.a(
                        d42.a(b12.a(), c12.a(), dvProvider, u62Provider,
                                oc2Provider));
    }

    /**
     * a() passes whatever context b() stored to d81.a with Context.class before constructing; that
     * context is null if b() was never called.
     */
    public static final class Builder implements ComponentBase.ComponentBuilder {
        private Context context;

        @Override
        public final ComponentBase a() {
            d81.a(context, Context.class);
            return new ApplicationComponent(context);
        }

        @Override
        public final Builder b(Context context) {
            this.context = d81.b(context);
            return this;
        }
    }
}
