package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Algorithm policy for a PKCS#7/CMS conversion. It has no members; the client never sets it.
 */
public class AlgorithmPolicy {
  public AlgorithmPolicy() {
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // There are no fields, so any two instances of this exact class are equal.
    return true;
  }

  @Override
  public int hashCode() {
    // Objects.hash() with no arguments is always 1, which matches equals treating all instances as
    // equal.
    return Objects.hash();
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AlgorithmPolicy {\n");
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
   * Empty, so validateJsonElementAsCandidate rejects an object that has any member at all.
   */
  public static HashSet<String> openapiFields;
  /**
   * Empty, so validateJsonElement accepts a null element.
   */
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to AlgorithmPolicy
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!AlgorithmPolicy.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in AlgorithmPolicy is not found in the empty JSON string", AlgorithmPolicy.openapiRequiredFields.toString()));
        }
        return;
      }

      // Anything but an object is rejected, including a JsonNull passed in directly. The message
      // gives only the kind and size of the element, never its content.
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected AlgorithmPolicy to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * AlgorithmPolicy
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to AlgorithmPolicy
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    // Once validateJsonElement has returned, a non-null element is an object, so getAsJsonObject
    // cannot fail here.
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!AlgorithmPolicy.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `AlgorithmPolicy` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null lets Gson ask the next factory for this type.
      if (!AlgorithmPolicy.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'AlgorithmPolicy' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory, so the delegate is the next adapter Gson finds
      // rather than this one again, which would recurse without end.
      final TypeAdapter<AlgorithmPolicy> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(AlgorithmPolicy.class));

      // Wrapped with nullSafe(), so a JSON null reads as null without reaching validation, and a
      // null value writes a JSON null.
      return (TypeAdapter<T>) new TypeAdapter<AlgorithmPolicy>() {
        @Override
        public void write(JsonWriter out, AlgorithmPolicy value) throws IOException {
          // Writing does no validation. The delegate builds the tree, and the tree is then written
          // out.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public AlgorithmPolicy read(JsonReader in) throws IOException {
          // The whole value is read into a tree first, so validation sees every member before any
          // field is bound.
          JsonElement jsonElement = elementAdapter.read(in);
          // Uses the plain check, not the Candidate one, so unknown members pass on read and are
          // dropped by the delegate.
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of AlgorithmPolicy given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of AlgorithmPolicy
   * @throws IOException if the JSON string is invalid with respect to AlgorithmPolicy
   */
  public static AlgorithmPolicy fromJson(String jsonString) throws IOException {
    // A null or empty string gives null rather than an exception.
    return JSON.getGson().fromJson(jsonString, AlgorithmPolicy.class);
  }

  /**
   * Convert an instance of AlgorithmPolicy to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
