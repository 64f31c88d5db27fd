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
import java.net.URI;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Device authorization response: the authorization server tells the device
 * which {@code device_code} + {@code user_code} to show the user, and how long
 * (in seconds, minimum) is allowed between token-endpoint polls.
 */
public class DeviceAuthorizationResponse {
  /**
   * JSON key for the device code; it also appears in openapiFields, openapiRequiredFields and the
   * key passed to redactIfSensitive, so a rename must touch all of them.
   */
  public static final String SERIALIZED_NAME_DEVICE_CODE = "device_code";
  @SerializedName(SERIALIZED_NAME_DEVICE_CODE)
  @jakarta.annotation.Nonnull
  private String deviceCode;

  public static final String SERIALIZED_NAME_USER_CODE = "user_code";
  @SerializedName(SERIALIZED_NAME_USER_CODE)
  @jakarta.annotation.Nonnull
  private String userCode;

  public static final String SERIALIZED_NAME_VERIFICATION_URI = "verification_uri";
  @SerializedName(SERIALIZED_NAME_VERIFICATION_URI)
  @jakarta.annotation.Nonnull
  private URI verificationUri;

  public static final String SERIALIZED_NAME_EXPIRES_IN = "expires_in";
  @SerializedName(SERIALIZED_NAME_EXPIRES_IN)
  @jakarta.annotation.Nonnull
  private Long expiresIn;

  public static final String SERIALIZED_NAME_INTERVAL = "interval";
  @SerializedName(SERIALIZED_NAME_INTERVAL)
  @jakarta.annotation.Nonnull
  private Long interval;


  /**
   * Fluent setter: assigns and returns this so calls can be chained. Nothing here enforces the
   * Nonnull annotation, so null is stored as given.
   */
  public DeviceAuthorizationResponse deviceCode(@jakarta.annotation.Nonnull String deviceCode) {
    this.deviceCode = deviceCode;
    return this;
  }

   /**
   * The {@code device_code} that will be exchanged for an access token at the token endpoint.
   * @return deviceCode
  **/
  @jakarta.annotation.Nonnull
  public String getDeviceCode() {
    return deviceCode;
  }


  public void setDeviceCode(@jakarta.annotation.Nonnull String deviceCode) {
    this.deviceCode = deviceCode;
  }


  public DeviceAuthorizationResponse userCode(@jakarta.annotation.Nonnull String userCode) {
    this.userCode = userCode;
    return this;
  }

   /**
   * The {@code user_code} the end-user types into the verification page.
   * @return userCode
  **/
  @jakarta.annotation.Nonnull
  public String getUserCode() {
    return userCode;
  }


  public void setUserCode(@jakarta.annotation.Nonnull String userCode) {
    this.userCode = userCode;
  }


  public DeviceAuthorizationResponse verificationUri(@jakarta.annotation.Nonnull URI verificationUri) {
    this.verificationUri = verificationUri;
    return this;
  }

   /**
   * The URI where the end-user enters the {@code user_code}.
   * @return verificationUri
  **/
  @jakarta.annotation.Nonnull
  public URI getVerificationUri() {
    return verificationUri;
  }


  public void setVerificationUri(@jakarta.annotation.Nonnull URI verificationUri) {
    this.verificationUri = verificationUri;
  }


  /**
   * Seconds, boxed as Long. No range check is made here; zero or negative values pass through
   * unchanged.
   */
  public DeviceAuthorizationResponse expiresIn(@jakarta.annotation.Nonnull Long expiresIn) {
    this.expiresIn = expiresIn;
    return this;
  }

   /**
   * Lifetime (seconds) of the {@code device_code} and {@code user_code}.
   * @return expiresIn
  **/
  @jakarta.annotation.Nonnull
  public Long getExpiresIn() {
    return expiresIn;
  }


  public void setExpiresIn(@jakarta.annotation.Nonnull Long expiresIn) {
    this.expiresIn = expiresIn;
  }


  /**
   * Poll spacing in seconds. No lower bound is applied here, so callers that sleep on it should
   * guard against zero or negative values themselves.
   */
  public DeviceAuthorizationResponse interval(@jakarta.annotation.Nonnull Long interval) {
    this.interval = interval;
    return this;
  }

   /**
   * Minimum seconds the device must wait between token-endpoint poll requests.
   * @return interval
  **/
  @jakarta.annotation.Nonnull
  public Long getInterval() {
    return interval;
  }


  public void setInterval(@jakarta.annotation.Nonnull Long interval) {
    this.interval = interval;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class match rather than instanceof, so a subclass instance never equals a base
    // instance even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceAuthorizationResponse deviceAuthorizationResponse = (DeviceAuthorizationResponse) o;
    return Objects.equals(this.deviceCode, deviceAuthorizationResponse.deviceCode) &&
        Objects.equals(this.userCode, deviceAuthorizationResponse.userCode) &&
        Objects.equals(this.verificationUri, deviceAuthorizationResponse.verificationUri) &&
        Objects.equals(this.expiresIn, deviceAuthorizationResponse.expiresIn) &&
        Objects.equals(this.interval, deviceAuthorizationResponse.interval);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, keeping equal objects' hashes equal;
    // change both together.
    return Objects.hash(deviceCode, userCode, verificationUri, expiresIn, interval);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeviceAuthorizationResponse {\n");
    // Each value goes through redactIfSensitive keyed by its JSON name, so whether the device and
    // user codes are masked is decided there, not here.
    sb.append("    deviceCode: ").append(toIndentedString(StringUtil.redactIfSensitive("device_code", deviceCode))).append("\n");
    sb.append("    userCode: ").append(toIndentedString(StringUtil.redactIfSensitive("user_code", userCode))).append("\n");
    sb.append("    verificationUri: ").append(toIndentedString(StringUtil.redactIfSensitive("verification_uri", verificationUri))).append("\n");
    sb.append("    expiresIn: ").append(toIndentedString(StringUtil.redactIfSensitive("expires_in", expiresIn))).append("\n");
    sb.append("    interval: ").append(toIndentedString(StringUtil.redactIfSensitive("interval", interval))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Only embedded newlines gain four spaces, so multi-line values stay nested under their label;
    // null prints as the literal text null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }


  /**
   * Public and mutable: code that adds or removes names here changes what both validators accept
   * for every caller.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("device_code");
    openapiFields.add("user_code");
    openapiFields.add("verification_uri");
    openapiFields.add("expires_in");
    openapiFields.add("interval");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("device_code");
    openapiRequiredFields.add("user_code");
    openapiRequiredFields.add("verification_uri");
    openapiRequiredFields.add("expires_in");
    openapiRequiredFields.add("interval");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to DeviceAuthorizationResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // Every field is required, so a null element always fails here rather than reaching the
        // loop below.
        if (!DeviceAuthorizationResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in DeviceAuthorizationResponse is not found in the empty JSON string", DeviceAuthorizationResponse.openapiRequiredFields.toString()));
        }
      }
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected DeviceAuthorizationResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : DeviceAuthorizationResponse.openapiRequiredFields) {
        // A key present with JSON null value yields a JsonNull, not Java null, so it passes this
        // presence check; the isJsonPrimitive checks below then reject it for the three string
        // fields.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Only the string-valued fields get a primitive check; expires_in and interval are left to
      // Gson's numeric conversion, which throws on unconvertible input.
      if (!jsonObj.get("device_code").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `device_code` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("device_code"))));
      }
      if (!jsonObj.get("user_code").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `user_code` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("user_code"))));
      }
      if (!jsonObj.get("verification_uri").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `verification_uri` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("verification_uri"))));
      }
  }

 /**
  * Validates that the given JSON Element exactly matches this Candidate class and throws an exception if issues found
  *
  * @param jsonElement JSON Element to validate
  * @throws IOException if there's an error processing JSON
  * @throws IllegalArgumentException if the JSON string is invalid with respect to DeviceAuthorizationResponse
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // First validate basic constraints (required fields)
    validateJsonElement(jsonElement);
    // After validateJsonElement succeeds the element is a JSON object, so getAsJsonObject cannot
    // fail here. Any key outside openapiFields is rejected, so a server adding a field makes this
    // stricter check fail while plain reading still works.
    if (jsonElement != null) {
      // Check for unknown properties
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!DeviceAuthorizationResponse.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `DeviceAuthorizationResponse` properties", entry.getKey()));
        }
      }

    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson try other factories for unrelated types; subclasses are also
       // handled by this factory.
       if (!DeviceAuthorizationResponse.class.isAssignableFrom(type.getRawType())) {
         return null;
       }

       // The delegate adapter skips this factory, so thisAdapter does the plain reflective mapping
       // without recursing back into create.
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       final TypeAdapter<DeviceAuthorizationResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(DeviceAuthorizationResponse.class));

       return (TypeAdapter<T>) new TypeAdapter<DeviceAuthorizationResponse>() {
           @Override
           public void write(JsonWriter out, DeviceAuthorizationResponse value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public DeviceAuthorizationResponse read(JsonReader in) throws IOException {
             // The whole value is read into a tree first so it can be validated before mapping;
             // unknown keys are allowed on this path.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of DeviceAuthorizationResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of DeviceAuthorizationResponse
  * @throws IOException if the JSON string is invalid with respect to DeviceAuthorizationResponse
  */
  public static DeviceAuthorizationResponse fromJson(String jsonString) throws IOException {
    // Goes through the shared Gson from JSON, which must have this class's factory registered for
    // validation to run.
    return JSON.getGson().fromJson(jsonString, DeviceAuthorizationResponse.class);
  }

 /**
  * Convert an instance of DeviceAuthorizationResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
