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

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Request to sign a payload with one key.
 */
public class SignRequest {
  public static final String SERIALIZED_NAME_KID = "kid";
  @SerializedName(SERIALIZED_NAME_KID)
  @jakarta.annotation.Nonnull
  private String kid;

  public static final String SERIALIZED_NAME_DATA = "data";
  @SerializedName(SERIALIZED_NAME_DATA)
  @jakarta.annotation.Nonnull
  private String data;

  public static final String SERIALIZED_NAME_VALIDITY_DAYS = "validityDays";
  @SerializedName(SERIALIZED_NAME_VALIDITY_DAYS)
  @jakarta.annotation.Nullable
  private Long validityDays;

  /**
   * Output token serialization. COMPACT gives one signature in compact form; JSON keeps General JSON.
   */
  @JsonAdapter(SerializationEnum.Adapter.class)
  public enum SerializationEnum {
    COMPACT("COMPACT"),
    
    JSON("JSON"),
    
    /**
     * Fallback for wire values this client does not know, so reading never fails on a new server
     * value.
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
     * Exact, case-sensitive match on the wire value; returns UNKNOWN_DEFAULT_OPEN_API when nothing matches.
     */
    public static SerializationEnum fromValue(String value) {
      for (SerializationEnum b : SerializationEnum.values()) {
        // The match is exact and case-sensitive: "compact" or a null value gives
        // UNKNOWN_DEFAULT_OPEN_API, not COMPACT.
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<SerializationEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SerializationEnum enumeration) throws IOException {
        // For UNKNOWN_DEFAULT_OPEN_API this writes the placeholder string; the outer adapter then
        // replaces it with the recorded raw value when there is one.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SerializationEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return SerializationEnum.fromValue(value);
      }
    }

    /**
     * This never rejects a string, because fromValue falls back instead of throwing. Only
     * getAsString can fail, and the caller has already excluded arrays and objects.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      SerializationEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_SERIALIZATION = "serialization";
  @SerializedName(SERIALIZED_NAME_SERIALIZATION)
  @jakarta.annotation.Nullable
  private SerializationEnum serialization;

  /**
   * Raw wire value of {@link #serialization}, recorded on read and written back when the enum is
   * {@link SerializationEnum#UNKNOWN_DEFAULT_OPEN_API}.
   */
  private transient String serializationAsString;

  public SignRequest() {
  }

  public SignRequest kid(@jakarta.annotation.Nonnull String kid) {
    this.kid = kid;
    return this;
  }

   /**
   * Kid of the signing key.
   * @return kid
  **/
  @jakarta.annotation.Nonnull
  public String getKid() {
    return kid;
  }


  public void setKid(@jakarta.annotation.Nonnull String kid) {
    this.kid = kid;
  }

  public SignRequest data(@jakarta.annotation.Nonnull String data) {
    this.data = data;
    return this;
  }

   /**
   * Standard Base64 of the payload.
   * @return data
  **/
  @jakarta.annotation.Nonnull
  public String getData() {
    return data;
  }


  public void setData(@jakarta.annotation.Nonnull String data) {
    this.data = data;
  }

  public SignRequest validityDays(@jakarta.annotation.Nullable Long validityDays) {
    this.validityDays = validityDays;
    return this;
  }

   /**
   * Optional JWS validity window in days.
   * @return validityDays
  **/
  @jakarta.annotation.Nullable
  public Long getValidityDays() {
    return validityDays;
  }


  public void setValidityDays(@jakarta.annotation.Nullable Long validityDays) {
    this.validityDays = validityDays;
  }

  public SignRequest serialization(@jakarta.annotation.Nullable SerializationEnum serialization) {
    this.serialization = serialization;
    return this;
  }

   /**
   * Output token serialization; absent means COMPACT.
   * @return serialization
  **/
  @jakarta.annotation.Nullable
  public SerializationEnum getSerialization() {
    return serialization;
  }


  public void setSerialization(@jakarta.annotation.Nullable SerializationEnum serialization) {
    this.serialization = serialization;
  }

  /**
   * Raw wire value when {@link #getSerialization()} is {@link SerializationEnum#UNKNOWN_DEFAULT_OPEN_API};
   * otherwise the value of the known constant.
   * @return the wire string, or {@code null} when no serialization is set
   */
  public String getSerializationAsString() {
    if (this.serialization == null) {
      return null;
    }
    // For UNKNOWN_DEFAULT_OPEN_API this is the value recorded on read, so it is null when the
    // constant was set in code.
    return this.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API ? this.serializationAsString : String.valueOf(this.serialization.getValue());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignRequest signRequest = (SignRequest) o;
    // serializationAsString is not compared, so two requests holding different unknown wire values
    // are equal.
    return Objects.equals(this.kid, signRequest.kid) &&
        Objects.equals(this.data, signRequest.data) &&
        Objects.equals(this.validityDays, signRequest.validityDays) &&
        Objects.equals(this.serialization, signRequest.serialization);
  }

  @Override
  public int hashCode() {
    return Objects.hash(kid, data, validityDays, serialization);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignRequest {\n");
    // The JSON key is passed with each value so redaction is decided per field name; keep the key
    // in step with the field.
    sb.append("    kid: ").append(toIndentedString(StringUtil.redactIfSensitive("kid", kid))).append("\n");
    sb.append("    data: ").append(toIndentedString(StringUtil.redactIfSensitive("data", data))).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }


  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("kid");
    openapiFields.add("data");
    openapiFields.add("validityDays");
    openapiFields.add("serialization");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // validityDays and serialization are not required and may be absent or JSON null.
    openapiRequiredFields.add("kid");
    openapiRequiredFields.add("data");
  }

  private static void recordEnumWireValues(SignRequest instance, JsonObject jsonObj) {
    // This runs on every read, so the raw value is also kept for known constants. It is null when
    // the key is absent or JSON null.
    instance.serializationAsString = wireString(jsonObj.get("serialization"));
  }

  private static void writeEnumWireValues(SignRequest value, JsonObject obj) {
    // The override happens only when the raw value is known. An UNKNOWN_DEFAULT_OPEN_API set in
    // code is written as "unknown_default_open_api".
    if (value.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API && value.serializationAsString != null) {
      obj.addProperty("serialization", value.serializationAsString);
    }
  }

  private static String wireString(JsonElement element) {
    // getAsString is reached only for primitives, because validation has already rejected arrays
    // and objects.
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to SignRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // A missing element always throws here, because the required set is never empty.
        if (!SignRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignRequest is not found in the empty JSON string", SignRequest.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : SignRequest.openapiRequiredFields) {
        // An explicit JSON null passes this presence check; the primitive checks below then reject
        // it.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Any primitive passes, so a number or boolean is accepted. data is not checked here to be
      // Base64.
      if (!jsonObj.get("kid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kid"))));
      }
      if (!jsonObj.get("data").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `data` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("data"))));
      }
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull()) && !jsonObj.get("serialization").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialization` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("serialization"))));
      }
      // An unknown string passes here and later binds to UNKNOWN_DEFAULT_OPEN_API.
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull())) {
        SerializationEnum.validateJsonElement(jsonObj.get("serialization"));
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in SignRequest.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to SignRequest
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Extra keys are rejected only on this path; validateJsonElement and the type adapter ignore
      // them.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          if (!SignRequest.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `SignRequest` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson fall through to the next factory for unrelated types.
       if (!SignRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'SignRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the reflective adapter cannot recurse back into
       // create.
       final TypeAdapter<SignRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(SignRequest.class));

       return (TypeAdapter<T>) new TypeAdapter<SignRequest>() {
           @Override
           public void write(JsonWriter out, SignRequest value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             // This must run after toJsonTree, so that it overwrites the placeholder written by
             // the enum adapter.
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public SignRequest read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs before binding; it also guarantees that the getAsJsonObject call
             // below sees an object.
             validateJsonElement(jsonElement);
             SignRequest instance = thisAdapter.fromJsonTree(jsonElement);
             // The wire value is read from the tree because the transient field is not filled by
             // the delegate adapter.
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SignRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignRequest
  * @throws IOException if the JSON string is invalid with respect to SignRequest
  */
  public static SignRequest fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, SignRequest.class);
  }

 /**
  * Convert an instance of SignRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
