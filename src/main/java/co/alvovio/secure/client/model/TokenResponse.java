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
 * OAuth 2.0 token endpoint success response; "access_token" and "expires_in" are required.
 */
public class TokenResponse {
  /**
   * JSON keys are snake_case while the Java fields are camelCase. Rename through these constants
   * and the openapiFields sets together, because validation and toString use the JSON names.
   */
  public static final String SERIALIZED_NAME_ACCESS_TOKEN = "access_token";
  @SerializedName(SERIALIZED_NAME_ACCESS_TOKEN)
  @jakarta.annotation.Nonnull
  private String accessToken;

  public static final String SERIALIZED_NAME_TOKEN_TYPE = "token_type";
  @SerializedName(SERIALIZED_NAME_TOKEN_TYPE)
  @jakarta.annotation.Nullable
  private String tokenType;

  public static final String SERIALIZED_NAME_EXPIRES_IN = "expires_in";
  @SerializedName(SERIALIZED_NAME_EXPIRES_IN)
  @jakarta.annotation.Nonnull
  private Integer expiresIn;

  public static final String SERIALIZED_NAME_SCOPE = "scope";
  @SerializedName(SERIALIZED_NAME_SCOPE)
  @jakarta.annotation.Nullable
  private String scope;

  /**
   * Every field starts null. access_token and expires_in are enforced only when JSON is read, not
   * on construction or in the setters.
   */
  public TokenResponse() {
  }

  public TokenResponse accessToken(@jakarta.annotation.Nonnull String accessToken) {
    this.accessToken = accessToken;
    return this;
  }

   /**
   * The issued access token.
   * @return accessToken
  **/
  @jakarta.annotation.Nonnull
  public String getAccessToken() {
    return accessToken;
  }


  public void setAccessToken(@jakarta.annotation.Nonnull String accessToken) {
    this.accessToken = accessToken;
  }


  public TokenResponse tokenType(@jakarta.annotation.Nullable String tokenType) {
    this.tokenType = tokenType;
    return this;
  }

   /**
   * Token type, for example "Bearer".
   * @return tokenType
  **/
  @jakarta.annotation.Nullable
  public String getTokenType() {
    return tokenType;
  }


  public void setTokenType(@jakarta.annotation.Nullable String tokenType) {
    this.tokenType = tokenType;
  }


  /**
   * expiresIn is seconds of lifetime, so 3600 means one hour. There is no range check, so zero or
   * a negative value is stored as given.
   */
  public TokenResponse expiresIn(@jakarta.annotation.Nonnull Integer expiresIn) {
    this.expiresIn = expiresIn;
    return this;
  }

   /**
   * Lifetime of the access token in seconds.
   * @return expiresIn
  **/
  @jakarta.annotation.Nonnull
  public Integer getExpiresIn() {
    return expiresIn;
  }


  public void setExpiresIn(@jakarta.annotation.Nonnull Integer expiresIn) {
    this.expiresIn = expiresIn;
  }


  public TokenResponse scope(@jakarta.annotation.Nullable String scope) {
    this.scope = scope;
    return this;
  }

   /**
   * Granted scope, space separated.
   * @return scope
  **/
  @jakarta.annotation.Nullable
  public String getScope() {
    return scope;
  }


  public void setScope(@jakarta.annotation.Nullable String scope) {
    this.scope = scope;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() equality means a subclass instance never equals a plain TokenResponse, even with
    // the same four fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TokenResponse tokenResponse = (TokenResponse) o;
    return Objects.equals(this.accessToken, tokenResponse.accessToken) &&
        Objects.equals(this.tokenType, tokenResponse.tokenType) &&
        Objects.equals(this.expiresIn, tokenResponse.expiresIn) &&
        Objects.equals(this.scope, tokenResponse.scope);
  }

  @Override
  public int hashCode() {
    // Must cover exactly the fields that equals compares, or equal responses could hash
    // differently.
    return Objects.hash(accessToken, tokenType, expiresIn, scope);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TokenResponse {\n");
    // The key passed to redactIfSensitive is the JSON name "access_token", not the Java name, so
    // renaming the field alone does not change this lookup.
    sb.append("    accessToken: ").append(toIndentedString(StringUtil.redactIfSensitive("access_token", accessToken))).append("\n");
    sb.append("    tokenType: ").append(toIndentedString(StringUtil.redactIfSensitive("token_type", tokenType))).append("\n");
    sb.append("    expiresIn: ").append(toIndentedString(StringUtil.redactIfSensitive("expires_in", expiresIn))).append("\n");
    sb.append("    scope: ").append(toIndentedString(StringUtil.redactIfSensitive("scope", scope))).append("\n");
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
   * These sets are public and mutable, and both validate methods read them, so changing them
   * alters what every caller accepts.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("access_token");
    openapiFields.add("token_type");
    openapiFields.add("expires_in");
    openapiFields.add("scope");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("access_token");
    openapiRequiredFields.add("expires_in");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to TokenResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A null element fails because required fields exist. Failures here are unchecked
      // IllegalArgumentException even though IOException is declared.
      if (jsonElement == null) {
        if (!TokenResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in TokenResponse is not found in the empty JSON string", TokenResponse.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected TokenResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : TokenResponse.openapiRequiredFields) {
        // Only a missing key fails here. A key set to JSON null passes this loop and is judged by
        // the checks below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // access_token is known to be present, so get() is not null. A JSON null fails because
      // JsonNull is not a primitive, while numbers and booleans pass.
      if (!jsonObj.get("access_token").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `access_token` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("access_token"))));
      }
      // token_type and scope are optional: an absent key or JSON null is skipped, and only objects
      // or arrays fail.
      if ((jsonObj.get("token_type") != null && !jsonObj.get("token_type").isJsonNull()) && !jsonObj.get("token_type").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `token_type` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("token_type"))));
      }
      // expires_in gets no type check in this method; the delegate adapter parses its value during
      // fromJsonTree.
      if ((jsonObj.get("scope") != null && !jsonObj.get("scope").isJsonNull()) && !jsonObj.get("scope").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `scope` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("scope"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * TokenResponse
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to TokenResponse
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // validateJsonElement has already thrown for a null or non-object element, so getAsJsonObject
    // below always receives an object.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        // Any key not listed in openapiFields fails, so a response with extra properties is
        // rejected only by this stricter variant.
        if (!TokenResponse.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `TokenResponse` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null passes unrelated types on to the next factory.
      if (!TokenResponse.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'TokenResponse' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // The delegate skips this factory so that read and write do not recurse into themselves. It
      // is fetched for TokenResponse itself, so subtypes use the base class's adapter.
      final TypeAdapter<TokenResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(TokenResponse.class));

      // nullSafe() maps a JSON null to null in both directions without calling
      // validateJsonElement.
      return (TypeAdapter<T>) new TypeAdapter<TokenResponse>() {
        @Override
        public void write(JsonWriter out, TokenResponse value) throws IOException {
          // Serializing builds a tree and skips validation, so missing required values are not
          // caught on write.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public TokenResponse read(JsonReader in) throws IOException {
          // The full value is read into a tree first so it can be validated before binding.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of TokenResponse given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of TokenResponse
   * @throws IOException if the JSON string is invalid with respect to TokenResponse
   */
  public static TokenResponse fromJson(String jsonString) throws IOException {
    // Validation applies only if the Gson from JSON.getGson() has CustomTypeAdapterFactory
    // registered. A failed check surfaces as IllegalArgumentException.
    return JSON.getGson().fromJson(jsonString, TokenResponse.class);
  }

  /**
   * Convert an instance of TokenResponse to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
