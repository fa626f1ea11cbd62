/*
 * UAEPassController's Layer.call implements this, passing onResponse's body and onFailure's
 * message to two lambdas.
 */
package ae.belvatro.libraryuaepass.network.model;

/**
 * Result of a call made through AbstractLogicLayer.
 */
public interface SDGResponseCallback<T> {
    void onResponse(SDGResponse<T> success);

    void onFailure(SDGResponseError sdgResponseError);
}
