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
 * Request to re-sign a JWS with a different key.
 */
public class ResignJwsRequest {
  /**
   * The JSON key for the token. It must match the literal "jwsToken" used in openapiFields,
   * openapiRequiredFields and validateJsonElement, since those use plain strings rather than this
   * constant.
   */
  public static final String SERIALIZED_NAME_JWS_TOKEN = "jwsToken";
  @SerializedName(SERIALIZED_NAME_JWS_TOKEN)
  @Nonnull
  private GeneralJsonJws jwsToken;

  public static final String SERIALIZED_NAME_NEW_KID = "newKid";
  @SerializedName(SERIALIZED_NAME_NEW_KID)
  @Nonnull
  private String newKid;

  public static final String SERIALIZED_NAME_SOURCE_KID = "sourceKid";
  @SerializedName(SERIALIZED_NAME_SOURCE_KID)
  @Nullable
  private String sourceKid;

  /**
   * Output token serialization. COMPACT keeps the JWS as a single string; JSON keeps General JSON.
   */
  @JsonAdapter(SerializationEnum.Adapter.class)
  public enum SerializationEnum {
    /**
     * The wire strings equal the constant names. fromValue matches on the wire string exactly and
     * is case-sensitive, so "compact" matches nothing.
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
     * Linear scan over every constant. It returns UNKNOWN_DEFAULT_OPEN_API when no wire string
     * matches, and null for a null argument.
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
        // UNKNOWN_DEFAULT_OPEN_API writes its own placeholder here. The enclosing model's adapter
        // then overwrites it in the tree with the raw string it recorded on read.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SerializationEnum read(final JsonReader jsonReader) throws IOException {
        // This expects a string token. The JSON null case never reaches it when the field is read
        // through the model, because the model validates first.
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
   * This enum field and the transient serializationAsString beside it form a pair. Being
   * transient, the raw string is skipped by the reflective delegate adapter and is set only by
   * recordEnumWireValues.
   */
  public static final String SERIALIZED_NAME_SERIALIZATION = "serialization";
  @SerializedName(SERIALIZED_NAME_SERIALIZATION)
  @Nullable
  private SerializationEnum serialization;

  /**
   * Raw wire value of {@link #serialization} as read by the gson TypeAdapter. Written back in place of the enum when the enum is {@link SerializationEnum#UNKNOWN_DEFAULT_OPEN_API}.
   */
  private transient String serializationAsString;


  public ResignJwsRequest() {
  }

  public ResignJwsRequest jwsToken(@Nonnull GeneralJsonJws jwsToken) {
    this.jwsToken = jwsToken;
    return this;
  }

   /**
   * Get jwsToken
   * @return jwsToken
  **/
  @Nonnull
  public GeneralJsonJws getJwsToken() {
    return jwsToken;
  }


  public void setJwsToken(@Nonnull GeneralJsonJws jwsToken) {
    this.jwsToken = jwsToken;
  }


  public ResignJwsRequest newKid(@Nonnull String newKid) {
    this.newKid = newKid;
    return this;
  }

   /**
   * Kid of the key to sign the JWS with.
   * @return newKid
  **/
  @Nonnull
  public String getNewKid() {
    return newKid;
  }


  public void setNewKid(@Nonnull String newKid) {
    this.newKid = newKid;
  }


  public ResignJwsRequest sourceKid(@Nullable String sourceKid) {
    this.sourceKid = sourceKid;
    return this;
  }

   /**
   * Optional kid of the current signature to use.
   * @return sourceKid
  **/
  @Nullable
  public String getSourceKid() {
    return sourceKid;
  }


  public void setSourceKid(@Nullable String sourceKid) {
    this.sourceKid = sourceKid;
  }


  public ResignJwsRequest serialization(@Nullable SerializationEnum serialization) {
    this.serialization = serialization;
    return this;
  }

   /**
   * Output token serialization. COMPACT keeps the JWS as a single string; JSON keeps General JSON.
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
    // A known constant reports its own value, e.g. COMPACT gives "COMPACT". Only the unknown
    // marker falls back to the recorded raw string, which is null when the instance was built in
    // code rather than read.
    return this.serialization == SerializationEnum.UNKNOWN_DEFAULT_OPEN_API ? this.serializationAsString : String.valueOf(this.serialization.getValue());
  }

  /**
   * Only the four wire fields are compared. serializationAsString is ignored, so two
   * unknown-marked requests carrying different raw strings compare equal; hashCode uses the same
   * four fields, which keeps the two consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ResignJwsRequest resignJwsRequest = (ResignJwsRequest) o;
    return Objects.equals(this.jwsToken, resignJwsRequest.jwsToken) &&
        Objects.equals(this.newKid, resignJwsRequest.newKid) &&
        Objects.equals(this.sourceKid, resignJwsRequest.sourceKid) &&
        Objects.equals(this.serialization, resignJwsRequest.serialization);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    return Objects.hash(jwsToken, newKid, sourceKid, serialization);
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
    sb.append("class ResignJwsRequest {\n");
    // Each value passes through redactIfSensitive together with its key, so what is printed for a
    // key depends on that helper and not on this class.
    sb.append("    jwsToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jwsToken", jwsToken))).append("\n");
    sb.append("    newKid: ").append(toIndentedString(StringUtil.redactIfSensitive("newKid", newKid))).append("\n");
    sb.append("    sourceKid: ").append(toIndentedString(StringUtil.redactIfSensitive("sourceKid", sourceKid))).append("\n");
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
    // Nested multi-line toString output is shifted one level. For example, "a\nb" becomes "a\n
    // b", so the inner lines line up under this class's fields.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets are public and mutable. Validation reads them on every call, so adding or removing
   * names here changes which JSON is accepted.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("jwsToken");
    openapiFields.add("newKid");
    openapiFields.add("sourceKid");
    openapiFields.add("serialization");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Only jwsToken and newKid are required. This set drives both the null-element error and the
    // presence loop in validateJsonElement.
    openapiRequiredFields.add("jwsToken");
    openapiRequiredFields.add("newKid");
  }

  /**
   * This must run after fromJsonTree, because it writes onto the instance that call built. An
   * absent key and a JSON null key both record null.
   */
  private static void recordEnumWireValues(ResignJwsRequest instance, JsonObject jsonObj) {
    instance.serializationAsString = wireString(jsonObj.get("serialization"));
  }

  private static void writeEnumWireValues(ResignJwsRequest value, JsonObject obj) {
    // The enum is replaced only when the marker is set and a raw string exists. Otherwise the
    // delegate's output, including any known constant, stays as written.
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
    // An absent key and an explicit JSON null both yield null, so callers cannot tell the two
    // apart.
    if (element == null || element.isJsonNull()) {
      return null;
    }
    return element.getAsString();
  }

  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // A null element stands for empty input. Because required fields exist, this branch always
        // throws.
        if (!ResignJwsRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in ResignJwsRequest is not found in the empty JSON string", ResignJwsRequest.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected ResignJwsRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check that all required fields are present
      for (String requiredField : ResignJwsRequest.openapiRequiredFields) {
        // This tests only that the key exists, so an explicit JSON null passes here and is caught
        // by the type checks below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jwsToken`
      GeneralJsonJws.validateJsonElement(jsonObj.get("jwsToken"));
      // The get is non-null because of the presence loop above. A JSON null is not a primitive, so
      // "newKid": null is rejected here.
      if (!jsonObj.get("newKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `newKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("newKid"))));
      }
      // An optional field may be absent or JSON null. Only a present non-null value must be a
      // primitive.
      if ((jsonObj.get("sourceKid") != null && !jsonObj.get("sourceKid").isJsonNull()) && !jsonObj.get("sourceKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `sourceKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("sourceKid"))));
      }
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull()) && !jsonObj.get("serialization").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialization` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("serialization"))));
      }
      if ((jsonObj.get("serialization") != null && !jsonObj.get("serialization").isJsonNull())) {
        // This is reached only for a present, non-null primitive, so getAsString in the enum
        // validator has a value to read.
        SerializationEnum.validateJsonElement(jsonObj.get("serialization"));
      }
  }

  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // This is stricter than validateJsonElement because it also rejects keys outside
    // openapiFields. getAsJsonObject cannot fail here, since a non-object has already thrown.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!ResignJwsRequest.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `ResignJwsRequest` properties", entry.getKey()));
        }
      }
    }
  }

 public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson consult other factories for every type that is not this model or
       // a subclass.
       if (!ResignJwsRequest.class.isAssignableFrom(type.getRawType())) {
         return null;
       }


       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the inner adapter is the plain reflective one
       // and does not recurse back into this wrapper.
       final TypeAdapter<ResignJwsRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(ResignJwsRequest.class));

       // Wrapped in nullSafe, so a null value writes JSON null and a JSON null reads as null
       // without reaching read or write.
       return (TypeAdapter<T>) new TypeAdapter<ResignJwsRequest>() {
           @Override
           public void write(JsonWriter out, ResignJwsRequest value) throws IOException {
             // Serializing to a tree first lets the raw enum string be patched in before anything
             // reaches the stream.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public ResignJwsRequest read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs before binding, so structural problems surface as
             // IllegalArgumentException rather than as errors from the reflective adapter.
             validateJsonElement(jsonElement);
             ResignJwsRequest instance = thisAdapter.fromJsonTree(jsonElement);
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of ResignJwsRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of ResignJwsRequest
  */
  public static ResignJwsRequest fromJson(String jsonString) throws IOException {
    // Parsing goes through the shared Gson instance, so the result depends on the adapters that
    // instance has registered.
    return JSON.getGson().fromJson(jsonString, ResignJwsRequest.class);
  }

 /**
  * Convert an instance of ResignJwsRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
