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

import picocli.CommandLine;

/**
 * Rotate any key (simple or composite) by creating a successor and linking it to the current key.
 * This command supports all key types and their specific configuration options.
 */
@CommandLine.Command(name = "rotate-key",
        mixinStandardHelpOptions = true,
        description = "Rotate any key (simple or composite) by creating a successor and linking it to the current key")
public final class RotateKeyCmd extends BaseCmd {

    /**
     * Required by picocli, so business() can fetch the metadata without first checking for null.
     */
    @CommandLine.Option(names = "--kid", required = true, description = "Identifier of the key to rotate")
    private String currentKid;

    @CommandLine.Option(names = "--new-kid", required = true, description = "Identifier to assign to the successor key")
    private String newKid;

    /**
     * When this is null, rotateKey copies the original kty. That effective kty also decides which
     * composite defaults get applied.
     */
    @CommandLine.Option(names = "--kty", description = "Key type for the successor key (optional, inherits from original if not specified)")
    private String kty;

    @CommandLine.Option(names = "--alg", description = "Algorithm / parameter set for the successor key (optional, inherits from original if not specified)")
    private String alg;

    // Composite key options (for when rotating keys that have composite components or composite kty)
    @CommandLine.Option(names = "--kdf", description = "Key Derivation Function for COMPOSITE_KEM_COMBINE keys (HKDF-SHA256, HKDF-SHA512, KMAC256, CatKDF, CasKDF)")
    private String kdf;

    @CommandLine.Option(names = "--verification-policy", description = "Verification policy for COMPOSITE_SIGNATURE keys (ALL, ANY, CLASSICAL_REQUIRED, PQC_REQUIRED)")
    private String verificationPolicy;

    // Optional policy options for the successor key
    @CommandLine.Option(names = "--key-ops", split = ",", description = "Comma‑separated list of permitted operations for the successor key")
    private List<String> keyOps;

    @CommandLine.Option(names = "--exportable", description = "Mark the successor key as exportable")
    private Boolean exportable;

    /**
     * Sent to the server unchanged whenever it is given, so 0 still reaches the request. Only the
     * server decides what 0 means.
     */
    @CommandLine.Option(names = "--max-usage-limit", description = "Hard usage limit for the successor key (0 = unlimited)")
    private Integer maxUsage;

    @CommandLine.Option(names = "--soft-usage-limit", description = "Soft usage limit that triggers warnings")
    private Integer softUsage;

    @CommandLine.Option(names = "--validity-days", description = "Hard expiry (days from now) for the successor key")
    private Integer validity;

    @CommandLine.Option(names = "--soft-validity-days", description = "Soft‑limit expiry (days from now) for the successor key")
    private Integer softValidity;

    /**
     * Null and FALSE are handled the same way; rotateKey passes only Boolean.TRUE on as true.
     */
    @CommandLine.Option(names = "--acknowledge-capability-reduction", description = "Acknowledge capability reduction when rotating to an algorithm with fewer operations (e.g., RSA → ML-DSA loses encrypt/decrypt)")
    private Boolean acknowledgeCapabilityReduction;

    @Override
    public String commandName() {
        return "rotate-key";
    }

    @Override
    public void business() throws AnkaSecureSdkException {
        // Retrieve the metadata of the key we are rotating
        KeyMetadata originalKey = ctx().sdk.getKeyMetadata(currentKid);
        // The composite flag comes from the original key, not the successor. A kty override that
        // switches to a composite type still gets no kdf or policy defaults unless the original
        // was composite.
        boolean isComposite = originalKey.isComposite();

        KeyMetadata result = rotateKey(originalKey, isComposite);

        System.out.println(MessageFormat.format(AnkaSecureCLI.MSG.getString("rotateKeySuccess"),
                currentKid, result.getKid(), result.getAlg()));
    }

    /**
     * Rotate any key - simple or composite.
     *
     * @param original    the metadata of the current (old) key
     * @param isComposite whether the original key is composite
     * @return the newly created successor key
     * @throws AnkaSecureSdkException on SDK error
     */
    private KeyMetadata rotateKey(KeyMetadata original, boolean isComposite)
            throws AnkaSecureSdkException {
        // Build the successor KeyRequest based on original key and any overridden options
        KeyRequest successor = new KeyRequest();
        successor.setKid(newKid);
        
        // Use provided values or inherit from original
        successor.setKty(kty != null ? kty : original.getKty());
        // Each field is inherited on its own, so overriding only alg can pair a new algorithm with
        // the original kty.
        successor.setAlg(alg != null ? alg : original.getAlg());

        // Set composite-specific options if applicable
        if (isComposite) {
            // Determine the key type for composite options (use successor's kty if overridden)
            String effectiveKty = successor.getKty();
            
            // Set KDF for COMPOSITE_KEM_COMBINE keys
            if ("COMPOSITE_KEM_COMBINE".equals(effectiveKty)) {
                // Composite KEM successors always carry a kdf, because the value falls back to
                // HKDF-SHA256 instead of being left unset.
                if (kdf != null) {
                    successor.setKdf(kdf);
                } else {
                    // Default to HKDF-SHA256 if not specified
                    successor.setKdf("HKDF-SHA256");
                }
            }
            
            // Set verificationPolicy for COMPOSITE_SIGNATURE keys
            if ("COMPOSITE_SIGNATURE".equals(effectiveKty)) {
                if (verificationPolicy != null) {
                    // Input is upper-cased, so "any" is accepted. An unknown name throws
                    // IllegalArgumentException from valueOf before any SDK call is made.
                    successor.setVerificationPolicy(KeyRequest.VerificationPolicyEnum.valueOf(verificationPolicy.toUpperCase()));
                } else {
                    // Default to ALL if not specified
                    successor.setVerificationPolicy(KeyRequest.VerificationPolicyEnum.ALL);
                }
            }
        }

        // Set policy options if provided
        if (keyOps != null && !keyOps.isEmpty()) {
            // An empty list counts as not given, so the successor never gets an explicitly empty
            // keyOps.
            successor.setKeyOps(keyOps);
        }
        if (exportable != null) {
            successor.setExportable(exportable);
        }
        if (maxUsage != null) {
            successor.setMaxUsageLimit(maxUsage);
        }
        if (softUsage != null) {
            successor.setSoftUsageLimit(softUsage);
        }
        // Both expiries are computed from one instant, so equal day counts give identical
        // timestamps. For example, 30 and 30 give the same string, in the form
        // 2025-01-31T10:00Z-style ISO offset text.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Zero or negative days mean no expiry is sent at all, rather than an instant in the past.
        if (validity != null && validity > 0) {
            ZonedDateTime expires = now.plusDays(validity);
            successor.setExpiresAt(expires.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
        if (softValidity != null && softValidity > 0) {
            ZonedDateTime soft = now.plusDays(softValidity);
            successor.setSoftLimitExpiration(soft.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }

        // Perform the rotation through the SDK (works for both simple and composite keys)
        // Pass acknowledgment flag for capability reduction warnings (e.g., RSA → ML-DSA)
        boolean acknowledge = Boolean.TRUE.equals(acknowledgeCapabilityReduction);
        // The old kid is sent as well, so the server can link the successor to the current key.
        return ctx().sdk.rotateKey(currentKid, successor, acknowledge);
    }
}
