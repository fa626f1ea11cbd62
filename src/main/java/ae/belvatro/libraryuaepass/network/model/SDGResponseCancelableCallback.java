/*
 * Adds onCancel to the response callback and redeclares the two inherited methods unchanged.
 */
package ae.belvatro.libraryuaepass.network.model;

public interface SDGResponseCancelableCallback<T> extends SDGResponseCallback<T> {
    void onResponse(SDGResponse<T> success);
    void onFailure(SDGResponseError sdgResponseError);
    void onCancel();
}
