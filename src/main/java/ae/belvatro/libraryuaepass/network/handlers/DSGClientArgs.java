/*
 * getClientServiceId tells one handler's calls apart; getStatus gives the outcome branch to take.
 */
package ae.belvatro.libraryuaepass.network.handlers;

/**
 * What a finished request tells its handler: which service call it was and how it ended.
 */
public interface DSGClientArgs {
	enum STATUS { SUCCESS, NOT_AUTHORIZED, SERVER_ERROR }

	int getClientServiceId();

	STATUS getStatus();
}
