package co.alvovio.ankasecure.core.cli.interactive;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;

/**
 * Capability-aware KID selection helper for interactive crypto flows.
 *
 * This helper provides typed key selection methods whose key listing is filtered by required
 * operation (sign, encrypt, decrypt, verify), so list mode shows only keys capable of the
 * requested operation.
 *
 * The helper supports free-form KID entry with format validation, an optional list mode for
 * discovering keys, and a cancel sentinel for user escape.
 *
 * Usage:
 *   String signingKey = KeySelectionHelper.selectSigningKey("Select key: ", input, sdk);
 *   if (signingKey == null) { // user cancelled }
 */
public class KeySelectionHelper {

    /**
     * Prompts for a KID with support for free-form entry, optional key browsing (list), and
     * cancellation (cancel). This is the generic entry point signature.
     *
     * @param prompt     prompt text shown to the user
     * @param input      input reader for collecting interactive input
     * @param sdk        SDK instance used to list keys when the user requests it (can be null if
     *                   allowList is false)
     * @param allowList  whether the key browsing escape hatch is offered
     *
     * @return the selected KID, or null if the user cancelled
     */
    public static String selectKey(String prompt, InputReader input, AuthenticatedSdk sdk,
            boolean allowList) {
        // Goes through the four-argument form, which applies the ANY filter, so listing here shows
        // every key.
        return CryptoInputHelper.selectKeyWithCancel(prompt, input, sdk, allowList);
    }

    /**
     * Prompts for a KID without browsing support (no :list).
     *
     * @param prompt  prompt text shown to the user
     * @param input   input reader for collecting interactive input
     * @return the selected KID, or null if the user cancelled
     */
    public static String selectKey(String prompt, InputReader input) {
        // Listing is never offered here and no SDK is passed, so ":list" is reported as an invalid
        // KID.
        return CryptoInputHelper.selectKeyWithCancel(prompt, input);
    }

    /**
     * Returns keys filtered by signing capability and prompts for KID selection.
     *
     * @param prompt  prompt text shown to the user
     * @param input   input reader for collecting interactive input
     * @param sdk     SDK instance used to list keys; required for :list mode
     * @return the selected signing key KID, or null if the user cancelled
     */
    public static String selectSigningKey(String prompt, InputReader input, AuthenticatedSdk sdk) {
        // Listing is always offered; if the SDK is null, ":list" prints an error and re-prompts
        // instead of failing.
        return CryptoInputHelper.selectKeyWithCancel(prompt, input, sdk, true, 
                KeyCapabilityFilter.SIGNING);
    }

    /**
     * Returns keys filtered by encryption capability and prompts for KID selection.
     *
     * @param prompt  prompt text shown to the user
     * @param input   input reader for collecting interactive input
     * @param sdk     SDK instance used to list keys; required for :list mode
     * @return the selected encryption key KID, or null if the user cancelled
     */
    public static String selectEncryptionKey(String prompt, InputReader input, AuthenticatedSdk sdk) {
        // Only the filter differs between the typed selectors; validation, cancel and listing
        // behave the same in each.
        return CryptoInputHelper.selectKeyWithCancel(prompt, input, sdk, true,
                KeyCapabilityFilter.ENCRYPTION);
    }

    /**
     * Returns keys filtered by decryption capability and prompts for KID selection.
     *
     * @param prompt  prompt text shown to the user
     * @param input   input reader for collecting interactive input
     * @param sdk     SDK instance used to list keys; required for :list mode
     * @return the selected decryption key KID, or null if the user cancelled
     */
    public static String selectDecryptionKey(String prompt, InputReader input, AuthenticatedSdk sdk) {
        return CryptoInputHelper.selectKeyWithCancel(prompt, input, sdk, true,
                KeyCapabilityFilter.DECRYPTION);
    }

    /**
     * Returns keys filtered by verification capability and prompts for KID selection.
     *
     * @param prompt  prompt text shown to the user
     * @param input   input reader for collecting interactive input
     * @param sdk     SDK instance used to list keys; required for :list mode
     * @return the selected verification key KID, or null if the user cancelled
     */
    public static String selectVerificationKey(String prompt, InputReader input, AuthenticatedSdk sdk) {
        return CryptoInputHelper.selectKeyWithCancel(prompt, input, sdk, true,
                KeyCapabilityFilter.VERIFICATION);
    }

    /**
     * Returns all keys without capability filtering.
     * Used when the required operation is determined at runtime or when all keys are valid.
     *
     * @param prompt    prompt text shown to the user
     * @param input     input reader for collecting interactive input
     * @param sdk       SDK instance used to list keys
     * @param allowList whether the key browsing escape hatch is offered
     * @return the selected KID, or null if the user cancelled
     */
    public static String selectAnyKey(String prompt, InputReader input, AuthenticatedSdk sdk,
            boolean allowList) {
        // Same as selectKey with an SDK, but the ANY filter is stated explicitly.
        return CryptoInputHelper.selectKeyWithCancel(prompt, input, sdk, allowList,
                KeyCapabilityFilter.ANY);
    }
}
