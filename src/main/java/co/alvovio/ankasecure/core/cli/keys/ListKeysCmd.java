/*
 * Implements the list-keys command, which reads filter and output options, fetches key metadata
 * through the SDK and prints it as JSON, as a fixed-width table or as a numbered detailed listing.
 * business() first checks --limit and builds one KeyFilters from the options. With a limit it
 * fetches pages from listKeys until enough keys are collected; without one it calls listAllKeys
 * and handles the pagination-ceiling exception by printing a hint. The filter echo and the count
 * lines are skipped for JSON. Text fields such as kid, kty, alg and status are wrapped in
 * InertText.text before they are printed.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.interactive.util.JsonUtil;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.KeyStatusFlag;
import co.alvovio.ankasecure.core.cli.util.OutputFormat;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.PaginationCeilingExceededException;
import co.alvovio.ankasecure.sdk.model.KeyFilters;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.model.KeyOrigin;
import co.alvovio.ankasecure.sdk.model.KeyPage;
import co.alvovio.ankasecure.sdk.util.InertText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import picocli.CommandLine;

@CommandLine.Command(name = "list-keys", mixinStandardHelpOptions = true, description = "List all keys (metadata only) currently stored on the server with optional filtering")
public final class ListKeysCmd extends BaseCmd {

    /**
     * Defaults to TABLE when the flag is absent; the converter turns the typed word into the enum
     * constant.
     */
    @CommandLine.Option(
        names = "--format",
        description = "Output format: ${COMPLETION-CANDIDATES} (default: ${DEFAULT-VALUE}).",
        converter = EnumVocabulary.OutputFormatConverter.class,
        completionCandidates = EnumVocabulary.OutputFormatCandidates.class
    )
    private OutputFormat outputFormat = OutputFormat.TABLE;

    /**
     * Null means no origin filter; a set value reaches KeyFilters as the enum constant's name().
     */
    @CommandLine.Option(
        names = "--origin",
        description = "Filter by key origin: ${COMPLETION-CANDIDATES}.",
        converter = EnumVocabulary.KeyOriginConverter.class,
        completionCandidates = EnumVocabulary.KeyOriginCandidates.class
    )
    private KeyOrigin origin;

    /**
     * A Boolean wrapper, so an absent flag (null) stays distinct from false, and only null leaves
     * keys unfiltered by restriction.
     */
    @CommandLine.Option(
        names = "--restricted",
        description = "Filter by restriction status: true (restricted only), false (unrestricted only)"
    )
    private Boolean restricted;

    @CommandLine.Option(
        names = "--kty",
        description = "Filter by key type: RSA, ML-KEM, ML-DSA, EC, oct, etc., or COMPOSITE for every " +
                "hybrid pairing."
    )
    private String kty;

    /**
     * Passed to KeyFilters as the string the converter produced, and echoed under Active Filters.
     */
    @CommandLine.Option(
            names = "--status",
            converter = KeyStatusFlag.Converter.class,
            completionCandidates = KeyStatusFlag.Candidates.class,
            description = "Filter by lifecycle status: ${COMPLETION-CANDIDATES}. Case is "
                    + "normalised, so the value a key listing shows can be typed back verbatim."
    )
    private String status;

    /**
     * Null selects the auto-pagination path in business(); a set value must be at least 1.
     */
    @CommandLine.Option(
        names = "--limit",
        description = "Maximum number of keys to return. Fetching stops once N keys are collected; " +
                "a truncation note shows the total available. Without --limit ALL matching keys are " +
                "returned via auto-pagination.",
        paramLabel = "N"
    )
    private Integer limit;

    /**
     * Injected by picocli so business() can throw a ParameterException bound to this command,
     * which picocli reports as a usage error.
     */
    @CommandLine.Spec
    private CommandLine.Model.CommandSpec spec;

    /**
     * Upper bound on the page size requested on the --limit path.
     */
    private static final int SERVER_PAGE_CAP = 200;

    @Override
    public String commandName() { return "list-keys"; }

    @Override
    public void business() throws AnkaSecureSdkException {
        // Rejects 0 and negative values before any server call is made.
        if (limit != null && limit < 1) {
            throw new CommandLine.ParameterException(spec.commandLine(), "--limit must be >= 1");
        }

        KeyFilters filters = new KeyFilters(
                origin == null ? null : origin.name(),
                restricted,
                kty,
                status);

        List<KeyMetadata> keys;
        // Stays null on the auto-pagination path, which later suppresses the "Showing first" note.
        Long totalAvailable = null;
        if (limit != null) {
            // For example, --limit 450 gives a page size of 200, so pages 0, 1 and 2 are
            // requested, and --limit 5 gives a page size of 5.
            int size = Math.min(SERVER_PAGE_CAP, limit);
            ArrayList<KeyMetadata> collected = new ArrayList<>();
            KeyPage kp;
            int page = 0;
            // Stops once enough keys are collected, when the server marks the page as last, or on
            // an empty page, so a server that never reports last cannot cause an endless loop.
            do {
                kp = ctx().sdk.listKeys(filters, page++, size);
                collected.addAll(kp.content());
            } while (collected.size() < limit
                    && !kp.last() && !kp.content().isEmpty());
            // The total comes from the last page fetched and feeds the truncation note.
            totalAvailable = kp.totalElements();
            // The last page can overshoot: with --limit 250, pages of 200 give 400 keys, and
            // clearing the subList view trims the list in place to 250.
            if (collected.size() > limit) {
                collected.subList(limit, collected.size()).clear();
            }
            keys = collected;
        } else {
            // Without a limit every matching key is fetched through the SDK's own pagination.
            try {
                keys = ctx().sdk.listAllKeys(filters);
            } catch (PaginationCeilingExceededException e) {
                System.out.println("Too many keys to list at once: "
                        + e.getTotalElements() + " keys across "
                        + e.getTotalPages() + " pages.");
                System.out.println("Use --limit N to fetch the first N keys, "
                        + "or narrow the filters.");
                return;
            }
        }

        // Filters are echoed before the empty check so that "No keys found." is shown together
        // with the filters that produced it; with the JSON format stdout keeps only the JSON.
        if (outputFormat != OutputFormat.JSON
                && (origin != null || restricted != null || kty != null || status != null)) {
            System.out.println("Active Filters:");
            if (origin != null) System.out.println("  Origin: " + origin);
            if (restricted != null) System.out.println("  Restricted: " + restricted);
            if (kty != null) System.out.println("  Key Type: " + kty);
            if (status != null) System.out.println("  Status: " + status);
            System.out.println();
        }

        // Covers both a null result from listAllKeys and an empty page set.
        if (keys == null || keys.isEmpty()) {
            System.out.println("No keys found.");
            return;
        }

        // The truncation note appears only on the --limit path, since totalAvailable stays null
        // when all keys were fetched.
        // With the JSON format stdout carries only the JSON array, so no count line is printed.
        if (outputFormat != OutputFormat.JSON) {
            // With --limit 10 and 57 matching keys this prints "Showing first 10 of 57 keys
            // (--limit 10)"; with --limit 100 and 57 keys, 57 is not greater than 57, so "Total
            // Keys: 57" is printed instead.
            if (totalAvailable != null && totalAvailable > keys.size()) {
                System.out.println("Showing first " + keys.size()
                        + " of " + totalAvailable + " keys (--limit " + limit + ")");
            } else {
                System.out.println("Total Keys: " + keys.size());
            }
        }

        switch (outputFormat) {
            case JSON -> printJson(keys);
            case TABLE -> printTable(keys);
            case DETAILED -> printDetailed(keys);
        }
    }

    /**
     * Serialises the whole list in one call, and the text is passed through JsonUtil.terminalSafe
     * before it is printed.
     */
    private void printJson(List<KeyMetadata> keys) {
        Gson gson = JsonUtil.createGson();
        System.out.println(JsonUtil.terminalSafe(gson.toJson(keys)));
    }

    /**
     * Widths in the row format match the header; only kid and algorithm are truncated to their
     * columns, so longer values in the other columns push the rest of the row right.
     */
    private void printTable(List<KeyMetadata> keys) {
        System.out.println();
        System.out.printf("%-30s %-12s %-25s %-12s %-10s %-15s%n", "Key ID", "Type", "Algorithm", "Origin", "Status", "Usage");
        System.out.println("-".repeat(110));

        for (KeyMetadata metadata : keys) {
            String algorithm = getAlgorithmString(metadata);
            String usage = getUsageString(metadata);
            String origin = getOriginString(metadata);

            // A null status is shown as N/A so the column never holds an empty cell.
            System.out.printf("%-30s %-12s %-25s %-12s %-10s %-15s%n",
                InertText.text(truncate(metadata.getKid(), 30)),
                InertText.text(metadata.getKty()),
                InertText.text(truncate(algorithm, 25)),
                origin,
                metadata.getStatusAsString() != null ? InertText.text(metadata.getStatusAsString()) : "N/A",
                usage
            );
        }
    }

    /**
     * Keys are numbered from 1; composite keys additionally show a composite mode and a KDF when
     * present.
     */
    private void printDetailed(List<KeyMetadata> keys) {
        System.out.println();
        int index = 1;
        for (KeyMetadata metadata : keys) {
            System.out.println(index + ". " + InertText.text(metadata.getKid()));
            System.out.println("   Type: " + InertText.text(metadata.getKty()));

            // Selects the layout: non-composite keys show the algorithm with the key type in
            // parentheses.
            boolean isComposite = metadata.isComposite();

            if (!isComposite) {
                System.out.println("   Algorithm: " + InertText.text(metadata.getAlg()) + " ("
                        + InertText.text(metadata.getKty()) + ")");
                if (metadata.getOriginAsString() != null) {
                    System.out.print("   Origin: " + InertText.text(metadata.getOriginAsString()));
                    // Boolean.TRUE.equals treats both null and false as unrestricted, so the line
                    // ends without the note.
                    if (Boolean.TRUE.equals(metadata.getRestricted())) {
                        System.out.println(" (RESTRICTED: decrypt/verify only)");
                    } else {
                        System.out.println();
                    }
                }
            } else {
                System.out.println("   Algorithm: " + InertText.text(metadata.getAlg()));
                System.out.println("   Type: " + InertText.text(metadata.getKty()));

                if (metadata.getCompositeModeAsString() != null) {
                    System.out.println("   Composite Mode: " + InertText.text(metadata.getCompositeModeAsString()));
                }

                // Only shown when the server reported a KDF, so a missing
                // value isn't rendered as a blank line.
                if (metadata.getKdf() != null) {
                    System.out.println("   KDF: " + InertText.text(metadata.getKdf()));
                }

                if (metadata.getOriginAsString() != null) {
                    System.out.print("   Origin: " + InertText.text(metadata.getOriginAsString()));
                    if (Boolean.TRUE.equals(metadata.getRestricted())) {
                        System.out.println(" (RESTRICTED: decrypt/verify only)");
                    } else {
                        System.out.println();
                    }
                }
            }

            System.out.println("   Status: " + InertText.text(metadata.getStatusAsString()));

            // Skipped entirely when the server sent no creation time.
            if (metadata.getCreatedAt() != null) {
                System.out.println("   Created: " + metadata.getCreatedAt());
            }

            String usage = getUsageString(metadata);
            System.out.println("   Usage: " + usage);

            System.out.println();
            index++;
        }
    }


    /**
     * For a non-null metadata it returns the algorithm followed by the key type in parentheses,
     * for example "ML-DSA-65 (ML-DSA)"; a null argument falls through to N/A.
     */
    private String getAlgorithmString(KeyMetadata metadata) {
        if (metadata instanceof KeyMetadata simple) {
            return simple.getAlg() + " (" + simple.getKty() + ")";
        } else if (metadata instanceof KeyMetadata composite) {
            return composite.getAlg();
        }
        return "N/A";
    }

    /**
     * Formats used/maximum: a count of 5 with a limit of 100 gives "5/100", and a null count with
     * a null or non-positive limit gives "0/∞".
     */
    private String getUsageString(KeyMetadata metadata) {
        String usage = String.valueOf(
            metadata.getUsageCount() != null ? metadata.getUsageCount() : 0);

        if (metadata.getMaxUsageLimit() != null && metadata.getMaxUsageLimit() > 0) {
            usage += "/" + metadata.getMaxUsageLimit();
        } else {
            usage += "/∞";
        }

        return usage;
    }

    /**
     * Appends "*" to the origin of a restricted key, the table's short form of the detailed view's
     * RESTRICTED note; a missing origin or a null metadata gives N/A.
     */
    private String getOriginString(KeyMetadata metadata) {
        if (metadata instanceof KeyMetadata simple) {
            if (simple.getOriginAsString() != null) {
                String origin = InertText.text(simple.getOriginAsString());
                if (Boolean.TRUE.equals(simple.getRestricted())) {
                    return origin + "*";
                }
                return origin;
            }
        } else if (metadata instanceof KeyMetadata composite) {
            if (composite.getOriginAsString() != null) {
                String origin = InertText.text(composite.getOriginAsString());
                if (Boolean.TRUE.equals(composite.getRestricted())) {
                    return origin + "*";
                }
                return origin;
            }
        }
        return "N/A";
    }

    /**
     * Null becomes an empty string; a longer string keeps maxLength-3 characters plus "...", so a
     * 35-character kid with a maximum of 30 becomes 27 characters plus "...", exactly 30 in all.
     */
    private String truncate(String str, int maxLength) {
        if (str == null) return "";
        return str.length() > maxLength ? str.substring(0, maxLength - 3) + "..." : str;
    }
}
