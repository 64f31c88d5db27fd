/*
 * Builds the five service implementations once from a single REST client and exposes them through
 * accessors, so every service shares that client. The overwrite policy goes to the crypto,
 * signature, migration and combined-operations services. Key management receives only the client.
 * Fields are final, so each accessor returns the same instance on every call.
 */
package co.alvovio.ankasecure.sdk.internal;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.internal.service.CombinedOperationsService;
import co.alvovio.ankasecure.sdk.internal.service.CryptoService;
import co.alvovio.ankasecure.sdk.internal.service.KeyManagementService;
import co.alvovio.ankasecure.sdk.internal.service.MigrationService;
import co.alvovio.ankasecure.sdk.internal.service.SignatureService;
import co.alvovio.ankasecure.sdk.internal.service.impl.CombinedOperationsServiceImpl;
import co.alvovio.ankasecure.sdk.internal.service.impl.CryptoServiceImpl;
import co.alvovio.ankasecure.sdk.internal.service.impl.KeyManagementServiceImpl;
import co.alvovio.ankasecure.sdk.internal.service.impl.MigrationServiceImpl;
import co.alvovio.ankasecure.sdk.internal.service.impl.SignatureServiceImpl;
import co.alvovio.ankasecure.sdk.model.OverwritePolicy;

/**
 * Wires the service implementations from a concrete REST client.
 */
public final class InternalServiceFactory {
    private final CryptoService crypto;
    private final KeyManagementService keys;
    private final SignatureService signature;
    private final MigrationService migration;
    private final CombinedOperationsService combinedOps;

    /**
     * Defaults to FAIL_IF_EXISTS, the no-clobber policy, when the caller names none.
     */
    public InternalServiceFactory(final AnkaSecureOpenApiClient api) {
        this(api, OverwritePolicy.FAIL_IF_EXISTS);
    }

    public InternalServiceFactory(final AnkaSecureOpenApiClient api, final OverwritePolicy overwritePolicy) {
        this.crypto = new CryptoServiceImpl(api, overwritePolicy);
        // The only service built without the overwrite policy.
        this.keys = new KeyManagementServiceImpl(api);
        this.signature = new SignatureServiceImpl(api, overwritePolicy);
        this.migration = new MigrationServiceImpl(api, overwritePolicy);
        this.combinedOps = new CombinedOperationsServiceImpl(api, overwritePolicy);
    }

    public CryptoService crypto() {
        return crypto;
    }

    public KeyManagementService keys() {
        return keys;
    }

    /**
     * The accessor name differs from the field name; it returns the signature service.
     */
    public SignatureService sig() {
        return signature;
    }

    public MigrationService migration() {
        return migration;
    }

    public CombinedOperationsService combinedOperations() {
        return combinedOps;
    }
}
