package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * RFC 7807 problem details body. No member is required and unknown members are ignored on
 * read; "extensions" carries server-specific members such as "code" and "correlationId".
 */
public class ProblemDetails {
  public static final String SERIALIZED_NAME_TYPE = "type";
  @SerializedName(SERIALIZED_NAME_TYPE)
  @jakarta.annotation.Nullable
  private String type;

  public static final String SERIALIZED_NAME_TITLE = "title";
  @SerializedName(SERIALIZED_NAME_TITLE)
  @jakarta.annotation.Nullable
  private String title;

  public static final String SERIALIZED_NAME_STATUS = "status";
  @SerializedName(SERIALIZED_NAME_STATUS)
  @jakarta.annotation.Nullable
  private Integer status;

  public static final String SERIALIZED_NAME_DETAIL = "detail";
  @SerializedName(SERIALIZED_NAME_DETAIL)
  @jakarta.annotation.Nullable
  private String detail;

  public static final String SERIALIZED_NAME_INSTANCE = "instance";
  @SerializedName(SERIALIZED_NAME_INSTANCE)
  @jakarta.annotation.Nullable
  private String instance;

  /**
   * Only members nested under an "extensions" key land here. Top-level members outside
   * openapiFields are dropped by Gson's reflective binding, because read skips the unknown-key
   * check. Starts as an empty map, but extensions(null) or setExtensions(null) can null it.
   */
  public static final String SERIALIZED_NAME_EXTENSIONS = "extensions";
  @SerializedName(SERIALIZED_NAME_EXTENSIONS)
  @jakarta.annotation.Nullable
  private Map<String, Object> extensions = new HashMap<>();

  public ProblemDetails() {
  }

  public ProblemDetails type(@jakarta.annotation.Nullable String type) {
    this.type = type;
    return this;
  }

   /**
   * URI reference identifying the problem type.
   * @return type
  **/
  @jakarta.annotation.Nullable
  public String getType() {
    return type;
  }


  public void setType(@jakarta.annotation.Nullable String type) {
    this.type = type;
  }


  public ProblemDetails title(@jakarta.annotation.Nullable String title) {
    this.title = title;
    return this;
  }

   /**
   * Short summary of the problem type.
   * @return title
  **/
  @jakarta.annotation.Nullable
  public String getTitle() {
    return title;
  }


  public void setTitle(@jakarta.annotation.Nullable String title) {
    this.title = title;
  }


  public ProblemDetails status(@jakarta.annotation.Nullable Integer status) {
    this.status = status;
    return this;
  }

   /**
   * HTTP status code.
   * @return status
  **/
  @jakarta.annotation.Nullable
  public Integer getStatus() {
    return status;
  }


  public void setStatus(@jakarta.annotation.Nullable Integer status) {
    this.status = status;
  }


  public ProblemDetails detail(@jakarta.annotation.Nullable String detail) {
    this.detail = detail;
    return this;
  }

   /**
   * Explanation specific to this occurrence.
   * @return detail
  **/
  @jakarta.annotation.Nullable
  public String getDetail() {
    return detail;
  }


  public void setDetail(@jakarta.annotation.Nullable String detail) {
    this.detail = detail;
  }


  public ProblemDetails instance(@jakarta.annotation.Nullable String instance) {
    this.instance = instance;
    return this;
  }

   /**
   * URI reference of this occurrence.
   * @return instance
  **/
  @jakarta.annotation.Nullable
  public String getInstance() {
    return instance;
  }


  public void setInstance(@jakarta.annotation.Nullable String instance) {
    this.instance = instance;
  }


  public ProblemDetails extensions(@jakarta.annotation.Nullable Map<String, Object> extensions) {
    this.extensions = extensions;
    return this;
  }

  /**
   * Recreates the map when extensions was set to null. A repeated key replaces the earlier value.
   */
  public ProblemDetails putExtensionsItem(String key, Object extensionsItem) {
    if (this.extensions == null) {
      this.extensions = new HashMap<>();
    }
    this.extensions.put(key, extensionsItem);
    return this;
  }

   /**
   * Additional server-specific members.
   * @return extensions
  **/
  @jakarta.annotation.Nullable
  public Map<String, Object> getExtensions() {
    return extensions;
  }


  public void setExtensions(@jakarta.annotation.Nullable Map<String, Object> extensions) {
    this.extensions = extensions;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // A null extensions map and an empty one are not equal, and a subclass instance never equals a
    // base instance.
    ProblemDetails problemDetails = (ProblemDetails) o;
    return Objects.equals(this.type, problemDetails.type) &&
        Objects.equals(this.title, problemDetails.title) &&
        Objects.equals(this.status, problemDetails.status) &&
        Objects.equals(this.detail, problemDetails.detail) &&
        Objects.equals(this.instance, problemDetails.instance) &&
        Objects.equals(this.extensions, problemDetails.extensions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, title, status, detail, instance, extensions);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProblemDetails {\n");
    sb.append("    type: ").append(toIndentedString(StringUtil.redactIfSensitive("type", type))).append("\n");
    sb.append("    title: ").append(toIndentedString(StringUtil.redactIfSensitive("title", title))).append("\n");
    sb.append("    status: ").append(toIndentedString(StringUtil.redactIfSensitive("status", status))).append("\n");
    sb.append("    detail: ").append(toIndentedString(StringUtil.redactIfSensitive("detail", detail))).append("\n");
    sb.append("    instance: ").append(toIndentedString(StringUtil.redactIfSensitive("instance", instance))).append("\n");
    sb.append("    extensions: ").append(toIndentedString(StringUtil.redactIfSensitive("extensions", extensions))).append("\n");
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
    // Each newline gains four spaces so a nested model's toString stays indented under its label.
    // For example, "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets drive validation. openapiRequiredFields stays empty for this type, and
   * openapiFields lists the only keys validateJsonElementAsCandidate accepts.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("type");
    openapiFields.add("title");
    openapiFields.add("status");
    openapiFields.add("detail");
    openapiFields.add("instance");
    openapiFields.add("extensions");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to ProblemDetails
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // With no required fields, a null element passes and the method returns. Failures are thrown
      // as IllegalArgumentException rather than the declared IOException.
      if (jsonElement == null) {
        if (!ProblemDetails.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in ProblemDetails is not found in the empty JSON string", ProblemDetails.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected ProblemDetails to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // status and extensions are not checked here. A wrong type for either fails only later, when
      // Gson binds the field.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // This is a primitive check, not a string check. A number or boolean passes, and Gson's
      // String binding then stores it as text, so "type": 5 reads as "5".
      if ((jsonObj.get("type") != null && !jsonObj.get("type").isJsonNull()) && !jsonObj.get("type").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `type` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("type"))));
      }
      if ((jsonObj.get("title") != null && !jsonObj.get("title").isJsonNull()) && !jsonObj.get("title").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `title` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("title"))));
      }
      if ((jsonObj.get("detail") != null && !jsonObj.get("detail").isJsonNull()) && !jsonObj.get("detail").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `detail` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("detail"))));
      }
      if ((jsonObj.get("instance") != null && !jsonObj.get("instance").isJsonNull()) && !jsonObj.get("instance").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `instance` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("instance"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * ProblemDetails
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to ProblemDetails
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // validateJsonElement accepts null, hence the null check below. Unknown keys, including RFC
    // 7807 extension members at top level, are rejected only by this method.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!ProblemDetails.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `ProblemDetails` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null lets Gson try the next factory for unrelated types.
      if (!ProblemDetails.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'ProblemDetails' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory and yields the adapter Gson would otherwise use, so
      // create is not entered again for the same type.
      final TypeAdapter<ProblemDetails> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(ProblemDetails.class));

      // nullSafe writes a null value as JSON null and returns null for a JSON null, without
      // calling read or write.
      return (TypeAdapter<T>) new TypeAdapter<ProblemDetails>() {
        @Override
        public void write(JsonWriter out, ProblemDetails value) throws IOException {
          // Nothing is validated on write. The delegate turns the object into a tree, which is
          // emitted as is.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public ProblemDetails read(JsonReader in) throws IOException {
          // The tree is validated before binding. Unknown keys pass because read calls
          // validateJsonElement, not validateJsonElementAsCandidate.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of ProblemDetails given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of ProblemDetails
   * @throws IOException if the JSON string is invalid with respect to ProblemDetails
   */
  public static ProblemDetails fromJson(String jsonString) throws IOException {
    // Gson returns null for a null input string.
    return JSON.getGson().fromJson(jsonString, ProblemDetails.class);
  }

  /**
   * Convert an instance of ProblemDetails to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
