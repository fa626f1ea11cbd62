/*
 * Defines a hostname-to-address lookup contract and a default implementation, SYSTEM, backed by
 * the platform resolver. SystemDns rejects a null hostname, returns every address that
 * InetAddress.getAllByName reports, as a list, and turns a NullPointerException from the resolver
 * into an UnknownHostException, so callers handle a single checked type.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public interface Dns {
    List<InetAddress> lookup(String hostname) throws UnknownHostException;

    DnsCompanion DEFAULT_HOLDER = new DnsCompanion(null);
    Dns SYSTEM = new DnsCompanion.SystemDns();

    public static final class DnsCompanion {

        public DnsCompanion() {
        }

        /**
         * Takes the marker only to tell this overload apart, and just delegates to the no-argument
         * constructor.
         */
        public DnsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final static class SystemDns implements Dns {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                Intrinsics.checkNotNullParameter(hostname, "hostname");

                try {
                    InetAddress[] allByName = InetAddress.getAllByName(hostname);
                    Intrinsics.checkNotNullExpressionValue(allByName, "InetAddress.getAllByName(hostname)");
                    return ArraysKt.toList(allByName);
                } catch (NullPointerException e) {
                    // The hostname goes into the message and the original exception is kept as the
                    // cause, so its stack trace is not lost.
                    UnknownHostException exception = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                    exception.initCause(e);
                    throw exception;
                }
            }
        }

    }
}
