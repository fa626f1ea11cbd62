package unnamed;

import java.util.concurrent.Callable;

/**
 * Each scheduler is built inside a nested holder class. It is only created when its factory is
 * called, which gives the plugin init hooks a chance to supply another one first.
 */
public final class SchedulerHolder {
    public static final Scheduler DEFAULT = SchedulerPlugins.initDefaultScheduler((Callable<Scheduler>)new DefaultSchedulerFactory());

    static {
        IO_SCHEDULER = SchedulerPlugins.initIoScheduler((Callable<Scheduler>)new IoSchedulerFactory());
        COMPUTATION_SCHEDULER = SchedulerPlugins.initComputationScheduler((Callable<Scheduler>)new ComputationSchedulerFactory());
        // The single scheduler is taken as is, without an init hook.
        SINGLE_SCHEDULER = SingleScheduler.instance();
        NEW_THREAD_SCHEDULER = SchedulerPlugins.initNewThreadScheduler((Callable<Scheduler>)new NewThreadSchedulerFactory());
    }

    public static final Scheduler IO_SCHEDULER;
    public static final Scheduler COMPUTATION_SCHEDULER;
    public static final Scheduler SINGLE_SCHEDULER;
    public static final Scheduler NEW_THREAD_SCHEDULER;

    /**
     * The plugin hook runs on every call, so a replacement takes effect at call time.
     */
    public static Scheduler computation() {
        return SchedulerPlugins.onComputationScheduler(COMPUTATION_SCHEDULER);
    }

    public static Scheduler newThread() {
        return SchedulerPlugins.onNewThreadScheduler(NEW_THREAD_SCHEDULER);
    }

    /**
     * The JVM initializes a holder class on first access, so each scheduler is created once,
     * thread-safely.
     */
    public static final class NewThreadSchedulerFactory
    implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.DEFAULT;
        }
    }

    public static final class NewThreadHolder {
        public static final Scheduler DEFAULT = new NewThreadScheduler();
    }

    public static final class ComputationHolder {
        public static final Scheduler DEFAULT = new ComputationScheduler();
    }

    public static final class ComputationSchedulerFactory
    implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.DEFAULT;
        }
    }

    public static final class IoHolder {
        public static final Scheduler DEFAULT = new IoScheduler();
    }

    public static final class IoSchedulerFactory
    implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.DEFAULT;
        }
    }

    public static final class DefaultHolder {
        public static final Scheduler DEFAULT = new DefaultScheduler();
    }

    public static final class DefaultSchedulerFactory
    implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return DefaultHolder.DEFAULT;
        }
    }

}
