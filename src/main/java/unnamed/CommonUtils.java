package unnamed;

import io.reactivex.functions.Function;
import java.util.Objects;

/**
 * Utility methods intended to stand side-by-side with {@link Objects}.
 */
public final class CommonUtils {
  public static final Function<Object, Object> IDENTITY = new IdentityFunction();

  public static final class IdentityFunction implements Function<Object, Object> {
    @Override
    public Object apply(Object v) {
      return v;
    }
  }

  /**
   * Checks a reference for {@code null} and throws an informative exception if it is.
   * 
   * @param <T>
   *          The type of the object in consideration for {@code null} checking
   * @param v
   *          The object reference in consideration for {@code null} checking
   * @param message
   *          A {@link String} constant to include in the error message
   * @return the given object reference {@code v} if != {@code null}
   * @throws NullPointerException
   *           if the object reference was {@code null}
   */
  @SuppressWarnings("unchecked")
  public static <T> T requireNonNull(final T v, final String message) {
    return (T) Objects.requireNonNull(v, message);
  }

  /**
   * Make sure that the argument is positive.
   * 
   * @param count
   *          The value to check against.
   * @param msg
   *          The message to use.
   * @return count if count is greater than 0. If not, throw an
   *         {@link IllegalArgumentException}.
   * @throws IllegalArgumentException
   *           if the value isn't greater 0.
   */
  public static int verifyPositive(final int count, final String msg) {
    // Zero fails too. For example, verifyPositive(0, "count") throws "count > 0 required but it
    // was 0".
    if (count <= 0) {
      throw new IllegalArgumentException(msg + " > 0 required but it was " + count);
    }
    return count;
  }

  /**
   * Used for natural ordering.
   * 
   * @param a
   *          The target value to check against
   * @param b
   *          An integer value to compare match against
   * @return -1 if {@code a < b}, 1 if {@code a > b} or 0 otherwise
   *
   */
  public static int compareInts(final int a, final int b) {
    // Uses comparisons rather than a - b, because subtraction overflows. For example,
    // Integer.MIN_VALUE - 1 wraps to Integer.MAX_VALUE and would report the wrong order.
    return a < b ? -1 : a > b ? 1 : 0;
  }

  /**
   * Used for natural ordering.
   * 
   * @param a
   *          The target value to check against
   * @param b
   *          An long value to compare match against
   * @return -1 if {@code a < b}, 1 if {@code a > b} or 0 otherwise
   *
   */
  public static int compareLongs(final long a, final long b) {
    // Same rule as compareInts: subtracting longs can overflow, so only comparisons are used.
    return a < b ? -1 : a > b ? 1 : 0;
  }
}
