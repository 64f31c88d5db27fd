/*
 * Holds the options for a user authentication request (challenge, relying-party id, timeout,
 * user-verification mode and allowed credentials) and maps them to and from JSON with Gson.
 * Reading through CustomTypeAdapterFactory parses the input to a tree and checks it with
 * validateJsonElement. The delegate adapter then builds the object, and afterwards the raw
 * userVerification text is stored in a transient field. Writing runs the other way: the delegate
 * builds a tree, and writeEnumWireValues puts back that stored text when the enum is the unknown
 * fallback, so an unrecognised mode survives a read-then-write round trip. fromJson and toJson go
 * through the Gson returned by JSON.getGson().
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import jakarta.annotation.Nonnull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The options passed to the authenticator when authenticating a user.
 */
public class PublicKeyRequestOptions {
  public static final String SERIALIZED_NAME_CHALLENGE = "challenge";
  @SerializedName("challenge")
  @Nonnull
  private String challenge;

  public static final String SERIALIZED_NAME_RP_ID = "rpId";
  @SerializedName("rpId")
  @Nonnull
  private String rpId;

  public static final String SERIALIZED_NAME_TIMEOUT = "timeout";
  @SerializedName("timeout")
  @Nonnull
  private Long timeout;

  @JsonAdapter(UserVerificationEnum.Adapter.class)
  public enum UserVerificationEnum {
    
    REQUIRED("required"),
    
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    UserVerificationEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Does a linear search by exact, case-sensitive wire text and never throws. Example:
     * "required" gives REQUIRED, while "preferred", "REQUIRED" or null all give
     * UNKNOWN_DEFAULT_OPEN_API.
     */
    public static UserVerificationEnum fromValue(String value) {
      for (UserVerificationEnum b : UserVerificationEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<UserVerificationEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final UserVerificationEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public UserVerificationEnum read(final JsonReader jsonReader) throws IOException {
        String value =  jsonReader.nextString();
        return UserVerificationEnum.fromValue(value);
      }
    }

    /**
     * Never rejects a value, since fromValue falls back instead of failing and its result is
     * discarded. Only getAsString can throw here, for an element that is not a single primitive.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value =  jsonElement.getAsString();
      UserVerificationEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_USER_VERIFICATION = "userVerification";
  @SerializedName("userVerification")
  @Nonnull
  private UserVerificationEnum userVerification;

  /**
   * Raw userVerification text from the last JSON read. It is transient, so Gson's reflection skips
   * it, and equals and hashCode ignore it; only recordEnumWireValues sets it.
   */
  private transient String userVerificationAsString;

  public static final String SERIALIZED_NAME_ALLOW_CREDENTIALS = "allowCredentials";
  @SerializedName("allowCredentials")
  @Nonnull
  private List<Object> allowCredentials = new ArrayList<>();

  public PublicKeyRequestOptions() { 
  }

  public PublicKeyRequestOptions challenge(@Nonnull String challenge) {
    this.challenge = challenge;
    return this;
  }

   /**
   * The challenge to sign.
   * @return challenge
  **/
  @Nonnull
  public String getChallenge() {
    return challenge;
  }


  public void setChallenge(@Nonnull String challenge) {
    this.challenge = challenge;
  }


  public PublicKeyRequestOptions rpId(@Nonnull String rpId) {
    this.rpId = rpId;
    return this;
  }

   /**
   * The RP&#x27;s identifier.
   * @return rpId
  **/
  @Nonnull
  public String getRpId() {
    return rpId;
  }


  public void setRpId(@Nonnull String rpId) {
    this.rpId = rpId;
  }


  public PublicKeyRequestOptions timeout(@Nonnull Long timeout) {
    this.timeout = timeout;
    return this;
  }

   /**
   * The timeout for this request.
   * @return timeout
  **/
  @Nonnull
  public Long getTimeout() {
    return timeout;
  }


  public void setTimeout(@Nonnull Long timeout) {
    this.timeout = timeout;
  }


  public PublicKeyRequestOptions userVerification(@Nonnull UserVerificationEnum userVerification) {
    this.userVerification = userVerification;
    return this;
  }

  @Nonnull
  public UserVerificationEnum getUserVerification() {
    return userVerification;
  }


  public void setUserVerification(@Nonnull UserVerificationEnum userVerification) {
    this.userVerification = userVerification;
  }

  /**
   * Example: after reading "preferred" the enum is UNKNOWN_DEFAULT_OPEN_API and this returns
   * "preferred". After reading "required" it returns "required". setUserVerification does not
   * touch the stored text, so an unknown value set in code returns whatever text the last read
   * left, or null.
   */
  public String getUserVerificationAsString() {
    if (userVerification == null) {
      return null;
    } else {
      return userVerification == UserVerificationEnum.UNKNOWN_DEFAULT_OPEN_API ? userVerificationAsString : String.valueOf(userVerification.getValue());
    }
  }

  /**
   * Stores the given list itself, so later addAllowCredentialsItem calls change the caller's list,
   * and add fails if that list is unmodifiable.
   */
  public PublicKeyRequestOptions allowCredentials(@Nonnull List<Object> allowCredentials) {
    this.allowCredentials = allowCredentials;
    return this;
  }

  /**
   * Creates a list first when a setter has left the field null.
   */
  public PublicKeyRequestOptions addAllowCredentialsItem(Object allowCredentialsItem) {
    if (this.allowCredentials == null) {
      this.allowCredentials = new ArrayList<>();
    }
    this.allowCredentials.add(allowCredentialsItem);
    return this;
  }

   /**
   * The credentials that can satisfy this request.
   * @return allowCredentials
  **/
  @Nonnull
  public List<Object> getAllowCredentials() {
    return allowCredentials;
  }


  public void setAllowCredentials(@Nonnull List<Object> allowCredentials) {
    this.allowCredentials = allowCredentials;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PublicKeyRequestOptions publicKeyRequestOptions = (PublicKeyRequestOptions) o;
    // Two instances read from "preferred" and "discouraged" compare equal here, because both hold
    // UNKNOWN_DEFAULT_OPEN_API and the raw text is not compared.
    return Objects.equals(this.challenge, publicKeyRequestOptions.challenge) &&
        Objects.equals(this.rpId, publicKeyRequestOptions.rpId) &&
        Objects.equals(this.timeout, publicKeyRequestOptions.timeout) &&
        Objects.equals(this.userVerification, publicKeyRequestOptions.userVerification) &&
        Objects.equals(this.allowCredentials, publicKeyRequestOptions.allowCredentials);
  }

  @Override
  public int hashCode() {
    return Objects.hash(challenge, rpId, timeout, userVerification, allowCredentials);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PublicKeyRequestOptions {\n");
    // Each value goes through StringUtil.redactIfSensitive with its JSON key before printing, so
    // any masking depends on the key name.
    sb.append("    challenge: ").append(toIndentedString(StringUtil.redactIfSensitive("challenge", challenge))).append("\n");
    sb.append("    rpId: ").append(toIndentedString(StringUtil.redactIfSensitive("rpId", rpId))).append("\n");
    sb.append("    timeout: ").append(toIndentedString(StringUtil.redactIfSensitive("timeout", timeout))).append("\n");
    sb.append("    userVerification: ").append(toIndentedString(StringUtil.redactIfSensitive("userVerification", userVerification))).append("\n");
    sb.append("    allowCredentials: ").append(toIndentedString(StringUtil.redactIfSensitive("allowCredentials", allowCredentials))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(Object o) {
    // Indents nested multi-line text under its field. Example: "a\nb" becomes "a\n    b".
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * Public, mutable sets filled once in the static block below. The validation methods read them
   * on every call.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  private static void recordEnumWireValues(PublicKeyRequestOptions instance, JsonObject jsonObj) {
    // Records the text for every read, including known values. getUserVerificationAsString
    // consults it only for the fallback constant.
    instance.userVerificationAsString = wireString(jsonObj.get("userVerification"));
  }

  private static void writeEnumWireValues(PublicKeyRequestOptions value, JsonObject obj) {
    // The delegate has already written "unknown_default_open_api" for the fallback. Example: after
    // reading "preferred", this replaces it with "preferred". When no raw text was stored, the
    // placeholder string is sent.
    if (value.userVerification == UserVerificationEnum.UNKNOWN_DEFAULT_OPEN_API &&
        value.userVerificationAsString != null) {
      obj.addProperty("userVerification", value.userVerificationAsString);
    }
  }

  private static String wireString(JsonElement element) {
    // A missing key or JSON null gives null. A number or boolean gives its text, such as "5".
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("challenge");
    openapiFields.add("rpId");
    openapiFields.add("timeout");
    openapiFields.add("userVerification");
    openapiFields.add("allowCredentials");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("challenge");
    openapiRequiredFields.add("rpId");
    openapiRequiredFields.add("timeout");
    openapiRequiredFields.add("userVerification");
    openapiRequiredFields.add("allowCredentials");
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IllegalArgumentException if the JSON Element is invalid with respect to PublicKeyRequestOptions
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // The required set is never empty, so a null element always throws here.
      if (jsonElement == null) {
        if (!PublicKeyRequestOptions.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in PublicKeyRequestOptions is not found in the empty JSON string", PublicKeyRequestOptions.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected PublicKeyRequestOptions to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : PublicKeyRequestOptions.openapiRequiredFields) {
          // A key present with JSON null counts as found here. For challenge, rpId and
          // userVerification it is then rejected by the primitive checks below.
          if (jsonElement.getAsJsonObject().get(requiredField) == null) {
              throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
          }
      }
      // timeout has no type check in this method, so how its value is parsed is left to the
      // delegate adapter.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      if (!jsonObj.get("challenge").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `challenge` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("challenge"))));
      }
      if (!jsonObj.get("rpId").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `rpId` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("rpId"))));
      }
      if (!jsonObj.get("userVerification").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `userVerification` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("userVerification"))));
      }
      // validate the required field `userVerification`
      UserVerificationEnum.validateJsonElement(jsonObj.get("userVerification"));
      // ensure the required json array is present
      if (jsonObj.get("allowCredentials") == null) {
          throw new IllegalArgumentException("Expected the field `linkedContent` to be an array in the JSON string but got `null`");
      } else if (!jsonObj.get("allowCredentials").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `allowCredentials` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("allowCredentials"))));
      }
  }

  /**
   * Runs the full validation first, then rejects any key outside openapiFields. Example: an
   * otherwise valid object with "extra": 1 throws naming `extra`.
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    PublicKeyRequestOptions.validateJsonElement(jsonElement);

    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!PublicKeyRequestOptions.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `PublicKeyRequestOptions` properties", entry.getKey()));
        }
      }
    }
  }

 public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson try other factories for unrelated types.
       if (!PublicKeyRequestOptions.class.isAssignableFrom(type.getRawType())) {
         return null;
       }

       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the reflective adapter does the field mapping
       // without recursing back here.
       final TypeAdapter<PublicKeyRequestOptions> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(PublicKeyRequestOptions.class));

       return (TypeAdapter<T>) new TypeAdapter<PublicKeyRequestOptions>() {
           @Override
           public void write(JsonWriter out, PublicKeyRequestOptions value) throws IOException {
             // The fallback text must be patched into the tree after the delegate writes it, or
             // the placeholder would be sent.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public PublicKeyRequestOptions read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs on the tree before binding, so missing or mistyped fields fail with
             // these messages rather than being bound as null.
             validateJsonElement(jsonElement);
             PublicKeyRequestOptions instance = thisAdapter.fromJsonTree(jsonElement);
             // Must follow fromJsonTree, because the delegate creates the instance that receives
             // the raw text.
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
 }

  /**
   * Create an instance of PublicKeyRequestOptions given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of PublicKeyRequestOptions
   */
  public static PublicKeyRequestOptions fromJson(String jsonString) throws IOException {
    // Behaviour depends on the adapters registered in the shared Gson. Invalid input surfaces as
    // the IllegalArgumentException from validateJsonElement only when CustomTypeAdapterFactory is
    // among them.
    return JSON.getGson().fromJson(jsonString, PublicKeyRequestOptions.class);
  }

  /**
   * Convert an instance of PublicKeyRequestOptions to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    // Output keeps an unknown userVerification's raw text only when the shared Gson uses
    // CustomTypeAdapterFactory.
    return JSON.getGson().toJson(this);
  }
}
