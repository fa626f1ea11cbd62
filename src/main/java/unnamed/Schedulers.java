package unnamed;

public final class Schedulers {

  /**
   * @return a scheduler bound to the calling thread.
   */
  public static final Scheduler currentThreadScheduler() {
    // Each call returns a new scheduler tied to the calling thread.
    return new MainThreadScheduler(Thread.currentThread());
  }
}
