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
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Limits that apply to a PKCS#7/CMS conversion; "maxActors" is required.
 */
public class Pkcs7Limits {
  public static final String SERIALIZED_NAME_MAX_ACTORS = "maxActors";
  @SerializedName(SERIALIZED_NAME_MAX_ACTORS)
  @jakarta.annotation.Nonnull
  private Integer maxActors;

  /**
   * maxActors stays null until set. The Nonnull annotation is not checked at runtime.
   */
  public Pkcs7Limits() {
  }

  public Pkcs7Limits maxActors(@jakarta.annotation.Nonnull Integer maxActors) {
    this.maxActors = maxActors;
    return this;
  }

   /**
   * Maximum number of signers plus recipients per conversion.
   * @return maxActors
  **/
  @jakarta.annotation.Nonnull
  public Integer getMaxActors() {
    return maxActors;
  }


  public void setMaxActors(@jakarta.annotation.Nonnull Integer maxActors) {
    this.maxActors = maxActors;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pkcs7Limits pkcs7Limits = (Pkcs7Limits) o;
    return Objects.equals(this.maxActors, pkcs7Limits.maxActors);
  }

  @Override
  public int hashCode() {
    return Objects.hash(maxActors);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7Limits {\n");
    sb.append("    maxActors: ").append(toIndentedString(StringUtil.redactIfSensitive("maxActors", maxActors))).append("\n");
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
    openapiFields.add("maxActors");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Each name added here makes validateJsonElement throw when that key is absent, and also makes
    // a null element throw.
    openapiRequiredFields.add("maxActors");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7Limits
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // The required set holds maxActors, so a null element always throws here. JSON null read
        // through the adapter never gets this far, because nullSafe returns null first.
        if (!Pkcs7Limits.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7Limits is not found in the empty JSON string", Pkcs7Limits.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7Limits to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : Pkcs7Limits.openapiRequiredFields) {
        // Only a missing key fails. A key present with JSON null passes, and the delegate then
        // leaves maxActors null.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      // maxActors gets no type check in this method. A non-numeric value fails in the delegate
      // adapter's fromJsonTree instead.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * Pkcs7Limits
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7Limits
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!Pkcs7Limits.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7Limits` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!Pkcs7Limits.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'Pkcs7Limits' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // The delegate skips this factory, so it maps fields reflectively instead of recursing back
      // into create.
      final TypeAdapter<Pkcs7Limits> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7Limits.class));

      return (TypeAdapter<T>) new TypeAdapter<Pkcs7Limits>() {
        @Override
        public void write(JsonWriter out, Pkcs7Limits value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public Pkcs7Limits read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // Unknown keys pass this check and are dropped by the delegate. Only
          // validateJsonElementAsCandidate rejects them.
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of Pkcs7Limits given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of Pkcs7Limits
   * @throws IOException if the JSON string is invalid with respect to Pkcs7Limits
   */
  public static Pkcs7Limits fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, Pkcs7Limits.class);
  }

  /**
   * Convert an instance of Pkcs7Limits to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
