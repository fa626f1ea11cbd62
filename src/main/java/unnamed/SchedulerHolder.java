/*
 * Holds RxJava schedulers. When this class loads, each factory is passed once to its RxJavaPlugins
 * init hook. computation() and newThread() then pass the stored scheduler through the per-call
 * plugin hooks. Each factory returns the field of its own holder class, so that scheduler object
 * is built only when the factory is first called. DEFAULT comes from a SingleScheduler, while
 * SINGLE_SCHEDULER holds the trampoline scheduler, which runs work on the calling thread.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.concurrent.Callable;

public final class SchedulerHolder {
    public static final Scheduler DEFAULT = RxJavaPlugins.initSingleScheduler((Callable<Scheduler>)new DefaultSchedulerFactory());

    static {
        // Static initializers run in text order, so DEFAULT is set first. The fields declared
        // below are assigned only here and have no initializers of their own, so these values are
        // kept.
        IO_SCHEDULER = RxJavaPlugins.initIoScheduler((Callable<Scheduler>)new IoSchedulerFactory());
        COMPUTATION_SCHEDULER = RxJavaPlugins.initComputationScheduler((Callable<Scheduler>)new ComputationSchedulerFactory());
        // The trampoline scheduler is taken as is, without an init hook.
        SINGLE_SCHEDULER = TrampolineScheduler.instance();
        NEW_THREAD_SCHEDULER = RxJavaPlugins.initNewThreadScheduler((Callable<Scheduler>)new NewThreadSchedulerFactory());
    }

    public static final Scheduler IO_SCHEDULER;
    public static final Scheduler COMPUTATION_SCHEDULER;
    public static final Scheduler SINGLE_SCHEDULER;
    public static final Scheduler NEW_THREAD_SCHEDULER;

    /**
     * An onComputationScheduler handler, if one is registered, can replace the result on each
     * call; without one, COMPUTATION_SCHEDULER is returned.
     */
    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(COMPUTATION_SCHEDULER);
    }

    /**
     * This works like computation(), but through the new-thread hook.
     */
    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(NEW_THREAD_SCHEDULER);
    }

    public static final class NewThreadSchedulerFactory
    implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.DEFAULT;
        }
    }

    /**
     * The JVM builds DEFAULT when this class is first used, which happens on the first
     * NewThreadSchedulerFactory.call().
     */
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
        public static final Scheduler DEFAULT = new SingleScheduler();
    }

    public static final class DefaultSchedulerFactory
    implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return DefaultHolder.DEFAULT;
        }
    }

}
