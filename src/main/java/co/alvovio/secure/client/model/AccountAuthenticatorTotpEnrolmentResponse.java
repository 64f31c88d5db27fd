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

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@jakarta.annotation.Generated(value = "org.openapitools.codegen.java.JavaClientCodegen")
public class AccountAuthenticatorTotpEnrolmentResponse {
  public static final String SERIALIZED_NAME_SECRET = "secret";
  @SerializedName(SERIALIZED_NAME_SECRET)
  @Nonnull
  private String secret;

  public static final String SERIALIZED_NAME_OTPAUTH_URI = "otpauthUri";
  @SerializedName(SERIALIZED_NAME_OTPAUTH_URI)
  @Nonnull
  private String otpauthUri;

  public AccountAuthenticatorTotpEnrolmentResponse() {
  }

  public AccountAuthenticatorTotpEnrolmentResponse secret(@Nonnull String secret) {
    
    this.secret = secret;
    return this;
  }

   /**
   * The TOTP secret.
   * @return secret
  **/
  @jakarta.annotation.Nonnull
  public String getSecret() {
    return secret;
  }


  public void setSecret(@Nonnull String secret) {
    this.secret = secret;
  }


  public AccountAuthenticatorTotpEnrolmentResponse otpauthUri(@Nonnull String otpauthUri) {
    
    this.otpauthUri = otpauthUri;
    return this;
  }

   /**
   * An otpauth URI for the TOTP secret.
   * @return otpauthUri
  **/
  @jakarta.annotation.Nonnull
  public String getOtpauthUri() {
    return otpauthUri;
  }


  public void setOtpauthUri(@Nonnull String otpauthUri) {
    this.otpauthUri = otpauthUri;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AccountAuthenticatorTotpEnrolmentResponse accountAuthenticatorTotpEnrolmentResponse = (AccountAuthenticatorTotpEnrolmentResponse) o;
    return Objects.equals(this.secret, accountAuthenticatorTotpEnrolmentResponse.secret) &&
        Objects.equals(this.otpauthUri, accountAuthenticatorTotpEnrolmentResponse.otpauthUri);
  }

  @Override
  public int hashCode() {
    return Objects.hash(secret, otpauthUri);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AccountAuthenticatorTotpEnrolmentResponse {\n");
    sb.append("    secret: ").append(toIndentedString(StringUtil.redactIfSensitive("secret", secret))).append("\n");
    sb.append("    otpauthUri: ").append(toIndentedString(StringUtil.redactIfSensitive("otpauthUri", otpauthUri))).append("\n");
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
    openapiFields.add("secret");
    openapiFields.add("otpauthUri");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("secret");
    openapiRequiredFields.add("otpauthUri");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to AccountAuthenticatorTotpEnrolmentResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!AccountAuthenticatorTotpEnrolmentResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in AccountAuthenticatorTotpEnrolmentResponse is not found in the empty JSON string", AccountAuthenticatorTotpEnrolmentResponse.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) {
         throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected AccountAuthenticatorTotpEnrolmentResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : AccountAuthenticatorTotpEnrolmentResponse.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      if (!jsonObj.get("secret").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `secret` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("secret"))));
      }
      if (!jsonObj.get("otpauthUri").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `otpauthUri` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("otpauthUri"))));
      }
  }

/**
  * Validates the JSON Element and additionally rejects fields not defined in AccountAuthenticatorTotpEnrolmentResponse.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to AccountAuthenticatorTotpEnrolmentResponse
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : entries) {
          if (!AccountAuthenticatorTotpEnrolmentResponse.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `AccountAuthenticatorTotpEnrolmentResponse` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!AccountAuthenticatorTotpEnrolmentResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'AccountAuthenticatorTotpEnrolmentResponse' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       final TypeAdapter<AccountAuthenticatorTotpEnrolmentResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(AccountAuthenticatorTotpEnrolmentResponse.class));

       return (TypeAdapter<T>) new TypeAdapter<AccountAuthenticatorTotpEnrolmentResponse>() {
           @Override
           public void write(JsonWriter out, AccountAuthenticatorTotpEnrolmentResponse value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public AccountAuthenticatorTotpEnrolmentResponse read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
 }

 /**
  * Create an instance of AccountAuthenticatorTotpEnrolmentResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of AccountAuthenticatorTotpEnrolmentResponse
  * @throws IOException if the JSON string is invalid with respect to AccountAuthenticatorTotpEnrolmentResponse
  */
  public static AccountAuthenticatorTotpEnrolmentResponse fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, AccountAuthenticatorTotpEnrolmentResponse.class);
  }

 /**
  * Convert an instance of AccountAuthenticatorTotpEnrolmentResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }

}
