package co.alvovio.ankasecure.sdk.auth;

import co.alvovio.ankasecure.sdk.util.InertText;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;

/**
 * The egress screen an external issuer passes before any {@link IssuerHttpClient} exists for it.
 *
 * <p>The configured issuer must be an absolute {@code https} URL with no userinfo, query or fragment. Its
 * host is then resolved once, and every address it resolves to must be publicly routable: a loopback,
 * unspecified, private, unique-local, link-local (which includes cloud metadata endpoints), shared
 * (carrier-grade NAT), multicast, documentation, benchmarking or reserved address refuses the issuer, as does
 * an IPv6 address embedding such an IPv4 address. The addresses inspected are the ones pinned in the
 * {@link AdmittedIssuer}, so the client built from it dials nothing else.
 *
 * <p>A refusal opens no connection and names the issuer only as scheme, host, port and path.
 */
public final class ExternalIssuerAdmission {

    private ExternalIssuerAdmission() {
    }

    /**
     * Screens the configured issuer and pins the addresses it resolved to.
     *
     * @param issuer the configured issuer URL
     * @return the admitted issuer, with every screened address pinned
     * @throws ExternalTokenException when the issuer is refused or its host does not resolve
     */
    public static AdmittedIssuer admit(String issuer) {
        Objects.requireNonNull(issuer, "issuer must not be null");
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL.
        final HttpUrl url = HttpUrl.parse(issuer.trim());
        if (url == null) {
            // The raw value may carry a credential in its userinfo, so only a reduced form is shown.
            throw new ExternalTokenException("The external issuer " + InertText.uri(issuer.trim())
                + " is not an absolute http(s) URL. " + settingHint());
        }
        final String shown = InertText.uri(url.toString());
        if (!"https".equals(url.scheme())) {
            throw new ExternalTokenException("The external issuer " + shown + " is not an https URL. A client"
                + " credential is posted to it, so it is never sent in the clear. " + settingHint());
        }
        // HttpUrl gives empty strings, not null, when there is no userinfo.
        if (!url.encodedUsername().isEmpty() || !url.encodedPassword().isEmpty()) {
            throw new ExternalTokenException("The external issuer " + shown + " carries userinfo (a name or"
                + " password before the host). An issuer identifier has none; the client credential is"
                + " configured separately. " + settingHint());
        }
        // The query is null only when there is no '?'. An issuer ending in "?" has an empty,
        // non-null query and is refused.
        if (url.encodedQuery() != null || url.encodedFragment() != null) {
            throw new ExternalTokenException("The external issuer " + shown + " carries a query or a fragment,"
                + " which an issuer identifier never has. " + settingHint());
        }

        final List<InetAddress> addresses;
        try {
            // The host is resolved once. The same list is screened and pinned, so no second lookup
            // can bring in an address that was not screened.
            addresses = List.of(InetAddress.getAllByName(url.host()));
        } catch (final UnknownHostException unresolved) {
            throw new ExternalTokenException("The host of the external issuer " + shown + " does not resolve.",
                unresolved);
        }
        // Every address must pass, not only the first, because a connection may use any of them.
        for (final InetAddress address : addresses) {
            final String refusal = nonPublicReason(address);
            if (refusal != null) {
                throw new ExternalTokenException("The external issuer " + shown + " resolves to "
                    + address.getHostAddress() + ", " + refusal + " address. A client credential is only"
                    + " posted to publicly routable addresses, and every address the host resolves to must be"
                    + " one, since any of them could be dialled.");
            }
        }
        return new AdmittedIssuer(url, addresses);
    }

    private static String settingHint() {
        return "It is configured as " + AuthSetting.EXTERNAL_ISSUER.propertyKey() + " (environment variable "
            + AuthSetting.EXTERNAL_ISSUER.environmentVariable() + ").";
    }

    /**
     * Why {@code address} is not publicly routable, as a phrase completing "an address that is ...", or
     * {@code null} when it is.
     */
    static String nonPublicReason(InetAddress address) {
        if (address.isAnyLocalAddress()) {
            return "an unspecified";
        }
        if (address.isLoopbackAddress()) {
            return "a loopback";
        }
        if (address.isLinkLocalAddress()) {
            return "a link-local";
        }
        // For IPv4, this predicate covers 10/8, 172.16/12 and 192.168/16.
        if (address.isSiteLocalAddress()) {
            return "a private";
        }
        if (address.isMulticastAddress()) {
            return "a multicast";
        }
        final byte[] bytes = address.getAddress();
        if (address instanceof Inet4Address) {
            return nonPublicIpv4Reason(bytes, 0);
        }
        if (address instanceof Inet6Address) {
            return nonPublicIpv6Reason(bytes);
        }
        // Any address that is neither IPv4 nor IPv6 is refused.
        return "an unrecognised";
    }

    /** The IPv4 ranges {@link InetAddress}'s own predicates do not cover, read at {@code at}. */
    private static String nonPublicIpv4Reason(byte[] bytes, int at) {
        // The mask reads each byte as 0 to 255, not as a signed value.
        final int a = bytes[at] & 0xff;
        final int b = bytes[at + 1] & 0xff;
        final int c = bytes[at + 2] & 0xff;
        if (a == 0) {
            return "a this-network";
        }
        // These ranges repeat the InetAddress predicates because this method also reads IPv4
        // addresses embedded in IPv6 bytes, which those predicates never see. (b & 0xf0) == 16
        // matches b from 16 to 31, which is 172.16/12.
        if (a == 10 || a == 172 && (b & 0xf0) == 16 || a == 192 && b == 168) {
            return "a private";
        }
        if (a == 127) {
            return "a loopback";
        }
        if (a == 169 && b == 254) {
            return "a link-local";
        }
        // (b & 0xc0) == 64 matches b from 64 to 127, which is 100.64/10.
        if (a == 100 && (b & 0xc0) == 64) {
            return "a shared (carrier-grade NAT)";
        }
        if (a == 192 && b == 0 && c == 0) {
            return "an IETF protocol assignment";
        }
        if (a == 192 && b == 0 && c == 2 || a == 198 && b == 51 && c == 100 || a == 203 && b == 0 && c == 113) {
            return "a documentation";
        }
        // (b & 0xfe) == 18 matches b of 18 or 19, which is 198.18/15.
        if (a == 198 && (b & 0xfe) == 18) {
            return "a benchmarking";
        }
        if (a >= 224) {
            // 224/4 is multicast and 240/4, with the broadcast address, is reserved.
            return a < 240 ? "a multicast" : "a reserved";
        }
        return null;
    }

    /** IPv6 ranges beyond {@link InetAddress}'s own predicates, including those embedding an IPv4 address. */
    private static String nonPublicIpv6Reason(byte[] bytes) {
        // The first byte is 0xfc or 0xfd, which is fc00::/7.
        if ((bytes[0] & 0xfe) == 0xfc) {
            return "a unique-local (private)";
        }
        // 2001:db8::/32.
        if ((bytes[0] & 0xff) == 0x20 && (bytes[1] & 0xff) == 0x01 && bytes[2] == 0x0d && (bytes[3] & 0xff) == 0xb8) {
            return "a documentation";
        }
        if (allZero(bytes, 0, 10) && ((bytes[10] & 0xff) == 0xff && (bytes[11] & 0xff) == 0xff
            || bytes[10] == 0 && bytes[11] == 0)) {
            // IPv4-mapped (::ffff:a.b.c.d) and IPv4-compatible (::a.b.c.d) addresses.
            return embedded(bytes, 12);
        }
        if (bytes[0] == 0x00 && bytes[1] == 0x64 && (bytes[2] & 0xff) == 0xff && (bytes[3] & 0xff) == 0x9b
            && allZero(bytes, 4, 12)) {
            // The NAT64 well-known prefix 64:ff9b::/96.
            return embedded(bytes, 12);
        }
        if ((bytes[0] & 0xff) == 0x20 && bytes[1] == 0x02) {
            // 6to4, 2002::/16, carries an IPv4 address in its next 32 bits.
            return embedded(bytes, 2);
        }
        return null;
    }

    private static String embedded(byte[] bytes, int at) {
        final String reason = nonPublicIpv4Reason(bytes, at);
        // The phrase completes "resolves to x, ... address", so it reads "a private IPv4 address
        // embedded in an IPv6 address".
        return reason == null ? null : reason + " IPv4 address embedded in an IPv6";
    }

    private static boolean allZero(byte[] bytes, int from, int to) {
        for (int i = from; i < to; i++) {
            if (bytes[i] != 0) {
                return false;
            }
        }
        return true;
    }
}
