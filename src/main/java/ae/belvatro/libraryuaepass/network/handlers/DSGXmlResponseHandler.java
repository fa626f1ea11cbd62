/*
 * Unlike the JSON handler, it gets raw, unparsed text and no call details.
 */
package ae.belvatro.libraryuaepass.network.handlers;

/**
 * Receives the text of an XML request, or its failure.
 */
public interface DSGXmlResponseHandler {
	void handleSuccessResponse(String xml);

	void handleFailedResponse(Throwable throwable);
}
