/*
 * Runs two interactive key-inventory screens against the SDK held in the session context. listKeys
 * gathers optional origin, restriction, key-type and lifecycle-status filters and an output
 * format. It then pages through the SDK's key list with one shared KeyFilters and a fixed page
 * size, handing each page to KeyDisplayFormatter. viewKeyDetails selects a key, fetches its
 * metadata with retry, and round-trips it through Gson into a JsonObject. It prints that object as
 * JSON and then as a highlights block read back with the local JSON helpers. A cancel at any
 * prompt returns at once, skipping the closing press-Enter pause that both screens otherwise end
 * with.
 */
package co.alvovio.ankasecure.core.cli.interactive.handlers.service;

import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.core.cli.interactive.KeySelectionHelper;
import co.alvovio.ankasecure.core.cli.interactive.handlers.display.KeyDisplayFormatter;
import co.alvovio.ankasecure.core.cli.interactive.util.JsonUtil;
import co.alvovio.ankasecure.core.cli.interactive.workflows.SessionContext;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.KeyStatusFlag;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.KeyFilters;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.model.KeyPage;
import co.alvovio.ankasecure.sdk.util.InertText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Read-side key-metadata service helpers: {@code listKeys} and
 * {@code viewKeyDetails}.
 */
public final class KeyMetadataService {

    /**
     * Page size sent with every listKeys request; only the page index changes between requests.
     */
    private static final int INVENTORY_PAGE_SIZE = 50;

    private KeyMetadataService() {
    }

    /**
     * List all keys with optional filtering and pagination.
     *
     * <p>The on-screen filter prompts collect the operator's choices into
     * local variables, which are then passed to {@link KeyFilters}.
     */
    public static void listKeys(SessionContext ctx) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("Key Inventory");
        TerminalUtils.println();

        // Step 1: Ask if user wants to filter
        TerminalUtils.println("  Do you want to filter the key list?");
        TerminalUtils.println("  1. No filters (show all keys)");
        TerminalUtils.println("  2. Apply filters");
        TerminalUtils.println();

        // A null result is treated as cancel and leaves the screen immediately, without the
        // closing pause; the trailing 1 is the value used when Enter is pressed.
        Integer filterChoice = ctx.getInputReader().readIntWithCancel(
                "Choice [1-2, Enter=no filters, 'cancel'=back]: ", 1, 2, 1);
        if (filterChoice == null) {
            return;
        }

        // Step 2: Apply filters if requested
        String origin = null;
        Boolean restricted = null;
        // Operator-facing key-type filter; free-form string.
        String kty = null;
        String status = null;

        if (filterChoice == 2) {
            TerminalUtils.println();
            TerminalUtils.printStatus("Filter Configuration", TerminalUtils.StatusIcon.INFO);
            TerminalUtils.printStyled("  (type 'cancel' at any prompt to go back)",
                    TerminalUtils.Color.BRIGHT_BLACK, TerminalUtils.Style.ITALIC);
            TerminalUtils.println();

            // Origin filter
            List<String> originOptions = EnumVocabulary.KEY_ORIGIN.tokenList();
            TerminalUtils.println("  Filter by key origin:");
            TerminalUtils.println("  1. All origins");
            for (int i = 0; i < originOptions.size(); i++) {
                TerminalUtils.println("  " + (i + 2) + ". " + originOptions.get(i) + " only");
            }
            TerminalUtils.println();

            // Menu numbers are offset by one because option 1 is "All origins"; with three origin
            // tokens the valid range is 1..4.
            int lastOriginChoice = originOptions.size() + 1;
            Integer originChoice = ctx.getInputReader().readIntWithCancel(
                    "Origin filter [1-" + lastOriginChoice + ", Enter=all]: ",
                    1, lastOriginChoice, 1);
            if (originChoice == null) {
                return;
            }

            // Subtracting 2 undoes the i + 2 numbering used when printing, so choice 3 selects
            // originOptions.get(1).
            origin = (originChoice == 1) ? null : originOptions.get(originChoice - 2);

            // Restricted filter
            TerminalUtils.println();
            TerminalUtils.println("  Filter by operational restrictions:");
            TerminalUtils.println("  1. All keys (restricted + unrestricted)");
            TerminalUtils.println("  2. Unrestricted only (full operations)");
            TerminalUtils.println("  3. Restricted only (decrypt/verify only)");
            TerminalUtils.println();

            Integer restrictChoice = ctx.getInputReader().readIntWithCancel(
                    "Restriction filter [1-3, Enter=all]: ", 1, 3, 1);
            if (restrictChoice == null) {
                return;
            }

            // Choice 1 leaves restricted null so both kinds of key pass; only choices 2 and 3 set
            // the Boolean explicitly.
            if (restrictChoice == 2) {
                restricted = false;
            } else if (restrictChoice == 3) {
                restricted = true;
            }

            // Key type filter, entered as free text
            TerminalUtils.println();
            TerminalUtils.println("  Filter by key type (kty):");
            TerminalUtils.println("  Enter key type (RSA, ML-KEM, EC, oct, etc.) or press Enter to skip");
            kty = ctx.getInputReader().readLine(
                    "Key type (Enter=skip, 'cancel'=back): ");
            // The null check guards trim() in case readLine returns null; "cancel" is matched
            // after trimming and ignoring case, so " Cancel " also backs out.
            if (kty != null && kty.trim().equalsIgnoreCase("cancel")) {
                return;
            }
            // Treat empty input as "no filter" for ergonomics.
            if (kty != null && kty.trim().isEmpty()) {
                kty = null;
            }

            // Lifecycle status filter, offered from the published status tokens
            List<String> statusOptions = KeyStatusFlag.publishedTokenList();
            TerminalUtils.println();
            TerminalUtils.println("  Filter by lifecycle status:");
            TerminalUtils.println("  1. All statuses");
            for (int i = 0; i < statusOptions.size(); i++) {
                TerminalUtils.println("  " + (i + 2) + ". " + statusOptions.get(i) + " only");
            }
            TerminalUtils.println();

            // Same offset scheme as the origin menu: with five published status tokens, choices
            // run 1..6 and choice 6 maps to statusOptions.get(4).
            int lastChoice = statusOptions.size() + 1;
            Integer statusChoice = ctx.getInputReader().readIntWithCancel(
                    "Status filter [1-" + lastChoice + ", Enter=all]: ", 1, lastChoice, 1);
            if (statusChoice == null) {
                return;
            }

            status = (statusChoice == 1) ? null : statusOptions.get(statusChoice - 2);

            // Clear screen and show filtered results notification
            TerminalUtils.clearScreen();
            TerminalUtils.println();
            TerminalUtils.printHeader("Key Inventory (Filtered)");
            TerminalUtils.println();

            // The filter summary is shown only when at least one criterion was set; picking "Apply
            // filters" but then "all" everywhere gives the filtered header with no list.
            if (origin != null || restricted != null || kty != null || status != null) {
                TerminalUtils.printStatus("Active Filters:", TerminalUtils.StatusIcon.INFO);
                if (origin != null) TerminalUtils.println("  • Origin: " + origin);
                if (restricted != null) TerminalUtils.println("  • Restricted: " + (restricted ? "Yes (decrypt/verify only)" : "No (full operations)"));
                if (kty != null) TerminalUtils.println("  • Key Type: " + kty);
                if (status != null) TerminalUtils.println("  • Status: " + status);
                TerminalUtils.println();
            }
        }

        // Step 3: Display results with pagination, using a single KeyFilters
        // instance for every page request.
        try {
            // Built once outside the page loop, so every page request uses identical criteria and
            // moving between pages cannot change the filter.
            KeyFilters filters = new KeyFilters(origin, restricted, kty, status);

            // Ask for display format first
            TerminalUtils.println("  Select output format:");
            TerminalUtils.println("  1. Table (compact view)");
            TerminalUtils.println("  2. Detailed (full information)");
            TerminalUtils.println();

            // The format is chosen once here and reused for every page displayed below.
            Integer formatChoice = ctx.getInputReader().readIntWithCancel(
                    "Format [1-2, Enter=Table, 'cancel'=back]: ", 1, 2, 1);
            if (formatChoice == null) {
                return;
            }

            // Paginate through keys
            int page = 0;
            while (true) {
                // Copied into a final local because the lambda may only capture effectively final
                // variables, while page itself changes on navigation.
                final int currentPage = page;
                SdkErrorHandler.RetryResult<KeyPage> retryResult = SdkErrorHandler.executeWithRetry(
                        () -> ctx.getSdk().listKeys(filters, currentPage, INVENTORY_PAGE_SIZE),
                        "list keys", ctx.getInputReader(), ctx.getProperties());

                // A failed retry pauses and returns directly, skipping the shared closing pause at
                // the end of the method.
                if (retryResult.failed()) {
                    TerminalUtils.println();
                    ctx.getInputReader().pressEnterToContinue();
                    return;
                }

                KeyPage keyPage = retryResult.result();

                // Checked on every request, so both a null page and a zero total end the screen
                // with a pause of their own.
                if (keyPage == null || keyPage.totalElements() == 0) {
                    TerminalUtils.printStatus("No keys found.", TerminalUtils.StatusIcon.INFO);
                    TerminalUtils.println();
                    ctx.getInputReader().pressEnterToContinue();
                    return;
                }

                // Display page using the user's chosen format
                int totalPages = Math.max(keyPage.totalPages(), 1);

                TerminalUtils.println();
                TerminalUtils.printStyled(
                        "Page " + (keyPage.number() + 1) + "/" + totalPages
                                + " — " + keyPage.totalElements() + " keys",
                        TerminalUtils.Color.GREEN,
                        TerminalUtils.Style.BOLD);
                TerminalUtils.println();

                if (formatChoice == 1) {
                    KeyDisplayFormatter.printKeysAsTable(keyPage.content());
                } else {
                    KeyDisplayFormatter.printKeysDetailed(keyPage.content());
                }

                // Navigation — only when there is more than one page
                boolean hasPrev = keyPage.number() > 0;
                boolean hasNext = !keyPage.last();

                // With neither direction available the loop ends without showing a navigation
                // prompt.
                if (!hasPrev && !hasNext) {
                    // Single page — no pagination needed
                    break;
                }

                // Show text navigation prompt
                StringBuilder prompt = new StringBuilder();
                prompt.append("  ");
                if (hasNext) prompt.append("[n]ext  ");
                if (hasPrev) prompt.append("[p]rev  ");
                prompt.append("[q]uit: ");

                TerminalUtils.println();
                // "q" is passed as the default answer, and a null result also exits the loop.
                String nav = ctx.getInputReader().readLine(prompt.toString(), "q");

                if (nav == null) {
                    break;
                }

                nav = nav.trim().toLowerCase();
                // "n" and "p" take effect only when that direction exists, so the counter never
                // moves past either end; "n" on the last page, like any unknown input, exits.
                if (nav.equals("n") && hasNext) {
                    page++;
                } else if (nav.equals("p") && hasPrev) {
                    page--;
                } else {
                    break; // 'q' or any other input exits
                }
            }

        } catch (Exception e) {
            // Any exception from building filters, calling the SDK or rendering lands here; after
            // the message the shared closing pause below still runs.
            TerminalUtils.println();
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
        }

        // Reached after the loop ends normally or after the catch above; early returns inside the
        // loop handle their own pause.
        TerminalUtils.println();
        ctx.getInputReader().pressEnterToContinue();
    }

    /**
     * View key details.
     *
     * <p>Uses {@link KeySelectionHelper} with {@code true} as the last argument,
     * so the key can be chosen even when it is logically deleted.
     */
    public static void viewKeyDetails(SessionContext ctx) {
        TerminalUtils.clearScreen();
        TerminalUtils.println();
        TerminalUtils.printHeader("View Key Details");
        TerminalUtils.println();

        try {
            String kid = KeySelectionHelper.selectKey(
                    "Key ID to view: ",
                    ctx.getInputReader(),
                    ctx.getSdk(),
                    true);
            // A null kid ends the screen without the closing pause, the same as a cancel in
            // listKeys.
            if (kid == null) {
                return;
            }
            TerminalUtils.println();

            TerminalUtils.printStatus("Retrieving key metadata...", TerminalUtils.StatusIcon.INFO);
            SdkErrorHandler.RetryResult<KeyMetadata> retryResult =
                    SdkErrorHandler.executeWithRetry(() -> ctx.getSdk().getKeyMetadata(kid),
                            "get key metadata", ctx.getInputReader(), ctx.getProperties());

            if (retryResult.success()) {
                // Convert the typed SDK metadata into a JsonObject so the
                // detail block below can read fields through the JSON helpers.
                KeyMetadata metadataObj = retryResult.result();
                // Serialising the typed metadata and parsing it back yields a JSON tree whose
                // field names follow the Gson configuration from JsonUtil, which the string keys
                // below rely on.
                Gson gson = JsonUtil.createGson();
                String metadataJson = gson.toJson(metadataObj);
                JsonObject metadata = gson.fromJson(metadataJson, JsonObject.class);

                TerminalUtils.println();
                TerminalUtils.printStatus("Key Metadata", TerminalUtils.StatusIcon.SUCCESS);
                TerminalUtils.println();

                // Pretty print JSON with terminal-safe output
                TerminalUtils.println(JsonUtil.terminalSafe(gson.toJson(metadata)));

                // Display detail block with key highlights
                TerminalUtils.println();
                TerminalUtils.printSeparator();
                TerminalUtils.println();
                TerminalUtils.printStyled("  Key Highlights:", TerminalUtils.Color.CYAN, TerminalUtils.Style.BOLD);
                TerminalUtils.println();

                String kidValue = getJsonStringOrDefault(metadata, "kid", "N/A");
                String algorithm = getJsonStringOrDefault(metadata, "alg", "N/A");
                String status = getJsonStringOrDefault(metadata, "status", "N/A");
                // A missing or JSON-null exportable field reads as false and is shown as "No".
                boolean exportable = getJsonBooleanOrDefault(metadata, "exportable", false);

                TerminalUtils.println("  Key ID:        " + InertText.text(kidValue));
                TerminalUtils.println("  Algorithm:     " + InertText.text(algorithm));
                TerminalUtils.println("  Status:        " + InertText.text(status));
                TerminalUtils.println("  Exportable:    " + (exportable ? "Yes" : "No"));
                TerminalUtils.println("  Usage:         " + formatUsage(metadata));

                // The expiry line appears only when the serialised JSON carries an expiresAt
                // member, in whatever form the Gson configuration produced.
                if (metadata.has("expiresAt")) {
                    String expiryStr = metadata.get("expiresAt").getAsString();
                    TerminalUtils.println("  Expires:       " + InertText.text(expiryStr));
                }
            }
            // Failure already printed by executeWithRetry
        } catch (AnkaSecureSdkException e) {
            TerminalUtils.println();
            // SDK exceptions are caught first and get the plain "Error:" prefix; other failures,
            // such as a getAs call on an unexpected JSON shape, fall through to the next handler.
            TerminalUtils.printStatus("Error: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
        } catch (Exception e) {
            TerminalUtils.println();
            TerminalUtils.printStatus("Error parsing metadata: " + SdkErrorHandler.extractMessage(e), TerminalUtils.StatusIcon.ERROR);
        }

        TerminalUtils.println();
        ctx.getInputReader().pressEnterToContinue();
    }

    // ===== helpers =====

    /**
     * Format key usage counter for display.
     *
     * @param metadata the key metadata as a JSON object
     */
    static String formatUsage(JsonObject metadata) {
        // Both counters default to 0 when absent; for example usageCount 7 with maxUsageLimit 100
        // gives "7 / 100", while a limit of 0 or a missing limit gives "7 / unlimited", the same
        // spaced form as the detailed view in KeyDisplayFormatter.
        int maxUsage = JsonUtil.getIntOrDefault(metadata, "maxUsageLimit", 0);
        int currentUsage = JsonUtil.getIntOrDefault(metadata, "usageCount", 0);

        String usage = String.valueOf(currentUsage);
        if (maxUsage > 0) {
            usage += " / " + maxUsage;
        } else {
            usage += " / unlimited";
        }

        return usage;
    }

    /** Private JSON helper, used by the detail block above. */
    private static String getJsonStringOrDefault(JsonObject json, String key, String defaultValue) {
        // An absent key and an explicit JSON null both yield the default; a nested object or array
        // would make getAsString throw, which viewKeyDetails reports through its generic catch.
        if (json.has(key) && !json.get(key).isJsonNull()) {
            return json.get(key).getAsString();
        }
        return defaultValue;
    }

    /** Private JSON helper, used by the detail block above. */
    private static boolean getJsonBooleanOrDefault(JsonObject json, String key, boolean defaultValue) {
        // Absent or JSON-null values return the default; for a string primitive Gson parses the
        // text, so only "true" (ignoring case) gives true.
        if (json.has(key) && !json.get(key).isJsonNull()) {
            return json.get(key).getAsBoolean();
        }
        return defaultValue;
    }
}
