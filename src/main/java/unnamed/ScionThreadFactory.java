package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Builds threads with the default factory and names each one ScionFrontendApi. The api argument is
 * not stored.
 */
public final class ScionThreadFactory implements ThreadFactory {

  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

  public ScionThreadFactory(FrontendApi api) {}

  @Override
  public final Thread newThread(Runnable runnable) {
    Thread newThread = defaultFactory.newThread(runnable);
    newThread.setName("ScionFrontendApi");
    return newThread;
  }
}
