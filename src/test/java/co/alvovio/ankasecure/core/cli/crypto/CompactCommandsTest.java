package co.alvovio.ankasecure.core.cli.crypto;

import static co.alvovio.ankasecure.core.cli.init.CliHarness.f;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.ok;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.cli.init.CliHarness;
import co.alvovio.ankasecure.core.cli.init.CliHarness.Run;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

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

    @Test
    void keysCatalogAndLimits() {
        Run table = ok(config, "list-keys", "--kty", "ML-KEM");
        assertTrue(table.out().contains("demo-ml-kem-768") && !table.out().contains("demo-ml-dsa-65"), table.out());
        assertEquals(3, JsonParser.parseString(ok(config, "list-keys", "--format", "json", "--limit", "3").out())
                .getAsJsonArray().size());
        assertTrue(ok(config, "list-keys", "--format", "detailed", "--kty", "XMSS").out().contains("demo-xmss"));

        assertTrue(ok(config, "get-key-metadata", "--kid", "demo-ec-256").out().contains("EC-256"));
        Run unknown = CliHarness.cli("get-key-metadata", "--kid", "no-such-key", "--config-path", config);
        assertEquals(3, unknown.exitCode());
        assertTrue(unknown.all().contains("not found"), unknown.all());

        Run catalog = ok(config, "get-supported-algorithms", "--kty", "ML-DSA");
        assertTrue(catalog.out().contains("ML-DSA-87") && !catalog.out().contains("ML-KEM-768"), catalog.out());
        assertTrue(JsonParser.parseString(ok(config, "get-supported-algorithms", "--kty", "ML-DSA", "--format", "json").out())
                .getAsJsonArray().size() > 0);
        assertTrue(ok(config, "get-crypto-limits").out().contains("4000000"));
    }

    @Test
    void encryptThenDecryptGivesThePlaintextBack() throws Exception {
        ok(config, "encrypt-file", "--kid", "demo-ml-kem-768", "--input-file", input.toString(), "--output-file", f(dir, "a.jwe"));
        ok(config, "decrypt-file", "--input-file", f(dir, "a.jwe"), "--output-file", f(dir, "a.out"));
        assertArrayEquals(Files.readAllBytes(input), Files.readAllBytes(dir.resolve("a.out")));
    }

    @Test
    void signThenVerifyAndATamperedSignatureIsInvalid() throws Exception {
        ok(config, "sign-file", "--kid", "demo-ml-dsa-65", "--input-file", input.toString(), "--output-signature-file", f(dir, "s.jws"));
        assertTrue(ok(config, "verify-signature", "--input-signature-file", f(dir, "s.jws")).out().contains("Signature valid: true"));

        String[] parts = Files.readString(dir.resolve("s.jws")).trim().split("\\.");
        char flipped = parts[2].charAt(20) == 'A' ? 'B' : 'A';
        parts[2] = parts[2].substring(0, 20) + flipped + parts[2].substring(21);
        Files.writeString(dir.resolve("bad.jws"), String.join(".", parts));
        assertTrue(ok(config, "verify-signature", "--input-signature-file", f(dir, "bad.jws")).out().contains("Signature valid: false"));
    }

    @Test
    void signEncryptThenDecryptVerify() throws Exception {
        ok(config, "sign-encrypt-file", "--sign-kid", "demo-ml-dsa-44", "--encrypt-kid", "demo-mlkem512",
                "--input-file", input.toString(), "--output-file", f(dir, "se.jwe"));
        Run run = ok(config, "decrypt-verify-file", "--input-file", f(dir, "se.jwe"), "--output-file", f(dir, "se.out"));
        assertTrue(run.out().contains("demo-ml-dsa-44"), run.out());
        assertArrayEquals(Files.readAllBytes(input), Files.readAllBytes(dir.resolve("se.out")));
    }

    @Test
    void reencryptThenDecryptWithTheNewKey() throws Exception {
        ok(config, "encrypt-file", "--kid", "cli-reencrypt2-source", "--input-file", input.toString(), "--output-file", f(dir, "r.jwe"));
        ok(config, "reencrypt-file", "--new-kid", "cli-reencrypt2-target", "--input-file", f(dir, "r.jwe"),
                "--output-file", f(dir, "r2.jwe"));
        ok(config, "decrypt-file", "--recipient-kid", "cli-reencrypt2-target", "--input-file", f(dir, "r2.jwe"),
                "--output-file", f(dir, "r.out"));
        assertArrayEquals(Files.readAllBytes(input), Files.readAllBytes(dir.resolve("r.out")));
    }

    @Test
    void resignThenVerifyUnderTheNewKey() {
        ok(config, "sign-file", "--kid", "cli-resign3-source", "--input-file", input.toString(), "--output-signature-file", f(dir, "o.jws"));
        ok(config, "resign-file", "--new-kid", "cli-resign2-target", "--old-signature-file", f(dir, "o.jws"),
                "--new-signature-file", f(dir, "n.jws"));
        Run verified = ok(config, "verify-signature", "--input-signature-file", f(dir, "n.jws"));
        assertTrue(verified.out().contains("Signature valid: true") && verified.out().contains("cli-resign2-target"), verified.out());
    }

    @Test
    void aKeyWhoseOpsDoNotAllowTheOperationIsRefused() {
        Run refused = CliHarness.cli("encrypt-file", "--kid", "demo-ml-dsa-65", "--input-file", input.toString(),
                "--output-file", f(dir, "x.jwe"), "--config-path", config);
        assertEquals(3, refused.exitCode());
        assertTrue(refused.all().contains("does not allow"), refused.all());
        assertFalse(Files.exists(dir.resolve("x.jwe")));
    }
}
