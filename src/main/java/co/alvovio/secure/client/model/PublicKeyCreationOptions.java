/*
 * Holds the options for creating a public-key credential as a Gson-mapped bean, with fluent and
 * plain setters over nine required properties. The attestation value is an enum that maps any
 * unrecognised wire string to UNKNOWN_DEFAULT_OPEN_API, while the raw string is kept in a
 * transient field so it can be read back and re-emitted. CustomTypeAdapterFactory connects these
 * parts. On read it parses a JSON tree, runs validateJsonElement, binds through Gson's delegate
 * adapter and then records the raw attestation string. On write it builds the delegate's tree and
 * swaps the raw attestation string back in before output. fromJson and toJson go through the
 * shared Gson from JSON.getGson().
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
 * Relying Party-specific options and parameters to complete the registration ceremony promoting one or more authenticators to registered Credentials.
 */
public class PublicKeyCreationOptions {
  public static final String SERIALIZED_NAME_CHALLENGE = "challenge";
  @SerializedName(SERIALIZED_NAME_CHALLENGE)
  @Nonnull
  private String challenge;

  public static final String SERIALIZED_NAME_RP = "rp";
  @SerializedName(SERIALIZED_NAME_RP)
  @Nonnull
  private PublicKeyCreationRelyingParty rp;

  public static final String SERIALIZED_NAME_USER = "user";
  @SerializedName(SERIALIZED_NAME_USER)
  @Nonnull
  private PublicKeyCreationUser user;

  /**
   * Starts as an empty list rather than null, so a freshly constructed instance already has a list
   * for addPubKeyCredParamsItem and the getter to work on.
   */
  public static final String SERIALIZED_NAME_PUB_KEY_CRED_PARAMS = "pubKeyCredParams";
  @SerializedName(SERIALIZED_NAME_PUB_KEY_CRED_PARAMS)
  @Nonnull
  private List<PublicKeyCreationCredentialParameters> pubKeyCredParams = new ArrayList<>();

  public static final String SERIALIZED_NAME_TIMEOUT = "timeout";
  @SerializedName(SERIALIZED_NAME_TIMEOUT)
  @Nonnull
  private Long timeout;

  /**
   * Starts as an empty list for the same reason as pubKeyCredParams.
   */
  public static final String SERIALIZED_NAME_EXCLUDE_CREDENTIALS = "excludeCredentials";
  @SerializedName(SERIALIZED_NAME_EXCLUDE_CREDENTIALS)
  @Nonnull
  private List<PublicKeyCreationCredentialDescriptor> excludeCredentials = new ArrayList<>();

  public static final String SERIALIZED_NAME_AUTHENTICATOR_SELECTION = "authenticatorSelection";
  @SerializedName(SERIALIZED_NAME_AUTHENTICATOR_SELECTION)
  @Nonnull
  private PublicKeyCreationAuthenticatorSelection authenticatorSelection;

  /**
   * Sets the preference for attestation to be conveyed by the authenticator.
   */
  @JsonAdapter(AttestationEnum.Adapter.class)
  public enum AttestationEnum {
    NONE("none"),
    DIRECT("direct"),
    /**
     * This is the catch-all constant that fromValue returns for any string that matches neither
     * "none" nor "direct", for example "indirect".
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");
    private String value;

    AttestationEnum(String value) {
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
     * Does a linear, case-sensitive exact match over the constants and never returns null. A null
     * argument matches nothing and yields UNKNOWN_DEFAULT_OPEN_API, as does "Direct".
     */
    public static AttestationEnum fromValue(String value) {
      for (AttestationEnum b : AttestationEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    /**
     * Read maps the wire string through fromValue, so unknown strings become
     * UNKNOWN_DEFAULT_OPEN_API. Write emits getValue(), so on its own an unknown value would be
     * written as "unknown_default_open_api".
     */
    public static class Adapter extends TypeAdapter<AttestationEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final AttestationEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public AttestationEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return AttestationEnum.fromValue(value);
      }
    }

    /**
     * fromValue has no failure path, so this check rejects nothing for an unknown string; it can
     * fail only where Gson's getAsString itself throws for the element's kind.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      AttestationEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_ATTESTATION = "attestation";
  @SerializedName(SERIALIZED_NAME_ATTESTATION)
  @Nonnull
  private AttestationEnum attestation;

  /**
   * Gson's reflective adapter skips transient fields, so this is filled only by
   * recordEnumWireValues after a read. It is consulted only while attestation is
   * UNKNOWN_DEFAULT_OPEN_API.
   */
  private transient String attestationAsString;

  public static final String SERIALIZED_NAME_EXTENSIONS = "extensions";
  @SerializedName(SERIALIZED_NAME_EXTENSIONS)
  @Nonnull
  private PublicKeyCreationExtensions extensions;

  /**
   * Leaves every field null except the two lists, so a bean built in code must set all the others
   * before it will pass validation when read back.
   */
  public PublicKeyCreationOptions() {}

  public PublicKeyCreationOptions challenge(@Nonnull String challenge) {
    this.challenge = challenge;
    return this;
  }

  /**
   * Challenge that the platform uses for the cryptographic signature.
   * @return challenge
   */
  @Nonnull
  public String getChallenge() {
    return challenge;
  }

  public void setChallenge(@Nonnull String challenge) {
    this.challenge = challenge;
  }

  public PublicKeyCreationOptions rp(@Nonnull PublicKeyCreationRelyingParty rp) {
    this.rp = rp;
    return this;
  }

  /**
   * Relying Party metadata.
   * @return rp
   */
  @Nonnull
  public PublicKeyCreationRelyingParty getRp() {
    return rp;
  }

  public void setRp(@Nonnull PublicKeyCreationRelyingParty rp) {
    this.rp = rp;
  }

  public PublicKeyCreationOptions user(@Nonnull PublicKeyCreationUser user) {
    this.user = user;
    return this;
  }

  /**
   * User account metadata.
   * @return user
   */
  @Nonnull
  public PublicKeyCreationUser getUser() {
    return user;
  }

  public void setUser(@Nonnull PublicKeyCreationUser user) {
    this.user = user;
  }

  /**
   * Stores the caller's list reference as is, so later changes to that list show through this
   * object, and addPubKeyCredParamsItem will fail if the list is unmodifiable.
   */
  public PublicKeyCreationOptions pubKeyCredParams(@Nonnull List<PublicKeyCreationCredentialParameters> pubKeyCredParams) {
    this.pubKeyCredParams = pubKeyCredParams;
    return this;
  }

  /**
   * Recreates the list only when it is null, for example after pubKeyCredParams(null). Otherwise
   * it appends to whatever list is stored.
   */
  public PublicKeyCreationOptions addPubKeyCredParamsItem(PublicKeyCreationCredentialParameters pubKeyCredParamsItem) {
    if (this.pubKeyCredParams == null) {
      this.pubKeyCredParams = new ArrayList<>();
    }
    this.pubKeyCredParams.add(pubKeyCredParamsItem);
    return this;
  }

  /**
   * An array of supported signature methods in order of relying party preference.
   * @return pubKeyCredParams
   */
  @Nonnull
  public List<PublicKeyCreationCredentialParameters> getPubKeyCredParams() {
    // Returns the stored list itself, so a caller who mutates it changes this object and its
    // equals/hashCode.
    return pubKeyCredParams;
  }

  public void setPubKeyCredParams(@Nonnull List<PublicKeyCreationCredentialParameters> pubKeyCredParams) {
    this.pubKeyCredParams = pubKeyCredParams;
  }

  public PublicKeyCreationOptions timeout(@Nonnull Long timeout) {
    this.timeout = timeout;
    return this;
  }

  /**
   * A hint as to the time the calling web application is willing to wait for the creation operation to complete.
   * @return timeout
   */
  @Nonnull
  public Long getTimeout() {
    return timeout;
  }

  public void setTimeout(@Nonnull Long timeout) {
    this.timeout = timeout;
  }

  /**
   * Like pubKeyCredParams(...), this keeps the caller's list reference rather than a copy.
   */
  public PublicKeyCreationOptions excludeCredentials(@Nonnull List<PublicKeyCreationCredentialDescriptor> excludeCredentials) {
    this.excludeCredentials = excludeCredentials;
    return this;
  }

  /**
   * Recreates the list when it is null and otherwise appends in place, which needs a mutable
   * stored list.
   */
  public PublicKeyCreationOptions addExcludeCredentialsItem(PublicKeyCreationCredentialDescriptor excludeCredentialsItem) {
    if (this.excludeCredentials == null) {
      this.excludeCredentials = new ArrayList<>();
    }
    this.excludeCredentials.add(excludeCredentialsItem);
    return this;
  }

  /**
   * A list of created public key credentials for authenticators that are to be explicitly excluded from participating.
   * @return excludeCredentials
   */
  @Nonnull
  public List<PublicKeyCreationCredentialDescriptor> getExcludeCredentials() {
    return excludeCredentials;
  }

  public void setExcludeCredentials(@Nonnull List<PublicKeyCreationCredentialDescriptor> excludeCredentials) {
    this.excludeCredentials = excludeCredentials;
  }

  public PublicKeyCreationOptions authenticatorSelection(@Nonnull PublicKeyCreationAuthenticatorSelection authenticatorSelection) {
    this.authenticatorSelection = authenticatorSelection;
    return this;
  }

  /**
   * Authenticator selection criteria.
   * @return authenticatorSelection
   */
  @Nonnull
  public PublicKeyCreationAuthenticatorSelection getAuthenticatorSelection() {
    return authenticatorSelection;
  }

  public void setAuthenticatorSelection(@Nonnull PublicKeyCreationAuthenticatorSelection authenticatorSelection) {
    this.authenticatorSelection = authenticatorSelection;
  }

  public PublicKeyCreationOptions attestation(@Nonnull AttestationEnum attestation) {
    this.attestation = attestation;
    return this;
  }

  /**
   * Sets the preference for attestation to be conveyed by the authenticator.
   * @return attestation
   */
  @Nonnull
  public AttestationEnum getAttestation() {
    return attestation;
  }

  /**
   * Does not clear attestationAsString. After a read of "indirect", setting NONE makes
   * getAttestationAsString return "none", but setting UNKNOWN_DEFAULT_OPEN_API again brings back
   * "indirect".
   */
  public void setAttestation(@Nonnull AttestationEnum attestation) {
    this.attestation = attestation;
  }

  /**
   * Resolves the wire form. If attestation is null it returns null. Read "direct" returns
   * "direct". Read "indirect" gives attestation UNKNOWN_DEFAULT_OPEN_API, so this returns the
   * recorded "indirect". UNKNOWN_DEFAULT_OPEN_API set in code on a fresh instance returns null.
   */
  public String getAttestationAsString() {
    if (this.attestation == null) {
      return null;
    }
    if (this.attestation == AttestationEnum.UNKNOWN_DEFAULT_OPEN_API) {
      return this.attestationAsString;
    }
    return String.valueOf(this.attestation.getValue());
  }

  public PublicKeyCreationOptions extensions(@Nonnull PublicKeyCreationExtensions extensions) {
    this.extensions = extensions;
    return this;
  }

  /**
   * Extension inputs for WebAuthn API.
   * @return extensions
   */
  @Nonnull
  public PublicKeyCreationExtensions getExtensions() {
    return extensions;
  }

  public void setExtensions(@Nonnull PublicKeyCreationExtensions extensions) {
    this.extensions = extensions;
  }

  /**
   * Compares only the nine bound fields, so two instances read with attestation "indirect" and
   * "enterprise" are equal because both hold UNKNOWN_DEFAULT_OPEN_API.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PublicKeyCreationOptions publicKeyCreationOptions = (PublicKeyCreationOptions) o;
    return Objects.equals(this.challenge, publicKeyCreationOptions.challenge) &&
        Objects.equals(this.rp, publicKeyCreationOptions.rp) &&
        Objects.equals(this.user, publicKeyCreationOptions.user) &&
        Objects.equals(this.pubKeyCredParams, publicKeyCreationOptions.pubKeyCredParams) &&
        Objects.equals(this.timeout, publicKeyCreationOptions.timeout) &&
        Objects.equals(this.excludeCredentials, publicKeyCreationOptions.excludeCredentials) &&
        Objects.equals(this.authenticatorSelection, publicKeyCreationOptions.authenticatorSelection) &&
        Objects.equals(this.attestation, publicKeyCreationOptions.attestation) &&
        Objects.equals(this.extensions, publicKeyCreationOptions.extensions);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, which keeps the two consistent. Mutating a
    // returned list changes the hash.
    return Objects.hash(challenge, rp, user, pubKeyCredParams, timeout, excludeCredentials, authenticatorSelection, attestation, extensions);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PublicKeyCreationOptions {\n");
    // Each value goes through StringUtil.redactIfSensitive, keyed by its property name, before
    // indentation, so what appears for a property is decided by that helper.
    sb.append("    challenge: ").append(toIndentedString(StringUtil.redactIfSensitive("challenge", challenge))).append("\n");
    sb.append("    rp: ").append(toIndentedString(StringUtil.redactIfSensitive("rp", rp))).append("\n");
    sb.append("    user: ").append(toIndentedString(StringUtil.redactIfSensitive("user", user))).append("\n");
    sb.append("    pubKeyCredParams: ").append(toIndentedString(StringUtil.redactIfSensitive("pubKeyCredParams", pubKeyCredParams))).append("\n");
    sb.append("    timeout: ").append(toIndentedString(StringUtil.redactIfSensitive("timeout", timeout))).append("\n");
    sb.append("    excludeCredentials: ").append(toIndentedString(StringUtil.redactIfSensitive("excludeCredentials", excludeCredentials))).append("\n");
    sb.append("    authenticatorSelection: ").append(toIndentedString(StringUtil.redactIfSensitive("authenticatorSelection", authenticatorSelection))).append("\n");
    sb.append("    attestation: ").append(toIndentedString(StringUtil.redactIfSensitive("attestation", attestation))).append("\n");
    sb.append("    extensions: ").append(toIndentedString(StringUtil.redactIfSensitive("extensions", extensions))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Indents the continuation lines of a nested object's multi-line toString by four spaces to
    // line up under the property label. A null value prints as "null".
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * The full set of known property names, used by validateJsonElementAsCandidate to reject extra
   * keys. Both sets are public, mutable statics shared by every caller.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    openapiFields = new HashSet<String>();
    openapiFields.add("challenge");
    openapiFields.add("rp");
    openapiFields.add("user");
    openapiFields.add("pubKeyCredParams");
    openapiFields.add("timeout");
    openapiFields.add("excludeCredentials");
    openapiFields.add("authenticatorSelection");
    openapiFields.add("attestation");
    openapiFields.add("extensions");

    // All nine properties are listed as required, so validateJsonElement rejects an object that
    // lacks any one of these keys.
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("challenge");
    openapiRequiredFields.add("rp");
    openapiRequiredFields.add("user");
    openapiRequiredFields.add("pubKeyCredParams");
    openapiRequiredFields.add("timeout");
    openapiRequiredFields.add("excludeCredentials");
    openapiRequiredFields.add("authenticatorSelection");
    openapiRequiredFields.add("attestation");
    openapiRequiredFields.add("extensions");
  }

  /**
   * Called after fromJsonTree has built the instance. It stores the raw attestation text, or null
   * when the key is absent or JSON null.
   */
  private static void recordEnumWireValues(PublicKeyCreationOptions instance, JsonObject jsonObj) {
    instance.attestationAsString = wireString(jsonObj.get("attestation"));
  }

  /**
   * Overrides the tree only for an unknown value that has a recorded raw string. This lets
   * "indirect" round-trip as "indirect" instead of "unknown_default_open_api"; known values keep
   * the delegate's output.
   */
  private static void writeEnumWireValues(PublicKeyCreationOptions value, JsonObject obj) {
    if (value.attestation == AttestationEnum.UNKNOWN_DEFAULT_OPEN_API && value.attestationAsString != null) {
      obj.addProperty("attestation", value.attestationAsString);
    }
  }

  /**
   * Turns a missing key and an explicit JSON null into the same null result.
   */
  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to PublicKeyCreationOptions
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // The required set is non-empty, so a null element always ends here with
      // IllegalArgumentException rather than the declared IOException.
      if (jsonElement == null) {
        if (!PublicKeyCreationOptions.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in PublicKeyCreationOptions is not found in the empty JSON string", PublicKeyCreationOptions.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected PublicKeyCreationOptions to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // The presence test is get(...) == null, so a key present with JSON null passes here and is
      // left to the later per-field checks. For challenge, JsonNull is not a primitive, so it is
      // rejected at the next check.
      for (String requiredField : PublicKeyCreationOptions.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Any primitive passes, so a number or boolean challenge is accepted here as well as a
      // string.
      if (!jsonObj.get("challenge").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `challenge` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("challenge"))));
      }

      // validate the required field `rp`
      PublicKeyCreationRelyingParty.validateJsonElement(jsonObj.get("rp"));

      // validate the required field `user`
      PublicKeyCreationUser.validateJsonElement(jsonObj.get("user"));
      // ensure the json data is an array
      if (jsonObj.get("pubKeyCredParams") != null && !jsonObj.get("pubKeyCredParams").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `pubKeyCredParams` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("pubKeyCredParams"))));
      }

      if (jsonObj.get("pubKeyCredParams") != null) { // data not null
      // Each array element is validated by the nested type's own validator, and an empty array
      // passes with no checks.
      JsonArray jsonArraypubKeyCredParams = jsonObj.getAsJsonArray("pubKeyCredParams");
      // validate the json data structure
      for (int i = 0; i < jsonArraypubKeyCredParams.size(); i++) {
        PublicKeyCreationCredentialParameters.validateJsonElement(jsonArraypubKeyCredParams.get(i));
      };
      }
      // ensure the json data is an array
      if (jsonObj.get("excludeCredentials") != null && !jsonObj.get("excludeCredentials").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `excludeCredentials` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("excludeCredentials"))));
      }

      if (jsonObj.get("excludeCredentials") != null) { // data not null
      // Validates each descriptor in order. The first invalid element throws, and the elements
      // after it are not checked.
      JsonArray jsonArrayexcludeCredentials = jsonObj.getAsJsonArray("excludeCredentials");
      // validate the json data structure
      for (int i = 0; i < jsonArrayexcludeCredentials.size(); i++) {
        PublicKeyCreationCredentialDescriptor.validateJsonElement(jsonArrayexcludeCredentials.get(i));
      };
      }
      // validate the required field `authenticatorSelection`
      PublicKeyCreationAuthenticatorSelection.validateJsonElement(jsonObj.get("authenticatorSelection"));
      // The primitive check is the real gate for attestation, because the enum check that follows
      // accepts any string.
      if (!jsonObj.get("attestation").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `attestation` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("attestation"))));
      }
        AttestationEnum.validateJsonElement(jsonObj.get("attestation"));

      // validate the required field `extensions`
      PublicKeyCreationExtensions.validateJsonElement(jsonObj.get("extensions"));
  }

  /**
   * Validates a JSON Element (candidate) and throws an exception if issues found.
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to PublicKeyCreationOptions
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // first run the validator for a regular JSON Element
    validateJsonElement(jsonElement);
    // next, check for any additional fields
    if (jsonElement != null) {
      // validateJsonElement has already confirmed that this is a JSON object with all required
      // keys, so only extra keys remain to check.
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        // Any key outside openapiFields fails. For example, an object with a "hints" property
        // passes validateJsonElement but is rejected here.
        if (!PublicKeyCreationOptions.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `PublicKeyCreationOptions` properties", entry.getKey()));
        }
      }
    }
  }

 public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null for unrelated types lets Gson fall through to its other adapter factories.
       if (!PublicKeyCreationOptions.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'PublicKeyCreationOptions' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and returns the next adapter for the class, so
       // binding does not recurse back into this wrapper.
       final TypeAdapter<PublicKeyCreationOptions> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(PublicKeyCreationOptions.class));

       // nullSafe wraps the adapter so a JSON null reads as a null object and a null value writes
       // as JSON null, without reaching validation or the enum hooks.
       return (TypeAdapter<T>) new TypeAdapter<PublicKeyCreationOptions>() {
           @Override
           public void write(JsonWriter out, PublicKeyCreationOptions value) throws IOException {
             // The order matters: the delegate builds the tree first, writeEnumWireValues then
             // patches attestation, and only then is the tree written out.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             PublicKeyCreationOptions.writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public PublicKeyCreationOptions read(JsonReader in) throws IOException {
             // Validating the parsed tree before binding means malformed input fails with the
             // explicit messages above instead of partway through reflective binding.
             JsonElement jsonElement = elementAdapter.read(in);
             PublicKeyCreationOptions.validateJsonElement(jsonElement);
             PublicKeyCreationOptions instance = thisAdapter.fromJsonTree(jsonElement);
             // This step must come after fromJsonTree, because it fills the transient field on the
             // instance that the delegate has just created.
             PublicKeyCreationOptions.recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
 }

  /**
   * Create an instance of PublicKeyCreationOptions given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of PublicKeyCreationOptions
   * @throws IOException if the JSON string is invalid with respect to PublicKeyCreationOptions
   */
  public static PublicKeyCreationOptions fromJson(String jsonString) throws IOException {
    // Parses with the shared Gson instance. Malformed JSON surfaces through Gson's exceptions, and
    // validation failures surface as IllegalArgumentException.
    return JSON.getGson().fromJson(jsonString, PublicKeyCreationOptions.class);
  }

  /**
   * Convert an instance of PublicKeyCreationOptions to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    // Serialises with the same shared Gson instance that fromJson uses.
    return JSON.getGson().toJson(this);
  }
}
