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
 * Metadata part of a streaming verify request; the payload is sent as the file part.
 */
public class VerifyDetachedJwsStreamRequest {
  /**
   * The constant must match the key in openapiFields and openapiRequiredFields; validation checks
   * those sets, not this annotation.
   */
  public static final String SERIALIZED_NAME_DETACHED_JWS = "detachedJws";
  @SerializedName(SERIALIZED_NAME_DETACHED_JWS)
  @jakarta.annotation.Nonnull
  private String detachedJws;

  /**
   * detachedJws starts null. Its required status is enforced only when JSON is read.
   */
  public VerifyDetachedJwsStreamRequest() {
  }

  public VerifyDetachedJwsStreamRequest detachedJws(@jakarta.annotation.Nonnull String detachedJws) {
    this.detachedJws = detachedJws;
    return this;
  }

   /**
   * The detached JWS text (protected..signature).
   * @return detachedJws
  **/
  @jakarta.annotation.Nonnull
  public String getDetachedJws() {
    return detachedJws;
  }


  public void setDetachedJws(@jakarta.annotation.Nonnull String detachedJws) {
    this.detachedJws = detachedJws;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass() means a subclass instance never equals a plain
    // VerifyDetachedJwsStreamRequest.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VerifyDetachedJwsStreamRequest verifyDetachedJwsStreamRequest = (VerifyDetachedJwsStreamRequest) o;
    return Objects.equals(this.detachedJws, verifyDetachedJwsStreamRequest.detachedJws);
  }

  @Override
  public int hashCode() {
    // Hashes the single field that equals compares.
    return Objects.hash(detachedJws);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class VerifyDetachedJwsStreamRequest {\n");
    // The field is passed to redactIfSensitive under its JSON name "detachedJws".
    sb.append("    detachedJws: ").append(toIndentedString(StringUtil.redactIfSensitive("detachedJws", detachedJws))).append("\n");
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
   * These sets are public and mutable, and every validation call reads them.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("detachedJws");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("detachedJws");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to VerifyDetachedJwsStreamRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A null element fails because detachedJws is required. Failures here are unchecked
      // IllegalArgumentException, not the declared IOException.
      if (jsonElement == null) {
        if (!VerifyDetachedJwsStreamRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in VerifyDetachedJwsStreamRequest is not found in the empty JSON string", VerifyDetachedJwsStreamRequest.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected VerifyDetachedJwsStreamRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : VerifyDetachedJwsStreamRequest.openapiRequiredFields) {
        // Only an absent key fails here. A JSON null value is caught by the primitive check below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // The key is known to be present here. Any primitive passes, including a number or boolean;
      // objects, arrays and JSON null fail.
      if (!jsonObj.get("detachedJws").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `detachedJws` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("detachedJws"))));
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in VerifyDetachedJwsStreamRequest.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to VerifyDetachedJwsStreamRequest
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // The base checks throw on a null or non-object element first, so the loop below always
      // iterates an object.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          // Any key other than detachedJws fails in this stricter check.
          if (!VerifyDetachedJwsStreamRequest.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `VerifyDetachedJwsStreamRequest` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson try the next factory for other types.
       if (!VerifyDetachedJwsStreamRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'VerifyDetachedJwsStreamRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so there is no recursion. A subtype is read and
       // written with the base class's adapter.
       final TypeAdapter<VerifyDetachedJwsStreamRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(VerifyDetachedJwsStreamRequest.class));

       // nullSafe() returns or writes null for a JSON null without reaching validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<VerifyDetachedJwsStreamRequest>() {
           @Override
           public void write(JsonWriter out, VerifyDetachedJwsStreamRequest value) throws IOException {
             // Writing is not validated, so a null detachedJws is still serialized.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public VerifyDetachedJwsStreamRequest read(JsonReader in) throws IOException {
             // The value is buffered as a tree so it can be checked before it is bound.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of VerifyDetachedJwsStreamRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of VerifyDetachedJwsStreamRequest
  * @throws IOException if the JSON string is invalid with respect to VerifyDetachedJwsStreamRequest
  */
  public static VerifyDetachedJwsStreamRequest fromJson(String jsonString) throws IOException {
    // Validation happens here only if JSON.getGson() has CustomTypeAdapterFactory registered.
    return JSON.getGson().fromJson(jsonString, VerifyDetachedJwsStreamRequest.class);
  }

 /**
  * Convert an instance of VerifyDetachedJwsStreamRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
