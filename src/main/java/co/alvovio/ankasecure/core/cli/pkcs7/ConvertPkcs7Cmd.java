/*
 * Converts a PKCS#7/CMS file to a JOSE token through one synchronous SDK call. The command checks
 * the required output path, reads the whole input into memory and Base64-encodes it. It then
 * builds a conversion request that carries the optional decrypting kid and the parsed
 * serialization and target-format enums. The returned token is written to the output file as
 * UTF-8, and a summary of structure, serialization, output path and signer and recipient counts is
 * printed. Key and grant checks are the server's; this command forwards the request and reports
 * the result.
 */
package co.alvovio.ankasecure.core.cli.pkcs7;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.secure.client.model.Pkcs7ConversionRequest;
import co.alvovio.secure.client.model.Pkcs7ConversionResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Command: convert-pkcs7
 * <p>
 * Convert PKCS#7/CMS to JOSE format (JWS or JWE).
 */
@Command(name = "convert-pkcs7", mixinStandardHelpOptions = true, description = {
        "Convert PKCS#7/CMS to JOSE (JWS, JWE, or a JWE whose plaintext is a JWS). SignedData, "
                + "EnvelopedData and SignedAndEnvelopedData are converted with every signer and every recipient "
                + "they carry, up to the server's per-conversion actor limit (16 signers and recipients together by default).",
        "The CMS signature of every signer is verified before it is re-signed. Every signer needs its private "
                + "key imported in the tenant (422 MISSING_SIGNER_KEY). The decrypting recipient needs a key "
                + "admissible to decrypt and encrypt (422 MISSING_RECIPIENT_PRIVATE_KEY); every other recipient a "
                + "key admissible to encrypt: a keystore import with its private key, or the encryption key of a "
                + "DUAL import (422 MISSING_RECIPIENT_KEY). A certificate imported alone is a verify-only trust "
                + "anchor and is refused for every signer and recipient.",
        "The calling actor also needs a Capability Grant per key, or the conversion is refused 403 before any key "
                + "is resolved: REENCRYPT over [decrypting key, recipient] for every recipient, the decrypting key's "
                + "own pair included, and RESIGN over each signer's own pair. A REENCRYPT or RESIGN grant is "
                + "requested with exactly two assetKids and covers any request whose kids it contains. An in-place "
                + "pair names the kid twice: a single recipient needs REENCRYPT [decrypting key, decrypting key], "
                + "each signer RESIGN [signer, signer]; N recipients need a pair grant [decrypting key, recipient] "
                + "to each other recipient. There is no wildcard REENCRYPT or RESIGN grant. ENCRYPT, DECRYPT and "
                + "SIGN grants do not authorize a conversion. A tenant administrator creates the grants; this CLI "
                + "does not.",
        "Scope required: migration.convertPkcs7" })
public final class ConvertPkcs7Cmd extends BaseCmd {

    // Files.readAllBytes loads this file whole, so memory grows with the file plus its Base64
    // copy.
    @Option(names = "--input-file", paramLabel = "< file>", required = true, description = "BER- or DER-encoded (binary, "
            + "not PEM) PKCS#7/CMS file to convert. The server refuses a file larger than its migration upload "
            + "limit (5,000,000 bytes by default) with 413; convert-pkcs7-stream has no such limit.")
    private Path inputFile;

    @Option(names = "--output-file", paramLabel = "< file>", required = true, description = "Output file for JOSE token "
            + "(JWS or JWE)")
    private Path outputFile;

    // The field stays null when the option is absent, and that null is set on the request
    // unchanged, leaving the choice of recipient to the server.
    @Option(names = "--decrypt-kid", paramLabel = "<kid>", description = "Optional. Kid of the tenant key that decrypts an "
            + "encrypted structure (EnvelopedData or SignedAndEnvelopedData); it must name one of the recipients. "
            + "When omitted, the first recipient in encoded order whose tenant key admits decryption and encryption "
            + "decrypts, with no fallback to another recipient. Ignored for SignedData.")
    private String decryptKid;

    // Strict enum parsed by the shared converter. Default AUTO.
    // ${COMPLETION-CANDIDATES} lets picocli completion offer the allowed set.
    @Option(names = "--serialization", paramLabel = "<format>", defaultValue = "AUTO", converter = EnumVocabulary.Pkcs7SerializationConverter.class, completionCandidates = EnumVocabulary.Pkcs7SerializationCandidates.class, description = "JOSE serialization: ${COMPLETION-CANDIDATES} (default: ${DEFAULT-VALUE})")
    private Pkcs7ConversionRequest.SerializationEnum serialization;

    // The AUTO default goes through the same converter as a typed value, so a value the converter
    // refuses stops the command during argument parsing, before business() runs.
    @Option(names = "--target-format", paramLabel = "<format>", defaultValue = "AUTO", converter = EnumVocabulary.Pkcs7TargetFormatConverter.class, completionCandidates = EnumVocabulary.Pkcs7TargetFormatCandidates.class, description = "Target JOSE format: ${COMPLETION-CANDIDATES} (default: ${DEFAULT-VALUE}). AUTO derives it from the structure: SignedData -> JWS, EnvelopedData -> JWE, "
            + "SignedAndEnvelopedData -> JWE_JWS_NESTED. A value the structure does not fit is refused with 422 "
            + "INCOMPATIBLE_TARGET_FORMAT before conversion.")
    private Pkcs7ConversionRequest.TargetFormatEnum targetFormat;

    @Option(names = "--force", description = "Overwrite output file if it exists")
    private boolean force;

    @Override
    public String commandName() {
        return "convert-pkcs7";
    }

    @Override
    public void business() throws IOException, AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // Check the output path before the conversion.
        FileOutputGuard.validateOutputPath(outputFile, force, false);

        // The read comes after the output check, so a refused output path never costs a read of
        // the input.
        byte[] pkcs7Bytes = Files.readAllBytes(inputFile);
        // Base64 adds a third: a 5,000,000-byte file, the default server limit, becomes 6,666,668
        // characters (1,666,667 groups of 4).
        String pkcs7Base64 = Base64.getEncoder().encodeToString(pkcs7Bytes);

        // SDK-shape request: typed enums crossing the client layer unchanged.
        Pkcs7ConversionRequest request = new Pkcs7ConversionRequest()
                .pkcs7Data(pkcs7Base64)
                .decryptionKid(decryptKid)
                .serialization(serialization)
                .targetFormat(targetFormat);

        // The output file is written only after this call returns; if the SDK throws, this command
        // does not touch the file.
        Pkcs7ConversionResponse response = ctx().sdk.convertPkcs7ToJose(request);

        // The JOSE token (JWS or JWE) goes to the file.
        String joseToken = response.getJoseToken();
        // The token is text and is written as UTF-8. Files.write with no options creates or
        // truncates, so it replaces any existing file the earlier check let through.
        Files.write(outputFile, joseToken.getBytes(StandardCharsets.UTF_8));

        System.out.println("\nPKCS#7 to JOSE Conversion Success:");
        System.out.println("  Structure: " + response.getStructure());
        System.out.println("  Serialization: " + response.getSerialization());
        System.out.println("  Output: " + outputFile);
        // Null lists are reported as 0: a response with 2 signers and no recipient list prints
        // "Signers: 2" and "Recipients: 0".
        System.out.println("  Signers: " +
                (response.getSigners() != null ? response.getSigners().size() : 0));
        System.out.println("  Recipients: " +
                (response.getRecipients() != null ? response.getRecipients().size() : 0));
    }
}
