/*
 * Models one entry in a list of supported algorithm families and converts it to and from JSON with
 * Gson. Three string-backed enums (status, category, composite mode) map wire strings to
 * constants, and any unrecognised string falls back to an UNKNOWN_DEFAULT_OPEN_API constant. On
 * read, the adapter from CustomTypeAdapterFactory validates the raw JSON tree, lets the reflective
 * delegate build the object, then records each enum's raw wire string in a transient field. On
 * write, the delegate output is patched so that an unknown enum goes out with its recorded string,
 * not the placeholder. The static key sets drive the presence check and the stricter candidate
 * check.
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Entry describing a supported algorithm family.
 */
public class SupportedAlgorithm {
  public static final String SERIALIZED_NAME_KTY = "kty";
  @SerializedName(SERIALIZED_NAME_KTY)
  @Nonnull
  private String kty;

  public static final String SERIALIZED_NAME_ALG = "alg";
  @SerializedName(SERIALIZED_NAME_ALG)
  @Nonnull
  private String alg;

  /**
   * Starts as an empty list, so a freshly constructed instance can take addKeyOpsItem calls
   * without a null check, unlike status or securityLevel, which stay null until set.
   */
  public static final String SERIALIZED_NAME_KEY_OPS = "keyOps";
  @SerializedName(SERIALIZED_NAME_KEY_OPS)
  @Nonnull
  private List<String> keyOps = new ArrayList<>();

  /**
   * Curation status of the algorithm family.
   */
  @JsonAdapter(StatusEnum.Adapter.class)
  public enum StatusEnum {
    /**
     * Each constant carries its exact wire string, and fromValue matches it case-sensitively, so
     * "recommended" does not map to RECOMMENDED.
     */
    RECOMMENDED("RECOMMENDED"),
    
    EXPERIMENTAL("EXPERIMENTAL"),
    
    LEGACY("LEGACY"),
    
    /**
     * Catch-all for any string no other constant matches, including null; its own wire string is
     * written only when no raw value was recorded.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private final String value;

    StatusEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Does a linear scan over values() with equals on the stored string and never throws: "LEGACY"
     * returns LEGACY, while "DEPRECATED" or null falls through to UNKNOWN_DEFAULT_OPEN_API.
     */
    public static StatusEnum fromValue(String value) {
      for (StatusEnum b : StatusEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<StatusEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StatusEnum enumeration) throws IOException {
        // Writes the wire string, not the constant name; for UNKNOWN_DEFAULT_OPEN_API that is the
        // placeholder, which writeEnumWireValues may then replace in the tree.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StatusEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the token as a string and maps it through fromValue, so an unexpected value
        // becomes the unknown constant instead of failing deserialisation.
        String value =  jsonReader.nextString();
        return StatusEnum.fromValue(value);
      }
    }

    /**
     * Only checks that getAsString works on the element; fromValue cannot throw, so any string
     * value passes and its result is discarded.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException{
      String value = jsonElement.getAsString();
      StatusEnum.fromValue(value);
    }
  }

  /**
   * Required on the wire; after a read it holds UNKNOWN_DEFAULT_OPEN_API for any string the enum
   * does not list.
   */
  public static final String SERIALIZED_NAME_STATUS = "status";
  @SerializedName(SERIALIZED_NAME_STATUS)
  @Nonnull
  private StatusEnum status;
  /**
   * Raw wire value of {@code status}, kept so that an unknown constant
   * ({@link StatusEnum#UNKNOWN_DEFAULT_OPEN_API}) can be written back unchanged.
   */
  private transient String statusAsString;

  public static final String SERIALIZED_NAME_SUNSET_DATE = "sunsetDate";
  @SerializedName(SERIALIZED_NAME_SUNSET_DATE)
  @Nullable
  private LocalDate sunsetDate;

  public static final String SERIALIZED_NAME_ADVISORY = "advisory";
  @SerializedName(SERIALIZED_NAME_ADVISORY)
  @Nullable
  private String advisory;

  public static final String SERIALIZED_NAME_SECURITY_LEVEL = "securityLevel";
  @SerializedName(SERIALIZED_NAME_SECURITY_LEVEL)
  @Nonnull
  private Integer securityLevel;

  public static final String SERIALIZED_NAME_STANDARDS = "standards";
  @SerializedName(SERIALIZED_NAME_STANDARDS)
  @Nonnull
  private List<String> standards = new ArrayList<>();

  /**
   * Algorithm family bucket.
   */
  @JsonAdapter(CategoryEnum.Adapter.class)
  public enum CategoryEnum {
    /**
     * Same mapping scheme as StatusEnum: exact, case-sensitive wire strings, with unmatched input
     * going to the unknown constant.
     */
    CLASSICAL("CLASSICAL"),
    
    POST_QUANTUM("POST_QUANTUM"),
    
    HYBRID("HYBRID"),
    
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private final String value;

    CategoryEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static CategoryEnum fromValue(String value) {
      for (CategoryEnum b : CategoryEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<CategoryEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CategoryEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CategoryEnum read(final JsonReader jsonReader) throws IOException {
        String value =  jsonReader.nextString();
        return CategoryEnum.fromValue(value);
      }
    }

    /**
     * Accepts any string category, because unmatched values map to UNKNOWN_DEFAULT_OPEN_API rather
     * than raising an error.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException{
      String value = jsonElement.getAsString();
      CategoryEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_CATEGORY = "category";
  @SerializedName(SERIALIZED_NAME_CATEGORY)
  @Nonnull
  private CategoryEnum category;
  /**
   * Raw wire value of {@code category}, kept so that an unknown constant
   * ({@link CategoryEnum#UNKNOWN_DEFAULT_OPEN_API}) can be written back unchanged.
   */
  private transient String categoryAsString;

  /**
   * Composite mode.
   */
  @JsonAdapter(CompositeModeEnum.Adapter.class)
  public enum CompositeModeEnum {
    /**
     * Applies only to the optional compositeMode field, so an absent key leaves the field null
     * instead of mapping to the unknown constant.
     */
    COMPOSITE_KEM_COMBINE("COMPOSITE_KEM_COMBINE"),
    
    COMPOSITE_SIGNATURE("COMPOSITE_SIGNATURE"),
    
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private final String value;

    CompositeModeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static CompositeModeEnum fromValue(String value) {
      for (CompositeModeEnum b : CompositeModeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<CompositeModeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CompositeModeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CompositeModeEnum read(final JsonReader jsonReader) throws IOException {
        String value =  jsonReader.nextString();
        return CompositeModeEnum.fromValue(value);
      }
    }

    public static void validateJsonElement(JsonElement jsonElement) throws IOException{
      String value = jsonElement.getAsString();
      CompositeModeEnum.fromValue(value);
    }
  }

  /**
   * Nullable: an absent or JSON-null compositeMode stays null, and getCompositeModeAsString then
   * returns null.
   */
  public static final String SERIALIZED_NAME_COMPOSITE_MODE = "compositeMode";
  @SerializedName(SERIALIZED_NAME_COMPOSITE_MODE)
  @Nullable
  private CompositeModeEnum compositeMode;
  /**
   * Raw wire value of {@code compositeMode}, kept so that an unknown constant
   * ({@link CompositeModeEnum#UNKNOWN_DEFAULT_OPEN_API}) can be written back unchanged.
   */
  private transient String compositeModeAsString;


  public SupportedAlgorithm kty(@Nonnull String kty) {
    this.kty = kty;
    return this;
  }

  /**
   * JWK key type.
   * @return kty
   */
  @Nonnull
  public String getKty() {
    return kty;
  }

  public void setKty(@Nonnull String kty) {
    this.kty = kty;
  }


  public SupportedAlgorithm alg(@Nonnull String alg) {
    this.alg = alg;
    return this;
  }

  /**
   * Algorithm identifier.
   * @return alg
   */
  @Nonnull
  public String getAlg() {
    return alg;
  }

  public void setAlg(@Nonnull String alg) {
    this.alg = alg;
  }


  /**
   * Stores the caller's list reference itself, so later changes the caller makes to that list show
   * up in this entry and in equals.
   */
  public SupportedAlgorithm keyOps(@Nonnull List<String> keyOps) {
    this.keyOps = keyOps;
    return this;
  }

  /**
   * Recreates the list if an earlier setKeyOps or keyOps call stored null, then appends;
   * duplicates are kept.
   */
  public SupportedAlgorithm addKeyOpsItem(String keyOpsItem) {
    if (this.keyOps == null) {
      this.keyOps = new ArrayList<>();
    }
    this.keyOps.add(keyOpsItem);
    return this;
  }

  /**
   * Key operations the family supports.
   * @return keyOps
   */
  @Nonnull
  public List<String> getKeyOps() {
    // Returns the live list, so changes made through it alter this entry directly.
    return keyOps;
  }

  public void setKeyOps(@Nonnull List<String> keyOps) {
    this.keyOps = keyOps;
  }


  public SupportedAlgorithm status(@Nonnull StatusEnum status) {
    this.status = status;
    return this;
  }

  /**
   * Curation status of the algorithm family.
   * @return status
   */
  @Nonnull
  public StatusEnum getStatus() {
    return status;
  }

  /**
   * Leaves statusAsString untouched; after setting a known constant, getStatusAsString reports
   * that constant's value and ignores any recorded raw string.
   */
  public void setStatus(@Nonnull StatusEnum status) {
    this.status = status;
  }

  /**
   * Returns the raw wire value when the status is unknown, otherwise the value of {@link #getStatus}.
   * @return statusAsString
   */
  public String getStatusAsString() {
    if (this.status == null) {
      return null;
    }
    // Example: wire "DEPRECATED" gives status UNKNOWN_DEFAULT_OPEN_API and returns "DEPRECATED",
    // while wire "LEGACY" returns "LEGACY". If UNKNOWN_DEFAULT_OPEN_API was set through setStatus
    // with nothing recorded, it returns null.
    return this.status == StatusEnum.UNKNOWN_DEFAULT_OPEN_API ? this.statusAsString : String.valueOf(this.status.getValue());
  }

  public SupportedAlgorithm sunsetDate(@Nullable LocalDate sunsetDate) {
    this.sunsetDate = sunsetDate;
    return this;
  }

  /**
   * Sunset date of the algorithm family, if any.
   * @return sunsetDate
   */
  @Nullable
  public LocalDate getSunsetDate() {
    return sunsetDate;
  }

  public void setSunsetDate(@Nullable LocalDate sunsetDate) {
    this.sunsetDate = sunsetDate;
  }


  public SupportedAlgorithm advisory(@Nullable String advisory) {
    this.advisory = advisory;
    return this;
  }

  /**
   * Advisory, if any.
   * @return advisory
   */
  @Nullable
  public String getAdvisory() {
    return advisory;
  }

  public void setAdvisory(@Nullable String advisory) {
    this.advisory = advisory;
  }


  /**
   * No range check is made here or in validateJsonElement, which only requires the key to be
   * present.
   */
  public SupportedAlgorithm securityLevel(@Nonnull Integer securityLevel) {
    this.securityLevel = securityLevel;
    return this;
  }

  /**
   * Security level of the algorithm family.
   * @return securityLevel
   */
  @Nonnull
  public Integer getSecurityLevel() {
    return securityLevel;
  }

  public void setSecurityLevel(@Nonnull Integer securityLevel) {
    this.securityLevel = securityLevel;
  }


  public SupportedAlgorithm standards(@Nonnull List<String> standards) {
    this.standards = standards;
    return this;
  }

  /**
   * Same lazy creation as addKeyOpsItem, for the standards list.
   */
  public SupportedAlgorithm addStandardsItem(String standardsItem) {
    if (this.standards == null) {
      this.standards = new ArrayList<>();
    }
    this.standards.add(standardsItem);
    return this;
  }

  /**
   * Standards backing this entry.
   * @return standards
   */
  @Nonnull
  public List<String> getStandards() {
    return standards;
  }

  public void setStandards(@Nonnull List<String> standards) {
    this.standards = standards;
  }


  public SupportedAlgorithm category(@Nonnull CategoryEnum category) {
    this.category = category;
    return this;
  }

  /**
   * Algorithm family bucket.
   * @return category
   */
  @Nonnull
  public CategoryEnum getCategory() {
    return category;
  }

  public void setCategory(@Nonnull CategoryEnum category) {
    this.category = category;
  }

  /**
   * Returns the raw wire value when the category is unknown, otherwise the value of {@link #getCategory}.
   * @return categoryAsString
   */
  public String getCategoryAsString() {
    if (this.category == null) {
      return null;
    }
    // Example: wire "QUANTUM_SAFE" maps to UNKNOWN_DEFAULT_OPEN_API, so this returns
    // "QUANTUM_SAFE"; wire "HYBRID" returns "HYBRID".
    return this.category == CategoryEnum.UNKNOWN_DEFAULT_OPEN_API ? this.categoryAsString : String.valueOf(this.category.getValue());
  }

  public SupportedAlgorithm compositeMode(@Nullable CompositeModeEnum compositeMode) {
    this.compositeMode = compositeMode;
    return this;
  }

  /**
   * Composite mode, if any.
   * @return compositeMode
   */
  @Nullable
  public CompositeModeEnum getCompositeMode() {
    return compositeMode;
  }

  public void setCompositeMode(@Nullable CompositeModeEnum compositeMode) {
    this.compositeMode = compositeMode;
  }

  /**
   * Returns the raw wire value when the composite mode is unknown, otherwise the value of {@link #getCompositeMode}.
   * @return compositeModeAsString
   */
  public String getCompositeModeAsString() {
    if (this.compositeMode == null) {
      return null;
    }
    // Example: wire "COMPOSITE_FOO" returns "COMPOSITE_FOO", wire "COMPOSITE_SIGNATURE" returns
    // that value, and a missing key returns null from the check above.
    return this.compositeMode == CompositeModeEnum.UNKNOWN_DEFAULT_OPEN_API ? this.compositeModeAsString : String.valueOf(this.compositeMode.getValue());
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so an instance of a subclass is never equal to a plain
    // SupportedAlgorithm.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SupportedAlgorithm supportedAlgorithm = (SupportedAlgorithm) o;
    // The transient raw wire strings are not compared, so two entries holding different unknown
    // status strings are equal when all other fields match.
    return Objects.equals(this.kty, supportedAlgorithm.kty) &&
        Objects.equals(this.alg, supportedAlgorithm.alg) &&
        Objects.equals(this.keyOps, supportedAlgorithm.keyOps) &&
        Objects.equals(this.status, supportedAlgorithm.status) &&
        Objects.equals(this.sunsetDate, supportedAlgorithm.sunsetDate) &&
        Objects.equals(this.advisory, supportedAlgorithm.advisory) &&
        Objects.equals(this.securityLevel, supportedAlgorithm.securityLevel) &&
        Objects.equals(this.standards, supportedAlgorithm.standards) &&
        Objects.equals(this.category, supportedAlgorithm.category) &&
        Objects.equals(this.compositeMode, supportedAlgorithm.compositeMode);
  }

  @Override
  public int hashCode() {
    // Hashes the same ten fields equals compares, which keeps the two consistent.
    return Objects.hash(kty, alg, keyOps, status, sunsetDate, advisory, securityLevel, standards, category, compositeMode);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SupportedAlgorithm {\n");
    // Each value first goes through StringUtil.redactIfSensitive with its JSON key, and only then
    // is indented.
    sb.append("    kty: ").append(toIndentedString(StringUtil.redactIfSensitive("kty", kty))).append("\n");
    sb.append("    alg: ").append(toIndentedString(StringUtil.redactIfSensitive("alg", alg))).append("\n");
    sb.append("    keyOps: ").append(toIndentedString(StringUtil.redactIfSensitive("keyOps", keyOps))).append("\n");
    sb.append("    status: ").append(toIndentedString(StringUtil.redactIfSensitive("status", status))).append("\n");
    sb.append("    sunsetDate: ").append(toIndentedString(StringUtil.redactIfSensitive("sunsetDate", sunsetDate))).append("\n");
    sb.append("    advisory: ").append(toIndentedString(StringUtil.redactIfSensitive("advisory", advisory))).append("\n");
    sb.append("    securityLevel: ").append(toIndentedString(StringUtil.redactIfSensitive("securityLevel", securityLevel))).append("\n");
    sb.append("    standards: ").append(toIndentedString(StringUtil.redactIfSensitive("standards", standards))).append("\n");
    sb.append("    category: ").append(toIndentedString(StringUtil.redactIfSensitive("category", category))).append("\n");
    sb.append("    compositeMode: ").append(toIndentedString(StringUtil.redactIfSensitive("compositeMode", compositeMode))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents continuation lines so nested multi-line values line up; "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Shared static key sets: openapiRequiredFields drives the presence loop in validateJsonElement,
   * and openapiFields drives the unknown-key check in validateJsonElementAsCandidate.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // All ten JSON keys this model reads and writes.
    openapiFields.add("kty");
    openapiFields.add("alg");
    openapiFields.add("keyOps");
    openapiFields.add("status");
    openapiFields.add("sunsetDate");
    openapiFields.add("advisory");
    openapiFields.add("securityLevel");
    openapiFields.add("standards");
    openapiFields.add("category");
    openapiFields.add("compositeMode");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Seven of the ten keys; sunsetDate, advisory and compositeMode may be absent.
    openapiRequiredFields.add("kty");
    openapiRequiredFields.add("alg");
    openapiRequiredFields.add("keyOps");
    openapiRequiredFields.add("status");
    openapiRequiredFields.add("securityLevel");
    openapiRequiredFields.add("standards");
    openapiRequiredFields.add("category");
  }

 /**
  * Records the raw wire values of the enum fields.
  */
  private static void recordEnumWireValues(SupportedAlgorithm instance, JsonObject jsonObj) {
    // Records the strings for all three enums, known or not, because the getters and
    // writeEnumWireValues consult them only when the parsed constant is the unknown one.
    instance.statusAsString = wireString(jsonObj.get("status"));
    instance.categoryAsString = wireString(jsonObj.get("category"));
    instance.compositeModeAsString = wireString(jsonObj.get("compositeMode"));
  }

  /**
   * Writes back the recorded raw wire values of enum fields whose value is unknown.
   */
  private static void writeEnumWireValues(SupportedAlgorithm value, JsonObject obj) {
    // Overwrites the placeholder the delegate wrote only when the field is still unknown and a raw
    // string was recorded. An instance built in code with UNKNOWN_DEFAULT_OPEN_API therefore keeps
    // the placeholder.
    if (value.status == StatusEnum.UNKNOWN_DEFAULT_OPEN_API && value.statusAsString != null) {
      obj.addProperty("status", value.statusAsString);
    }
    if (value.category == CategoryEnum.UNKNOWN_DEFAULT_OPEN_API && value.categoryAsString != null) {
      obj.addProperty("category", value.categoryAsString);
    }
    if (value.compositeMode == CompositeModeEnum.UNKNOWN_DEFAULT_OPEN_API && value.compositeModeAsString != null) {
      obj.addProperty("compositeMode", value.compositeModeAsString);
    }
  }

  /**
   * Maps an absent key or JSON null to null; otherwise returns getAsString, so a number primitive
   * comes back as its text.
   */
  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to SupportedAlgorithm
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A null element can only be accepted when the model has no required keys; with seven here,
      // null is rejected.
      if (jsonElement == null) {
        if (!SupportedAlgorithm.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SupportedAlgorithm is not found in the empty JSON string", SupportedAlgorithm.openapiRequiredFields.toString()));
        }
      }

      // Rejects arrays and primitives up front, which lets the later getAsJsonObject calls
      // succeed.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SupportedAlgorithm to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : SupportedAlgorithm.openapiRequiredFields) {
        // Only a missing key fails here; an explicit JSON null counts as present and is caught by
        // the type checks below. For example, "kty": null fails the primitive check next.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Any primitive passes, including numbers and booleans, because only the JSON shape is
      // checked and not the string type.
      if (!jsonObj.get("kty").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kty` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kty"))));
      }
      if (!jsonObj.get("alg").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `alg` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("alg"))));
      }
      // ensure the required json array is present
      if (jsonObj.get("keyOps") == null) {
        throw new IllegalArgumentException("Expected the field `linkedContent` to be an array in the JSON string but got `null`");
       }
      // Also rejects JSON null and objects; an empty array passes, so keyOps may hold zero items.
      if (!jsonObj.get("keyOps").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyOps` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("keyOps"))));
      }
      // Unknown status strings pass both this check and the enum check below, since only
      // non-primitive values are refused.
      if (!jsonObj.get("status").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `status` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("status"))));
      }
      // validate the required field `status`
      StatusEnum.validateJsonElement(jsonObj.get("status"));
      // Optional field: an absent key or JSON null is accepted, and only an object or array is
      // rejected.
      if (jsonObj.get("advisory") != null && !jsonObj.get("advisory").isJsonNull() && !jsonObj.get("advisory").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `advisory` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("advisory"))));
      }
      // ensure the required json array is present
      if (jsonObj.get("standards") == null) {
        throw new IllegalArgumentException("Expected the field `linkedContent` to be an array in the JSON string but got `null`");
       }
      if (!jsonObj.get("standards").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `standards` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("standards"))));
      }
      // Category follows the status rules: it must be a primitive, and any string value is then
      // accepted.
      if (!jsonObj.get("category").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `category` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("category"))));
      }
      // validate the required field `category`
      CategoryEnum.validateJsonElement(jsonObj.get("category"));
      // Same optional-field pattern as advisory, followed by the enum check, which cannot fail for
      // a string.
      if (jsonObj.get("compositeMode") != null && !jsonObj.get("compositeMode").isJsonNull() && !jsonObj.get("compositeMode").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `compositeMode` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("compositeMode"))));
      }
      // validate the optional field `compositeMode`
      if (jsonObj.get("compositeMode") != null && !jsonObj.get("compositeMode").isJsonNull()) {
        CompositeModeEnum.validateJsonElement(jsonObj.get("compositeMode"));
      }
  }

 /**
  * Validates the JSON Element as a candidate for SupportedAlgorithm, that is, if it passes all required checks and not have any unexpected properties
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to SupportedAlgorithm
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs every required-field and type check first, so the loop below only ever sees a validated
    // JSON object.
    SupportedAlgorithm.validateJsonElement(jsonElement);

    if (jsonElement != null) { // only check when jsonElement is not null
      // check extra fields that should not be present in the Json String, i.e. not defined in properties section
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // Any key outside openapiFields fails; for example, an extra "notes" key throws an error
      // naming `notes`. The normal read path skips this stricter check.
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!SupportedAlgorithm.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `SupportedAlgorithm` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null for unrelated types lets Gson try its other factories for them.
       if (!SupportedAlgorithm.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'SupportedAlgorithm' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the delegate is the next adapter in line, such
       // as Gson's reflective one, and calling it here does not recurse back into this adapter.
       final TypeAdapter<SupportedAlgorithm> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(SupportedAlgorithm.class));

       return (TypeAdapter<T>) new TypeAdapter<SupportedAlgorithm>() {
           @Override
           public void write(JsonWriter out, SupportedAlgorithm value) throws IOException {
             // The delegate writes every non-transient field; an unknown enum comes out as the
             // placeholder string at this point.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             // Patching must happen on the tree before it is written, because afterwards the JSON
             // is already on the stream.
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public SupportedAlgorithm read(JsonReader in) throws IOException {
             // Reads the whole value as a tree first, so it can be validated and then read a
             // second time for the raw enum strings.
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs before conversion, so shape errors surface as
             // IllegalArgumentException before the delegate tries to convert the tree.
             validateJsonElement(jsonElement);
             SupportedAlgorithm instance = thisAdapter.fromJsonTree(jsonElement);
             // Must follow fromJsonTree, because the delegate creates the instance whose transient
             // fields are filled here.
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SupportedAlgorithm given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SupportedAlgorithm
  */
  public static SupportedAlgorithm fromJson(String jsonString) throws IOException {
    // Uses the shared Gson from JSON.getGson(); validation and raw-string recording happen only if
    // CustomTypeAdapterFactory is registered with that instance.
    return JSON.getGson().fromJson(jsonString, SupportedAlgorithm.class);
  }

 /**
  * Convert an instance of SupportedAlgorithm to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serialises through the same shared Gson, so unknown enum strings are restored only when the
    // factory's adapter is the one selected for this type.
    return JSON.getGson().toJson(this);
  }
}
