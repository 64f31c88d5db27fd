/*
 * Converts a PKCS#7/CMS file to JOSE through the SDK's streaming call. The conversion options go
 * in a separate metadata request that holds no document data, and the SDK is handed the input and
 * output files directly. The output path is checked first. The SDK then returns a File, and the
 * command prints that file's absolute path and its size in megabytes. No signer or recipient
 * details come back on this path, so the command ends by printing an analyze-pkcs7-stream command
 * line for the same input.
 */
package co.alvovio.ankasecure.core.cli.pkcs7;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.FileOutputGuard;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Command: convert-pkcs7-stream
 * <p>
 * Stream PKCS#7/CMS to JOSE conversion (for files above the synchronous limit).
 */
@Command(name = "convert-pkcs7-stream", mixinStandardHelpOptions = true, description = {
        "Convert a PKCS#7/CMS file to JOSE by streaming it; use it for a file above the synchronous "
                + "convert-pkcs7 limit (5,000,000 bytes by default). The JOSE output is detached; "
                + "SignedAndEnvelopedData yields a JWE whose plaintext is an attached JWS.",
        "Every signer and every recipient is converted, up to the server's per-conversion "
                + "actor limit (16 by default).",
        "Every signer needs its private key imported in the tenant (422 MISSING_SIGNER_KEY). The decrypting "
                + "recipient needs a key admissible to decrypt and encrypt (422 MISSING_RECIPIENT_PRIVATE_KEY); "
                + "every other recipient a key admissible to encrypt: a keystore import with its private key, "
                + "or the encryption key of a DUAL import (422 MISSING_RECIPIENT_KEY). A certificate imported "
                + "alone is a verify-only trust anchor and is refused for every signer and recipient.",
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
public final class ConvertPkcs7StreamCmd extends BaseCmd {

    // This path goes to the SDK as a File; this command never reads its bytes itself.
    @Option(names = "--input-file", paramLabel = "< file>", required = true, description = "BER- or DER-encoded (binary, "
            + "not PEM) PKCS#7/CMS file to convert. The server sets no size limit; the platform's default edge proxy "
            + "caps this upload's whole request body, multipart framing included, at 100 MiB.")
    private Path inputFile;

    @Option(names = "--output-file", paramLabel = "< file>", required = true, description = "Output file for JOSE token")
    private Path outputFile;

    // The field stays null when the option is absent and is set on the metadata unchanged.
    @Option(names = "--decrypt-kid", paramLabel = "<kid>", description = "Optional. Kid of the tenant key that decrypts an "
            + "encrypted structure (EnvelopedData or SignedAndEnvelopedData); it must name one of the recipients. "
            + "When omitted, the first recipient in encoded order whose tenant key admits decryption and encryption "
            + "decrypts, with no fallback to another recipient. Ignored for SignedData.")
    private String decryptKid;

    // ${COMPLETION-CANDIDATES} lets picocli completion offer the allowed set.
    @Option(names = "--serialization", paramLabel = "<format>", defaultValue = "AUTO", converter = EnumVocabulary.Pkcs7StreamSerializationConverter.class, completionCandidates = EnumVocabulary.Pkcs7StreamSerializationCandidates.class, description = "JOSE serialization: ${COMPLETION-CANDIDATES} (default: ${DEFAULT-VALUE}). The streaming output is detached and "
            + "always JSON-serialized, never RFC 7515 Compact: COMPACT requests the single-actor form (a "
            + "flattened detached JWS, a one-recipient JWE) and refuses more than one signer or recipient "
            + "with 422 INCOMPATIBLE_SERIALIZATION; JSON is the General form; AUTO is the single-actor form "
            + "for at most one signer and one recipient, General otherwise.")
    private Pkcs7ConversionStreamRequest.SerializationEnum serialization;

    // The stream request has its own enum types and converters, separate from the synchronous
    // convert command's. AUTO passes through the converter like any typed value.
    @Option(names = "--target-format", paramLabel = "<format>", defaultValue = "AUTO", converter = EnumVocabulary.Pkcs7StreamTargetFormatConverter.class, completionCandidates = EnumVocabulary.Pkcs7StreamTargetFormatCandidates.class, description = "Target JOSE format: ${COMPLETION-CANDIDATES} (default: ${DEFAULT-VALUE}). AUTO derives it from the structure: SignedData -> JWS, EnvelopedData -> JWE, "
            + "SignedAndEnvelopedData -> JWE_JWS_NESTED. A value the structure does not fit is refused with 422 "
            + "INCOMPATIBLE_TARGET_FORMAT before conversion.")
    private Pkcs7ConversionStreamRequest.TargetFormatEnum targetFormat;

    @Option(names = "--force", description = "Overwrite output file if it exists")
    private boolean force;

    @Override
    public String commandName() {
        return "convert-pkcs7-stream";
    }

    // The output check runs before the metadata is built or the upload starts, so a refused path
    // fails without contacting the server.
    @Override
    public void business() throws IOException, AnkaSecureSdkException, FileOutputGuard.FileOverwriteException {
        // Check the output path before the conversion.
        FileOutputGuard.validateOutputPath(outputFile, force, false);

        // Only options go in this request; the document travels as the input-file argument of the
        // streaming call.
        Pkcs7ConversionStreamRequest metadata = new Pkcs7ConversionStreamRequest()
                .decryptionKid(decryptKid)
                .serialization(serialization)
                .targetFormat(targetFormat);

        // The summary below uses the returned File, not the outputFile field, and getAbsolutePath
        // resolves a relative path against the working directory.
        File resultFile = ctx().sdk.convertPkcs7ToJoseStream(metadata, inputFile.toFile(), outputFile.toFile());

        System.out.println("\nPKCS#7 to JOSE Streaming Conversion Success:");
        System.out.println("  Output: " + resultFile.getAbsolutePath());
        // The size is bytes divided by 1,048,576 and shown with two decimals: 1,572,864 bytes
        // prints "1.50 MB", and a 5,000-byte file prints "0.00 MB".
        System.out.println("  File size: " + String.format("%.2f MB", resultFile.length() / (1024.0 * 1024.0)));
        System.out.println();
        // This note prints for every structure, because the streaming call returns only a File and
        // no conversion response.
        System.out.println("NOTE: Transformation metadata not available in streaming mode.");
        // getFileName drops the directories, so for the input data/in.p7m the hint reads
        // "--input-file in.p7m".
        System.out.println("      To see conversion details, run: analyze-pkcs7-stream --input-file " + inputFile.getFileName());
    }
}
