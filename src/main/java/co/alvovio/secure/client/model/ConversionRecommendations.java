/*
 * Models a JSON object with three string-valued enum fields and a list of RequiredKey entries, and
 * converts it with Gson. Reading goes through CustomTypeAdapterFactory: validateJsonElement checks
 * the raw JSON tree, Gson's delegate reflective adapter binds it, and each enum field's original
 * string is then copied into a transient `*AsString` field. Unrecognised enum strings decode to
 * that enum's UNKNOWN_DEFAULT_OPEN_API constant. On writing, the stored raw string replaces that
 * constant's own value, so the input text is emitted unchanged. The static openapiFields set
 * drives the stricter validateJsonElementAsCandidate check.
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Advisory migration hints.
 */

public class ConversionRecommendations {
  public static final String SERIALIZED_NAME_MIGRATION_PATH = "migrationPath";
  @SerializedName(SERIALIZED_NAME_MIGRATION_PATH)
  @Nullable
  private MigrationPathEnum migrationPath;
  /**
   * Being transient, Gson's reflective binding neither reads nor writes it, and equals/hashCode
   * ignore it; only recordEnumWireValues fills it, and it is read only when migrationPath is
   * UNKNOWN_DEFAULT_OPEN_API.
   */
  private transient String migrationPathAsString;

   /**
       * Advisory migration hint.
       */
  @JsonAdapter(MigrationPathEnum.Adapter.class)
  public enum MigrationPathEnum {
    /**
     * Each constant's wire value equals its Java name; only the fallback constant differs.
     */
    CONVERT_TO_JWS_COMPACT("CONVERT_TO_JWS_COMPACT"),
    
    CONVERT_TO_JWE_COMPACT("CONVERT_TO_JWE_COMPACT"),
    
    CONVERT_TO_JWE_JWS_COMPACT("CONVERT_TO_JWE_JWS_COMPACT"),
    
    CONVERT_TO_JWS_JSON("CONVERT_TO_JWS_JSON"),
    
    CONVERT_TO_JWE_JSON("CONVERT_TO_JWE_JSON"),
    
    CONVERT_TO_JWE_JWS_JSON("CONVERT_TO_JWE_JWS_JSON"),
    
    /**
     * This enum value is a fallback for enum values that aren't included in this SDK version
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    MigrationPathEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Returns the wire value, so the fallback prints "unknown_default_open_api", not the raw
     * string recorded on the owning object.
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * A case-sensitive linear scan over values() that never throws: a null or unmatched string
     * returns UNKNOWN_DEFAULT_OPEN_API. For example, lower-case "convert_to_jws_json" gives the
     * fallback, while "unknown_default_open_api" matches the fallback constant directly.
     */
    public static MigrationPathEnum fromValue(String value) {
      for (MigrationPathEnum b : MigrationPathEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<MigrationPathEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final MigrationPathEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public MigrationPathEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return MigrationPathEnum.fromValue(value);
      }
    }

    /**
     * The result of fromValue is discarded, and fromValue maps every string to some constant, so
     * this accepts any string; the outer validator rejects non-primitive elements before calling
     * it.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException{
      String value = jsonElement.getAsString();
      MigrationPathEnum.fromValue(value);
    }
  }

  /**
   * Fluent form of setMigrationPath that returns this, so calls chain, e.g. new
   * ConversionRecommendations().migrationPath(...).estimatedComplexity(...).
   */
  public ConversionRecommendations migrationPath(@Nullable MigrationPathEnum migrationPath) {
    
    this.migrationPath = migrationPath;
    return this;
  }

   /**
   * Advisory migration hint.
   * @return migrationPath
  **/
  @Nullable
  public MigrationPathEnum getMigrationPath() {
    return migrationPath;
  }

  /**
   * Leaves migrationPathAsString untouched, so setting UNKNOWN_DEFAULT_OPEN_API on an instance
   * read from JSON reuses, on write, whatever raw string that read recorded.
   */
  public void setMigrationPath(@Nullable MigrationPathEnum migrationPath) {
    this.migrationPath = migrationPath;
  }

  /**
   * Raw wire value of migrationPath; differs from the enum value only when it decoded to UNKNOWN_DEFAULT_OPEN_API.
   */
  public String getMigrationPathAsString() {
    if (migrationPath == null) {
      return null;
    }
    // Worked case: reading {"migrationPath":"CONVERT_TO_X"} gives UNKNOWN_DEFAULT_OPEN_API with
    // migrationPathAsString "CONVERT_TO_X", so this returns "CONVERT_TO_X". For
    // CONVERT_TO_JWS_JSON it returns "CONVERT_TO_JWS_JSON". For UNKNOWN set in code with nothing
    // recorded, it returns null.
    return migrationPath == MigrationPathEnum.UNKNOWN_DEFAULT_OPEN_API ? migrationPathAsString : String.valueOf(migrationPath.getValue());
  }

  /**
   * requiredKeys starts as an empty list, so a new instance serialises it as [] instead of
   * omitting the key, and equals treats that empty list and null as different.
   */
  public static final String SERIALIZED_NAME_REQUIRED_KEYS = "requiredKeys";
  @SerializedName(SERIALIZED_NAME_REQUIRED_KEYS)
  @Nullable
  private List<RequiredKey> requiredKeys = new ArrayList<>();

  /**
   * Stores the caller's list reference, so later changes the caller makes to that list show
   * through this object.
   */
  public ConversionRecommendations requiredKeys(@Nullable List<RequiredKey> requiredKeys) {
    
    this.requiredKeys = requiredKeys;
    return this;
  }

  /**
   * Creates the list lazily because requiredKeys(null) or setRequiredKeys(null) can leave it null;
   * the item itself is added without a null check.
   */
  public ConversionRecommendations addRequiredKeysItem(RequiredKey requiredKeysItem) {
    if (this.requiredKeys == null) {
      this.requiredKeys = new ArrayList<>();
    }
    this.requiredKeys.add(requiredKeysItem);
    return this;
  }

   /**
   * Get requiredKeys
   * @return requiredKeys
  **/
  @Nullable
  public List<RequiredKey> getRequiredKeys() {
    // Returns the stored list itself, so adding to the returned list changes this object.
    return requiredKeys;
  }

  public void setRequiredKeys(@Nullable List<RequiredKey> requiredKeys) {
    this.requiredKeys = requiredKeys;
  }


  public static final String SERIALIZED_NAME_DECRYPTION_REQUIREMENT = "decryptionRequirement";
  @SerializedName(SERIALIZED_NAME_DECRYPTION_REQUIREMENT)
  @Nullable
  private DecryptionRequirementEnum decryptionRequirement;
  /**
   * Same role as migrationPathAsString, for decryptionRequirement.
   */
  private transient String decryptionRequirementAsString;

   /**
       * Key material required for decryption.
       */
  @JsonAdapter(DecryptionRequirementEnum.Adapter.class)
  public enum DecryptionRequirementEnum {
    /**
     * The only recognised value; any other string decodes to the fallback.
     */
    ONE_RECIPIENT_PRIVATE_KEY("ONE_RECIPIENT_PRIVATE_KEY"),
    
    /**
     * This enum value is a fallback for enum values that aren't included in this SDK version
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    DecryptionRequirementEnum(String value) {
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
     * Same exact-match lookup as MigrationPathEnum.fromValue: "ONE_RECIPIENT_PRIVATE_KEY" maps to
     * its constant, and "TWO_RECIPIENTS" maps to UNKNOWN_DEFAULT_OPEN_API.
     */
    public static DecryptionRequirementEnum fromValue(String value) {
      for (DecryptionRequirementEnum b : DecryptionRequirementEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<DecryptionRequirementEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final DecryptionRequirementEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public DecryptionRequirementEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return DecryptionRequirementEnum.fromValue(value);
      }
    }

    /**
     * Like the other enum validators, this rejects no string value.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException{
      String value = jsonElement.getAsString();
      DecryptionRequirementEnum.fromValue(value);
    }
  }

  public ConversionRecommendations decryptionRequirement(@Nullable DecryptionRequirementEnum decryptionRequirement) {
    
    this.decryptionRequirement = decryptionRequirement;
    return this;
  }

   /**
   * Key material required for decryption.
   * @return decryptionRequirement
  **/
  @Nullable
  public DecryptionRequirementEnum getDecryptionRequirement() {
    return decryptionRequirement;
  }

  /**
   * Like setMigrationPath, this leaves decryptionRequirementAsString as it was.
   */
  public void setDecryptionRequirement(@Nullable DecryptionRequirementEnum decryptionRequirement) {
    this.decryptionRequirement = decryptionRequirement;
  }

  /**
   * Raw wire value of decryptionRequirement; differs from the enum value only when it decoded to UNKNOWN_DEFAULT_OPEN_API.
   */
  public String getDecryptionRequirementAsString() {
    if (decryptionRequirement == null) {
      return null;
    }
    // For the single known constant this returns "ONE_RECIPIENT_PRIVATE_KEY"; the recorded raw
    // string is consulted only for the fallback.
    return decryptionRequirement == DecryptionRequirementEnum.UNKNOWN_DEFAULT_OPEN_API ? decryptionRequirementAsString : String.valueOf(decryptionRequirement.getValue());
  }


  public static final String SERIALIZED_NAME_ESTIMATED_COMPLEXITY = "estimatedComplexity";
  @SerializedName(SERIALIZED_NAME_ESTIMATED_COMPLEXITY)
  @Nullable
  private EstimatedComplexityEnum estimatedComplexity;
  /**
   * Raw wire string for estimatedComplexity, recorded on read.
   */
  private transient String estimatedComplexityAsString;

   /**
       * Estimated complexity.
       */
  @JsonAdapter(EstimatedComplexityEnum.Adapter.class)
  public enum EstimatedComplexityEnum {
    LOW("LOW"),
    
    MEDIUM("MEDIUM"),
    
    HIGH("HIGH"),
    
    /**
     * This enum value is a fallback for enum values that aren't included in this SDK version
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    EstimatedComplexityEnum(String value) {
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
     * Matching is exact, so "low" and "Low" both give UNKNOWN_DEFAULT_OPEN_API, while only "LOW"
     * gives LOW.
     */
    public static EstimatedComplexityEnum fromValue(String value) {
      for (EstimatedComplexityEnum b : EstimatedComplexityEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<EstimatedComplexityEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final EstimatedComplexityEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public EstimatedComplexityEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return EstimatedComplexityEnum.fromValue(value);
      }
    }

    public static void validateJsonElement(JsonElement jsonElement) throws IOException{
      String value = jsonElement.getAsString();
      EstimatedComplexityEnum.fromValue(value);
    }
  }

  public ConversionRecommendations estimatedComplexity(@Nullable EstimatedComplexityEnum estimatedComplexity) {
    
    this.estimatedComplexity = estimatedComplexity;
    return this;
  }

   /**
   * Estimated complexity.
   * @return estimatedComplexity
  **/
  @Nullable
  public EstimatedComplexityEnum getEstimatedComplexity() {
    return estimatedComplexity;
  }

  /**
   * Also leaves estimatedComplexityAsString unchanged.
   */
  public void setEstimatedComplexity(@Nullable EstimatedComplexityEnum estimatedComplexity) {
    this.estimatedComplexity = estimatedComplexity;
  }

  /**
   * Raw wire value of estimatedComplexity; differs from the enum value only when it decoded to UNKNOWN_DEFAULT_OPEN_API.
   */
  public String getEstimatedComplexityAsString() {
    if (estimatedComplexity == null) {
      return null;
    }
    // Example: reading "EXTREME" yields UNKNOWN_DEFAULT_OPEN_API, and this returns "EXTREME";
    // reading "HIGH" returns "HIGH" from the constant.
    return estimatedComplexity == EstimatedComplexityEnum.UNKNOWN_DEFAULT_OPEN_API ? estimatedComplexityAsString : String.valueOf(estimatedComplexity.getValue());
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same runtime class, so a subclass instance never equals a plain
    // ConversionRecommendations, even with equal fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConversionRecommendations conversionRecommendations = (ConversionRecommendations) o;
    // Compares the enum fields, not the transient raw strings. Two objects read from "A_NEW_PATH"
    // and "ANOTHER_PATH" are therefore equal, because both hold UNKNOWN_DEFAULT_OPEN_API.
    return Objects.equals(this.migrationPath, conversionRecommendations.migrationPath) &&
        Objects.equals(this.requiredKeys, conversionRecommendations.requiredKeys) &&
        Objects.equals(this.decryptionRequirement, conversionRecommendations.decryptionRequirement) &&
        Objects.equals(this.estimatedComplexity, conversionRecommendations.estimatedComplexity);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal objects get equal hash codes.
    return Objects.hash(migrationPath, requiredKeys, decryptionRequirement, estimatedComplexity);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConversionRecommendations {\n");
    // Each value is first passed, with its JSON key name, to StringUtil.redactIfSensitive, and
    // whatever that returns is what gets indented and printed.
    sb.append("    migrationPath: ").append(toIndentedString(StringUtil.redactIfSensitive("migrationPath", migrationPath))).append("\n");
    sb.append("    requiredKeys: ").append(toIndentedString(StringUtil.redactIfSensitive("requiredKeys", requiredKeys))).append("\n");
    sb.append("    decryptionRequirement: ").append(toIndentedString(StringUtil.redactIfSensitive("decryptionRequirement", decryptionRequirement))).append("\n");
    sb.append("    estimatedComplexity: ").append(toIndentedString(StringUtil.redactIfSensitive("estimatedComplexity", estimatedComplexity))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the text "null". Otherwise every newline gains four spaces, so a
    // nested value printing "a\nb" appears as "a\n    b" under its field line.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Public, static and mutable. openapiFields lists the four JSON keys accepted by
   * validateJsonElementAsCandidate; openapiRequiredFields stays empty, so no field is required.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("migrationPath");
    openapiFields.add("requiredKeys");
    openapiFields.add("decryptionRequirement");
    openapiFields.add("estimatedComplexity");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to ConversionRecommendations
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // With openapiRequiredFields empty, this branch never throws.
      if (jsonElement == null) {
        if (!ConversionRecommendations.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in ConversionRecommendations is not found in the empty JSON string", ConversionRecommendations.openapiRequiredFields.toString()));
        }
      }
      // A top-level JSON array or primitive is rejected here with IllegalArgumentException, not
      // the IOException the signature declares.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected ConversionRecommendations to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Absent and JSON-null fields are skipped. A present field must be a primitive, so
      // {"migrationPath":{}} fails, while any string or number passes on.
      if ((jsonObj.get("migrationPath") != null && !jsonObj.get("migrationPath").isJsonNull()) && !jsonObj.get("migrationPath").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `migrationPath` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("migrationPath"))));
      }
      // Runs only after the primitive check above, so getAsString inside the enum validator sees a
      // primitive.
      if (jsonObj.get("migrationPath") != null && !jsonObj.get("migrationPath").isJsonNull()) {
        MigrationPathEnum.validateJsonElement(jsonObj.get("migrationPath"));
      }
      // requiredKeys is optional; when it is absent or null, the element checks are skipped.
      if (jsonObj.get("requiredKeys") != null && !jsonObj.get("requiredKeys").isJsonNull()) {
        JsonArray jsonArrayrequiredKeys = jsonObj.getAsJsonArray("requiredKeys");
        if (jsonArrayrequiredKeys != null) {
          if (!jsonObj.get("requiredKeys").isJsonArray()) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `requiredKeys` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("requiredKeys"))));
          }

          // validate the optional field `requiredKeys` (array)
          for (int i = 0; i < jsonArrayrequiredKeys.size(); i++) {
            // Each element is checked by RequiredKey.validateJsonElement, so a bad entry at any
            // index fails the whole object.
            RequiredKey.validateJsonElement(jsonArrayrequiredKeys.get(i));
          };
        }
      }
      // Same absent/null/primitive rule as migrationPath, applied to decryptionRequirement.
      if ((jsonObj.get("decryptionRequirement") != null && !jsonObj.get("decryptionRequirement").isJsonNull()) && !jsonObj.get("decryptionRequirement").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `decryptionRequirement` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("decryptionRequirement"))));
      }
      if (jsonObj.get("decryptionRequirement") != null && !jsonObj.get("decryptionRequirement").isJsonNull()) {
        DecryptionRequirementEnum.validateJsonElement(jsonObj.get("decryptionRequirement"));
      }
      // The same rule again, for estimatedComplexity.
      if ((jsonObj.get("estimatedComplexity") != null && !jsonObj.get("estimatedComplexity").isJsonNull()) && !jsonObj.get("estimatedComplexity").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `estimatedComplexity` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("estimatedComplexity"))));
      }
      if (jsonObj.get("estimatedComplexity") != null && !jsonObj.get("estimatedComplexity").isJsonNull()) {
        EstimatedComplexityEnum.validateJsonElement(jsonObj.get("estimatedComplexity"));
      }
  }

  /**
   * Stricter than validateJsonElement: after the same checks, every top-level key must be in
   * openapiFields. For example, {"estimatedComplexity":"LOW","note":"x"} passes the first call,
   * then "note" fails the loop with IllegalArgumentException.
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    if (jsonElement!=null) {
      // Reached only for objects, since validateJsonElement has already thrown for any other
      // non-null element.
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // check to see if the JSON string contains additional fields
      for (Map.Entry<String, JsonElement> entry : entries) {
        // Key comparison is exact and case-sensitive, so "MigrationPath" counts as an unknown key.
        if (!ConversionRecommendations.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `ConversionRecommendations` properties", entry.getKey()));
        }
      }
    }
  }

  /**
   * Handles ConversionRecommendations and its subtypes by wrapping Gson's default reflective
   * adapter. On read it adds validation and records raw enum strings; on write it re-emits those
   * strings.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so Gson asks the next
       // factory.
       if (!ConversionRecommendations.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'ConversionRecommendations' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory when choosing, so thisAdapter is the adapter Gson
       // would otherwise pick; asking gson.getAdapter here would return this wrapper again and
       // recurse.
       final TypeAdapter<ConversionRecommendations> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(ConversionRecommendations.class));

       // nullSafe makes a JSON null read as a null object, and a null object write as JSON null,
       // without reaching the read or write below.
       return (TypeAdapter<T>) new TypeAdapter<ConversionRecommendations>() {
           @Override
           public void write(JsonWriter out, ConversionRecommendations value) throws IOException {
             // Building a tree first lets writeEnumWireValues replace single properties before
             // anything reaches the output stream.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public ConversionRecommendations read(JsonReader in) throws IOException {
             // The whole value is read into a JsonElement so it can be validated before binding
             // and consulted again for raw strings after binding.
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation comes first, so malformed input throws IllegalArgumentException before
             // any instance is built.
             validateJsonElement(jsonElement);
             ConversionRecommendations instance = thisAdapter.fromJsonTree(jsonElement);
             // Must follow fromJsonTree, which creates the instance; the raw strings come from the
             // same tree that was validated and bound.
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

  // Keep the raw wire string of each enum field on its `*AsString` field so unknown values can be re-emitted unchanged.
  private static void recordEnumWireValues(ConversionRecommendations instance, JsonObject jsonObj) {
    // All three raw-string fields are assigned on every call, with null when a key is absent or
    // JSON null.
    instance.migrationPathAsString = wireString(jsonObj.get("migrationPath"));
    instance.decryptionRequirementAsString = wireString(jsonObj.get("decryptionRequirement"));
    instance.estimatedComplexityAsString = wireString(jsonObj.get("estimatedComplexity"));
  }

  // Override each enum field with the raw wire string when it decoded to the UNKNOWN_DEFAULT_OPEN_API
  // sentinel (the known constants round-trip exactly via the Adapter).
  private static void writeEnumWireValues(ConversionRecommendations value, JsonObject obj) {
    // When the raw string is null, e.g. UNKNOWN_DEFAULT_OPEN_API set in code, the property keeps
    // what the Adapter wrote, "unknown_default_open_api".
    if (value.migrationPath == ConversionRecommendations.MigrationPathEnum.UNKNOWN_DEFAULT_OPEN_API && value.migrationPathAsString != null) {
      obj.addProperty("migrationPath", value.migrationPathAsString);
    }
    if (value.decryptionRequirement == ConversionRecommendations.DecryptionRequirementEnum.UNKNOWN_DEFAULT_OPEN_API && value.decryptionRequirementAsString != null) {
      obj.addProperty("decryptionRequirement", value.decryptionRequirementAsString);
    }
    if (value.estimatedComplexity == ConversionRecommendations.EstimatedComplexityEnum.UNKNOWN_DEFAULT_OPEN_API && value.estimatedComplexityAsString != null) {
      obj.addProperty("estimatedComplexity", value.estimatedComplexityAsString);
    }
  }

  /**
   * Absent keys and JSON null both give null. Any other element gives getAsString, so the number 3
   * gives "3"; the validators have already ruled out objects and arrays for these keys.
   */
  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

/**
   * Create an instance of ConversionRecommendations given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of ConversionRecommendations
   * @throws IOException if the JSON string is invalid with respect to ConversionRecommendations
   */
  public static ConversionRecommendations fromJson(String jsonString) throws IOException {
    // Goes through the shared Gson from JSON.getGson(); validation and raw-string recording happen
    // only when that instance uses CustomTypeAdapterFactory for this class.
    return JSON.getGson().fromJson(jsonString, ConversionRecommendations.class);
  }

   /**
   * Convert an instance of ConversionRecommendations to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    // Uses the same shared Gson as fromJson, so raw strings recorded on read are written back only
    // through the custom adapter's write path.
    return JSON.getGson().toJson(this);
  }
}
