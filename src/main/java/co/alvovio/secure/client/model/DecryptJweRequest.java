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

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A request to decrypt a JWE.
 */
public class DecryptJweRequest {

  public static final String SERIALIZED_NAME_JWE_TOKEN = "jweToken";

  @SerializedName("jweToken")
  @Nonnull

  private GeneralJsonJwe jweToken;

  public static final String SERIALIZED_NAME_RECIPIENT_KID = "recipientKid";

  @SerializedName("recipientKid")
  @Nullable

  private String recipientKid;

  public DecryptJweRequest() {
  }

  public DecryptJweRequest jweToken(@Nonnull GeneralJsonJwe jweToken) {

    this.jweToken = jweToken;
    return this;
  }

  /**
   * Get jweToken
   * @return jweToken
   */
  @Nonnull
  public GeneralJsonJwe getJweToken() {
    return jweToken;
  }


  public void setJweToken(@Nonnull GeneralJsonJwe jweToken) {
    this.jweToken = jweToken;
  }


  public DecryptJweRequest recipientKid(@Nullable String recipientKid) {

    this.recipientKid = recipientKid;
    return this;
  }

  /**
   * Get recipientKid
   * @return recipientKid
   */
  @Nullable
  public String getRecipientKid() {
    return recipientKid;
  }


  public void setRecipientKid(@Nullable String recipientKid) {
    this.recipientKid = recipientKid;
  }


  /**
   * Return true if this DecryptJweRequest object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    // equals and hashCode use the same two fields. Token equality relies on GeneralJsonJwe's own
    // equals.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DecryptJweRequest decryptJweRequest = (DecryptJweRequest) o;
    return Objects.equals(this.jweToken, decryptJweRequest.jweToken) &&
        Objects.equals(this.recipientKid, decryptJweRequest.recipientKid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(jweToken, recipientKid);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DecryptJweRequest {\n");
    // Fields go through redactIfSensitive. The nested token's own toString supplies the text when
    // it is not redacted.
    sb.append("    jweToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jweToken", jweToken))).append("\n");
    sb.append("    recipientKid: ").append(toIndentedString(StringUtil.redactIfSensitive("recipientKid", recipientKid))).append("\n");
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
    // Multi-line nested output, such as the token, is indented four spaces so it stays under its
    // label.
    return o.toString().replace("\n", "\n    ");
  }


  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("jweToken");
    openapiFields.add("recipientKid");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // jweToken is the only required key. recipientKid may be absent or JSON null.
    openapiRequiredFields.add("jweToken");
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IllegalArgumentException if the JSON Element is invalid with respect to DecryptJweRequest
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
    if (jsonElement == null) {
      if (!DecryptJweRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in DecryptJweRequest is not found in the empty JSON string", DecryptJweRequest.openapiRequiredFields.toString()));
      }
    }
    if (jsonElement != null && !jsonElement.isJsonObject()) {
      throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected DecryptJweRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
    }

    // check to make sure all required properties/fields are present in the JSON string
    for (String requiredField : DecryptJweRequest.openapiRequiredFields) {
      // This only tests for presence. An explicit "jweToken": null passes this loop and is then
      // handed to GeneralJsonJwe's validation.
      if (jsonElement.getAsJsonObject().get(requiredField) == null) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
      }
    }
    // Validation is recursive. The nested token is checked by GeneralJsonJwe's own validator, so
    // its rules also apply to this request.
    JsonObject jsonObj = jsonElement.getAsJsonObject();
    // validate the required field `jweToken`
    GeneralJsonJwe.validateJsonElement(jsonObj.get("jweToken"));
      // recipientKid is optional. Absent or null values skip the check, while an object or array
      // value is rejected.
      if ((jsonObj.get("recipientKid") != null && !jsonObj.get("recipientKid").isJsonNull()) && !jsonObj.get("recipientKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recipientKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recipientKid"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields not defined in DecryptJweRequest
   *
   * @param jsonElement JSON Element
   * @throws IllegalArgumentException if the JSON Element is invalid with respect to DecryptJweRequest
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    // Only top-level keys are checked against openapiFields. Keys inside jweToken are left to the
    // nested validation.
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // check to see if the JSON string contains additional fields
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!DecryptJweRequest.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `DecryptJweRequest` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null hands every other type to the next registered factory.
       if (!DecryptJweRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'DecryptJweRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // The delegate binds reflectively without passing through this factory again, so there is
       // no recursion.
       final TypeAdapter<DecryptJweRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(DecryptJweRequest.class));

       // nullSafe maps JSON null to a null request and back, so a JSON null never reaches
       // validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<DecryptJweRequest>() {
           @Override
           public void write(JsonWriter out, DecryptJweRequest value) throws IOException {
             // Writing is not validated, so a request with no jweToken serializes without that
             // key.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public DecryptJweRequest read(JsonReader in) throws IOException {
             // Reading the full tree first lets the whole request, nested token included, be
             // validated before any object is built.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

  /**
   * Create an instance of DecryptJweRequest given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of DecryptJweRequest
   * @throws IllegalArgumentException if the JSON string is invalid with respect to DecryptJweRequest
   */
  public static DecryptJweRequest fromJson(String jsonString) throws IOException {
    // Validation on read happens only if JSON.getGson registers this class's
    // CustomTypeAdapterFactory.
    return JSON.getGson().fromJson(jsonString, DecryptJweRequest.class);
  }

  /**
   * Convert an instance of DecryptJweRequest to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
