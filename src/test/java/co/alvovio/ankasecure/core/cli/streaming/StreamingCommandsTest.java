/*
 * Runs the CLI's streaming commands end to end through CliHarness against the server that
 * `CliHarness.server()` provides. Each test checks that data survives a round trip: encrypt and
 * decrypt, sign and verify, sign-encrypt and decrypt-verify, re-encrypt, re-sign, and the
 * public-key variants. Other tests check refusals: a tampered ciphertext, an existing output
 * without `--force`, and a config with HTTP/2 turned off. One `@BeforeAll` writes the config and
 * two random 3 MiB files that every test shares. All outputs go into the same static directory, so
 * each test writes under its own file names. Commands that must succeed run through `ok`. Commands
 * expected to fail run through `cliWith`, and their exit code is asserted here.
 */
package co.alvovio.ankasecure.core.cli.streaming;

import static co.alvovio.ankasecure.core.cli.init.CliHarness.cliWith;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.f;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.ok;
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
    /**
     * Kept as a string because the harness calls take the config path as their first argument.
     */
    static String config;
    static Path input;
    /**
     * The same bytes as `input` except one flipped bit, used to prove that a verifier notices a
     * one-bit change.
     */
    static Path changed;

    @BeforeAll
    static void initAgainstTheStandIn() throws Exception {
        config = CliHarness.init(dir.resolve("config.properties")).toString();
        // 3 * 1024 * 1024 = 3,145,728 bytes; the fixed seed 11 makes the content identical on
        // every run.
        byte[] data = new byte[3 * 1024 * 1024];
        new Random(11).nextBytes(data);
        input = Files.write(dir.resolve("input.bin"), data);
        // Flips the lowest bit of byte 1,000,000 only after `input` is already on disk, so
        // `input.bin` keeps the original bytes and `changed.bin` gets the altered copy.
        data[1_000_000] ^= 1;
        changed = Files.write(dir.resolve("changed.bin"), data);
    }

    /**
     * Compares the full contents byte for byte; the second argument is a path string as returned
     * by `f`.
     */
    private static void assertSameBytes(Path expected, String actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected), Files.readAllBytes(Path.of(actual)));
    }

    /**
     * First requires the "Signature valid: " line to be present, so a missing verdict fails the
     * test instead of reading as false. It returns true only for the literal "true".
     */
    private static boolean valid(Run r) {
        assertTrue(r.out().contains("Signature valid: "), r.out());
        return r.out().contains("Signature valid: true");
    }

    @Test
    void encryptStreamThenDecryptStreamAndATamperedFileLeavesNoOutput() throws Exception {
        ok(config, "encrypt-file-stream", "--kid", "demo-ml-kem-768", "--input-file", input.toString(), "--output-file", f(dir, "e.jwet"));
        // ISO-8859-1 maps every byte to a character, so reading this binary file as text cannot
        // fail on invalid byte sequences, as UTF-8 decoding would.
        assertTrue(Files.readString(dir.resolve("e.jwet"), StandardCharsets.ISO_8859_1).startsWith("--jwet-"));
        ok(config, "decrypt-file-stream", "--input-file", f(dir, "e.jwet"), "--output-file", f(dir, "e.out"));
        assertSameBytes(input, f(dir, "e.out"));

        byte[] jwet = Files.readAllBytes(dir.resolve("e.jwet"));
        // Flips one bit at the middle index of the ciphertext, e.g. index 5 for a 10-byte file.
        jwet[jwet.length / 2] ^= 1;
        Files.write(dir.resolve("bad.jwet"), jwet);
        Run tampered = cliWith(config, "decrypt-file-stream", "--input-file", f(dir, "bad.jwet"), "--output-file", f(dir, "bad.out"));
        assertNotEquals(0, tampered.exitCode(), tampered.all());
        // After the failed decrypt, neither the target nor a `.part` file may exist, so no
        // partially decrypted plaintext is left behind.
        assertFalse(Files.exists(dir.resolve("bad.out")) || Files.exists(dir.resolve("bad.out.part")));
    }

    @Test
    void anExistingOutputIsRefusedWithoutForceAndReplacedWithIt() throws Exception {
        Files.writeString(dir.resolve("taken.jwet"), "keep me");
        // `--force` is not given, and `taken.jwet` already exists.
        Run refused = cliWith(config, "encrypt-file-stream", "--kid", "demo-mlkem512", "--input-file", input.toString(), "--output-file", f(dir, "taken.jwet"));
        assertNotEquals(0, refused.exitCode());
        // The refused run must not have touched the existing file's content.
        assertEquals("keep me", Files.readString(dir.resolve("taken.jwet")));

        // The same command with `--force` replaces the file, and the decrypt below proves the
        // replacement is a valid ciphertext.
        ok(config, "encrypt-file-stream", "--kid", "demo-mlkem512", "--input-file", input.toString(), "--output-file", f(dir, "taken.jwet"), "--force");
        ok(config, "decrypt-file-stream", "--input-file", f(dir, "taken.jwet"), "--output-file", f(dir, "taken.out"));
        assertSameBytes(input, f(dir, "taken.out"));
    }

    @Test
    void signStreamThenVerifyStreamAndAChangedInputIsInvalid() {
        ok(config, "sign-file-stream", "--kid", "demo-ml-dsa-65", "--input-file", input.toString(), "--output-signature-file", f(dir, "s.jws"));
        // Both verifications run through `ok`; the verdict is read from the printed line, not from
        // the exit code.
        assertTrue(valid(ok(config, "verify-signature-stream", "--input-file", input.toString(), "--input-signature-file", f(dir, "s.jws"))));
        assertFalse(valid(ok(config, "verify-signature-stream", "--input-file", changed.toString(), "--input-signature-file", f(dir, "s.jws"))));
    }

    @Test
    void signEncryptStreamThenDecryptVerifyStream() throws Exception {
        ok(config, "sign-encrypt-file-stream", "--sign-kid", "demo-ml-dsa-44", "--encrypt-kid", "demo-ml-kem-1024",
                "--input-file", input.toString(), "--output-file", f(dir, "se.jwet"));
        Run opened = ok(config, "decrypt-verify-file-stream", "--input-file", f(dir, "se.jwet"), "--output-file", f(dir, "se.out"));
        // decrypt-verify prints the signing kid, so the output is checked for the key used in the
        // sign-encrypt step.
        assertTrue(opened.out().contains("demo-ml-dsa-44"), opened.out());
        assertSameBytes(input, f(dir, "se.out"));
    }

    @Test
    void reencryptStreamThenDecryptWithTheNewKey() throws Exception {
        ok(config, "encrypt-file-stream", "--kid", "cli-reencrypt3-source", "--input-file", input.toString(), "--output-file", f(dir, "r.jwet"));
        ok(config, "reencrypt-file-stream", "--new-kid", "cli-reencrypt3-target", "--input-file", f(dir, "r.jwet"), "--output-file", f(dir, "r2.jwet"));
        // `--recipient-kid` names the target key, so decryption must use the key that
        // `reencrypt-file-stream` switched to.
        ok(config, "decrypt-file-stream", "--recipient-kid", "cli-reencrypt3-target", "--input-file", f(dir, "r2.jwet"), "--output-file", f(dir, "r.out"));
        assertSameBytes(input, f(dir, "r.out"));
    }

    @Test
    void resignStreamThenVerifyUnderTheNewKey() {
        ok(config, "sign-file-stream", "--kid", "cli-resign2-source", "--input-file", input.toString(), "--output-signature-file", f(dir, "o.jws"));
        // Re-signing takes both the old signature and the original input, and writes a new
        // signature file.
        ok(config, "resign-file-stream", "--new-kid", "cli-resign2-target", "--old-signature-file", f(dir, "o.jws"),
                "--input-file", input.toString(), "--new-signature-file", f(dir, "n.jws"));
        Run verified = ok(config, "verify-signature-stream", "--input-file", input.toString(), "--input-signature-file", f(dir, "n.jws"));
        // The verification must be valid and must name the new key.
        assertTrue(valid(verified) && verified.out().contains("cli-resign2-target"), verified.out());
    }

    @Test
    void encryptWithTheStandInsPublicKeyFileThenDecryptWithItsKid() throws Exception {
        // Encrypts locally from the server's public key file, with the key type and algorithm
        // given explicitly, instead of by kid.
        ok(config, "encrypt-file-publickey-stream", "--kty", "ML-KEM", "--alg", "ML-KEM-768",
                "--public-key", CliHarness.server().publicKeyFile().toString(),
                "--input-file", input.toString(), "--output-file", f(dir, "p.jwet"));
        // Decryption uses the kid the server reports for that same key pair.
        ok(config, "decrypt-file-stream", "--recipient-kid", CliHarness.server().publicKeyKid(), "--input-file", f(dir, "p.jwet"),
                "--output-file", f(dir, "p.out"));
        assertSameBytes(input, f(dir, "p.out"));
    }

    @Test
    void verifyARawSignatureWithTheCallersPublicKey() throws Exception {
        // Creates a fresh P-256 key pair in the test, so the verify command can only succeed with
        // the public key passed to it.
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        // The JCA SHA256withECDSA signature is written raw in its DER encoding, not wrapped in
        // JOSE.
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(kp.getPrivate());
        s.update(Files.readAllBytes(input));
        Files.write(dir.resolve("raw.sig"), s.sign());
        // The public key goes in as Base64 of its X.509 SubjectPublicKeyInfo encoding, under a
        // "publicKey" JSON member.
        Files.writeString(dir.resolve("ec.json"),
                "{\"publicKey\":\"" + Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()) + "\"}");

        String[] args = {"verify-signature-publickey-stream", "--kty", "EC", "--alg", "EC-256", "--public-key", f(dir, "ec.json"),
                "--input-signature-file", f(dir, "raw.sig"), "--input-file", input.toString()};
        assertTrue(valid(ok(config, args)));
        // Swaps only the last argument, the `--input-file` value, for the one-bit-changed file;
        // the signature and key stay the same.
        args[args.length - 1] = changed.toString();
        assertFalse(valid(ok(config, args)));
    }

    @Test
    void compactCommandsStreamAboveTheLimitAndDecryptFileRoutesByFormat() throws Exception {
        // 4,000,100 bytes, just over 4,000,000. The checks below expect the non-streaming commands
        // to give streamed formats for a file of this size.
        byte[] data = new byte[4_000_100];
        new Random(5).nextBytes(data);
        Path big = Files.write(dir.resolve("big.bin"), data);

        ok(config, "encrypt-file", "--kid", "demo-ml-kem-768", "--input-file", big.toString(), "--output-file", f(dir, "big.env"));
        // The output of plain `encrypt-file` starts with the same "--jwet-" marker as
        // `encrypt-file-stream`.
        assertTrue(Files.readString(dir.resolve("big.env"), StandardCharsets.ISO_8859_1).startsWith("--jwet-"));
        ok(config, "decrypt-file", "--input-file", f(dir, "big.env"), "--output-file", f(dir, "big.out"));
        assertSameBytes(big, f(dir, "big.out"));

        ok(config, "sign-file", "--kid", "demo-ml-dsa-87", "--input-file", big.toString(), "--output-signature-file", f(dir, "big.jws"));
        // ".." means an empty middle segment, as in a detached-payload compact JWS, which
        // `verify-signature-stream` then accepts.
        assertTrue(Files.readString(dir.resolve("big.jws")).contains(".."));
        assertTrue(valid(ok(config, "verify-signature-stream", "--input-file", big.toString(), "--input-signature-file", f(dir, "big.jws"))));
    }

    @Test
    void withHttp2DisabledAStreamingCommandFailsBeforeAnyUpload() throws Exception {
        Path noH2 = dir.resolve("no-h2.properties");
        // Copies the config and appends one property that turns HTTP/2 off.
        Files.writeString(noH2, Files.readString(Path.of(config)) + "\nokhttp.http2.enabled=false\n");
        // Uses `CliHarness.cli` with `--config-path`, so this run reads the modified copy instead
        // of the shared config.
        Run refused = CliHarness.cli("encrypt-file-stream", "--kid", "demo-ml-kem-768", "--input-file", input.toString(),
                "--output-file", f(dir, "h1.jwet"), "--config-path", noH2.toString());
        assertNotEquals(0, refused.exitCode());
        assertTrue(refused.all().contains("Streaming requires HTTP/2"), refused.all());
        // The failure must come before any output file is created.
        assertFalse(Files.exists(dir.resolve("h1.jwet")));
    }
}
