/*
 * Models an OAuth-style authorization server metadata document as a Gson-bound bean with five
 * string endpoints and a list of DPoP signing algorithms. Reading goes through
 * CustomTypeAdapterFactory: the JSON tree is checked by validateJsonElement, bound by Gson's
 * delegate adapter, and then the raw algorithm strings are saved in a transient field. Writing
 * reverses this, patching the delegate's output so algorithms parsed to the
 * UNKNOWN_DEFAULT_OPEN_API sentinel are emitted as their original strings. The static
 * openapiFields and openapiRequiredFields sets drive the presence and unknown-key checks, and the
 * nested enum maps wire strings to constants, falling back to the sentinel instead of failing.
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
 * Authorization server metadata document.
 */
public class AuthorizationServerMetadata {
  public static final String SERIALIZED_NAME_ISSUER = "issuer";
  @SerializedName(SERIALIZED_NAME_ISSUER)
  @Nonnull
  private String issuer;

  public static final String SERIALIZED_NAME_TOKEN_ENDPOINT = "token_endpoint";
  @SerializedName(SERIALIZED_NAME_TOKEN_ENDPOINT)
  @Nonnull
  private String tokenEndpoint;

  public static final String SERIALIZED_NAME_JWKS_URI = "jwks_uri";
  @SerializedName(SERIALIZED_NAME_JWKS_URI)
  @Nonnull
  private String jwksUri;

  public static final String SERIALIZED_NAME_INTROSPECTION_ENDPOINT = "introspection_endpoint";
  @SerializedName(SERIALIZED_NAME_INTROSPECTION_ENDPOINT)
  @Nonnull
  private String introspectionEndpoint;

  public static final String SERIALIZED_NAME_REVOCATION_ENDPOINT = "revocation_endpoint";
  @SerializedName(SERIALIZED_NAME_REVOCATION_ENDPOINT)
  @Nonnull
  private String revocationEndpoint;

  public static final String SERIALIZED_NAME_DPOP_SIGNING_ALG_VALUES_SUPPORTED = "dpop_signing_alg_values_supported";
  /**
   * Starts as an empty list, so a freshly built instance serializes an empty array rather than
   * omitting the key; the setters below replace it with the caller's own list instance, not a
   * copy.
   */
  @SerializedName(SERIALIZED_NAME_DPOP_SIGNING_ALG_VALUES_SUPPORTED)
  @Nonnull
  private List<DpopSigningAlgValuesSupportedEnum> dpopSigningAlgValuesSupported = new ArrayList<>();

  public AuthorizationServerMetadata() {
  }

  /**
   * Fluent setters assign and return this so calls can be chained; the plain set methods below do
   * the same assignment without returning anything.
   */
  public AuthorizationServerMetadata issuer(@Nonnull String issuer) {
    this.issuer = issuer;
    return this;
  }

   /**
   * Get issuer.
   * @return issuer
  **/
  public @Nonnull String getIssuer() {
    return issuer;
  }


  public void setIssuer(@Nonnull String issuer) {
    this.issuer = issuer;
  }


  public AuthorizationServerMetadata tokenEndpoint(@Nonnull String tokenEndpoint) {
    this.tokenEndpoint = tokenEndpoint;
    return this;
  }

   /**
   * Get tokenEndpoint.
   * @return tokenEndpoint
  **/
  public @Nonnull String getTokenEndpoint() {
    return tokenEndpoint;
  }


  public void setTokenEndpoint(@Nonnull String tokenEndpoint) {
    this.tokenEndpoint = tokenEndpoint;
  }


  public AuthorizationServerMetadata jwksUri(@Nonnull String jwksUri) {
    this.jwksUri = jwksUri;
    return this;
  }

   /**
   * Get jwksUri.
   * @return jwksUri
  **/
  public @Nonnull String getJwksUri() {
    return jwksUri;
  }


  public void setJwksUri(@Nonnull String jwksUri) {
    this.jwksUri = jwksUri;
  }


  public AuthorizationServerMetadata introspectionEndpoint(@Nonnull String introspectionEndpoint) {
    this.introspectionEndpoint = introspectionEndpoint;
    return this;
  }

   /**
   * Get introspectionEndpoint.
   * @return introspectionEndpoint
  **/
  public @Nonnull String getIntrospectionEndpoint() {
    return introspectionEndpoint;
  }


  public void setIntrospectionEndpoint(@Nonnull String introspectionEndpoint) {
    this.introspectionEndpoint = introspectionEndpoint;
  }


  public AuthorizationServerMetadata revocationEndpoint(@Nonnull String revocationEndpoint) {
    this.revocationEndpoint = revocationEndpoint;
    return this;
  }

   /**
   * Get revocationEndpoint.
   * @return revocationEndpoint
  **/
  public @Nonnull String getRevocationEndpoint() {
    return revocationEndpoint;
  }


  public void setRevocationEndpoint(@Nonnull String revocationEndpoint) {
    this.revocationEndpoint = revocationEndpoint;
  }


  /**
   * Stores the given list reference as is, so later changes the caller makes to that list show
   * through this object and through getDpopSigningAlgValuesSupportedAsString.
   */
  public AuthorizationServerMetadata dpopSigningAlgValuesSupported(@Nonnull List<DpopSigningAlgValuesSupportedEnum> dpopSigningAlgValuesSupported) {
    this.dpopSigningAlgValuesSupported = dpopSigningAlgValuesSupported;
    return this;
  }

  public AuthorizationServerMetadata addDpopSigningAlgValuesSupportedItem(DpopSigningAlgValuesSupportedEnum dpopSigningAlgValuesSupportedItem) {
    // The field only becomes null if a setter was handed null, so this guard lets adding work
    // after that.
    if (this.dpopSigningAlgValuesSupported == null) {
      this.dpopSigningAlgValuesSupported = new ArrayList<>();
    }
    this.dpopSigningAlgValuesSupported.add(dpopSigningAlgValuesSupportedItem);
    return this;
  }

   /**
   * Get dpopSigningAlgValuesSupported.
   * @return dpopSigningAlgValuesSupported
  **/
  public @Nonnull List<DpopSigningAlgValuesSupportedEnum> getDpopSigningAlgValuesSupported() {
    return dpopSigningAlgValuesSupported;
  }


  public void setDpopSigningAlgValuesSupported(@Nonnull List<DpopSigningAlgValuesSupportedEnum> dpopSigningAlgValuesSupported) {
    this.dpopSigningAlgValuesSupported = dpopSigningAlgValuesSupported;
  }

  /**
   * The raw wire strings of {@link #dpopSigningAlgValuesSupported} as recorded during deserialization, so that
   * values mapped to {@code UNKNOWN_DEFAULT_OPEN_API} can be written back unchanged.
   */
  private transient List<String> dpopSigningAlgValuesSupportedAsString;

  /**
   * The {@code dpopSigningAlgValuesSupported} wire strings, aligned index-for-index with the parsed values.
   * Known entries carry their enum's wire string; an {@code UNKNOWN_DEFAULT_OPEN_API} entry carries the recorded
   * wire string when one is available, otherwise {@code null}. Returns {@code null} when the list is absent.
   */
  public List<String> getDpopSigningAlgValuesSupportedAsString() {
    if (dpopSigningAlgValuesSupported == null) {
      return null;
    }
    // Recorded strings are used only when their count still matches the parsed list, because they
    // are matched by position; after the list is replaced or an item is added, an unknown entry
    // yields null instead of a possibly misaligned string.
    final boolean recorded = dpopSigningAlgValuesSupportedAsString != null
        && dpopSigningAlgValuesSupportedAsString.size() == dpopSigningAlgValuesSupported.size();
    final List<String> values = new ArrayList<>(dpopSigningAlgValuesSupported.size());
    int i = 0;
    // Example: wire ["ES256","EdDSA"] parses to [ES256, UNKNOWN_DEFAULT_OPEN_API] with recorded
    // ["ES256","EdDSA"]; sizes match, so the result is ["ES256","EdDSA"]. The index i advances for
    // every item, including nulls, to keep that alignment.
    for (final DpopSigningAlgValuesSupportedEnum item : dpopSigningAlgValuesSupported) {
      if (item == null) {
        values.add(null);
      } else if (item == DpopSigningAlgValuesSupportedEnum.UNKNOWN_DEFAULT_OPEN_API) {
        values.add(recorded ? dpopSigningAlgValuesSupportedAsString.get(i) : null);
      } else {
        values.add(String.valueOf(item.getValue()));
      }
      i++;
    }
    return values;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AuthorizationServerMetadata authorizationServerMetadata = (AuthorizationServerMetadata) o;
    // Compares only the six bound properties; the transient recorded wire strings are ignored, so
    // two instances holding different unknown algorithm strings compare equal.
    return Objects.equals(this.issuer, authorizationServerMetadata.issuer) &&
        Objects.equals(this.tokenEndpoint, authorizationServerMetadata.tokenEndpoint) &&
        Objects.equals(this.jwksUri, authorizationServerMetadata.jwksUri) &&
        Objects.equals(this.introspectionEndpoint, authorizationServerMetadata.introspectionEndpoint) &&
        Objects.equals(this.revocationEndpoint, authorizationServerMetadata.revocationEndpoint) &&
        Objects.equals(this.dpopSigningAlgValuesSupported, authorizationServerMetadata.dpopSigningAlgValuesSupported);
  }

  @Override
  public int hashCode() {
    return Objects.hash(issuer, tokenEndpoint, jwksUri, introspectionEndpoint, revocationEndpoint, dpopSigningAlgValuesSupported);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthorizationServerMetadata {\n");
    // Each value is passed with its JSON key to StringUtil.redactIfSensitive before indenting, so
    // what is printed depends on that helper rather than on the raw field.
    sb.append("    issuer: ").append(toIndentedString(StringUtil.redactIfSensitive("issuer", issuer))).append("\n");
    sb.append("    tokenEndpoint: ").append(toIndentedString(StringUtil.redactIfSensitive("token_endpoint", tokenEndpoint))).append("\n");
    sb.append("    jwksUri: ").append(toIndentedString(StringUtil.redactIfSensitive("jwks_uri", jwksUri))).append("\n");
    sb.append("    introspectionEndpoint: ").append(toIndentedString(StringUtil.redactIfSensitive("introspection_endpoint", introspectionEndpoint))).append("\n");
    sb.append("    revocationEndpoint: ").append(toIndentedString(StringUtil.redactIfSensitive("revocation_endpoint", revocationEndpoint))).append("\n");
    sb.append("    dpopSigningAlgValuesSupported: ").append(toIndentedString(StringUtil.redactIfSensitive("dpop_signing_alg_values_supported", dpopSigningAlgValuesSupported))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Example: "a\nb" becomes "a\n    b", so nested multi-line toString output lines up under its
    // field label.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }


  /**
   * openapiFields is the full set of accepted keys, used only by validateJsonElementAsCandidate to
   * reject extra keys; openapiRequiredFields lists all six keys, so every property must be present
   * for validateJsonElement to pass.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("issuer");
    openapiFields.add("token_endpoint");
    openapiFields.add("jwks_uri");
    openapiFields.add("introspection_endpoint");
    openapiFields.add("revocation_endpoint");
    openapiFields.add("dpop_signing_alg_values_supported");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("issuer");
    openapiRequiredFields.add("token_endpoint");
    openapiRequiredFields.add("jwks_uri");
    openapiRequiredFields.add("introspection_endpoint");
    openapiRequiredFields.add("revocation_endpoint");
    openapiRequiredFields.add("dpop_signing_alg_values_supported");
  }

  /**
   * Records the raw wire strings of the enum list so that {@link #getDpopSigningAlgValuesSupportedAsString}
   * can return the server's exact strings for unknown values.
   */
  private static void recordEnumWireValues(AuthorizationServerMetadata instance, JsonObject jsonObj) {
    // Only a JSON array is recorded; if the key is missing or holds another type the transient
    // field keeps whatever it had, which for a freshly bound instance is null.
    JsonElement dpopSigningAlgValuesSupportedWire = jsonObj.get("dpop_signing_alg_values_supported");
    if (dpopSigningAlgValuesSupportedWire != null && dpopSigningAlgValuesSupportedWire.isJsonArray()) {
      final List<String> dpopSigningAlgValuesSupportedValues = new ArrayList<>();
      for (final JsonElement element : dpopSigningAlgValuesSupportedWire.getAsJsonArray()) {
        // JSON null elements are stored as Java null, keeping one entry per array element so
        // positions match the parsed enum list.
        dpopSigningAlgValuesSupportedValues.add(wireString(element));
      }
      instance.dpopSigningAlgValuesSupportedAsString = dpopSigningAlgValuesSupportedValues;
    }
  }

  /**
   * When the enum list contains {@code UNKNOWN_DEFAULT_OPEN_API} and wire strings were recorded, replaces the
   * serialized list with the recorded wire strings so unknown values are written back unchanged.
   */
  private static void writeEnumWireValues(AuthorizationServerMetadata value, JsonObject obj) {
    // The patch runs only when at least one sentinel is present and strings were recorded, so
    // objects built in code or holding only known values keep the delegate's normal output.
    if (value.dpopSigningAlgValuesSupported != null && value.dpopSigningAlgValuesSupportedAsString != null
        && value.dpopSigningAlgValuesSupported.contains(DpopSigningAlgValuesSupportedEnum.UNKNOWN_DEFAULT_OPEN_API)) {
      final JsonArray dpopSigningAlgValuesSupportedWire = new JsonArray();
      // Goes through the getter so known entries come from their enum values and unknown ones from
      // the recorded strings; if counts no longer match, the unknown entries become JSON null
      // because JsonArray.add stores a null string as JsonNull.
      for (final String wire : value.getDpopSigningAlgValuesSupportedAsString()) {
        dpopSigningAlgValuesSupportedWire.add(wire);
      }
      // Replaces the array the delegate wrote, which would otherwise contain the sentinel's own
      // value for every unrecognized algorithm.
      obj.add("dpop_signing_alg_values_supported", dpopSigningAlgValuesSupportedWire);
    }
  }

  private static String wireString(final JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to AuthorizationServerMetadata
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because the required set is never empty, a null element always ends here with
      // IllegalArgumentException rather than reaching the field checks.
      if (jsonElement == null) {
        if (!AuthorizationServerMetadata.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in AuthorizationServerMetadata is not found in the empty JSON string", AuthorizationServerMetadata.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected AuthorizationServerMetadata to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // ensure the required fields are present
      for (String requiredField : openapiRequiredFields) {
        // JsonObject.get returns Java null only for an absent key; an explicit JSON null passes
        // this check but then fails the primitive or array checks below, since JsonNull is
        // neither.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Only the JSON shape is checked: any primitive, including a number or boolean, is accepted
      // for these string fields, and no URL format is verified.
      if (!jsonObj.get("issuer").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `%s` to be a primitive type in the JSON string but got %s", "issuer", StringUtil.describeJson(jsonObj.get("issuer"))));
      }
      if (!jsonObj.get("token_endpoint").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `%s` to be a primitive type in the JSON string but got %s", "token_endpoint", StringUtil.describeJson(jsonObj.get("token_endpoint"))));
      }
      if (!jsonObj.get("jwks_uri").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `%s` to be a primitive type in the JSON string but got %s", "jwks_uri", StringUtil.describeJson(jsonObj.get("jwks_uri"))));
      }
      if (!jsonObj.get("introspection_endpoint").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `%s` to be a primitive type in the JSON string but got %s", "introspection_endpoint", StringUtil.describeJson(jsonObj.get("introspection_endpoint"))));
      }
      if (!jsonObj.get("revocation_endpoint").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `%s` to be a primitive type in the JSON string but got %s", "revocation_endpoint", StringUtil.describeJson(jsonObj.get("revocation_endpoint"))));
      }
      if (jsonObj.get("dpop_signing_alg_values_supported") == null) {
        throw new IllegalArgumentException("Expected the field `linkedContent` to be an array in the JSON string but got `null`");
      }
      {
        // The array's elements are not inspected here; unrecognized strings are mapped to the
        // sentinel later by the enum adapter.
        if (!jsonObj.get("dpop_signing_alg_values_supported").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `%s` to be an array in the JSON string but got %s", "dpop_signing_alg_values_supported", StringUtil.describeJson(jsonObj.get("dpop_signing_alg_values_supported"))));
        }
      }
  }

  /**
   * Validates a candidate JSON Element and throws an exception if issues found.
   *
   * This differs from validateJsonElement by adding one more validation for
   * unknown properties.
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to AuthorizationServerMetadata
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the full structural check first, so by the time keys are scanned the element is known
    // to be a JSON object with all required keys.
    AuthorizationServerMetadata.validateJsonElement(jsonElement);
    // if we have jsonElement, check unknown properties
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        // Example: a valid document plus an extra "scopes_supported" key passes
        // validateJsonElement but fails here; the read path in CustomTypeAdapterFactory calls only
        // validateJsonElement, so it tolerates such extra keys.
        if (!AuthorizationServerMetadata.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `AuthorizationServerMetadata` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

      // Returning null tells Gson this factory does not handle the requested type, so Gson keeps
      // looking through its other factories.
      if (!AuthorizationServerMetadata.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'AuthorizationServerMetadata' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory and returns the next adapter for the class, usually
      // Gson's reflective one, which avoids this adapter calling itself recursively.
      final TypeAdapter<AuthorizationServerMetadata> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(AuthorizationServerMetadata.class));

      return (TypeAdapter<T>) new TypeAdapter<AuthorizationServerMetadata>() {
        @Override
        public void write(JsonWriter out, AuthorizationServerMetadata value) throws IOException {
          // Serializes through a JsonObject tree first so writeEnumWireValues can replace the
          // algorithm array before anything reaches the output stream.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          // An unknown-default sentinel is re-serialized from its raw wire string rather than the normalized enum value.
          AuthorizationServerMetadata.writeEnumWireValues(value, obj);
          elementAdapter.write(out, obj);
        }

        @Override
        public AuthorizationServerMetadata read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // Validation happens before binding, so a missing key or wrong JSON type fails with a
          // descriptive IllegalArgumentException instead of producing a partly filled object.
          validateJsonElement(jsonElement);
          // Gson's reflective binding skips transient fields, so the recorded wire strings have to
          // be filled in by the next step after the instance exists.
          final AuthorizationServerMetadata instance = thisAdapter.fromJsonTree(jsonElement);
          // Record each enum's raw wire string so an unknown-default sentinel round-trips verbatim.
          AuthorizationServerMetadata.recordEnumWireValues(instance, jsonElement.getAsJsonObject());
          return instance;
        }

      }.nullSafe();
    }
  }

 /**
  * Create an instance of AuthorizationServerMetadata given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of AuthorizationServerMetadata
  * @throws IOException if the JSON string is invalid with respect to AuthorizationServerMetadata
  */
  public static AuthorizationServerMetadata fromJson(String jsonString) throws IOException {
    // Parses with the shared Gson instance returned by JSON.getGson(); validation and wire-string
    // recording happen only if that instance uses CustomTypeAdapterFactory for this class.
    return JSON.getGson().fromJson(jsonString, AuthorizationServerMetadata.class);
  }

 /**
  * Convert an instance of AuthorizationServerMetadata to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes with the same shared Gson instance, so unknown algorithm strings are restored
    // only through the custom adapter's write path.
    return JSON.getGson().toJson(this);
  }

  /**
   * Gets or Sets dpopSigningAlgValuesSupported
   */
  @JsonAdapter(DpopSigningAlgValuesSupportedEnum.Adapter.class)
  public enum DpopSigningAlgValuesSupportedEnum {
    /**
     * Each constant holds the exact, case-sensitive wire string it is matched against in
     * fromValue.
     */
    ES256("ES256"),
    
    ES384("ES384"),
    
    PS256("PS256"),
    
    RS256("RS256"),
    
    /**
     * Sentinel for any wire value not listed above; such a value is parsed to this constant instead of failing.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    DpopSigningAlgValuesSupportedEnum(String value) {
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
     * Does a linear, case-sensitive match over all constants and returns the sentinel when nothing
     * matches. Examples: "ES256" gives ES256, while "es256", "EdDSA" or null give
     * UNKNOWN_DEFAULT_OPEN_API, because the call is made on each constant's non-null value.
     */
    public static DpopSigningAlgValuesSupportedEnum fromValue(String value) {
      for (DpopSigningAlgValuesSupportedEnum b : DpopSigningAlgValuesSupportedEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<DpopSigningAlgValuesSupportedEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final DpopSigningAlgValuesSupportedEnum enumeration) throws IOException {
        // Writes the constant's own string, so the sentinel comes out as
        // "unknown_default_open_api" unless the outer adapter replaces the whole array.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public DpopSigningAlgValuesSupportedEnum read(final JsonReader jsonReader) throws IOException {
        // nextString also accepts a numeric token and returns its text, which then maps to the
        // sentinel; other token types make the reader throw.
        String value = jsonReader.nextString();
        return DpopSigningAlgValuesSupportedEnum.fromValue(value);
      }
    }

    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Resolves the value and discards the result; since fromValue falls back to the sentinel,
      // any element readable as a string passes, and failures come only from getAsString.
      String value = jsonElement.getAsString();
      DpopSigningAlgValuesSupportedEnum.fromValue(value);
    }
  }

}
