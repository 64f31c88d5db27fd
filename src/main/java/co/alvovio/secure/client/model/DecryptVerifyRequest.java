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

/**
 * DecryptVerifyRequest
 */
public class DecryptVerifyRequest {
  /**
   * jweToken is the only required key in the JSON. The default constructor still leaves it null
   * until it is set.
   */
  public static final String SERIALIZED_NAME_JWE_TOKEN = "jweToken";
  @SerializedName(SERIALIZED_NAME_JWE_TOKEN)
  @Nonnull
  private GeneralJsonJwe jweToken;

  public static final String SERIALIZED_NAME_RECIPIENT_KID = "recipientKid";
  @SerializedName(SERIALIZED_NAME_RECIPIENT_KID)
  @Nullable
  private String recipientKid;

  public DecryptVerifyRequest() {
  }

  public DecryptVerifyRequest jweToken(@Nonnull GeneralJsonJwe jweToken) {

    this.jweToken = jweToken;
    return this;
  }

   /**
   * Get jweToken
   * @return jweToken
  **/
  @Nonnull
  public GeneralJsonJwe getJweToken() {
    return jweToken;
  }


  public void setJweToken(@Nonnull GeneralJsonJwe jweToken) {
    this.jweToken = jweToken;
  }


  public DecryptVerifyRequest recipientKid(@Nullable String recipientKid) {

    this.recipientKid = recipientKid;
    return this;
  }

   /**
   * Get recipientKid
   * @return recipientKid
  **/
  @Nullable
  public String getRecipientKid() {
    return recipientKid;
  }


  public void setRecipientKid(@Nullable String recipientKid) {
    this.recipientKid = recipientKid;
  }

  /**
   * Classes must match exactly, so a subclass instance never equals a DecryptVerifyRequest. The
   * comparison delegates to GeneralJsonJwe.equals for the token.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DecryptVerifyRequest decryptVerifyRequest = (DecryptVerifyRequest) o;
    return Objects.equals(this.jweToken, decryptVerifyRequest.jweToken) &&
        Objects.equals(this.recipientKid, decryptVerifyRequest.recipientKid);
  }

  /**
   * Uses the same fields as equals. Keep the two in step when adding fields.
   */
  @Override
  public int hashCode() {
    return Objects.hash(jweToken, recipientKid);
  }

  /**
   * Both values are routed through redactIfSensitive. The multi-line output of the nested token is
   * indented under its field by toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DecryptVerifyRequest {\n");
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
    // Adding a key here makes both the null-element check and the presence loop in
    // validateJsonElement enforce it.
    openapiRequiredFields.add("jweToken");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to DecryptVerifyRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A null element is rejected here because openapiRequiredFields is not empty. A JSON null
      // body therefore fails with the list of required fields in the message.
      if (jsonElement == null) {
        if (!DecryptVerifyRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in DecryptVerifyRequest is not found in the empty JSON string", DecryptVerifyRequest.openapiRequiredFields.toString()));
        }
      }
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected DecryptVerifyRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check that all required fields are present
      for (String requiredField : DecryptVerifyRequest.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jweToken`
      GeneralJsonJwe.validateJsonElement(jsonObj.get("jweToken"));
      // An absent or JSON null recipientKid is accepted. Numbers and booleans also pass as
      // primitives.
      if ((jsonObj.get("recipientKid") != null && !jsonObj.get("recipientKid").isJsonNull()) && !jsonObj.get("recipientKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recipientKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recipientKid"))));
      }
  }

    /**
     * Validates if the JSON Element can be parsed into DecryptVerifyRequest
     *
     * @param jsonElement JSON Element
     * @throws IllegalArgumentException if the JSON Element is invalid with respect to DecryptVerifyRequest
     */
    public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
        validateJsonElement(jsonElement);
        if (jsonElement!= null) {
          // reject fields that are not defined in the model
            for(Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
                if (!openapiFields.contains(entry.getKey())) {
                    throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `DecryptVerifyRequest` properties", entry.getKey()));
                }
            }
        }
    }

  /**
   * The read path validates the tree, including the required jweToken and its nested structure,
   * before binding. Input without jweToken fails instead of producing an object with a null token.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
      @SuppressWarnings("unchecked")
      @Override
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
         if (!DecryptVerifyRequest.class.isAssignableFrom(type.getRawType())) {
             return null;
         }
         final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
         // Taking the delegate adapter keeps this factory out of its own lookup and avoids
         // infinite recursion.
         final TypeAdapter<DecryptVerifyRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(DecryptVerifyRequest.class));
    
         return (TypeAdapter<T>) new TypeAdapter<DecryptVerifyRequest>() {
             @Override
             public void write(JsonWriter out, DecryptVerifyRequest value) throws IOException {
                 JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
                 elementAdapter.write(out, obj);
             }

             @Override
             public DecryptVerifyRequest read(JsonReader in) throws IOException {
                 JsonElement jsonElement = elementAdapter.read(in);
                 validateJsonElement(jsonElement);
                 return thisAdapter.fromJsonTree(jsonElement);
             }

         }.nullSafe();
      }
  }

 /**
  * Create an instance of DecryptVerifyRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of DecryptVerifyRequest
  * @throws IllegalArgumentException if the JSON string is invalid with respect to DecryptVerifyRequest
  */
  public static DecryptVerifyRequest fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, DecryptVerifyRequest.class);
  }

 /**
  * Convert an instance of DecryptVerifyRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
