/*
 * Gson-mapped result model holding a token string, two enum-typed fields that keep unrecognised
 * wire strings, an optional decision object and four lists. Reads go through
 * CustomTypeAdapterFactory, which parses the input to a JSON tree, checks it with
 * validateJsonElement, binds it with the delegate adapter and then copies the raw enum strings
 * into transient fields with recordEnumWireValues. Writes run the other way: the delegate builds a
 * tree and writeEnumWireValues puts the raw strings back for enum values that fell back to
 * UNKNOWN_DEFAULT_OPEN_API. The transient raw strings are filled only on that read path, so
 * objects built through setters have none.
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

import jakarta.annotation.Nonnull;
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
 * Result of a PKCS#7 to JOSE conversion: the JOSE token with its serialization and structure, plus decision metadata,
 * signers, recipients, algorithm transformations and warnings.
 */

public class Pkcs7ConversionResponse {
  /**
   * Required key: validateJsonElement rejects input where it is absent, null or not a primitive.
   */
  public static final String SERIALIZED_NAME_JOSE_TOKEN = "joseToken";
  @SerializedName(SERIALIZED_NAME_JOSE_TOKEN)
  private @Nonnull String joseToken;

  /**
   * Serialization of the JOSE token.
   */
  @JsonAdapter(SerializationEnum.Adapter.class)
  public enum SerializationEnum {
    COMPACT("COMPACT"),
    
    JSON("JSON"),
    
    /**
     * Fallback constant that fromValue returns for any string matching neither COMPACT nor JSON,
     * including null, so an unexpected server value does not fail deserialization.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    SerializationEnum(String value) {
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
     * Linear, case-sensitive scan over the constants; "COMPACT" gives COMPACT, while "compact" or
     * "FLATTENED" gives UNKNOWN_DEFAULT_OPEN_API, so this method never throws.
     */
    public static SerializationEnum fromValue(String value) {
      for (SerializationEnum b : SerializationEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    /**
     * Wire adapter that writes the constant's string, so UNKNOWN_DEFAULT_OPEN_API is written as
     * "unknown_default_open_api" unless the outer factory later replaces it with the raw value.
     */
    public static class Adapter extends TypeAdapter<SerializationEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SerializationEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SerializationEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return SerializationEnum.fromValue(value);
      }
    }

    /**
     * Performs no membership check because fromValue never throws; any failure can come only from
     * getAsString on an element that cannot be read as a string.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      SerializationEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_SERIALIZATION = "serialization";
  @SerializedName(SERIALIZED_NAME_SERIALIZATION)
  private @Nonnull SerializationEnum serialization;

  /**
   * Transient, so the delegate adapter neither reads nor writes it; it holds the raw
   * "serialization" string from the last factory read and is consulted only when the enum is
   * UNKNOWN_DEFAULT_OPEN_API.
   */
  private transient String serializationAsString;

  /**
   * Same pattern as SerializationEnum: exact-match lookup by wire string with
   * UNKNOWN_DEFAULT_OPEN_API as the fallback.
   */
  @JsonAdapter(StructureEnum.Adapter.class)
  public enum StructureEnum {
    JWS("JWS"),
    
    JWE("JWE"),
    
    JWE_JWS_NESTED("JWE_JWS_NESTED"),
    
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    StructureEnum(String value) {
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
     * Example: "JWE_JWS_NESTED" maps to its own constant, while "JWS_JWE" or null maps to
     * UNKNOWN_DEFAULT_OPEN_API.
     */
    public static StructureEnum fromValue(String value) {
      for (StructureEnum b : StructureEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<StructureEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StructureEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StructureEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return StructureEnum.fromValue(value);
      }
    }

    /**
     * Accepts any string, including unknown ones; only a value that getAsString cannot read makes
     * it fail.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      StructureEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_STRUCTURE = "structure";
  @SerializedName(SERIALIZED_NAME_STRUCTURE)
  private @Nonnull StructureEnum structure;

  /**
   * Transient companion of structure with the same rules as serializationAsString.
   */
  private transient String structureAsString;

  /**
   * Optional; validated through DecisionMetadata only when the key is present and not JSON null.
   */
  public static final String SERIALIZED_NAME_DECISION = "decision";
  @SerializedName(SERIALIZED_NAME_DECISION)
  private @Nullable DecisionMetadata decision;

  public static final String SERIALIZED_NAME_SIGNERS = "signers";
  /**
   * Starts as an empty list, so a key missing from the input keeps the empty list; a setter or an
   * explicit JSON null can leave it null, and addSignersItem re-creates a list in that case.
   */
  @SerializedName(SERIALIZED_NAME_SIGNERS)
  private @Nullable List<SignerConversionResult> signers = new ArrayList<>();

  public static final String SERIALIZED_NAME_RECIPIENTS = "recipients";
  @SerializedName(SERIALIZED_NAME_RECIPIENTS)
  private @Nullable List<RecipientConversionResult> recipients = new ArrayList<>();

  public static final String SERIALIZED_NAME_ALGORITHM_TRANSFORMATIONS = "algorithmTransformations";
  @SerializedName(SERIALIZED_NAME_ALGORITHM_TRANSFORMATIONS)
  private @Nullable List<AlgorithmTransformation> algorithmTransformations = new ArrayList<>();

  public static final String SERIALIZED_NAME_WARNINGS = "warnings";
  @SerializedName(SERIALIZED_NAME_WARNINGS)
  private @Nullable List<String> warnings = new ArrayList<>();


  /**
   * Fluent setter that returns this so calls can be chained; it stores the value with no null
   * check despite the annotation.
   */
  public Pkcs7ConversionResponse joseToken(@Nonnull String joseToken) {

    this.joseToken = joseToken;
    return this;
  }

  /** The converted JOSE token. */
  public @Nonnull String getJoseToken() {
    return joseToken;
  }


  public void setJoseToken(@Nonnull String joseToken) {
    this.joseToken = joseToken;
  }


  public Pkcs7ConversionResponse serialization(@Nonnull SerializationEnum serialization) {

    this.serialization = serialization;
    return this;
  }

  /**
   * Get serialization
   * @return serialization
  */
  public @Nonnull SerializationEnum getSerialization() {
    return serialization;
  }


  public void setSerialization(@Nonnull SerializationEnum serialization) {
    this.serialization = serialization;
  }
  /**
   * Get serialization as its wire string, keeping the original value for unknown enum values.
   * @return serialization
  */
  public String getSerializationAsString() {
    // Returns null when the enum is unset, the raw wire string when it is
    // UNKNOWN_DEFAULT_OPEN_API, and otherwise the constant's value; e.g. input
    // "serialization":"FLATTENED" yields UNKNOWN_DEFAULT_OPEN_API here and "FLATTENED" from this
    // getter.
    if (null == this.serialization) {
      return null;
    }
    // For an instance built in code with UNKNOWN_DEFAULT_OPEN_API, the raw field was never filled,
    // so this returns null rather than the constant's text.
    return this.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API ? this.serializationAsString : this.serialization.getValue();
  }

  public Pkcs7ConversionResponse structure(@Nonnull StructureEnum structure) {

    this.structure = structure;
    return this;
  }

  /**
   * Get structure
   * @return structure
  */
  public @Nonnull StructureEnum getStructure() {
    return structure;
  }


  public void setStructure(@Nonnull StructureEnum structure) {
    this.structure = structure;
  }
  /**
   * Get structure as its wire string, keeping the original value for unknown enum values.
   * @return structure
  */
  public String getStructureAsString() {
    if (null == this.structure) {
      return null;
    }
    // Same selection as getSerializationAsString; e.g. "structure":"JWS" returns "JWS", and an
    // unknown "X" returns "X" only after a factory read.
    return this.structure == StructureEnum.UNKNOWN_DEFAULT_OPEN_API ? this.structureAsString : this.structure.getValue();
  }

  public Pkcs7ConversionResponse decision(@Nullable DecisionMetadata decision) {

    this.decision = decision;
    return this;
  }

  /**
   * Get decision
   * @return decision
  */
  public @Nullable DecisionMetadata getDecision() {
    return decision;
  }


  public void setDecision(@Nullable DecisionMetadata decision) {
    this.decision = decision;
  }


  /**
   * Stores the caller's list reference, so later addSignersItem calls change that same list and
   * throw UnsupportedOperationException if it is immutable, e.g. one made by List.of.
   */
  public Pkcs7ConversionResponse signers(@Nullable List<SignerConversionResult> signers) {

    this.signers = signers;
    return this;
  }

  /**
   * Creates a new ArrayList when the field is null, then appends; null items are appended as
   * given.
   */
  public Pkcs7ConversionResponse addSignersItem(SignerConversionResult signersItem) {
    if (this.signers == null) {
      this.signers = new ArrayList<>();
    }
    this.signers.add(signersItem);
    return this;
  }

  /**
   * Get signers
   * @return signers
  */
  public @Nullable List<SignerConversionResult> getSigners() {
    return signers;
  }


  public void setSigners(@Nullable List<SignerConversionResult> signers) {
    this.signers = signers;
  }


  public Pkcs7ConversionResponse recipients(@Nullable List<RecipientConversionResult> recipients) {

    this.recipients = recipients;
    return this;
  }

  /**
   * Same lazy-creation rule as addSignersItem, applied to recipients.
   */
  public Pkcs7ConversionResponse addRecipientsItem(RecipientConversionResult recipientsItem) {
    if (this.recipients == null) {
      this.recipients = new ArrayList<>();
    }
    this.recipients.add(recipientsItem);
    return this;
  }

  /**
   * Get recipients
   * @return recipients
  */
  public @Nullable List<RecipientConversionResult> getRecipients() {
    return recipients;
  }


  public void setRecipients(@Nullable List<RecipientConversionResult> recipients) {
    this.recipients = recipients;
  }


  public Pkcs7ConversionResponse algorithmTransformations(@Nullable List<AlgorithmTransformation> algorithmTransformations) {

    this.algorithmTransformations = algorithmTransformations;
    return this;
  }

  /**
   * Same lazy-creation rule as addSignersItem, applied to algorithmTransformations.
   */
  public Pkcs7ConversionResponse addAlgorithmTransformationsItem(AlgorithmTransformation algorithmTransformationsItem) {
    if (this.algorithmTransformations == null) {
      this.algorithmTransformations = new ArrayList<>();
    }
    this.algorithmTransformations.add(algorithmTransformationsItem);
    return this;
  }

  /**
   * Get algorithmTransformations
   * @return algorithmTransformations
  */
  public @Nullable List<AlgorithmTransformation> getAlgorithmTransformations() {
    return algorithmTransformations;
  }


  public void setAlgorithmTransformations(@Nullable List<AlgorithmTransformation> algorithmTransformations) {
    this.algorithmTransformations = algorithmTransformations;
  }


  public Pkcs7ConversionResponse warnings(@Nullable List<String> warnings) {

    this.warnings = warnings;
    return this;
  }

  /**
   * Same lazy-creation rule as addSignersItem; warnings are plain strings with no further checks.
   */
  public Pkcs7ConversionResponse addWarningsItem(String warningsItem) {
    if (this.warnings == null) {
      this.warnings = new ArrayList<>();
    }
    this.warnings.add(warningsItem);
    return this;
  }

  /**
   * Get warnings
   * @return warnings
  */
  public @Nullable List<String> getWarnings() {
    return warnings;
  }


  public void setWarnings(@Nullable List<String> warnings) {
    this.warnings = warnings;
  }


  /**
   * Compares the eight serialized properties only; the transient raw enum strings are ignored, so
   * two responses with unknown serialization values "A" and "B" compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pkcs7ConversionResponse pkcs7ConversionResponse = (Pkcs7ConversionResponse) o;
    return Objects.equals(this.joseToken, pkcs7ConversionResponse.joseToken) &&
        Objects.equals(this.serialization, pkcs7ConversionResponse.serialization) &&
        Objects.equals(this.structure, pkcs7ConversionResponse.structure) &&
        Objects.equals(this.decision, pkcs7ConversionResponse.decision) &&
        Objects.equals(this.signers, pkcs7ConversionResponse.signers) &&
        Objects.equals(this.recipients, pkcs7ConversionResponse.recipients) &&
        Objects.equals(this.algorithmTransformations, pkcs7ConversionResponse.algorithmTransformations) &&
        Objects.equals(this.warnings, pkcs7ConversionResponse.warnings);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight properties that equals compares, keeping hashCode consistent with
    // equals.
    return Objects.hash(joseToken, serialization, structure, decision, signers, recipients, algorithmTransformations, warnings);
  }

  /**
   * Each property value is passed to StringUtil.redactIfSensitive with its JSON key before
   * indentation, so any change to a key name should be mirrored in these calls.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7ConversionResponse {\n");
    sb.append("    joseToken: ").append(toIndentedString(StringUtil.redactIfSensitive("joseToken", joseToken))).append("\n");
    sb.append("    serialization: ").append(toIndentedString(StringUtil.redactIfSensitive("serialization", serialization))).append("\n");
    sb.append("    structure: ").append(toIndentedString(StringUtil.redactIfSensitive("structure", structure))).append("\n");
    sb.append("    decision: ").append(toIndentedString(StringUtil.redactIfSensitive("decision", decision))).append("\n");
    sb.append("    signers: ").append(toIndentedString(StringUtil.redactIfSensitive("signers", signers))).append("\n");
    sb.append("    recipients: ").append(toIndentedString(StringUtil.redactIfSensitive("recipients", recipients))).append("\n");
    sb.append("    algorithmTransformations: ").append(toIndentedString(StringUtil.redactIfSensitive("algorithmTransformations", algorithmTransformations))).append("\n");
    sb.append("    warnings: ").append(toIndentedString(StringUtil.redactIfSensitive("warnings", warnings))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public mutable sets: validateJsonElement reads openapiRequiredFields and
   * validateJsonElementAsCandidate reads openapiFields, so changes made here alter validation for
   * every caller.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("joseToken");
    openapiFields.add("serialization");
    openapiFields.add("structure");
    openapiFields.add("decision");
    openapiFields.add("signers");
    openapiFields.add("recipients");
    openapiFields.add("algorithmTransformations");
    openapiFields.add("warnings");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Only the three non-nullable properties are listed; the other five may be missing from valid
    // input.
    openapiRequiredFields.add("joseToken");
    openapiRequiredFields.add("serialization");
    openapiRequiredFields.add("structure");
  }

  /**
   * Copies both raw strings whether or not they matched a constant; it must run after the delegate
   * has built the instance, because that instance is new and its transient fields start null.
   */
  private static void recordEnumWireValues(Pkcs7ConversionResponse instance, JsonObject jsonObj) {
    // store the actual json string value for unknown enum (used in serialization)
    instance.serializationAsString = wireString(jsonObj.get("serialization"));
    // store the actual json string value for unknown enum (used in serialization)
    instance.structureAsString = wireString(jsonObj.get("structure"));
  }

  /**
   * The delegate's tree holds "unknown_default_open_api" for a fallback constant, so this
   * overwrites it with the captured raw string; when no raw string exists, that placeholder text
   * stays.
   */
  private static void writeEnumWireValues(Pkcs7ConversionResponse value, JsonObject obj) {
    // write back the original json string value for unknown enum
    if (value.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API && value.serializationAsString != null) {
      obj.addProperty("serialization", value.serializationAsString);
    }
    // write back the original json string value for unknown enum
    if (value.structure == StructureEnum.UNKNOWN_DEFAULT_OPEN_API && value.structureAsString != null) {
      obj.addProperty("structure", value.structureAsString);
    }
  }

  /**
   * A missing key or JSON null gives null; a primitive gives its text, e.g. 5 becomes "5". On the
   * read path, validation has already required these two fields to be primitives.
   */
  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7ConversionResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because the required set is non-empty, a null element always ends here with an exception,
      // so the later code never sees null while those three entries remain.
      if (jsonElement == null) {
        if (!Pkcs7ConversionResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7ConversionResponse is not found in the empty JSON string", Pkcs7ConversionResponse.openapiRequiredFields.toString()));
        }
      }

      // Arrays and primitives at top level are rejected here, before any field is read.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
         throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7ConversionResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField: Pkcs7ConversionResponse.openapiRequiredFields) {
        // Tests only key presence; a key set to JSON null passes this loop and is rejected by the
        // primitive check below, because JsonNull is not a primitive.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      // From this point jsonObj is known to hold joseToken, serialization and structure as
      // non-null keys.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // A primitive check only, so numbers and booleans are accepted for joseToken just as strings
      // are.
      if (!jsonObj.get("joseToken").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `joseToken` to be a primitive type in the JSON string but got %s",
            StringUtil.describeJson(jsonObj.get("joseToken"))));
      }
      if (!jsonObj.get("serialization").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialization` to be a primitive type in the JSON string but got %s",
            StringUtil.describeJson(jsonObj.get("serialization"))));
      }
      // validate enum
      SerializationEnum.validateJsonElement(jsonObj.get("serialization"));
      if (!jsonObj.get("structure").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `structure` to be a primitive type in the JSON string but got %s",
            StringUtil.describeJson(jsonObj.get("structure"))));
      }
      // validate enum
      StructureEnum.validateJsonElement(jsonObj.get("structure"));
      // validate the optional field `decision`
      if (jsonObj.get("decision") != null && !jsonObj.get("decision").isJsonNull()) {
        // Nested validation with DecisionMetadata's own rules; its exception propagates unchanged.
        DecisionMetadata.validateJsonElement(jsonObj.get("decision"));
      }
      if (jsonObj.get("signers") != null && !jsonObj.get("signers").isJsonNull()) {
        JsonArray jsonArraysigners = jsonObj.getAsJsonArray("signers");
        if (jsonArraysigners != null) {
          // ensure the json data is an array
          if (!jsonObj.get("signers").isJsonArray()) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                "Expected the field `signers` to be an array in the JSON string but got %s",
                StringUtil.describeJson(jsonObj.get("signers"))));
          }

          // validate the optional field `signers` (array)
          for (int i = 0; i < jsonArraysigners.size(); i++) {
            // Each element is checked in order by the element type's validator, and the first
            // failure stops the loop; an empty array passes.
            SignerConversionResult.validateJsonElement(jsonArraysigners.get(i));
          };
        }
      }
      if (jsonObj.get("recipients") != null && !jsonObj.get("recipients").isJsonNull()) {
        JsonArray jsonArrayrecipients = jsonObj.getAsJsonArray("recipients");
        if (jsonArrayrecipients != null) {
          // ensure the json data is an array
          if (!jsonObj.get("recipients").isJsonArray()) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                "Expected the field `recipients` to be an array in the JSON string but got %s",
                StringUtil.describeJson(jsonObj.get("recipients"))));
          }

          // validate the optional field `recipients` (array)
          for (int i = 0; i < jsonArrayrecipients.size(); i++) {
            // Same per-element validation as for signers, using RecipientConversionResult's rules.
            RecipientConversionResult.validateJsonElement(jsonArrayrecipients.get(i));
          };
        }
      }
      if (jsonObj.get("algorithmTransformations") != null && !jsonObj.get("algorithmTransformations").isJsonNull()) {
        JsonArray jsonArrayalgorithmTransformations = jsonObj.getAsJsonArray("algorithmTransformations");
        if (jsonArrayalgorithmTransformations != null) {
          // ensure the json data is an array
          if (!jsonObj.get("algorithmTransformations").isJsonArray()) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                "Expected the field `algorithmTransformations` to be an array in the JSON string but got %s",
                StringUtil.describeJson(jsonObj.get("algorithmTransformations"))));
          }

          // validate the optional field `algorithmTransformations` (array)
          for (int i = 0; i < jsonArrayalgorithmTransformations.size(); i++) {
            // Same per-element validation as for signers, using AlgorithmTransformation's rules.
            AlgorithmTransformation.validateJsonElement(jsonArrayalgorithmTransformations.get(i));
          };
        }
      }
      // ensure the optional json data is an array if present
      if (jsonObj.get("warnings") != null && !jsonObj.get("warnings").isJsonNull() && !jsonObj.get("warnings").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `warnings` to be an array in the JSON string but got %s",
            StringUtil.describeJson(jsonObj.get("warnings"))));
      }
  }


  /**
   * Validates a JSON Element as a candidate for deserialization, additionally rejecting fields that are not defined.
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7ConversionResponse
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // validate the json string
      validateJsonElement(jsonElement);
    // Reachable only if the required set becomes empty, since validateJsonElement already throws
    // on null while it has entries.
    if (jsonElement == null) {
      return;
    }
      // check to see if the JSON string contains additional fields
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // Rejects any key outside openapiFields; e.g. an extra "kid" key fails here, although the
      // factory's read path calls only validateJsonElement and therefore tolerates extra keys.
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!Pkcs7ConversionResponse.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7ConversionResponse` properties", entry.getKey()));
        }
      }
  }

  /**
   * Gson factory that wraps the delegate adapter with validation on read and raw-enum handling in
   * both directions.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null makes Gson move on to other factories for unrelated types.
       if (!Pkcs7ConversionResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'Pkcs7ConversionResponse' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the inner adapter does not call back into it
       // and recurse without end.
       final TypeAdapter<Pkcs7ConversionResponse> thisAdapter = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7ConversionResponse.class));
       // nullSafe writes JSON null for a null value and returns null for a JSON null token without
       // calling read, so validation never sees that case.
       return (TypeAdapter<T>) new TypeAdapter<Pkcs7ConversionResponse>() {
           @Override
           public void write(JsonWriter out, Pkcs7ConversionResponse value) throws IOException {
             // The tree is built first and then patched, because the enum adapters alone can only
             // emit "unknown_default_open_api" for unrecognised values.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public Pkcs7ConversionResponse read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs on the whole tree before binding, so a bad shape surfaces as
             // IllegalArgumentException with a field-specific message instead of a Gson binding
             // error.
             validateJsonElement(jsonElement);
             // store the actual json string value for unknown enum (used in serialization)
             Pkcs7ConversionResponse instance = thisAdapter.fromJsonTree(jsonElement);
             // Runs last because it needs the instance the delegate just created; the earlier
             // validation ensures the tree is an object holding both enum keys.
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }
       }.nullSafe();
    }
  }

 /**
  * Create an instance of Pkcs7ConversionResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of Pkcs7ConversionResponse
  * @throws IOException if the JSON string is invalid with respect to Pkcs7ConversionResponse
  */
  public static Pkcs7ConversionResponse fromJson(String jsonString) throws IOException {
    // Parses through the shared Gson returned by JSON.getGson(), so the result depends on the
    // adapters registered with that instance.
    return JSON.getGson().fromJson(jsonString, Pkcs7ConversionResponse.class);
  }

 /**
  * Convert an instance of Pkcs7ConversionResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes through the same shared Gson used by fromJson.
    return JSON.getGson().toJson(this);
  }
}
