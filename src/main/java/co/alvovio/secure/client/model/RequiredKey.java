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
 * A key the conversion needs, for one signer or recipient of the PKCS#7/CMS input.
 */
public class RequiredKey {
  /**
   * Whether the key is for a signer or a recipient.
   */
  @JsonAdapter(RoleEnum.Adapter.class)
  public enum RoleEnum {
    SIGNER("SIGNER"),
    
    RECIPIENT("RECIPIENT"),
    
    /**
     * Any value this client version does not know; the wire string is kept in
     * {@code roleAsString}.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    RoleEnum(String value) {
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
     * Exact, case-sensitive match; anything else (including null) gives
     * UNKNOWN_DEFAULT_OPEN_API, never null.
     */
    public static RoleEnum fromValue(String value) {
      for (RoleEnum b : RoleEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<RoleEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final RoleEnum enumeration) throws IOException {
        // @JsonAdapter wraps this adapter null-safe by default. UNKNOWN_DEFAULT_OPEN_API is
        // written here as "unknown_default_open_api". Only the factory's write replaces that with
        // the recorded raw string.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public RoleEnum read(final JsonReader jsonReader) throws IOException {
        // nextString accepts both string and number tokens, so 5 becomes "5" and then
        // UNKNOWN_DEFAULT_OPEN_API. A boolean passes validateJsonElement but fails here.
        String value = jsonReader.nextString();
        return RoleEnum.fromValue(value);
      }
    }

    /**
     * This never rejects a value, because fromValue maps anything unknown to
     * UNKNOWN_DEFAULT_OPEN_API. Unrecognised roles therefore pass and are kept through
     * roleAsString.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      RoleEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_ROLE = "role";
  @SerializedName(SERIALIZED_NAME_ROLE)
  @jakarta.annotation.Nullable
  private RoleEnum role;

  /**
   * Raw wire value of {@link #role}, filled only by the CustomTypeAdapterFactory on read.
   */
  private transient String roleAsString;

  public static final String SERIALIZED_NAME_INDEX = "index";
  @SerializedName(SERIALIZED_NAME_INDEX)
  @jakarta.annotation.Nullable
  private Integer index;

  public static final String SERIALIZED_NAME_ALGORITHM = "algorithm";
  @SerializedName(SERIALIZED_NAME_ALGORITHM)
  @jakarta.annotation.Nullable
  private String algorithm;

  public RequiredKey() {
  }

  public RequiredKey role(@jakarta.annotation.Nullable RoleEnum role) {
    this.role = role;
    return this;
  }

   /**
   * Whether the key is for a signer or a recipient.
   * @return role
  **/
  @jakarta.annotation.Nullable
  public RoleEnum getRole() {
    return role;
  }


  /**
   * This does not clear roleAsString. Setting SIGNER and later UNKNOWN_DEFAULT_OPEN_API brings
   * back the earlier raw string.
   */
  public void setRole(@jakarta.annotation.Nullable RoleEnum role) {
    this.role = role;
  }

  /**
   * Wire string of role: the recorded raw value when the enum is
   * UNKNOWN_DEFAULT_OPEN_API, otherwise the constant's value.
   * @return role as its wire string, or null when unset
   */
  public String getRoleAsString() {
    if (this.role == null) {
      return null;
    }
    // For example, {"role":"AUDITOR"} reads as UNKNOWN_DEFAULT_OPEN_API with roleAsString
    // "AUDITOR", so this returns "AUDITOR". An UNKNOWN_DEFAULT_OPEN_API set in code with nothing
    // recorded returns null.
    return this.role == RoleEnum.UNKNOWN_DEFAULT_OPEN_API ? this.roleAsString : this.role.getValue();
  }


  public RequiredKey index(@jakarta.annotation.Nullable Integer index) {
    this.index = index;
    return this;
  }

   /**
   * Zero-based index of the signer or recipient.
   * @return index
  **/
  @jakarta.annotation.Nullable
  public Integer getIndex() {
    return index;
  }


  public void setIndex(@jakarta.annotation.Nullable Integer index) {
    this.index = index;
  }


  public RequiredKey algorithm(@jakarta.annotation.Nullable String algorithm) {
    this.algorithm = algorithm;
    return this;
  }

   /**
   * Algorithm the key must support.
   * @return algorithm
  **/
  @jakarta.annotation.Nullable
  public String getAlgorithm() {
    return algorithm;
  }


  public void setAlgorithm(@jakarta.annotation.Nullable String algorithm) {
    this.algorithm = algorithm;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RequiredKey requiredKey = (RequiredKey) o;
    // roleAsString is left out, so two keys with different unrecognised roles compare equal.
    return Objects.equals(this.role, requiredKey.role) &&
        Objects.equals(this.index, requiredKey.index) &&
        Objects.equals(this.algorithm, requiredKey.algorithm);
  }

  @Override
  public int hashCode() {
    return Objects.hash(role, index, algorithm);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RequiredKey {\n");
    sb.append("    role: ").append(toIndentedString(StringUtil.redactIfSensitive("role", role))).append("\n");
    sb.append("    index: ").append(toIndentedString(StringUtil.redactIfSensitive("index", index))).append("\n");
    sb.append("    algorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("algorithm", algorithm))).append("\n");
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
    openapiFields.add("role");
    openapiFields.add("index");
    openapiFields.add("algorithm");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

  /**
   * Records the raw wire strings of the enum members; runs after fromJsonTree.
   */
  private static void recordEnumWireValues(RequiredKey instance, JsonObject jsonObj) {
    // The raw string is recorded for every role, known or not. getRoleAsString uses it only for
    // UNKNOWN_DEFAULT_OPEN_API.
    instance.roleAsString = wireString(jsonObj.get("role"));
  }

  /**
   * Writes back the recorded raw string in place of UNKNOWN_DEFAULT_OPEN_API.
   */
  private static void writeEnumWireValues(RequiredKey value, JsonObject obj) {
    // Both conditions are needed. A known role keeps its constant's value, and an
    // UNKNOWN_DEFAULT_OPEN_API set in code with no recorded string is written as the placeholder.
    if (value.role == RoleEnum.UNKNOWN_DEFAULT_OPEN_API && value.roleAsString != null) {
      obj.addProperty("role", value.roleAsString);
    }
  }

  private static String wireString(JsonElement element) {
    // An absent key and a JSON null both give null. A number gives its text, for example 5 gives
    // "5".
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to RequiredKey
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // This is never true here because no field is required, so a null element is accepted and
        // returns normally.
        if (!RequiredKey.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in RequiredKey is not found in the empty JSON string", RequiredKey.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected RequiredKey to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // There is no presence loop, since nothing is required. index has no type check here, so
      // mismatches are left to Gson's Integer binding.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      if ((jsonObj.get("role") != null && !jsonObj.get("role").isJsonNull()) && !jsonObj.get("role").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `role` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("role"))));
      }
      // validate the optional field `role`
      if (jsonObj.get("role") != null && !jsonObj.get("role").isJsonNull()) {
        RoleEnum.validateJsonElement(jsonObj.get("role"));
      }
      if ((jsonObj.get("algorithm") != null && !jsonObj.get("algorithm").isJsonNull()) && !jsonObj.get("algorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `algorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("algorithm"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * RequiredKey
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to RequiredKey
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!RequiredKey.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `RequiredKey` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!RequiredKey.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'RequiredKey' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      final TypeAdapter<RequiredKey> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(RequiredKey.class));

      return (TypeAdapter<T>) new TypeAdapter<RequiredKey>() {
        @Override
        public void write(JsonWriter out, RequiredKey value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          // This must follow toJsonTree, which has just written the placeholder for an unknown
          // role. It overwrites the placeholder before output.
          writeEnumWireValues(value, obj);
          elementAdapter.write(out, obj);
        }

        @Override
        public RequiredKey read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          RequiredKey instance = thisAdapter.fromJsonTree(jsonElement);
          // This runs after fromJsonTree because the instance exists only then. getAsJsonObject is
          // safe because validation rejected non-objects and nullSafe keeps JSON null from
          // reaching read.
          recordEnumWireValues(instance, jsonElement.getAsJsonObject());
          return instance;
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of RequiredKey given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of RequiredKey
   * @throws IOException if the JSON string is invalid with respect to RequiredKey
   */
  public static RequiredKey fromJson(String jsonString) throws IOException {
    // A null or empty string gives null.
    return JSON.getGson().fromJson(jsonString, RequiredKey.class);
  }

  /**
   * Convert an instance of RequiredKey to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
