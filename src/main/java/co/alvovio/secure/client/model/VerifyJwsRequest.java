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
 * Request to verify a JWS.
 */
public class VerifyJwsRequest {
  public static final String SERIALIZED_NAME_JWS_TOKEN = "jwsToken";
  @SerializedName(SERIALIZED_NAME_JWS_TOKEN)
  @jakarta.annotation.Nonnull
  private GeneralJsonJws jwsToken;

  public VerifyJwsRequest() {
  }

  /**
   * Fluent setter that returns this, so a request can be built in one chained expression.
   */
  public VerifyJwsRequest jwsToken(@jakarta.annotation.Nonnull GeneralJsonJws jwsToken) {
    this.jwsToken = jwsToken;
    return this;
  }

   /**
   * The JWS to verify, in General JSON form.
   * @return jwsToken
  **/
  @jakarta.annotation.Nonnull
  public GeneralJsonJws getJwsToken() {
    return jwsToken;
  }


  public void setJwsToken(@jakarta.annotation.Nonnull GeneralJsonJws jwsToken) {
    this.jwsToken = jwsToken;
  }

  /**
   * Equality depends only on jwsToken, so it relies on GeneralJsonJws.equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VerifyJwsRequest verifyJwsRequest = (VerifyJwsRequest) o;
    return Objects.equals(this.jwsToken, verifyJwsRequest.jwsToken);
  }

  @Override
  public int hashCode() {
    return Objects.hash(jwsToken);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class VerifyJwsRequest {\n");
    // The token passes through redactIfSensitive under the key "jwsToken" before printing, so what
    // appears here follows that helper's rule for that key.
    sb.append("    jwsToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jwsToken", jwsToken))).append("\n");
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
    // Indents each line after the first by four spaces so a nested multi-line toString lines up
    // under its key.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public and mutable. The validators below read these sets, so adding or removing a key changes
   * what they demand and accept.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("jwsToken");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("jwsToken");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to VerifyJwsRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A null element means the whole object is absent. jwsToken is required, so this branch
      // always throws.
      if (jsonElement == null) {
        if (!VerifyJwsRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in VerifyJwsRequest is not found in the empty JSON string", VerifyJwsRequest.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected VerifyJwsRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : VerifyJwsRequest.openapiRequiredFields) {
        // get returns null only for a missing key. A key present with JSON null yields JsonNull
        // and passes this check.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jwsToken`
      GeneralJsonJws.validateJsonElement(jsonObj.get("jwsToken"));
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in VerifyJwsRequest.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to VerifyJwsRequest
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Full validation runs first, so unknown keys are reported only for an object that already
      // has its required member.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          // The key match is exact and case-sensitive, so "JwsToken" counts as an unknown field.
          if (!VerifyJwsRequest.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `VerifyJwsRequest` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson that this factory does not handle the type, and Gson asks the
       // next factory.
       if (!VerifyJwsRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'VerifyJwsRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so thisAdapter does the plain binding and
       // read/write do not recurse into themselves.
       final TypeAdapter<VerifyJwsRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(VerifyJwsRequest.class));

       // nullSafe maps JSON null to a null object and back, without calling validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<VerifyJwsRequest>() {
           @Override
           public void write(JsonWriter out, VerifyJwsRequest value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public VerifyJwsRequest read(JsonReader in) throws IOException {
             // Reads into a tree first so it can be checked before binding. Only
             // validateJsonElement runs here, so unknown keys are ignored rather than rejected.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of VerifyJwsRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of VerifyJwsRequest
  * @throws IOException if the JSON string is invalid with respect to VerifyJwsRequest
  */
  public static VerifyJwsRequest fromJson(String jsonString) throws IOException {
    // Uses the shared Gson from JSON. The validating adapter applies only if that Gson has this
    // factory registered.
    return JSON.getGson().fromJson(jsonString, VerifyJwsRequest.class);
  }

 /**
  * Convert an instance of VerifyJwsRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
