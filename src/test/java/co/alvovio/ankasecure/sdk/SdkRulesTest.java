/*
 * Checks SDK rules that need no server. `SidecarFileWriter` must commit a file only after a VALID
 * verdict part, must never write over an existing target, and must leave nothing behind on
 * failure. `JoseWireBridge` must read compact and General JSON JOSE and refuse malformed text with
 * one error code. `CommandExternalTokenProvider` must split a command line itself and keep a
 * failing command's output out of its error. `ExternalIssuerAdmission` must refuse plain HTTP and
 * loopback or private addresses. The algorithm registry must know the ML-KEM names.
 */
package co.alvovio.ankasecure.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.registry.AsymmetricAlgorithmRegistry;
import co.alvovio.ankasecure.sdk.auth.CommandExternalTokenProvider;
import co.alvovio.ankasecure.sdk.auth.ExternalIssuerAdmission;
import co.alvovio.ankasecure.sdk.auth.ExternalTokenException;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.DestinationExistsException;
import co.alvovio.ankasecure.sdk.exception.InvalidInputException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.exception.StreamIntegrityException;
import co.alvovio.ankasecure.sdk.internal.io.SidecarFileWriter;
import co.alvovio.ankasecure.sdk.internal.io.StreamVerdictView;
import co.alvovio.ankasecure.sdk.internal.jose.JoseWireBridge;
import co.alvovio.ankasecure.sdk.model.OverwritePolicy;
import co.alvovio.secure.client.model.GeneralJsonJwe;
import co.alvovio.secure.client.model.GeneralJsonJws;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SdkRulesTest {

    /**
     * A per-test directory, so the listing at the end of the sidecar test sees only that test's
     * files.
     */
    @TempDir
    Path dir;

    /**
     * Builds a multipart body with CRLF line ends: an octet-stream part with the payload, an
     * optional JSON verdict part, then the closing "--boundary--". For example, `frame("v", "x",
     * null)` gives "--v\r\nContent-Type: application/octet-stream\r\n\r\nx\r\n--v--\r\n", which
     * has no verdict part.
     */
    private static ByteArrayInputStream frame(String boundary, String payload, String verdictJson) {
        StringBuilder body = new StringBuilder("--" + boundary + "\r\nContent-Type: application/octet-stream\r\n\r\n" + payload + "\r\n");
        if (verdictJson != null) {
            body.append("--").append(boundary).append("\r\nContent-Type: application/json\r\n\r\n").append(verdictJson).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        return new ByteArrayInputStream(body.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void sidecarWriterCommitsOnlyAValidVerdictAndNeverOverAnExistingTarget() throws Exception {
        Path target = dir.resolve("out.bin");
        String valid = "{\"verdict\":\"VALID\",\"operation\":\"decrypt\",\"correlationId\":\"c\",\"gcmTagVerdict\":\"VALID\","
                + "\"signatureVerdict\":\"NOT_APPLICABLE\",\"signatureResults\":[]}";

        // The boundary passed to `completeVerdictFramed` must match the one the frame was built
        // with.
        StreamVerdictView view = SidecarFileWriter.open(target, OverwritePolicy.FAIL_IF_EXISTS)
                .completeVerdictFramed(frame("verdict-1", "plain", valid), "verdict-1");
        assertEquals("VALID", view.verdict());
        // The committed file holds only the payload part's bytes, with none of the multipart
        // framing.
        assertArrayEquals("plain".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target));

        // `FAIL_IF_EXISTS` refuses at `open`, before anything is written, once the target exists.
        assertThrows(DestinationExistsException.class, () -> SidecarFileWriter.open(target, OverwritePolicy.FAIL_IF_EXISTS));

        Path missing = dir.resolve("missing.bin");
        // A body without a verdict part fails with the verdict "ABSENT", and the target must not
        // be created.
        StreamIntegrityException absent = assertThrows(StreamIntegrityException.class,
                () -> SidecarFileWriter.open(missing, OverwritePolicy.FAIL_IF_EXISTS).completeVerdictFramed(frame("v", "x", null), "v"));
        assertEquals("ABSENT", absent.getVerdict());

        Path gated = dir.resolve("gated.bin");
        SidecarFileWriter writer = SidecarFileWriter.open(gated, OverwritePolicy.FAIL_IF_EXISTS);
        // The pre-commit gate's exception propagates out of `completePlain`, so the write never
        // commits.
        writer.withPreCommitGate(() -> { throw new IllegalStateException("refused"); });
        assertThrows(IllegalStateException.class, () -> writer.completePlain(new ByteArrayInputStream(new byte[] {1, 2})));

        // `Files.list` holds a directory handle, hence try-with-resources. Only `out.bin` may
        // remain, so the failed writes left no target or temporary file.
        try (var files = Files.list(dir)) {
            assertEquals(List.of(target), files.toList(), "nothing but the committed file is left");
        }
    }

    @Test
    void joseBridgeRoundTripsBothFormsAndRefusesMalformedInput() {
        String compactJwe = "eyJhbGciOiJSU0EtT0FFUC0yNTYiLCJlbmMiOiJBMjU2R0NNIiwia2lkIjoiazEifQ.ZW5j.aXY.Y2lwaGVy.dGFn";
        // A leading BOM, a space and a trailing newline are tolerated, and persisting gives back
        // exactly the compact string with its one recipient.
        GeneralJsonJwe jwe = JoseWireBridge.stringToTypedJwe("\uFEFF " + compactJwe + "\n");
        assertEquals(1, jwe.getRecipients().size());
        assertEquals(compactJwe, JoseWireBridge.typedToPersistedJwe(jwe));

        // Two signatures cannot be written in compact form, so the persisted text must stay
        // General JSON, and reading it back must keep both signatures.
        String twoSignatures = "{\"payload\":\"cA\",\"signatures\":[{\"protected\":\"e30\",\"header\":{\"kid\":\"a\"},\"signature\":\"c2k\"},"
                + "{\"protected\":\"e30\",\"header\":{\"kid\":\"b\"},\"signature\":\"c2o\"}]}";
        GeneralJsonJws jws = JoseWireBridge.stringToTypedJws(twoSignatures);
        assertTrue(JoseWireBridge.typedToPersistedJws(jws).startsWith("{"), "several signatures stay General JSON");
        assertEquals(2, JoseWireBridge.stringToTypedJws(JoseWireBridge.typedToPersistedJws(jws)).getSignatures().size());

        // An empty string, two segments, a streaming "--jwet-" header, a JSON array, and an object
        // without signatures must all give `MALFORMED_JOSE_INPUT`.
        for (String bad : new String[] {"", "a.b", "--jwet-1\r\n", "[1]", "{\"payload\":\"cA\"}"}) {
            AnkaSecureSdkException e = assertThrows(AnkaSecureSdkException.class, () -> JoseWireBridge.stringToTypedJws(bad));
            assertEquals(SdkErrorCode.MALFORMED_JOSE_INPUT, e.getErrorCode());
        }
    }

    @Test
    void externalTokenCommandsAreSplitWithoutAShellAndAFailingCommandYieldsNoToken() {
        // A single-quoted argument keeps its space, a backslash escapes the double quote, and ""
        // yields an empty token, for four tokens in all.
        assertEquals(List.of("cat", "/tmp/my token", "a\"b", ""), CommandExternalTokenProvider.tokenize("cat '/tmp/my token' a\\\"b \"\""));
        // An unclosed quote is refused rather than read to the end of the line.
        assertThrows(IllegalArgumentException.class, () -> CommandExternalTokenProvider.tokenize("cat 'unbalanced"));

        // Runs `sh` to print a token and then exit with code 3, so this test needs a POSIX shell.
        // The provider is closed by try-with-resources.
        try (CommandExternalTokenProvider failing = new CommandExternalTokenProvider(
                List.of("sh", "-c", "echo secret-token; exit 3"), Duration.ofSeconds(5))) {
            ExternalTokenException e = assertThrows(ExternalTokenException.class, failing::fetchExternalToken);
            // The error message must not carry what the failing command printed.
            assertFalse(e.getMessage().contains("secret-token"), e.getMessage());
        }
    }

    @Test
    void issuerAdmissionRefusesPlainHttpAndNonPublicAddressesBeforeConnecting() {
        // Covers plain http, IPv4 loopback, a 10.x private address and IPv6 loopback; `admit` must
        // throw for each.
        for (String issuer : new String[] {"http://issuer.example", "https://127.0.0.1:8443", "https://10.1.2.3", "https://[::1]/"}) {
            assertThrows(ExternalTokenException.class, () -> ExternalIssuerAdmission.admit(issuer), issuer);
        }
    }

    @Test
    void algorithmRegistryKnowsTheKemsAndRefusesAnUnknownName() {
        assertEquals("ML-KEM", AsymmetricAlgorithmRegistry.findSpec("ML-KEM-768").keyGenAlgorithm());
        // RSA-OAEP-256 is not in the registry, and the lookup throws `InvalidInputException`
        // rather than returning null.
        assertThrows(InvalidInputException.class, () -> AsymmetricAlgorithmRegistry.findSpec("RSA-OAEP-256"));
    }
}
