/*
 * An IOException that carries only a message and no cause.
 */
package unnamed;

import java.io.IOException;

public class UnexpectedResponseException extends IOException {
  public UnexpectedResponseException(String message) {
    super(message);
  }
}
