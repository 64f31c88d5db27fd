package co.alvovio.ankasecure.core.cli.pkcs7;

import static co.alvovio.ankasecure.core.cli.init.CliHarness.cliWith;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.f;
import static co.alvovio.ankasecure.core.cli.init.CliHarness.ok;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.alvovio.ankasecure.core.cli.init.CliHarness;
import co.alvovio.ankasecure.core.cli.init.CliHarness.Run;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four PKCS#7 commands on the client fixture, against the stand-in's {@code pkcs7-recipient} key. */
class Pkcs7CommandsTest {

    static final Path FIXTURE = Path.of("src/main/resources/pkcs7/enveloped-data-sample.p7m");
    static final String RSA_KEY_TRANSPORT = "1.2.840.113549.1.1.1";

    @TempDir
    static Path dir;
    static String config;
    /** The fixture's content, opened here with BouncyCastle's CMS classes and the fixed key. */
    static byte[] plaintext;

    @BeforeAll
    static void initAgainstTheStandIn() throws Exception {
        config = CliHarness.init(dir.resolve("config.properties")).toString();
        String pem = Files.readString(Path.of("stubs/server/pkcs7-recipient-key.pem"));
        String body = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(body)));
        RecipientInformation r = new CMSEnvelopedData(Files.readAllBytes(FIXTURE)).getRecipientInfos()
                .getRecipients().iterator().next();
        plaintext = r.getContent(new JceKeyTransEnvelopedRecipient(key));
    }

    private static void assertEnvelopedDataForOneRsaRecipient(Run run, String jsonFile) throws Exception {
        assertTrue(run.out().contains("Structure: EnvelopedData"), run.out());
        assertTrue(run.out().contains("Recipients: 1") && run.out().contains("Signers: 0"), run.out());
        JsonObject json = JsonParser.parseString(Files.readString(Path.of(jsonFile))).getAsJsonObject();
        assertEquals("1.2.840.113549.1.7.3", json.getAsJsonObject("detectedFormat").get("contentTypeOID").getAsString());
        assertEquals(1, json.getAsJsonArray("recipients").size());
        assertEquals(RSA_KEY_TRANSPORT, json.getAsJsonArray("recipients").get(0).getAsJsonObject()
                .get("keyEncryptionAlgorithmOID").getAsString());
    }

    @Test
    void analyzeAndAnalyzeStreamDescribeTheFixture() throws Exception {
        Run compact = ok(config, "analyze-pkcs7", "--input-file", FIXTURE.toString(), "--output-file", f(dir, "a.json"));
        assertTrue(compact.out().contains("Supported: true"), compact.out());
        assertEnvelopedDataForOneRsaRecipient(compact, f(dir, "a.json"));

        Run stream = ok(config, "analyze-pkcs7-stream", "--input-file", FIXTURE.toString(), "--output-file", f(dir, "s.json"));
        assertEnvelopedDataForOneRsaRecipient(stream, f(dir, "s.json"));
    }

    @Test
    void convertThenDecryptGivesTheContentBack() throws Exception {
        Run run = ok(config, "convert-pkcs7", "--decrypt-kid", "pkcs7-recipient", "--input-file", FIXTURE.toString(),
                "--output-file", f(dir, "c.jwe"));
        assertTrue(run.out().contains("Structure: JWE") && run.out().contains("Recipients: 1"), run.out());
        ok(config, "decrypt-file", "--input-file", f(dir, "c.jwe"), "--output-file", f(dir, "c.out"));
        assertArrayEquals(plaintext, Files.readAllBytes(dir.resolve("c.out")));
    }

    @Test
    void convertStreamThenDecryptStreamGivesTheContentBack() throws Exception {
        ok(config, "convert-pkcs7-stream", "--decrypt-kid", "pkcs7-recipient", "--input-file", FIXTURE.toString(),
                "--output-file", f(dir, "cs.jwet"));
        assertTrue(Files.readString(dir.resolve("cs.jwet"), StandardCharsets.ISO_8859_1).startsWith("--jwet-"));
        ok(config, "decrypt-file-stream", "--input-file", f(dir, "cs.jwet"), "--output-file", f(dir, "cs.out"));
        assertArrayEquals(plaintext, Files.readAllBytes(dir.resolve("cs.out")));
    }

    @Test
    void aFileThatIsNotPkcs7IsRefused() throws Exception {
        Path notCms = Files.writeString(dir.resolve("not.p7m"), "just some text, not a CMS ContentInfo\n");
        Run analyze = cliWith(config, "analyze-pkcs7", "--input-file", notCms.toString());
        assertNotEquals(0, analyze.exitCode(), analyze.all());
        assertTrue(analyze.all().contains("Error in analyze-pkcs7: pkcs7Data is not a DER/BER-encoded PKCS#7/CMS ContentInfo"),
                analyze.all());

        Run convert = cliWith(config, "convert-pkcs7", "--input-file", notCms.toString(), "--output-file", f(dir, "not.jwe"));
        assertNotEquals(0, convert.exitCode(), convert.all());
        assertTrue(convert.all().contains("Error in convert-pkcs7: pkcs7Data is not a DER/BER-encoded PKCS#7/CMS ContentInfo"),
                convert.all());
        assertTrue(Files.notExists(dir.resolve("not.jwe")));
    }
}
