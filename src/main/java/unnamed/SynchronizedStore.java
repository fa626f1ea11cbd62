package unnamed;

/**
 * Variant of {@code lb} whose methods are synchronized.
 */
@Deprecated
public class SynchronizedStore extends lb {
  /**
   * Only these three overrides lock on this instance. Other inherited methods are not wrapped.
   */
  @Override
  public synchronized Object clone() throws
      CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public synchronized ih0 f(
      String k, Object v) {
    return super.f(k, v);
  }

  @Override
  public synchronized Object o(String k) {
    return super.o(k);
  }
}
