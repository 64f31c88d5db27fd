// Stand-in for the remote crypto server (not the product's server): problem+json error replies.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;

import org.eclipse.jetty.http.HttpStatus;

/**
 * Builds the problem body:
 * {@code {type, title, status, detail, instance, extensions{code, correlationId}}}.
 */
final class Problems {
    static final String PROBLEM_JSON = "application/problem+json";
    static final String TYPE_PREFIX = "https://docs.vendor.example/errors/";

    private Problems() {
    }

    /** The problem reply for a refusal; a 401 also carries {@code WWW-Authenticate}. */
    static StandInServer.Reply reply(StandInError e, String path) {
        StandInServer.Reply r = new StandInServer.Reply(e.status, PROBLEM_JSON, Map.of(),
                body(e.status, e.code, e.getMessage(), path));
        if (e.status == 401) {
            r = r.withHeader("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        }
        return r;
    }

    /** 500 INTERNAL_ERROR; the cause is logged by class only (its message may hold input). */
    static StandInServer.Reply internal(Throwable t, String path) {
        String id = UUID.randomUUID().toString();
        System.err.println("stand-in: internal error " + id + " on " + path + ": " + t.getClass().getName());
        return new StandInServer.Reply(500, PROBLEM_JSON, Map.of(),
                body(500, "INTERNAL_ERROR", "Internal error (" + id + ").", path));
    }

    /** The problem JSON bytes. */
    static byte[] body(int status, String code, String detail, String path) {
        JsonObject ext = new JsonObject();
        ext.addProperty("code", code);
        ext.addProperty("correlationId", UUID.randomUUID().toString());
        JsonObject p = new JsonObject();
        p.addProperty("type", TYPE_PREFIX + StandInServer.lower(code).replace('_', '-'));
        p.addProperty("title", HttpStatus.getMessage(status));
        p.addProperty("status", status);
        p.addProperty("detail", detail == null ? HttpStatus.getMessage(status) : detail);
        p.addProperty("instance", path);
        p.add("extensions", ext);
        return StandInServer.Reply.GSON.toJson(p).getBytes(StandardCharsets.UTF_8);
    }
}
