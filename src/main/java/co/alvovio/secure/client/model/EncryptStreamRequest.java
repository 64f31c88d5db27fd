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
 * Metadata part of a streaming encrypt request.
 */
public class EncryptStreamRequest {
  /**
   * "kid" is also written as a literal in the field sets and validation below; keep them in step
   * with this constant.
   */
  public static final String SERIALIZED_NAME_KID = "kid";
  @SerializedName(SERIALIZED_NAME_KID)
  @jakarta.annotation.Nonnull
  private String kid;

  public EncryptStreamRequest() {
  }

  public EncryptStreamRequest kid(@jakarta.annotation.Nonnull String kid) {
    this.kid = kid;
    return this;
  }

   /**
   * Kid of the encryption key.
   * @return kid
  **/
  @jakarta.annotation.Nonnull
  public String getKid() {
    return kid;
  }


  public void setKid(@jakarta.annotation.Nonnull String kid) {
    this.kid = kid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EncryptStreamRequest encryptStreamRequest = (EncryptStreamRequest) o;
    return Objects.equals(this.kid, encryptStreamRequest.kid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(kid);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class EncryptStreamRequest {\n");
    // The value is printed under its JSON key name through redactIfSensitive rather than as the
    // raw field.
    sb.append("    kid: ").append(toIndentedString(StringUtil.redactIfSensitive("kid", kid))).append("\n");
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

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("kid");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to EncryptStreamRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // "kid" is required, so a null element always throws here.
        if (!EncryptStreamRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in EncryptStreamRequest is not found in the empty JSON string", EncryptStreamRequest.openapiRequiredFields.toString()));
        }
        return;
      }
      // Guards the getAsJsonObject calls below, which throw IllegalStateException on arrays or
      // primitives.
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected EncryptStreamRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : EncryptStreamRequest.openapiRequiredFields) {
        // An absent key fails here. An explicit JSON null is present, passes this check, and then
        // fails the primitive check below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Any primitive is accepted, including numbers and booleans, not only strings.
      if (!jsonObj.get("kid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kid"))));
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in EncryptStreamRequest.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to EncryptStreamRequest
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // This call rejects null and non-objects first, so the getAsJsonObject call that follows
      // cannot fail.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          // Any key other than "kid" is rejected, so {"kid":"k","x":1} fails here but passes
          // validateJsonElement.
          if (!EncryptStreamRequest.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `EncryptStreamRequest` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!EncryptStreamRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'EncryptStreamRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // Delegating past this factory returns Gson's reflective adapter; fetching through
       // gson.getAdapter would return this adapter again and loop.
       final TypeAdapter<EncryptStreamRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(EncryptStreamRequest.class));

       return (TypeAdapter<T>) new TypeAdapter<EncryptStreamRequest>() {
           @Override
           public void write(JsonWriter out, EncryptStreamRequest value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public EncryptStreamRequest read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs before binding, so a malformed body never produces a half-filled
             // object. Extra keys are still accepted here.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of EncryptStreamRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of EncryptStreamRequest
  * @throws IOException if the JSON string is invalid with respect to EncryptStreamRequest
  */
  public static EncryptStreamRequest fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, EncryptStreamRequest.class);
  }

 /**
  * Convert an instance of EncryptStreamRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
