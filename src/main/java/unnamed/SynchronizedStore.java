/*
 * Extends the HTTP client's BasicHttpParams so that cloning, setting a parameter and reading a
 * parameter each lock on the instance.
 */
package unnamed;

import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;

/**
 * Variant of {@code BasicHttpParams} whose methods are synchronized.
 */
@Deprecated
public class SynchronizedStore extends BasicHttpParams {
  @Override
  public synchronized Object clone() throws
      CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public synchronized HttpParams setParameter(
      String k, Object v) {
    return super.setParameter(k, v);
  }

  @Override
  public synchronized Object getParameter(String k) {
    return super.getParameter(k);
  }
}
