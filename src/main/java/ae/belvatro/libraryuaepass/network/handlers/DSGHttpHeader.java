/*
 * An immutable name-value pair. The constructor is private, so instances come only from
 * createBasicHeader, and toString gives the header line form, e.g. "Accept: application/json".
 */
package ae.belvatro.libraryuaepass.network.handlers;

/**
 * One HTTP header: a name and its value.
 */
public class DSGHttpHeader {
	private final String mName;
	private final String mValue;

	private DSGHttpHeader(String name, String value) {
		mName = name;
		mValue = value;
	}

	public static DSGHttpHeader createBasicHeader(String name, String value) {
		return new DSGHttpHeader(name, value);
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return mName + ": " + mValue;
	}
}
