package co.alvovio.ankasecure.sdk.model;

/**
 * NIST Security Levels for cryptographic operations evaluation.
 *
 * <p>The NIST Security Levels classify the strength of cryptographic algorithms
 * based on their equivalence to symmetric encryption strength. Each level indicates
 * the number of bits of security.</p>
 *
 * <p><strong>Security Levels:</strong></p>
 * <ul>
 *   <li><strong>Level 1 (128-bit):</strong> Equivalent to AES-128. Below the levels
 *       BSI and ANSSI recommend; prefer Level 3 or higher.</li>
 *   <li><strong>Level 3 (192-bit):</strong> Equivalent to AES-192. Recommended
 *       for production.</li>
 *   <li><strong>Level 5 (256-bit):</strong> Equivalent to AES-256. High security.</li>
 * </ul>
 *
 * <p><strong>Examples:</strong></p>
 * <pre>{@code
 * // Check if a level meets a minimum requirement
 * NistSecurityLevel level = NistSecurityLevel.LEVEL_3;
 * if (level.meetsMinimum(NistSecurityLevel.LEVEL_1)) {
 *     // Level 3 is at least Level 1
 * }
 *
 * // Get security level description
 * System.out.println(level.getDescription());
 * // Output: "AES-192 equivalent (RECOMMENDED for production)"
 * }</pre>
 */
public enum NistSecurityLevel {
    /**
     * NIST Level 1: 128-bit security.
     *
     * <p>Equivalent to AES-128 symmetric encryption strength; below the levels BSI and
     * ANSSI recommend.</p>
     */
    LEVEL_1(1, 128, "AES-128 equivalent (below the levels BSI and ANSSI recommend; prefer Level 3+)"),

    /**
     * NIST Level 3: 192-bit security.
     *
     * <p>Equivalent to AES-192 symmetric encryption strength; recommended for production.</p>
     */
    LEVEL_3(3, 192, "AES-192 equivalent (RECOMMENDED for production)"),

    /**
     * NIST Level 5: 256-bit security.
     *
     * <p>Equivalent to AES-256 symmetric encryption strength; the highest level.</p>
     */
    LEVEL_5(5, 256, "AES-256 equivalent (High security, government/defense)");

    private final int level;
    private final int bitSecurity;
    private final String description;

    /**
     * Creates a NIST security level entry.
     *
     * @param level the numeric NIST level
     * @param bitSecurity the effective bit security
     * @param description the human-readable description
     */
    NistSecurityLevel(int level, int bitSecurity, String description) {
        this.level = level;
        this.bitSecurity = bitSecurity;
        this.description = description;
    }

    /**
     * Gets the numeric NIST level (1, 3, or 5).
     *
     * @return the security level number
     */
    public int getLevel() {
        return level;
    }

    /**
     * Gets the equivalent bit security strength.
     *
     * @return bits of security (128, 192, or 256)
     */
    public int getBitSecurity() {
        return bitSecurity;
    }

    /**
     * Gets a human-readable description of the security level.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Finds a NistSecurityLevel by its numeric level value.
     *
     * @param level the numeric level value (1, 3, or 5)
     * @return the corresponding NistSecurityLevel
     * @throws IllegalArgumentException if the level value is not recognized
     */
    public static NistSecurityLevel fromLevel(int level) {
        // This is a linear scan over the three constants. Levels 2 and 4 are not defined and end
        // in the exception below.
        for (NistSecurityLevel sl : values()) {
            if (sl.level == level) {
                return sl;
            }
        }
        throw new IllegalArgumentException(
            "Unknown NIST security level: " + level + " (valid values: 1, 3, 5)");
    }

    /**
     * Checks if this security level meets or exceeds the minimum requirement.
     *
     * @param minimumLevel the minimum security level required
     * @return {@code true} if this level is equal to or higher than the minimum,
     *         {@code false} otherwise
     * @throws IllegalArgumentException if {@code minimumLevel} is {@code null}
     */
    public boolean meetsMinimum(NistSecurityLevel minimumLevel) {
        if (minimumLevel == null) {
            throw new IllegalArgumentException("minimumLevel cannot be null");
        }
        // Comparison uses the numeric level, not the enum's ordinal, so adding constants out of
        // order does not change the result.
        return this.level >= minimumLevel.level;
    }

    @Override
    public String toString() {
        // This reports the level and bit count, not the enum name. Use name() or getDescription()
        // when another form is needed.
        return "Level " + level + " (" + bitSecurity + "-bit)";
    }
}
