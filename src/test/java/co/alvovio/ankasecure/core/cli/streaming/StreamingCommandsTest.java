package co.alvovio.ankasecure.core.cli.streaming;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.cli.init.CliHarness;
import co.alvovio.ankasecure.core.cli.init.CliHarness.Run;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamingCommandsTest {

    @TempDir
    static Path dir;
    static String config;
    static Path input;
    static Path changed;

    @BeforeAll
    static void initAgainstTheStandIn() throws Exception {
        config = CliHarness.init(dir.resolve("config.properties")).toString();
        byte[] data = new byte[3 * 1024 * 1024];
        new Random(11).nextBytes(data);
        input = Files.write(dir.resolve("input.bin"), data);
        data[1_000_000] ^= 1;
        changed = Files.write(dir.resolve("changed.bin"), data);
    }

    private static Run run(String... args) {
        return CliHarness.cliWith(config, args);
    }

    private static Run ok(String... args) {
        Run r = run(args);
        assertEquals(0, r.exitCode(), r.all());
        return r;
    }

    private static String f(String name) {
        return dir.resolve(name).toString();
    }

    private static void assertSameBytes(Path expected, String actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected), Files.readAllBytes(Path.of(actual)));
    }

    private static boolean valid(Run r) {
        assertTrue(r.out().contains("Signature valid: "), r.out());
        return r.out().contains("Signature valid: true");
    }

    @Test
    void encryptStreamThenDecryptStreamAndATamperedFileLeavesNoOutput() throws Exception {
        ok("encrypt-file-stream", "--kid", "demo-ml-kem-768", "--input-file", input.toString(), "--output-file", f("e.jwet"));
        assertTrue(Files.readString(Path.of(f("e.jwet")), StandardCharsets.ISO_8859_1).startsWith("--jwet-"));
        ok("decrypt-file-stream", "--input-file", f("e.jwet"), "--output-file", f("e.out"));
        assertSameBytes(input, f("e.out"));

        byte[] jwet = Files.readAllBytes(Path.of(f("e.jwet")));
        jwet[jwet.length / 2] ^= 1;
        Files.write(Path.of(f("bad.jwet")), jwet);
        Run tampered = run("decrypt-file-stream", "--input-file", f("bad.jwet"), "--output-file", f("bad.out"));
        assertNotEquals(0, tampered.exitCode(), tampered.all());
        assertFalse(Files.exists(Path.of(f("bad.out"))) || Files.exists(Path.of(f("bad.out.part"))));
    }

    @Test
    void anExistingOutputIsRefusedWithoutForceAndReplacedWithIt() throws Exception {
        Files.writeString(Path.of(f("taken.jwet")), "keep me");
        Run refused = run("encrypt-file-stream", "--kid", "demo-mlkem512", "--input-file", input.toString(), "--output-file", f("taken.jwet"));
        assertNotEquals(0, refused.exitCode());
        assertEquals("keep me", Files.readString(Path.of(f("taken.jwet"))));

        ok("encrypt-file-stream", "--kid", "demo-mlkem512", "--input-file", input.toString(), "--output-file", f("taken.jwet"), "--force");
        ok("decrypt-file-stream", "--input-file", f("taken.jwet"), "--output-file", f("taken.out"));
        assertSameBytes(input, f("taken.out"));
    }

    @Test
    void signStreamThenVerifyStreamAndAChangedInputIsInvalid() {
        ok("sign-file-stream", "--kid", "demo-ml-dsa-65", "--input-file", input.toString(), "--output-signature-file", f("s.jws"));
        assertTrue(valid(ok("verify-signature-stream", "--input-file", input.toString(), "--input-signature-file", f("s.jws"))));
        assertFalse(valid(ok("verify-signature-stream", "--input-file", changed.toString(), "--input-signature-file", f("s.jws"))));
    }

    @Test
    void signEncryptStreamThenDecryptVerifyStream() throws Exception {
        ok("sign-encrypt-file-stream", "--sign-kid", "demo-ml-dsa-44", "--encrypt-kid", "demo-ml-kem-1024",
                "--input-file", input.toString(), "--output-file", f("se.jwet"));
        Run opened = ok("decrypt-verify-file-stream", "--input-file", f("se.jwet"), "--output-file", f("se.out"));
        assertTrue(opened.out().contains("demo-ml-dsa-44"), opened.out());
        assertSameBytes(input, f("se.out"));
    }

    @Test
    void reencryptStreamThenDecryptWithTheNewKey() throws Exception {
        ok("encrypt-file-stream", "--kid", "cli-reencrypt3-source", "--input-file", input.toString(), "--output-file", f("r.jwet"));
        ok("reencrypt-file-stream", "--new-kid", "cli-reencrypt3-target", "--input-file", f("r.jwet"), "--output-file", f("r2.jwet"));
        ok("decrypt-file-stream", "--recipient-kid", "cli-reencrypt3-target", "--input-file", f("r2.jwet"), "--output-file", f("r.out"));
        assertSameBytes(input, f("r.out"));
    }

    @Test
    void resignStreamThenVerifyUnderTheNewKey() {
        ok("sign-file-stream", "--kid", "cli-resign2-source", "--input-file", input.toString(), "--output-signature-file", f("o.jws"));
        ok("resign-file-stream", "--new-kid", "cli-resign2-target", "--old-signature-file", f("o.jws"),
                "--input-file", input.toString(), "--new-signature-file", f("n.jws"));
        Run verified = ok("verify-signature-stream", "--input-file", input.toString(), "--input-signature-file", f("n.jws"));
        assertTrue(valid(verified) && verified.out().contains("cli-resign2-target"), verified.out());
    }

    @Test
    void encryptWithTheStandInsPublicKeyFileThenDecryptWithItsKid() throws Exception {
        ok("encrypt-file-publickey-stream", "--kty", "ML-KEM", "--alg", "ML-KEM-768",
                "--public-key", CliHarness.server().publicKeyFile().toString(),
                "--input-file", input.toString(), "--output-file", f("p.jwet"));
        ok("decrypt-file-stream", "--recipient-kid", CliHarness.server().publicKeyKid(), "--input-file", f("p.jwet"),
                "--output-file", f("p.out"));
        assertSameBytes(input, f("p.out"));
    }

    @Test
    void verifyARawSignatureWithTheCallersPublicKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(kp.getPrivate());
        s.update(Files.readAllBytes(input));
        Files.write(Path.of(f("raw.sig")), s.sign());
        Files.writeString(Path.of(f("ec.json")),
                "{\"publicKey\":\"" + Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()) + "\"}");

        String[] args = {"verify-signature-publickey-stream", "--kty", "EC", "--alg", "EC-256", "--public-key", f("ec.json"),
                "--input-signature-file", f("raw.sig"), "--input-file", input.toString()};
        assertTrue(valid(ok(args)));
        args[args.length - 1] = changed.toString();
        assertFalse(valid(ok(args)));
    }

    @Test
    void compactCommandsStreamAboveTheLimitAndDecryptFileRoutesByFormat() throws Exception {
        byte[] data = new byte[4_000_100];
        new Random(5).nextBytes(data);
        Path big = Files.write(dir.resolve("big.bin"), data);

        ok("encrypt-file", "--kid", "demo-ml-kem-768", "--input-file", big.toString(), "--output-file", f("big.env"));
        assertTrue(Files.readString(Path.of(f("big.env")), StandardCharsets.ISO_8859_1).startsWith("--jwet-"));
        ok("decrypt-file", "--input-file", f("big.env"), "--output-file", f("big.out"));
        assertSameBytes(big, f("big.out"));

        ok("sign-file", "--kid", "demo-ml-dsa-87", "--input-file", big.toString(), "--output-signature-file", f("big.jws"));
        assertTrue(Files.readString(Path.of(f("big.jws"))).contains(".."));
        assertTrue(valid(ok("verify-signature-stream", "--input-file", big.toString(), "--input-signature-file", f("big.jws"))));
    }

    @Test
    void withHttp2DisabledAStreamingCommandFailsBeforeAnyUpload() throws Exception {
        Path noH2 = dir.resolve("no-h2.properties");
        Files.writeString(noH2, Files.readString(Path.of(config)) + "\nokhttp.http2.enabled=false\n");
        Run refused = CliHarness.cli("encrypt-file-stream", "--kid", "demo-ml-kem-768", "--input-file", input.toString(),
                "--output-file", f("h1.jwet"), "--config-path", noH2.toString());
        assertNotEquals(0, refused.exitCode());
        assertTrue(refused.all().contains("Streaming requires HTTP/2"), refused.all());
        assertFalse(Files.exists(Path.of(f("h1.jwet"))));
    }
}
