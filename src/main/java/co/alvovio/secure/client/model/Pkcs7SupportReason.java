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
 * One note on the support decision of a PKCS#7/CMS analysis.
 */
public class Pkcs7SupportReason {
  /**
   * Severity of the note.
   */
  @JsonAdapter(SeverityEnum.Adapter.class)
  public enum SeverityEnum {
    INFO("INFO"),
    
    WARNING("WARNING"),
    
    ERROR("ERROR"),
    
    /**
     * Any value this client version does not know; the wire string is kept in
     * {@code severityAsString}.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    SeverityEnum(String value) {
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
    public static SeverityEnum fromValue(String value) {
      for (SeverityEnum b : SeverityEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<SeverityEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SeverityEnum enumeration) throws IOException {
        // This writes "unknown_default_open_api" for the catch-all constant. The
        // CustomTypeAdapterFactory replaces it with the recorded raw string when one exists.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SeverityEnum read(final JsonReader jsonReader) throws IOException {
        // @JsonAdapter adapters are null-safe by default, so JSON null in the field becomes a null
        // severity without reaching nextString. A number token comes back as its string, for
        // example 2 gives "2", which maps to UNKNOWN_DEFAULT_OPEN_API.
        String value = jsonReader.nextString();
        return SeverityEnum.fromValue(value);
      }
    }

    /**
     * fromValue never throws and never returns null, so every string passes. This can fail only if
     * getAsString fails, and the caller's primitive check rules that out.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      SeverityEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_SEVERITY = "severity";
  @SerializedName(SERIALIZED_NAME_SEVERITY)
  @jakarta.annotation.Nullable
  private SeverityEnum severity;

  /**
   * Raw wire value of {@link #severity}, filled only by the CustomTypeAdapterFactory on read.
   */
  private transient String severityAsString;

  public static final String SERIALIZED_NAME_CODE = "code";
  @SerializedName(SERIALIZED_NAME_CODE)
  @jakarta.annotation.Nullable
  private String code;

  public static final String SERIALIZED_NAME_MESSAGE = "message";
  @SerializedName(SERIALIZED_NAME_MESSAGE)
  @jakarta.annotation.Nullable
  private String message;

  public Pkcs7SupportReason() {
  }

  public Pkcs7SupportReason severity(@jakarta.annotation.Nullable SeverityEnum severity) {
    this.severity = severity;
    return this;
  }

   /**
   * Severity of the note.
   * @return severity
  **/
  @jakarta.annotation.Nullable
  public SeverityEnum getSeverity() {
    return severity;
  }


  public void setSeverity(@jakarta.annotation.Nullable SeverityEnum severity) {
    this.severity = severity;
  }

  /**
   * Wire string of severity: the recorded raw value when the enum is
   * UNKNOWN_DEFAULT_OPEN_API, otherwise the constant's value.
   * @return severity as its wire string, or null when unset
   */
  public String getSeverityAsString() {
    if (this.severity == null) {
      return null;
    }
    // Example: reading {"severity":"SEVERE"} gives UNKNOWN_DEFAULT_OPEN_API with severityAsString
    // "SEVERE", so this returns "SEVERE". setSeverity does not clear severityAsString. After
    // setting UNKNOWN_DEFAULT_OPEN_API by hand, this returns the last read's raw value, or null.
    return this.severity == SeverityEnum.UNKNOWN_DEFAULT_OPEN_API ? this.severityAsString : this.severity.getValue();
  }


  public Pkcs7SupportReason code(@jakarta.annotation.Nullable String code) {
    this.code = code;
    return this;
  }

   /**
   * Machine-readable reason code.
   * @return code
  **/
  @jakarta.annotation.Nullable
  public String getCode() {
    return code;
  }


  public void setCode(@jakarta.annotation.Nullable String code) {
    this.code = code;
  }


  public Pkcs7SupportReason message(@jakarta.annotation.Nullable String message) {
    this.message = message;
    return this;
  }

   /**
   * Human-readable message.
   * @return message
  **/
  @jakarta.annotation.Nullable
  public String getMessage() {
    return message;
  }


  public void setMessage(@jakarta.annotation.Nullable String message) {
    this.message = message;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pkcs7SupportReason pkcs7SupportReason = (Pkcs7SupportReason) o;
    // equals and hashCode ignore severityAsString, so two notes with different unknown severity
    // strings compare equal.
    return Objects.equals(this.severity, pkcs7SupportReason.severity) &&
        Objects.equals(this.code, pkcs7SupportReason.code) &&
        Objects.equals(this.message, pkcs7SupportReason.message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(severity, code, message);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7SupportReason {\n");
    sb.append("    severity: ").append(toIndentedString(StringUtil.redactIfSensitive("severity", severity))).append("\n");
    sb.append("    code: ").append(toIndentedString(StringUtil.redactIfSensitive("code", code))).append("\n");
    sb.append("    message: ").append(toIndentedString(StringUtil.redactIfSensitive("message", message))).append("\n");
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
    openapiFields.add("severity");
    openapiFields.add("code");
    openapiFields.add("message");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

  /**
   * Records the raw wire strings of the enum members; runs after fromJsonTree.
   */
  private static void recordEnumWireValues(Pkcs7SupportReason instance, JsonObject jsonObj) {
    // A value is recorded on every read, known or not, and is null when the key is missing or JSON
    // null. Validation has already made the value a primitive, so getAsString cannot throw; a
    // number 3 is stored as "3".
    instance.severityAsString = wireString(jsonObj.get("severity"));
  }

  /**
   * Writes back the recorded raw string in place of UNKNOWN_DEFAULT_OPEN_API.
   */
  private static void writeEnumWireValues(Pkcs7SupportReason value, JsonObject obj) {
    // Without a recorded string, the constant's own value "unknown_default_open_api" stays in the
    // output.
    if (value.severity == SeverityEnum.UNKNOWN_DEFAULT_OPEN_API && value.severityAsString != null) {
      obj.addProperty("severity", value.severityAsString);
    }
  }

  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7SupportReason
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!Pkcs7SupportReason.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7SupportReason is not found in the empty JSON string", Pkcs7SupportReason.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7SupportReason to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // A missing key or JSON null skips both severity checks and leaves severity null.
      if ((jsonObj.get("severity") != null && !jsonObj.get("severity").isJsonNull()) && !jsonObj.get("severity").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `severity` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("severity"))));
      }
      // validate the optional field `severity`
      if (jsonObj.get("severity") != null && !jsonObj.get("severity").isJsonNull()) {
        // This runs after the primitive check, so getAsString is never reached with an object or
        // array. An unknown value is not an error.
        SeverityEnum.validateJsonElement(jsonObj.get("severity"));
      }
      if ((jsonObj.get("code") != null && !jsonObj.get("code").isJsonNull()) && !jsonObj.get("code").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `code` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("code"))));
      }
      if ((jsonObj.get("message") != null && !jsonObj.get("message").isJsonNull()) && !jsonObj.get("message").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `message` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("message"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * Pkcs7SupportReason
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7SupportReason
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!Pkcs7SupportReason.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7SupportReason` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!Pkcs7SupportReason.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'Pkcs7SupportReason' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // The delegate skips this factory, so it maps fields reflectively instead of recursing back
      // into create.
      final TypeAdapter<Pkcs7SupportReason> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7SupportReason.class));

      return (TypeAdapter<T>) new TypeAdapter<Pkcs7SupportReason>() {
        @Override
        public void write(JsonWriter out, Pkcs7SupportReason value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          // This must follow toJsonTree, which has already put the constant's value in the tree.
          // This call overwrites that value before output.
          writeEnumWireValues(value, obj);
          elementAdapter.write(out, obj);
        }

        @Override
        public Pkcs7SupportReason read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // Unknown keys pass here and are dropped. Only validateJsonElementAsCandidate rejects
          // them.
          validateJsonElement(jsonElement);
          Pkcs7SupportReason instance = thisAdapter.fromJsonTree(jsonElement);
          // This must run after fromJsonTree, on the same element. nullSafe keeps JSON null away
          // and validation ensured an object, so getAsJsonObject cannot fail here.
          recordEnumWireValues(instance, jsonElement.getAsJsonObject());
          return instance;
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of Pkcs7SupportReason given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of Pkcs7SupportReason
   * @throws IOException if the JSON string is invalid with respect to Pkcs7SupportReason
   */
  public static Pkcs7SupportReason fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, Pkcs7SupportReason.class);
  }

  /**
   * Convert an instance of Pkcs7SupportReason to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
