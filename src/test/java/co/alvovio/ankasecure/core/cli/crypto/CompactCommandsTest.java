package co.alvovio.ankasecure.core.cli.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.cli.init.CliHarness;
import co.alvovio.ankasecure.core.cli.init.CliHarness.Run;
import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.secure.client.invoker.ApiException;

import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompactCommandsTest {

    @TempDir
    static Path dir;
    static String config;
    static Path input;

    @BeforeAll
    static void initAgainstTheStandIn() throws Exception {
        config = CliHarness.init(dir.resolve("config.properties")).toString();
        input = dir.resolve("input.bin");
        byte[] data = new byte[200_000];
        new Random(7).nextBytes(data);
        Files.write(input, data);
    }

    private static Run ok(String... args) {
        Run run = CliHarness.cliWith(config, args);
        assertEquals(0, run.exitCode(), run.all());
        return run;
    }

    private static Path file(String name) {
        return dir.resolve(name);
    }

    @Test
    void keysCatalogAndLimits() {
        Run table = ok("list-keys", "--kty", "ML-KEM");
        assertTrue(table.out().contains("demo-ml-kem-768") && !table.out().contains("demo-ml-dsa-65"), table.out());
        assertEquals(3, JsonParser.parseString(ok("list-keys", "--format", "json", "--limit", "3").out()
                .replaceFirst("(?s)^[^\\[]*", "")).getAsJsonArray().size());
        assertTrue(ok("list-keys", "--format", "detailed", "--kty", "XMSS").out().contains("demo-xmss"));

        assertTrue(ok("get-key-metadata", "--kid", "demo-ec-256").out().contains("EC-256"));
        Run unknown = CliHarness.cli("get-key-metadata", "--kid", "no-such-key", "--config-path", config);
        assertEquals(3, unknown.exitCode());
        assertTrue(unknown.all().contains("not found"), unknown.all());

        Run catalog = ok("get-supported-algorithms", "--kty", "ML-DSA");
        assertTrue(catalog.out().contains("ML-DSA-87") && !catalog.out().contains("ML-KEM-768"), catalog.out());
        assertTrue(ok("get-crypto-limits").out().contains("4000000"));
    }

    @Test
    void encryptThenDecryptGivesThePlaintextBack() throws Exception {
        ok("encrypt-file", "--kid", "demo-ml-kem-768", "--input-file", input.toString(), "--output-file", file("a.jwe").toString());
        ok("decrypt-file", "--input-file", file("a.jwe").toString(), "--output-file", file("a.out").toString());
        assertArrayEquals(Files.readAllBytes(input), Files.readAllBytes(file("a.out")));
    }

    @Test
    void signThenVerifyAndATamperedSignatureIsInvalid() throws Exception {
        ok("sign-file", "--kid", "demo-ml-dsa-65", "--input-file", input.toString(), "--output-signature-file", file("s.jws").toString());
        assertTrue(ok("verify-signature", "--input-signature-file", file("s.jws").toString()).out().contains("Signature valid: true"));

        String[] parts = Files.readString(file("s.jws")).trim().split("\\.");
        char flipped = parts[2].charAt(20) == 'A' ? 'B' : 'A';
        parts[2] = parts[2].substring(0, 20) + flipped + parts[2].substring(21);
        Files.writeString(file("bad.jws"), String.join(".", parts));
        assertTrue(ok("verify-signature", "--input-signature-file", file("bad.jws").toString()).out().contains("Signature valid: false"));
    }

    @Test
    void signEncryptThenDecryptVerify() throws Exception {
        ok("sign-encrypt-file", "--sign-kid", "demo-ml-dsa-44", "--encrypt-kid", "demo-mlkem512",
                "--input-file", input.toString(), "--output-file", file("se.jwe").toString());
        Run run = ok("decrypt-verify-file", "--input-file", file("se.jwe").toString(), "--output-file", file("se.out").toString());
        assertTrue(run.out().contains("demo-ml-dsa-44"), run.out());
        assertArrayEquals(Files.readAllBytes(input), Files.readAllBytes(file("se.out")));
    }

    @Test
    void reencryptThenDecryptWithTheNewKey() throws Exception {
        ok("encrypt-file", "--kid", "cli-reencrypt2-source", "--input-file", input.toString(), "--output-file", file("r.jwe").toString());
        ok("reencrypt-file", "--new-kid", "cli-reencrypt2-target", "--input-file", file("r.jwe").toString(),
                "--output-file", file("r2.jwe").toString());
        ok("decrypt-file", "--recipient-kid", "cli-reencrypt2-target", "--input-file", file("r2.jwe").toString(),
                "--output-file", file("r.out").toString());
        assertArrayEquals(Files.readAllBytes(input), Files.readAllBytes(file("r.out")));
    }

    @Test
    void resignThenVerifyUnderTheNewKey() {
        ok("sign-file", "--kid", "cli-resign3-source", "--input-file", input.toString(), "--output-signature-file", file("o.jws").toString());
        ok("resign-file", "--new-kid", "cli-resign2-target", "--old-signature-file", file("o.jws").toString(),
                "--new-signature-file", file("n.jws").toString());
        Run verified = ok("verify-signature", "--input-signature-file", file("n.jws").toString());
        assertTrue(verified.out().contains("Signature valid: true") && verified.out().contains("cli-resign2-target"), verified.out());
    }

    @Test
    void aKeyWhoseOpsDoNotAllowTheOperationIsRefused() {
        Run refused = CliHarness.cli("encrypt-file", "--kid", "demo-ml-dsa-65", "--input-file", input.toString(),
                "--output-file", file("x.jwe").toString(), "--config-path", config);
        assertEquals(3, refused.exitCode());
        assertTrue(refused.all().contains("does not allow"), refused.all());
        assertFalse(Files.exists(file("x.jwe")));
    }

    @Test
    void aMissingOrForgedBearerTokenIsRefused() throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(config)) {
            props.load(in);
        }
        ResourceBundle messages = ResourceBundle.getBundle("messages-sdk");
        for (String token : new String[] {"", "eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJ4In0.AAAA"}) {
            AnkaSecureOpenApiClient client = new AnkaSecureOpenApiClient(messages, props, token, true);
            ApiException refused = assertThrows(ApiException.class, () -> client.listKeys(null, null, null, null, 0, 5));
            assertEquals(401, refused.getCode());
            assertTrue(refused.getResponseBody().contains("UNAUTHORIZED"), refused.getResponseBody());
        }
    }
}
