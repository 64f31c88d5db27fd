/*
 * Implements generate-key by turning command-line options into a KeyRequest and sending it through
 * the SDK. Composite-only fields get defaults when the user omits them, and a validity period is
 * turned into an absolute UTC expiry. Options left unset are not copied, so the request carries
 * only what was given plus those defaults. Soft limits are accepted on the command line but only
 * trigger warnings on standard error. The confirmation reports kid, kty and alg from the metadata
 * the server returns rather than the values typed.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.secure.client.model.KeyRequest;

import java.text.MessageFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "generate-key",
        mixinStandardHelpOptions = true,
        description = "Generate a new cryptographic key (simple or composite/hybrid) on the server")
public final class GenerateKeyCmd extends BaseCmd {

    @Option(names = "--kid", required = true,
            description = "Unique identifier for the key to be created")
    private String kid;

    @Option(names = "--kty", required = true,
            description = "Key type (ML-KEM, ML-DSA, COMPOSITE_KEM_COMBINE, COMPOSITE_SIGNATURE, etc.)")
    private String kty;

    @Option(names = "--alg", required = true,
            description = "Algorithm / parameter set. For composite: \"Classical+PQC\" format (e.g., \"X25519+ML-KEM-768\")")
    private String alg;

    /**
     * Read only when kty is exactly COMPOSITE_KEM_COMBINE and ignored for every other key type.
     */
    @Option(names = "--kdf", description = "Key Derivation Function for COMPOSITE_KEM_COMBINE keys (HKDF-SHA256, HKDF-SHA512, KMAC256, CatKDF, CasKDF)")
    private String kdf;

    /**
     * Read only for COMPOSITE_SIGNATURE and matched case-insensitively against the request's
     * verification policy enum.
     */
    @Option(names = "--verification-policy", description = "Verification policy for COMPOSITE_SIGNATURE keys (ALL, ANY, CLASSICAL_REQUIRED, PQC_REQUIRED)")
    private String verificationPolicy;

    @Option(names = "--key-ops", split = ",",
            description = "Comma‑separated list of permitted key operations (e.g. encrypt,decrypt)")
    private List<String> keyOps;

    @Option(names = "--exportable", description = "Mark the key as exportable")
    private Boolean exportable;

    /**
     * Forwarded unchanged when given, including 0; no range check is done here.
     */
    @Option(names = "--max-usage-limit",
            description = "Hard usage limit; 0 means unlimited")
    private Integer maxUsageLimit;

    @Option(names = "--soft-usage-limit",
            description = "Soft usage limit that triggers warnings before the hard limit")
    private Integer softUsageLimit;

    @Option(names = "--validity-days",
            description = "Hard expiry in days from now")
    private Integer validityDays;

    @Option(names = "--soft-validity-days",
            description = "Soft‑limit expiry in days from now (warnings begin past this point)")
    private Integer softValidityDays;

    /* ----------------------------- hooks ----------------------------- */

    @Override
    public String commandName() {
        return "generate-key";
    }

    @Override
    public void business() throws AnkaSecureSdkException {

        /* ---- Build request payload ---- */
        KeyRequest request = new KeyRequest()
                .kid(kid)
                .kty(kty)
                .alg(alg);

        // Add composite key specific parameters
        boolean isComposite = "COMPOSITE_KEM_COMBINE".equals(kty) || "COMPOSITE_SIGNATURE".equals(kty);
        // kty matching is exact and case-sensitive, so a lower-case composite type gets neither a
        // KDF nor a verification policy.
        if (isComposite) {
            if ("COMPOSITE_KEM_COMBINE".equals(kty)) {
                // Without --kdf a composite KEM key falls back to HKDF-SHA256, so the request
                // always carries a KDF for this type.
                if (kdf != null) {
                    request.kdf(kdf);
                }
                else
                    request.kdf("HKDF-SHA256");
            } else if ("COMPOSITE_SIGNATURE".equals(kty)) {
                // Upper-casing first lets "any" map to ANY; a name outside the enum makes valueOf
                // throw IllegalArgumentException before anything is sent.
                if (verificationPolicy != null) {
                    request.verificationPolicy(
                            co.alvovio.secure.client.model.KeyRequest.VerificationPolicyEnum.valueOf(verificationPolicy.toUpperCase()));
                }
                else {
                    // Without --verification-policy a composite signature key defaults to ALL.
                    request.verificationPolicy(
                            co.alvovio.secure.client.model.KeyRequest.VerificationPolicyEnum.ALL);
                }
            }
        }

        // An empty list is treated like an absent option and left out of the request.
        if (keyOps != null && !keyOps.isEmpty())
            request.keyOps(keyOps);

        // Boxed Boolean, so leaving the flag off sends nothing rather than an explicit false.
        if (exportable != null)
            request.exportable(exportable);

        // Soft usage and soft validity limits are not sent to the server
        if (maxUsageLimit != null)
            request.maxUsageLimit(maxUsageLimit);
        if (softUsageLimit != null) {
            System.err.println("⚠️  Warning: --soft-usage-limit not supported in v3.0.0");
        }
        
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Only a positive day count sets an expiry: --validity-days 30 gives the current UTC time
        // plus 30 days, formatted with a Z offset, while 0 or a negative value sends no expiresAt.
        if (validityDays != null && validityDays > 0) {
            // Set hard expiry in the request
            ZonedDateTime expiresAt = now.plusDays(validityDays);
            request.expiresAt(expiresAt.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
        if (softValidityDays != null) {
            System.err.println("⚠️  Warning: --soft-validity-days not supported in v3.0.0");
        }

        /* ---- Call SDK ---- */
        KeyMetadata result = ctx().sdk.generateKey(request);

        /* ---- Display result ---- */
        System.out.println(MessageFormat.format(
            AnkaSecureCLI.MSG.getString("generateKeySuccess"),
            result.getKid(),
            result.getKty(),
            result.getAlg()
        ));
    }
}
