package ae.belvatro.libraryuaepass.network.handlers;

/**
 * Base of the JSON models the client maps responses to; each needs a public no-argument
 * constructor.
 */
public class DSGJsonResponse {
}
