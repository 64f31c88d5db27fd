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

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.openapitools.jackson.nullable.JsonNullable;

/**
 * Request body for converting a PKCS#7 stream. Every property is optional, so an empty JSON object
 * is valid input, and serialization and targetFormat start at AUTO when the JSON leaves them out.
 */
public class Pkcs7ConversionStreamRequest {
  public static final String SERIALIZED_NAME_DECRYPTION_KID = "decryptionKid";
  @SerializedName(SERIALIZED_NAME_DECRYPTION_KID)
  @Nullable
  private String decryptionKid;

  public static final String SERIALIZED_NAME_SERIALIZATION = "serialization";
  @SerializedName(SERIALIZED_NAME_SERIALIZATION)
  @Nullable
  private SerializationEnum serialization = SerializationEnum.AUTO;

  /**
   * Gets or Sets serialization
   */
  @JsonAdapter(SerializationEnum.Adapter.class)
  public enum SerializationEnum {
    AUTO("AUTO"),
    
    COMPACT("COMPACT"),
    
    JSON("JSON")
   ,
    /**
     * This is a dummy value that represents a value that is not defined in this version of the client. It will only appear when a new enum value is introduced in the API but the client is not updated yet.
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
     * Unmatched or null input never throws; it maps to UNKNOWN_DEFAULT_OPEN_API, so an input value
     * added on the server later still parses. The match is exact and case-sensitive, so "compact"
     * is unknown.
     */
    public static SerializationEnum fromValue(String value) {
      for (SerializationEnum b : SerializationEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // The raw string is lost here; the outer class keeps it in serializationAsString so it can
      // be read back and written again.
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<SerializationEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SerializationEnum enumeration) throws IOException {
        // Gson calls this adapter only for non-null values, so a null enumeration does not reach
        // this line. An UNKNOWN value writes its placeholder text here, and writeEnumWireValues
        // later puts the original string back.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SerializationEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return SerializationEnum.fromValue(value);
      }
    }

    /**
     * This check can never reject a value, because fromValue falls back to UNKNOWN. It only makes
     * getAsString fail on input that is not a primitive.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      SerializationEnum.fromValue(value);
    }
  }

  /**
   * Transient, so Gson neither reads nor writes it. It is filled only by recordEnumWireValues,
   * after a parse done through CustomTypeAdapterFactory. It stays null on objects built in code.
   */
  private transient String serializationAsString;

  public static final String SERIALIZED_NAME_TARGET_FORMAT = "targetFormat";
  @SerializedName(SERIALIZED_NAME_TARGET_FORMAT)
  @Nullable
  private TargetFormatEnum targetFormat = TargetFormatEnum.AUTO;

  /**
   * Gets or Sets targetFormat
   */
  @JsonAdapter(TargetFormatEnum.Adapter.class)
  public enum TargetFormatEnum {
    AUTO("AUTO"),
    
    JWS("JWS"),
    
    JWE("JWE"),
    
    JWE_JWS_NESTED("JWE_JWS_NESTED")
   ,
    /**
     * This is a dummy value that represents a value that is not defined in this version of the client. It will only appear when a new enum value is introduced in the API but the client is not updated yet.
     */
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

    /**
     * Same rules as SerializationEnum.fromValue: exact match, and anything unmatched maps to
     * UNKNOWN_DEFAULT_OPEN_API with no exception.
     */
    public static TargetFormatEnum fromValue(String value) {
      for (TargetFormatEnum b : TargetFormatEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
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

    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      TargetFormatEnum.fromValue(value);
    }
  }

  /**
   * Companion to targetFormat that holds the raw JSON string. It is transient and set only while
   * deserializing through the factory adapter.
   */
  private transient String targetFormatAsString;

  public static final String SERIALIZED_NAME_ALGORITHM_POLICY = "algorithmPolicy";
  @SerializedName(SERIALIZED_NAME_ALGORITHM_POLICY)
  @Nullable
  private AlgorithmPolicy algorithmPolicy;


  public Pkcs7ConversionStreamRequest decryptionKid(@Nullable String decryptionKid) {

    this.decryptionKid = decryptionKid;
    return this;
  }

   /**
   * Get decryptionKid
   * @return decryptionKid
  **/
  @Nullable
  public String getDecryptionKid() {
    return decryptionKid;
  }


  public void setDecryptionKid(@Nullable String decryptionKid) {
    this.decryptionKid = decryptionKid;
  }


  public Pkcs7ConversionStreamRequest serialization(@Nullable SerializationEnum serialization) {

    this.serialization = serialization;
    return this;
  }

   /**
   * Get serialization
   * @return serialization
  **/
  @Nullable
  public SerializationEnum getSerialization() {
    return serialization;
  }


  public void setSerialization(@Nullable SerializationEnum serialization) {
    this.serialization = serialization;
  }


  /**
   * Returns the raw wire string of the serialization property.
   * <p>
   * For known values the enum value is returned. For unknown values the enum is just
   * {@code UNKNOWN_DEFAULT_OPEN_API}, and the originating string from the JSON input is returned instead.
   *
   * @return the string value as on the wire.
   */
  public String getSerializationAsString() {
    if (this.serialization == null) {
      return null;
    }
    // If the enum was set to UNKNOWN in code and not by parsing, the companion is null, so this
    // returns null even though the field is not null.
    return (this.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API) ? this.serializationAsString : String.valueOf(this.serialization.getValue());
  }

  public Pkcs7ConversionStreamRequest targetFormat(@Nullable TargetFormatEnum targetFormat) {

    this.targetFormat = targetFormat;
    return this;
  }

   /**
   * Get targetFormat
   * @return targetFormat
  **/
  @Nullable
  public TargetFormatEnum getTargetFormat() {
    return targetFormat;
  }


  public void setTargetFormat(@Nullable TargetFormatEnum targetFormat) {
    this.targetFormat = targetFormat;
  }


  /**
   * Returns the raw wire string of the targetFormat property.
   * <p>
   * For known values the enum value is returned. For unknown values the enum is just
   * {@code UNKNOWN_DEFAULT_OPEN_API}, and the originating string from the JSON input is returned instead.
   *
   * @return the string value as on the wire.
   */
  public String getTargetFormatAsString() {
    if (this.targetFormat == null) {
      return null;
    }
    // Returns null for an UNKNOWN set in code, because targetFormatAsString is filled only during
    // a parse.
    return (this.targetFormat == TargetFormatEnum.UNKNOWN_DEFAULT_OPEN_API) ? this.targetFormatAsString : String.valueOf(this.targetFormat.getValue());
  }

  public Pkcs7ConversionStreamRequest algorithmPolicy(@Nullable AlgorithmPolicy algorithmPolicy) {

    this.algorithmPolicy = algorithmPolicy;
    return this;
  }

   /**
   * Get algorithmPolicy
   * @return algorithmPolicy
  **/
  @Nullable
  public AlgorithmPolicy getAlgorithmPolicy() {
    return algorithmPolicy;
  }


  public void setAlgorithmPolicy(@Nullable AlgorithmPolicy algorithmPolicy) {
    this.algorithmPolicy = algorithmPolicy;
  }


  /**
   * The transient wire strings are left out, so two requests holding different unknown values
   * compare as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pkcs7ConversionStreamRequest pkcs7ConversionStreamRequest = (Pkcs7ConversionStreamRequest) o;
    return Objects.equals(this.decryptionKid, pkcs7ConversionStreamRequest.decryptionKid) &&
        Objects.equals(this.serialization, pkcs7ConversionStreamRequest.serialization) &&
        Objects.equals(this.targetFormat, pkcs7ConversionStreamRequest.targetFormat) &&
        Objects.equals(this.algorithmPolicy, pkcs7ConversionStreamRequest.algorithmPolicy);
  }

  /**
   * Not called by equals or hashCode here; no property of this model is a JsonNullable.
   */
  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    return Objects.hash(decryptionKid, serialization, targetFormat, algorithmPolicy);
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
    sb.append("class Pkcs7ConversionStreamRequest {\n");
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
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Set the enum wire-value companions from the parsed JSON object.
   * Used by the deserialization factory.
   */
  private static void recordEnumWireValues(Pkcs7ConversionStreamRequest instance, JsonObject jsonObj) {
      // A property that is missing or explicit JSON null records null. Known values are recorded
      // too, but the getters only read the companion when the enum is UNKNOWN.
      instance.serializationAsString = wireString(jsonObj.get("serialization"));
      instance.targetFormatAsString = wireString(jsonObj.get("targetFormat"));
  }

  /**
   * Write the wire string back for enum fields whose value is not in the known set,
   * so unknown enum values round-trip (deserialize -&gt; serialize) unchanged.
   */
  private static void writeEnumWireValues(Pkcs7ConversionStreamRequest value, JsonObject obj) {
      // Both conditions are needed. Without the null check, an UNKNOWN set in code would lose its
      // placeholder, and replacing a known value would be pointless.
      if (value.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API && value.serializationAsString != null) {
        obj.addProperty("serialization", value.serializationAsString);
      }
      if (value.targetFormat == TargetFormatEnum.UNKNOWN_DEFAULT_OPEN_API && value.targetFormatAsString != null) {
        obj.addProperty("targetFormat", value.targetFormatAsString);
      }
  }

  /**
   * Callers only pass elements that have already been validated as primitive or null, so
   * getAsString does not throw here.
   */
  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("decryptionKid");
    openapiFields.add("serialization");
    openapiFields.add("targetFormat");
    openapiFields.add("algorithmPolicy");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7ConversionStreamRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // There are no required fields, so a null element passes this check. It is then dereferenced
      // at the getAsJsonObject call below, so callers must not pass null.
      if (jsonElement == null) {
        if (!Pkcs7ConversionStreamRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7ConversionStreamRequest is not found in the empty JSON string", Pkcs7ConversionStreamRequest.openapiRequiredFields.toString()));
        }
      }
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7ConversionStreamRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      if ((jsonObj.get("decryptionKid") != null && !jsonObj.get("decryptionKid").isJsonNull()) && !jsonObj.get("decryptionKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `decryptionKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("decryptionKid"))));
      }
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull()) && !jsonObj.get("serialization").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialization` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("serialization"))));
      }
      // This runs after the primitive check on purpose, so that getAsString in the enum validator
      // only ever sees a primitive.
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull())) {
        SerializationEnum.validateJsonElement(jsonObj.get("serialization"));
      }
      if ((jsonObj.get("targetFormat") != null && !jsonObj.get("targetFormat").isJsonNull()) && !jsonObj.get("targetFormat").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `targetFormat` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("targetFormat"))));
      }
      if ((jsonObj.get("targetFormat") != null && !jsonObj.get("targetFormat").isJsonNull())) {
        TargetFormatEnum.validateJsonElement(jsonObj.get("targetFormat"));
      }
      // validate the optional field `algorithmPolicy`
      if (jsonObj.get("algorithmPolicy") != null && !jsonObj.get("algorithmPolicy").isJsonNull()) {
        AlgorithmPolicy.validateJsonElement(jsonObj.get("algorithmPolicy"));
      }
  }

  /**
   * Validates the JSON Element against the OpenAPI schema
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7ConversionStreamRequest
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Stricter than validateJsonElement: it also rejects unknown property names. The read path
    // does not use it, so extra keys are accepted there.
    Pkcs7ConversionStreamRequest.validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // reject any property that is not defined in this model
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!Pkcs7ConversionStreamRequest.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7ConversionStreamRequest` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson try the next factory for any other type.
       if (!Pkcs7ConversionStreamRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'Pkcs7ConversionStreamRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // The delegate skips this factory, so the reflective adapter does the plain field mapping
       // and this adapter cannot call itself.
       final TypeAdapter<Pkcs7ConversionStreamRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7ConversionStreamRequest.class));

       return (TypeAdapter<T>) new TypeAdapter<Pkcs7ConversionStreamRequest>() {
           @Override
           public void write(JsonWriter out, Pkcs7ConversionStreamRequest value) throws IOException {
             // Going through a tree lets writeEnumWireValues patch enum properties before any
             // output is written.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public Pkcs7ConversionStreamRequest read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs on the tree before binding, so a bad shape raises
             // IllegalArgumentException and not a Gson binding error.
             validateJsonElement(jsonElement);
             Pkcs7ConversionStreamRequest instance = thisAdapter.fromJsonTree(jsonElement);
             // Must run after fromJsonTree, because instance only exists at that point. Without
             // it, unknown enum strings could not round-trip.
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of Pkcs7ConversionStreamRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of Pkcs7ConversionStreamRequest
  * @throws IOException if the JSON string is invalid with respect to Pkcs7ConversionStreamRequest
  */
  public static Pkcs7ConversionStreamRequest fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, Pkcs7ConversionStreamRequest.class);
  }

 /**
  * Convert an instance of Pkcs7ConversionStreamRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
