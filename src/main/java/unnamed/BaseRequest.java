package unnamed;

/**
 * Abstract base for Request types that holds no state of its own.
 */
public abstract class BaseRequest implements Request {

    public BaseRequest(Subscription subscription) {

    }

}
