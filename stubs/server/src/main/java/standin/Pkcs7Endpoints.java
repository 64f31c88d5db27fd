// Stand-in for the remote crypto server (not the product's server): the PKCS#7 analyze and convert endpoints.
package standin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import com.google.gson.JsonObject;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * {@code POST /api/v3/migration/pkcs7/{analyze, analyze/stream, convert, convert/stream}}: the HTTP side
 * of {@link Pkcs7Service}. The compact forms take {@code pkcs7Data} (Base64, 413 above
 * the plaintext limit); the duplex forms read the multipart {@code file} part (and {@code metadata} for
 * convert) whole, then answer: analysis JSON, or a JWET (§8) of the converted content for the opening key.
 */
final class Pkcs7Endpoints {
    private static final String BASE = "/api/v3/migration/pkcs7/";

    private final Provisioning keys;
    private final long maxPlaintextBytes;

    Pkcs7Endpoints(Provisioning keys, long maxPlaintextBytes) {
        this.keys = keys;
        this.maxPlaintextBytes = maxPlaintextBytes;
    }

    /** Adds the four routes (bearer required) to the routing table. */
    void addRoutes(List<StandInServer.Route> r) {
        r.add(StandInServer.Route.body("POST", BASE + "analyze", true, this::analyze));
        r.add(StandInServer.Route.stream("POST", BASE + "analyze/stream", true, this::analyzeStream));
        r.add(StandInServer.Route.body("POST", BASE + "convert", true, this::convert));
        r.add(StandInServer.Route.stream("POST", BASE + "convert/stream", true, this::convertStream));
    }

    /** {@code Pkcs7AnalysisRequest{pkcs7Data}} → Pkcs7AnalysisResponse. */
    StandInServer.Reply analyze(StandInServer.Call call) {
        return StandInServer.Reply.json(200, Pkcs7Service.analyze(pkcs7Data(call.json())));
    }

    /** {@code Pkcs7ConversionRequest} → Pkcs7ConversionResponse (a one-recipient JWE). */
    StandInServer.Reply convert(StandInServer.Call call) {
        JsonObject req = call.json();
        return StandInServer.Reply.json(200, convert(pkcs7Data(req), req).response());
    }

    /** Part {@code file} → Pkcs7AnalysisResponse JSON. */
    void analyzeStream(Request rq, Response rs, Callback cb, String p) throws IOException {
        Multipart m = StreamEndpoints.body(rq);
        byte[] cms = m.file().readAllBytes();
        m.finish();
        JsonObject analysis = Pkcs7Service.analyze(cms);
        rs.setStatus(200);
        rs.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json");
        Content.Sink.write(rs, true, StandInServer.Reply.GSON.toJson(analysis), cb);
    }

    /**
     * Parts {@code metadata} (Pkcs7ConversionStreamRequest) and {@code file} → 200 application/octet-stream, a
     * JWET of the content for the key that opened it, with Crypto-Policy-Info (current = that key).
     */
    void convertStream(Request rq, Response rs, Callback cb, String p) throws IOException {
        Multipart m = StreamEndpoints.body(rq);
        JsonObject meta = StreamEndpoints.json(m.small("metadata"));
        byte[] cms = m.file().readAllBytes();
        m.finish();
        Pkcs7Service.Converted c = convert(cms, meta);
        rs.setStatus(200);
        rs.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/octet-stream");
        rs.getHeaders().put(StreamEndpoints.POLICY_HEADER,
                StreamEndpoints.policy(c.key().kid, Jose.jweAlg(c.key()), "", ""));
        OutputStream out = new BufferedOutputStream(Content.Sink.asOutputStream(rs), 64 * 1024);
        Jwet.write(c.key(), new ByteArrayInputStream(c.plaintext()), out, null);
        out.close();
        cb.succeeded();
    }

    /** Converts with the request's decryptionKid, serialization and targetFormat; counts one use of the key. */
    private Pkcs7Service.Converted convert(byte[] cms, JsonObject req) {
        String kid = StandInServer.optionalString(req, "decryptionKid");
        boolean named = kid != null && !kid.isBlank();
        Pkcs7Service.Converted c = Pkcs7Service.convert(cms, kid,
                StandInServer.optionalString(req, "serialization"), StandInServer.optionalString(req, "targetFormat"),
                keys.lookup("decrypt"),
                () -> keys.kids().stream().map(keys::find).filter(k -> "RSA".equals(k.kty)).toList());
        if (!named) {
            c.key().usageCount.incrementAndGet(); // a named key was counted by the lookup
        }
        return c;
    }

    /** Decoded {@code pkcs7Data}; 413 PAYLOAD_TOO_LARGE beyond the plaintext limit. */
    private byte[] pkcs7Data(JsonObject req) {
        byte[] data = StandInServer.base64Member(req, "pkcs7Data");
        if (data.length > maxPlaintextBytes) {
            throw new StandInError(413, "PAYLOAD_TOO_LARGE",
                    "pkcs7Data exceeds maxPlaintextBytes=" + maxPlaintextBytes + "; use the streaming form.");
        }
        return data;
    }
}
