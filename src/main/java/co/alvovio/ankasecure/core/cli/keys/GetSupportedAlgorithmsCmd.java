/*
 * Turns the command-line filter options into an AlgorithmFilter and asks the SDK for the
 * algorithms that match. It then prints them as a count, a table, a per-algorithm detail block, or
 * JSON. Control runs from business() through buildFilter() to the SDK call and then to one printer
 * chosen by --format, while --count returns before any format is applied. Comma-separated list
 * options are split by picocli, so "--alg ML-KEM-768,RSA-4096" yields two entries. When nothing
 * matches, a plain-text notice and the active filters are printed instead, even in JSON mode.
 */
package co.alvovio.ankasecure.core.cli.keys;

import co.alvovio.ankasecure.core.cli.base.BaseCmd;
import co.alvovio.ankasecure.core.cli.interactive.util.JsonUtil;
import co.alvovio.ankasecure.core.cli.util.EnumVocabulary;
import co.alvovio.ankasecure.core.cli.util.OutputFormat;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.AlgorithmFilter;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.CompositeMode;
import co.alvovio.ankasecure.sdk.util.InertText;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Retrieves supported algorithms from the server with optional server-side filtering.
 */
@Command(
        name = "get-supported-algorithms",
        mixinStandardHelpOptions = true,
        description = "Retrieve supported algorithms with optional server-side filtering"
)
public final class GetSupportedAlgorithmsCmd extends BaseCmd {

  /**
   * The field stays null when the option is absent, and buildFilter skips null or empty lists.
   */
  @Option(
          names = {"--kty"},
          description = "Filter by key type(s): ML-KEM, ML-DSA, RSA, EC, oct, etc., or COMPOSITE for every hybrid pairing.",
          split = ","
  )
  private java.util.List<String> ktyFilter;

  @Option(
          names = {"--alg"},
          description = "Filter by algorithm(s): ML-KEM-768, RSA-4096, AES-GCM-256, etc.",
          split = ","
  )
  private java.util.List<String> algFilter;

  @Option(
          names = {"--category"},
          converter = EnumVocabulary.CategoryConverter.class,
          completionCandidates = EnumVocabulary.CategoryCandidates.class,
          description = "Filter by category: ${COMPLETION-CANDIDATES}."
  )
  private AlgorithmInfo.Category categoryFilter;

  @Option(
          names = {"--status"},
          converter = EnumVocabulary.AlgorithmStatusConverter.class,
          completionCandidates = EnumVocabulary.AlgorithmStatusCandidates.class,
          description = "Filter by status: ${COMPLETION-CANDIDATES}."
  )
  private AlgorithmInfo.Status statusFilter;

  @Option(
          names = {"--key-ops"},
          description = "Filter by required operations: encrypt, decrypt, sign, verify",
          split = ","
  )
  private java.util.List<String> keyOpsFilter;

  /**
   * When this exact level is set, buildFilter ignores --min-security-level and
   * --max-security-level, so "--security-level 3 --min-security-level 1" sends only the exact
   * level 3.
   */
  @Option(
          names = {"--security-level"},
          description = "Filter by exact NIST security level: 1, 3, or 5"
  )
  private Integer securityLevelFilter;

  /**
   * Used only when --security-level is absent; it can be combined with --max-security-level to
   * form a range such as 3 to 5.
   */
  @Option(
          names = {"--min-security-level"},
          description = "Filter by minimum NIST security level: 1, 3, or 5"
  )
  private Integer minSecurityLevelFilter;

  @Option(
          names = {"--max-security-level"},
          description = "Filter by maximum NIST security level: 1, 3, or 5"
  )
  private Integer maxSecurityLevelFilter;

  @Option(
          names = {"--standards"},
          description = "Filter by required standards: NIST, BSI, ANSSI, ENISA, ISO, etc.",
          split = ","
  )
  private java.util.List<String> standardsFilter;

  /**
   * Values go through EnumVocabulary.CompositeModeConverter, so the list holds CompositeMode
   * constants rather than raw strings.
   */
  @Option(
          names = {"--composite-mode"},
          converter = EnumVocabulary.CompositeModeConverter.class,
          completionCandidates = EnumVocabulary.CompositeModeCandidates.class,
          description = "Filter by composite construction(s): ${COMPLETION-CANDIDATES}.",
          split = ","
  )
  private java.util.List<CompositeMode> compositeModeFilter;

  @Option(
          names = {"--format"},
          converter = EnumVocabulary.OutputFormatConverter.class,
          completionCandidates = EnumVocabulary.OutputFormatCandidates.class,
          description = "Output format: ${COMPLETION-CANDIDATES} (default: ${DEFAULT-VALUE})."
  )
  private OutputFormat outputFormat = OutputFormat.TABLE;

  /**
   * When set, only the number of matches is printed and --format is not consulted.
   */
  @Option(
          names = {"--count"},
          description = "Show only the count of matching algorithms"
  )
  private boolean countOnly;

  @Override
  public String commandName() {
    return "get-supported-algorithms";
  }

  @Override
  public void business() throws AnkaSecureSdkException {
    AlgorithmFilter filter = buildFilter();
    // Filtering happens on the server; the returned list is printed in the order received, with no
    // local sorting or filtering.
    java.util.List<AlgorithmInfo> algorithms = ctx().sdk.getSupportedAlgorithms(filter);

    // The count is printed before the empty check, so zero matches print "Matching algorithms: 0"
    // rather than the no-match notice.
    if (countOnly) {
      System.out.println("Matching algorithms: " + algorithms.size());
      return;
    }

    // This branch prints plain text whatever --format says, so a JSON consumer receives non-JSON
    // lines here.
    if (algorithms == null || algorithms.isEmpty()) {
      System.out.println("No algorithms match the specified filters.");
      // The active filters are echoed only when at least one was set, so the user can see which
      // criteria were applied.
      if (filter != null && filter.hasFilters()) {
        printActiveFilters(filter);
      }
      return;
    }

    // This header line is printed in every format except JSON, so JSON output stays pure.
    if (outputFormat != OutputFormat.JSON) {
      System.out.println("Found " + algorithms.size() + " matching algorithm(s):");
    }

    switch (outputFormat) {
      case JSON -> printJson(algorithms);
      case TABLE -> printTable(algorithms);
      case DETAILED -> printDetailed(algorithms);
    }
  }

  /**
   * Copies each option into the builder only when it holds a value, so absent options leave that
   * criterion unset rather than sending empty arrays. Lists are converted to arrays for the
   * builder's array-taking methods.
   */
  private AlgorithmFilter buildFilter() {
    AlgorithmFilter.Builder builder = AlgorithmFilter.builder();

    if (ktyFilter != null && !ktyFilter.isEmpty()) {
      builder.withKty(ktyFilter.toArray(String[]::new));
    }
    if (algFilter != null && !algFilter.isEmpty()) {
      builder.withAlg(algFilter.toArray(String[]::new));
    }
    if (categoryFilter != null) {
      builder.withCategory(categoryFilter);
    }
    if (statusFilter != null) {
      builder.withStatus(statusFilter);
    }
    if (compositeModeFilter != null && !compositeModeFilter.isEmpty()) {
      builder.withCompositeMode(compositeModeFilter.toArray(CompositeMode[]::new));
    }
    if (keyOpsFilter != null && !keyOpsFilter.isEmpty()) {
      builder.withKeyOps(keyOpsFilter.toArray(String[]::new));
    }
    // The exact level takes precedence; min and max are read only in the else branch, so they
    // never reach the builder alongside an exact level.
    if (securityLevelFilter != null) {
      builder.withSecurityLevel(securityLevelFilter);
    } else {
      if (minSecurityLevelFilter != null) {
        builder.withMinSecurityLevel(minSecurityLevelFilter);
      }
      if (maxSecurityLevelFilter != null) {
        builder.withMaxSecurityLevel(maxSecurityLevelFilter);
      }
    }
    if (standardsFilter != null && !standardsFilter.isEmpty()) {
      builder.withStandards(standardsFilter.toArray(String[]::new));
    }

    return builder.build();
  }

  /**
   * Prints one line per filter attribute whose getter returns non-null, reading values back from
   * the built filter rather than from the raw options.
   */
  private void printActiveFilters(AlgorithmFilter filter) {
    System.out.println("\nActive filters:");
    if (filter.getCategory() != null) {
      System.out.println("  Category: " + filter.getCategory());
    }
    if (filter.getStatus() != null) {
      System.out.println("  Status: " + filter.getStatus());
    }
    if (filter.getMinSecurityLevel() != null) {
      System.out.println("  Min Security Level: " + filter.getMinSecurityLevel());
    }
    if (filter.getMaxSecurityLevel() != null) {
      System.out.println("  Max Security Level: " + filter.getMaxSecurityLevel());
    }
    if (filter.getKeyOps() != null) {
      System.out.println("  Key Operations: " + String.join(", ", filter.getKeyOps()));
    }
    if (filter.getStandards() != null) {
      System.out.println("  Standards: " + String.join(", ", filter.getStandards()));
    }
    if (filter.getKty() != null) {
      System.out.println("  Key Types: " + String.join(", ", filter.getKty()));
    }
    if (filter.getAlg() != null) {
      System.out.println("  Algorithms: " + String.join(", ", filter.getAlg()));
    }
    if (filter.getCompositeMode() != null) {
      System.out.println("  Composite Modes: "
              + String.join(", ", filter.getCompositeMode()));
    }
  }

  /**
   * Serializes the whole AlgorithmInfo list through Gson and passes the text through
   * JsonUtil.terminalSafe before printing.
   */
  private void printJson(java.util.List<AlgorithmInfo> algorithms) {
    var gson = JsonUtil.createGson();
    System.out.println(JsonUtil.terminalSafe(gson.toJson(algorithms)));
  }

  /**
   * The header and each row share the same widths and must be changed together. printf pads but
   * does not truncate, so a value longer than its column shifts the rest of that row to the right.
   */
  private void printTable(java.util.List<AlgorithmInfo> algorithms) {
    System.out.println();
    System.out.printf("%-20s %-12s %-14s %-8s %-12s %-15s%n",
            "Algorithm", "Key Type", "Category", "Level", "Status", "Composite");
    System.out.println("-".repeat(85));

    for (AlgorithmInfo alg : algorithms) {
      // Get composite mode abbreviation for table display
      String compositeModes = getCompositeModeAbbreviation(alg);

      // A missing category, level or status prints as "N/A", and server-supplied strings pass
      // through InertText.text before formatting.
      System.out.printf("%-20s %-12s %-14s %-8s %-12s %-15s%n",
              InertText.text(alg.getAlg()),
              InertText.text(alg.getKty()),
              alg.getCategoryAsString() != null
                      ? InertText.text(alg.getCategoryAsString())
                      : "N/A",
              alg.getSecurityLevel() != null ? alg.getSecurityLevel() : "N/A",
              alg.getStatusAsString() != null
                      ? InertText.text(alg.getStatusAsString())
                      : "N/A",
              compositeModes
      );
    }
  }

  /**
   * Maps the two known composite constructions to short labels for the narrow table column and
   * returns "(none)" for non-composite algorithms. For UNKNOWN it shows the server's raw mode
   * string through InertText.text.
   */
  private String getCompositeModeAbbreviation(AlgorithmInfo alg) {
    CompositeMode mode = alg.getCompositeMode();
    if (mode == null) {
      return "(none)";
    }

    // A switch expression over an enum must cover every constant, so adding a CompositeMode
    // constant stops this from compiling until a label is added.
    return switch (mode) {
      case COMPOSITE_KEM_COMBINE -> "HYB-KEM";
      case COMPOSITE_SIGNATURE -> "HYB-SIG";
      case UNKNOWN -> InertText.text(alg.getCompositeModeAsString());
    };
  }

  /**
   * Each algorithm gets a block opened by a dashed separator, and one more separator after the
   * loop closes the last block. A missing category or status prints "UNKNOWN", a missing sunset
   * date or level prints "N/A", and a missing advisory prints "None".
   */
  private void printDetailed(java.util.List<AlgorithmInfo> algorithms) {
    for (AlgorithmInfo alg : algorithms) {
      System.out.println("--------------------------------------------------");
      System.out.println("Key Type       : " + InertText.text(alg.getKty()));
      System.out.println("Algorithm      : " + InertText.text(alg.getAlg()));
      System.out.println("Category       : "
              + (alg.getCategoryAsString() != null
                      ? InertText.text(alg.getCategoryAsString())
                      : "UNKNOWN"));
      // Relies on getKeyOps() returning a non-null list; an empty list prints an empty value here,
      // whereas empty standards below print "None".
      System.out.println("Key Operations : "
              + InertText.text(String.join(", ", alg.getKeyOps())));
      System.out.println("Status         : "
              + (alg.getStatusAsString() != null
                      ? InertText.text(alg.getStatusAsString())
                      : "UNKNOWN"));
      System.out.println("Sunset Date    : " + (alg.getSunsetDate() != null ? alg.getSunsetDate() : "N/A"));
      System.out.println("Advisory       : "
              + (alg.getAdvisory() != null
                      ? InertText.text(alg.getAdvisory())
                      : "None"));
      System.out.println("Security Level : " + (alg.getSecurityLevel() != null ? alg.getSecurityLevel() : "N/A"));
      System.out.println("Standards      : "
              + (!alg.getStandards().isEmpty()
                      ? InertText.text(String.join(", ", alg.getStandards()))
                      : "None"));

      // Display composite mode information
      if (alg.getCompositeModeAsString() != null) {
        // Unlike the table, this shows the raw composite-mode string for every mode, not only
        // unknown ones, and "(not composite)" when it is absent.
        System.out.println("Composite Mode : "
                + InertText.text(alg.getCompositeModeAsString()));
      } else {
        System.out.println("Composite Mode : (not composite)");
      }
    }
    System.out.println("--------------------------------------------------");
  }
}
