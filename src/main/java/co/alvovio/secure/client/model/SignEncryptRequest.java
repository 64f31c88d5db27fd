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
import java.util.Set;

import org.openapitools.jackson.nullable.JsonNullable;

/**
 * Request to sign a payload with one key and then encrypt it to another.
 */
public class SignEncryptRequest {
  /**
   * The JSON key for the payload. It must match the literal "data" used in openapiFields,
   * openapiRequiredFields and validateJsonElement, since those use plain strings rather than this
   * constant.
   */
  public static final String SERIALIZED_NAME_DATA = "data";
  @SerializedName(SERIALIZED_NAME_DATA)
  @Nonnull
  private String data;

  public static final String SERIALIZED_NAME_SIGN_KID = "signKid";
  @SerializedName(SERIALIZED_NAME_SIGN_KID)
  @Nonnull
  private String signKid;

  public static final String SERIALIZED_NAME_ENCRYPT_KID = "encryptKid";
  @SerializedName(SERIALIZED_NAME_ENCRYPT_KID)
  @Nonnull
  private String encryptKid;

  /**
   * This is a boxed Long, so an absent key leaves it null rather than zero.
   */
  public static final String SERIALIZED_NAME_VALIDITY_DAYS = "validityDays";
  @SerializedName(SERIALIZED_NAME_VALIDITY_DAYS)
  @Nullable
  private Long validityDays;

  /**
   * Output token serialization. COMPACT keeps the JWE as a single compact string; JSON keeps General JSON.
   */
  @JsonAdapter(SerializationEnum.Adapter.class)
  public enum SerializationEnum {
    /**
     * The wire strings equal the constant names. Matching in fromValue is exact and
     * case-sensitive.
     */
    COMPACT("COMPACT"),
    
    JSON("JSON"),
    
    /**
     * Marks a value this library version does not recognise.
     * The raw wire string is kept by the enclosing model's {@code <field>AsString} accessor.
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
     * Linear scan over every constant. It returns the unknown marker when nothing matches, and
     * null for a null argument.
     */
    public static SerializationEnum fromValue(String value) {
      for (SerializationEnum b : SerializationEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return value == null ? null : UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<SerializationEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SerializationEnum enumeration) throws IOException {
        // The unknown marker writes its placeholder here. The model adapter later replaces it in
        // the tree with the recorded raw string.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SerializationEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return SerializationEnum.fromValue(value);
      }
    }

    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      SerializationEnum.fromValue(value);
    }
  }

  /**
   * This enum field is paired with the transient serializationAsString. Being transient, the raw
   * string is invisible to the reflective delegate and is filled only by recordEnumWireValues.
   */
  public static final String SERIALIZED_NAME_SERIALIZATION = "serialization";
  @SerializedName(SERIALIZED_NAME_SERIALIZATION)
  @Nullable
  private SerializationEnum serialization;

  /**
   * Raw wire value of {@link #serialization} as read by the gson TypeAdapter. Written back in place of the enum when the enum is {@link SerializationEnum#UNKNOWN_DEFAULT_OPEN_API}.
   */
  private transient String serializationAsString;


  public SignEncryptRequest() {
  }

  public SignEncryptRequest data(@Nonnull String data) {
    this.data = data;
    return this;
  }

   /**
   * The payload to sign and encrypt.
   * @return data
  **/
  @Nonnull
  public String getData() {
    return data;
  }


  public void setData(@Nonnull String data) {
    this.data = data;
  }


  public SignEncryptRequest signKid(@Nonnull String signKid) {
    this.signKid = signKid;
    return this;
  }

   /**
   * Kid of the private signing key to use.
   * @return signKid
  **/
  @Nonnull
  public String getSignKid() {
    return signKid;
  }


  public void setSignKid(@Nonnull String signKid) {
    this.signKid = signKid;
  }


  public SignEncryptRequest encryptKid(@Nonnull String encryptKid) {
    this.encryptKid = encryptKid;
    return this;
  }

   /**
   * Kid of the public key used to encrypt the JWE.
   * @return encryptKid
  **/
  @Nonnull
  public String getEncryptKid() {
    return encryptKid;
  }


  public void setEncryptKid(@Nonnull String encryptKid) {
    this.encryptKid = encryptKid;
  }


  public SignEncryptRequest validityDays(@Nullable Long validityDays) {
    this.validityDays = validityDays;
    return this;
  }

   /**
   * Optional JWS validity window in days.
   * @return validityDays
  **/
  @Nullable
  public Long getValidityDays() {
    return validityDays;
  }


  public void setValidityDays(@Nullable Long validityDays) {
    this.validityDays = validityDays;
  }


  public SignEncryptRequest serialization(@Nullable SerializationEnum serialization) {
    this.serialization = serialization;
    return this;
  }

   /**
   * Output token serialization. COMPACT keeps the JWE as a single compact string; JSON keeps General JSON.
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
   * Raw wire value when {@link #getSerialization()} is {@link SerializationEnum#UNKNOWN_DEFAULT_OPEN_API}; otherwise the value of the known enum constant.
   * @return the wire string, or {@code null} when no serialization is set
   */
  public String getSerializationAsString() {
    if (this.serialization == null) {
      return null;
    }
    // A known constant reports its own value, e.g. JSON gives "JSON". The unknown marker falls
    // back to the recorded raw string, which is null for instances built in code.
    return this.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API ? this.serializationAsString : String.valueOf(this.serialization.getValue());
  }

  /**
   * Five wire fields are compared and serializationAsString is ignored. hashCode hashes the same
   * five fields, which keeps equals and hashCode consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignEncryptRequest signEncryptRequest = (SignEncryptRequest) o;
    return Objects.equals(this.data, signEncryptRequest.data) &&
        Objects.equals(this.signKid, signEncryptRequest.signKid) &&
        Objects.equals(this.encryptKid, signEncryptRequest.encryptKid) &&
        Objects.equals(this.validityDays, signEncryptRequest.validityDays) &&
        Objects.equals(this.serialization, signEncryptRequest.serialization);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    return Objects.hash(data, signKid, encryptKid, validityDays, serialization);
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
    sb.append("class SignEncryptRequest {\n");
    // Every value, including the payload, passes through redactIfSensitive with its key, so what
    // is printed for each key depends on that helper.
    sb.append("    data: ").append(toIndentedString(StringUtil.redactIfSensitive("data", data))).append("\n");
    sb.append("    signKid: ").append(toIndentedString(StringUtil.redactIfSensitive("signKid", signKid))).append("\n");
    sb.append("    encryptKid: ").append(toIndentedString(StringUtil.redactIfSensitive("encryptKid", encryptKid))).append("\n");
    sb.append("    validityDays: ").append(toIndentedString(StringUtil.redactIfSensitive("validityDays", validityDays))).append("\n");
    sb.append("    serialization: ").append(toIndentedString(StringUtil.redactIfSensitive("serialization", serialization))).append("\n");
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
    // Nested lines gain four spaces. For example, "x\ny" becomes "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets are public and mutable, and validation reads them on each call, so editing them
   * changes what JSON is accepted.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("data");
    openapiFields.add("signKid");
    openapiFields.add("encryptKid");
    openapiFields.add("validityDays");
    openapiFields.add("serialization");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // data, signKid and encryptKid are required, while validityDays and serialization may be
    // omitted.
    openapiRequiredFields.add("data");
    openapiRequiredFields.add("signKid");
    openapiRequiredFields.add("encryptKid");
  }

  /**
   * This must run after fromJsonTree has built the instance. An absent or JSON-null key records
   * null.
   */
  private static void recordEnumWireValues(SignEncryptRequest instance, JsonObject jsonObj) {
    instance.serializationAsString = wireString(jsonObj.get("serialization"));
  }

  private static void writeEnumWireValues(SignEncryptRequest value, JsonObject obj) {
    // The enum is overwritten only for the marker with a known raw string, so known constants and
    // code-built instances keep the delegate's output.
    if (value.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API && value.serializationAsString != null) {
      obj.addProperty("serialization", value.serializationAsString);
    }
  }

  /**
   * Wire string of a JSON primitive leaf, or {@code null} when absent or JSON-null. A JSON boolean yields {@code "true"}/{@code "false"}; a JSON number yields its source literal.
   * @param element the raw JSON element for this property
   * @return the wire string, or {@code null} when no wire value exists
   */
  private static String wireString(JsonElement element) {
    // Absent and JSON null are treated the same and both give null.
    if (element == null || element.isJsonNull()) {
      return null;
    }
    return element.getAsString();
  }

  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // A null element means empty input. With three required fields present, this branch always
        // throws.
        if (!SignEncryptRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignEncryptRequest is not found in the empty JSON string", SignEncryptRequest.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignEncryptRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check that all required fields are present
      for (String requiredField : SignEncryptRequest.openapiRequiredFields) {
        // This checks key presence only. An explicit JSON null passes here and fails the primitive
        // checks that follow.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // The get cannot return null after the presence loop. A JSON null is not a primitive, so a
      // null payload is rejected.
      if (!jsonObj.get("data").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `data` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("data"))));
      }
      if (!jsonObj.get("signKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signKid"))));
      }
      if (!jsonObj.get("encryptKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `encryptKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("encryptKid"))));
      }
      // The optional serialization field may be missing or JSON null. Only a present non-null
      // value has to be a primitive.
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull()) && !jsonObj.get("serialization").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialization` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("serialization"))));
      }
      // The enum check runs only on a present non-null primitive, so getAsString has a value to
      // read.
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull())) {
        SerializationEnum.validateJsonElement(jsonObj.get("serialization"));
      }
  }

  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // This adds a rejection of keys not listed in openapiFields. Reaching the entry loop implies
    // the element is an object.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!SignEncryptRequest.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `SignEncryptRequest` properties", entry.getKey()));
        }
      }
    }
  }

 public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null hands every type other than this model or a subclass back to Gson's other
       // factories.
       if (!SignEncryptRequest.class.isAssignableFrom(type.getRawType())) {
         return null;
       }


       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // The delegate adapter bypasses this factory, which avoids infinite recursion when binding.
       final TypeAdapter<SignEncryptRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(SignEncryptRequest.class));

       // nullSafe handles JSON null and null values before read or write is called.
       return (TypeAdapter<T>) new TypeAdapter<SignEncryptRequest>() {
           @Override
           public void write(JsonWriter out, SignEncryptRequest value) throws IOException {
             // Building a tree first allows the raw serialization string to be substituted before
             // output.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public SignEncryptRequest read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Structure is checked before binding, so malformed input fails with
             // IllegalArgumentException.
             validateJsonElement(jsonElement);
             SignEncryptRequest instance = thisAdapter.fromJsonTree(jsonElement);
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SignEncryptRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignEncryptRequest
  */
  public static SignEncryptRequest fromJson(String jsonString) throws IOException {
    // The shared Gson instance decides which adapters apply to this class.
    return JSON.getGson().fromJson(jsonString, SignEncryptRequest.class);
  }

 /**
  * Convert an instance of SignEncryptRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
