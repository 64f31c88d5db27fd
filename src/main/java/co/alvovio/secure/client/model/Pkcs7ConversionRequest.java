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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.openapitools.jackson.nullable.JsonNullable;

/**
 * Request to convert PKCS#7 data.
 */
public class Pkcs7ConversionRequest {
  public static final String SERIALIZED_NAME_PKCS7_DATA = "pkcs7Data";
  @SerializedName(SERIALIZED_NAME_PKCS7_DATA)
  @Nonnull
  private String pkcs7Data;

  public static final String SERIALIZED_NAME_DECRYPTION_KID = "decryptionKid";
  @SerializedName(SERIALIZED_NAME_DECRYPTION_KID)
  @Nullable
  private String decryptionKid;

  /**
   * Supported PKCS#7 serialization.
   */
  @JsonAdapter(SerializationEnum.Adapter.class)
  public enum SerializationEnum {
    AUTO("AUTO"),
    
    COMPACT("COMPACT"),
    
    JSON("JSON"),
    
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

    public static SerializationEnum fromValue(String value) {
      for (SerializationEnum b : SerializationEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // Any unrecognised string, including null, maps to UNKNOWN_DEFAULT_OPEN_API instead of
      // throwing, so newer server values still deserialize.
      return UNKNOWN_DEFAULT_OPEN_API;
    }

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
     * This only checks that the element can be read as a string; an unknown value is accepted
     * because fromValue never fails.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException{
      String value = jsonElement.getAsString();
      SerializationEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_SERIALIZATION = "serialization";
  @SerializedName(SERIALIZED_NAME_SERIALIZATION)
  @Nullable
  private SerializationEnum serialization = SerializationEnum.AUTO;

  /**
   * Wire value for {@link #serialization}, used when it is {@code UNKNOWN_DEFAULT_OPEN_API}.
   * Populated on deserialization in {@link #recordEnumWireValues} and re-emitted on serialization
   * in {@link #writeEnumWireValues} so unknown values round-trip instead of collapsing to
   * {@code "unknown_default_open_api"}.
   */
  private transient String serializationAsString;

  /**
   * Supported target format.
   */
  @JsonAdapter(TargetFormatEnum.Adapter.class)
  public enum TargetFormatEnum {
    AUTO("AUTO"),
    
    JWS("JWS"),
    
    JWE("JWE"),
    
    JWE_JWS_NESTED("JWE_JWS_NESTED"),
    
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    TargetFormatEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static TargetFormatEnum fromValue(String value) {
      for (TargetFormatEnum b : TargetFormatEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // Any unrecognised string, including null, maps to UNKNOWN_DEFAULT_OPEN_API instead of
      // throwing, so newer server values still deserialize.
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<TargetFormatEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TargetFormatEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TargetFormatEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return TargetFormatEnum.fromValue(value);
      }
    }

    /**
     * This only checks that the element can be read as a string; an unknown value is accepted
     * because fromValue never fails.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException{
      String value = jsonElement.getAsString();
      TargetFormatEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_TARGET_FORMAT = "targetFormat";
  @SerializedName(SERIALIZED_NAME_TARGET_FORMAT)
  @Nullable
  private TargetFormatEnum targetFormat = TargetFormatEnum.AUTO;

  /**
   * Wire value for {@link #targetFormat}, used when it is {@code UNKNOWN_DEFAULT_OPEN_API}.
   * Populated on deserialization in {@link #recordEnumWireValues} and re-emitted on serialization
   * in {@link #writeEnumWireValues} so unknown values round-trip instead of collapsing to
   * {@code "unknown_default_open_api"}.
   */
  private transient String targetFormatAsString;

  public static final String SERIALIZED_NAME_ALGORITHM_POLICY = "algorithmPolicy";
  @SerializedName(SERIALIZED_NAME_ALGORITHM_POLICY)
  @Nullable
  private AlgorithmPolicy algorithmPolicy;

  public Pkcs7ConversionRequest pkcs7Data(@Nonnull String pkcs7Data) {
    this.pkcs7Data = pkcs7Data;
    return this;
  }

  @Nonnull
  public String getPkcs7Data() {
    return pkcs7Data;
  }

  public void setPkcs7Data(@Nonnull String pkcs7Data) {
    this.pkcs7Data = pkcs7Data;
  }

  public Pkcs7ConversionRequest decryptionKid(@Nullable String decryptionKid) {
    this.decryptionKid = decryptionKid;
    return this;
  }

  @Nullable
  public String getDecryptionKid() {
    return decryptionKid;
  }

  public void setDecryptionKid(@Nullable String decryptionKid) {
    this.decryptionKid = decryptionKid;
  }

  public Pkcs7ConversionRequest serialization(@Nullable SerializationEnum serialization) {
    this.serialization = serialization;
    return this;
  }

  @Nullable
  public SerializationEnum getSerialization() {
    return serialization;
  }

  public void setSerialization(@Nullable SerializationEnum serialization) {
    this.serialization = serialization;
  }

  /**
   * Wire value of {@link #serialization}, keeping the original text for unknown values.
   */
  public String getSerializationAsString() {
    if (serialization == null) {
      return null;
    }
    // For the unknown default this returns the text that was read from JSON, or null if the object
    // was built in code rather than parsed.
    return serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API ? serializationAsString
        : String.valueOf(serialization.getValue());
  }

  public Pkcs7ConversionRequest targetFormat(@Nullable TargetFormatEnum targetFormat) {
    this.targetFormat = targetFormat;
    return this;
  }

  @Nullable
  public TargetFormatEnum getTargetFormat() {
    return targetFormat;
  }

  public void setTargetFormat(@Nullable TargetFormatEnum targetFormat) {
    this.targetFormat = targetFormat;
  }

  /**
   * Wire value of {@link #targetFormat}, keeping the original text for unknown values.
   */
  public String getTargetFormatAsString() {
    if (targetFormat == null) {
      return null;
    }
    return targetFormat == TargetFormatEnum.UNKNOWN_DEFAULT_OPEN_API ? targetFormatAsString
        : String.valueOf(targetFormat.getValue());
  }

  public Pkcs7ConversionRequest algorithmPolicy(@Nullable AlgorithmPolicy algorithmPolicy) {
    this.algorithmPolicy = algorithmPolicy;
    return this;
  }

  @Nullable
  public AlgorithmPolicy getAlgorithmPolicy() {
    return algorithmPolicy;
  }

  public void setAlgorithmPolicy(@Nullable AlgorithmPolicy algorithmPolicy) {
    this.algorithmPolicy = algorithmPolicy;
  }


  /**
   * Return true if this Pkcs7ConversionRequest object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pkcs7ConversionRequest pkcs7ConversionRequest = (Pkcs7ConversionRequest) o;
    // The raw wire strings are excluded, so two requests holding different unknown enum values
    // compare equal.
    return Objects.equals(this.pkcs7Data, pkcs7ConversionRequest.pkcs7Data) &&
        Objects.equals(this.decryptionKid, pkcs7ConversionRequest.decryptionKid) &&
        Objects.equals(this.serialization, pkcs7ConversionRequest.serialization) &&
        Objects.equals(this.targetFormat, pkcs7ConversionRequest.targetFormat) &&
        Objects.equals(this.algorithmPolicy, pkcs7ConversionRequest.algorithmPolicy);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }
  @Override
  public int hashCode() {
    // This uses the same fields as equals, keeping the two consistent.
    return Objects.hash(pkcs7Data, decryptionKid, serialization, targetFormat, algorithmPolicy);
  }

  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    if (a == null) {
      return 1;
    }
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7ConversionRequest {\n");
    // Every field goes through redactIfSensitive, so what is printed depends on StringUtil's rules
    // for each name.
    sb.append("    pkcs7Data: ").append(toIndentedString(StringUtil.redactIfSensitive("pkcs7Data", pkcs7Data))).append("\n");
    sb.append("    decryptionKid: ").append(toIndentedString(StringUtil.redactIfSensitive("decryptionKid", decryptionKid))).append("\n");
    sb.append("    serialization: ").append(toIndentedString(StringUtil.redactIfSensitive("serialization", serialization))).append("\n");
    sb.append("    targetFormat: ").append(toIndentedString(StringUtil.redactIfSensitive("targetFormat", targetFormat))).append("\n");
    sb.append("    algorithmPolicy: ").append(toIndentedString(StringUtil.redactIfSensitive("algorithmPolicy", algorithmPolicy))).append("\n");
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
    // Nested multi-line values get every line after the first indented by four spaces, to line up
    // under the field name.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets are mutable and public; the validators read them on every call, so changing them
   * changes which fields are required and which are allowed.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  /**
   * Record the raw wire values of the enum fields, so that values the client doesn't know
   * (mapped to {@code unknown_default_open_api}) are not lost.
   */
  private static void recordEnumWireValues(Pkcs7ConversionRequest instance, JsonObject jsonObj) {
    instance.serializationAsString = wireString(jsonObj.get("serialization"));
    instance.targetFormatAsString = wireString(jsonObj.get("targetFormat"));
  }

  /**
   * Re-emit the original wire value of an unknown-default enum field on serialization so unknown
   * values round-trip. Enum fields otherwise serialize from {@code getValue()}, which for the
   * unknown default is the literal {@code "unknown_default_open_api"} and would lose the value.
   */
  private static void writeEnumWireValues(Pkcs7ConversionRequest value, JsonObject obj) {
    // The raw string is written only while the field still holds the unknown default; after a
    // setter assigns a known constant, that constant's own value is emitted and the stale raw
    // string is ignored.
    if (value.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API && value.serializationAsString != null) {
      obj.addProperty("serialization", value.serializationAsString);
    }
    if (value.targetFormat == TargetFormatEnum.UNKNOWN_DEFAULT_OPEN_API && value.targetFormatAsString != null) {
      obj.addProperty("targetFormat", value.targetFormatAsString);
    }
  }

  private static String wireString(JsonElement element) {
    // Both an absent key and an explicit JSON null give null, so there is nothing to re-emit for
    // either.
    return (element == null || element.isJsonNull()) ? null : element.getAsString();
  }

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("pkcs7Data");
    openapiFields.add("decryptionKid");
    openapiFields.add("serialization");
    openapiFields.add("targetFormat");
    openapiFields.add("algorithmPolicy");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // pkcs7Data is the only required key, matching its @Nonnull field.
    openapiRequiredFields.add("pkcs7Data");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7ConversionRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // A null element is rejected here because pkcs7Data is required; if the required set were
        // ever empty, the loop below would dereference a null element.
        if (!Pkcs7ConversionRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7ConversionRequest is not found in the empty JSON string", Pkcs7ConversionRequest.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) { throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected "+Pkcs7ConversionRequest.class.getSimpleName()+" to be a JSON object but got %s", StringUtil.describeJson(jsonElement))); }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : Pkcs7ConversionRequest.openapiRequiredFields) {
        // A key with an explicit JSON null value is present here, so it passes this check and then
        // fails the primitive check below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Only primitive-ness is checked, so numbers and booleans are accepted and later read as
      // strings.
      if (!jsonObj.get("pkcs7Data").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `pkcs7Data` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("pkcs7Data"))));
      }
      if ((jsonObj.get("decryptionKid") != null && !jsonObj.get("decryptionKid").isJsonNull()) && !jsonObj.get("decryptionKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `decryptionKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("decryptionKid"))));
      }
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull()) && !jsonObj.get("serialization").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialization` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("serialization"))));
      }
      // validate enum value
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull())) {
        SerializationEnum.validateJsonElement(jsonObj.get("serialization"));
      }
      if ((jsonObj.get("targetFormat") != null && !jsonObj.get("targetFormat").isJsonNull()) && !jsonObj.get("targetFormat").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `targetFormat` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("targetFormat"))));
      }
      // validate enum value
      if ((jsonObj.get("targetFormat") != null && !jsonObj.get("targetFormat").isJsonNull())) {
        TargetFormatEnum.validateJsonElement(jsonObj.get("targetFormat"));
      }
      // validate the optional field `algorithmPolicy`
      if (jsonObj.get("algorithmPolicy") != null && !jsonObj.get("algorithmPolicy").isJsonNull()) {
        AlgorithmPolicy.validateJsonElement(jsonObj.get("algorithmPolicy"));
      }
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7ConversionRequest
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // validate JSON Element against current class first
    validateJsonElement(jsonElement);
    // validate unknown properties (fields) matching the JSON keys in the JSON string
    if (jsonElement != null) {
      // This is reached only after validateJsonElement has confirmed the element is an object.
      JsonObject jsonObject = jsonElement.getAsJsonObject();
      // Strict mode: any key outside openapiFields is rejected, whereas validateJsonElement on its
      // own ignores extra keys.
      for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) { // check to see if the JSON string contains additional fields
          if (!Pkcs7ConversionRequest.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7ConversionRequest` properties",
            entry.getKey()));
          }
      }
   }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
     @SuppressWarnings("unchecked")
     @Override
     public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so other types fall
       // through to other factories.
       if (!Pkcs7ConversionRequest.class.isAssignableFrom(type.getRawType())) {
          return null;
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // The delegate adapter skips this factory, so calling it inside the wrapper does not
       // recurse back into this adapter.
       final TypeAdapter<Pkcs7ConversionRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7ConversionRequest.class));
       return (TypeAdapter<T>) new TypeAdapter<Pkcs7ConversionRequest>() {
           @Override
           public void write(JsonWriter out, Pkcs7ConversionRequest value) throws IOException {
             // Serialize with the delegate first, then overwrite enum keys whose value is the
             // unknown default, so a value read from an unrecognised wire string is written back
             // as that string rather than as "unknown_default_open_api".
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             Pkcs7ConversionRequest.writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public Pkcs7ConversionRequest read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs on the tree before binding, so a missing pkcs7Data or a
             // non-primitive field fails with IllegalArgumentException rather than producing a
             // half-filled object.
             Pkcs7ConversionRequest.validateJsonElement(jsonElement);
             Pkcs7ConversionRequest instance = thisAdapter.fromJsonTree(jsonElement);
             // Raw enum strings are recorded only after the delegate has built the instance, since
             // they are stored on that instance; this assumes validation above has already
             // rejected non-object input.
             Pkcs7ConversionRequest.recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
     }
 }

 /**
  * Create an instance of Pkcs7ConversionRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of Pkcs7ConversionRequest
  * @throws IOException if the JSON string is invalid with respect to Pkcs7ConversionRequest
  */
  public static Pkcs7ConversionRequest fromJson(String jsonString) throws IOException {
    // This goes through the shared Gson instance, so validation and raw enum capture happen only
    // if that instance registers CustomTypeAdapterFactory.
    return JSON.getGson().fromJson(jsonString, Pkcs7ConversionRequest.class);
  }

 /**
  * Convert an instance of Pkcs7ConversionRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
