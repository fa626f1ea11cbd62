package unnamed;

public interface RequestHandler {
  public interface Callback {
    /**
     * Results reach callers through this callback, set with setCallback.
     */
    void onResult(ApiResult<?> result);
  }

  void setCallback(RequestHandler.Callback callback);

  void onStateChanged(int state);

  void onCancel();

  ApiResult<?> applyResponse(Request request, ApiResult<?> result);

  ApiResult<?> fetchResult(Request request);

  }
