/*
 * Holds five optional license-validation figures: four Integer counts and one Double rate. Gson
 * reads and writes them under the same camelCase JSON keys. Instances are built with fluent
 * setters, plain setters or reflective deserialization. On reads, CustomTypeAdapterFactory first
 * parses a JsonElement tree, then runs validateJsonElement, and only then lets Gson's delegate
 * adapter bind the tree to fields. The static key sets drive both validators: openapiFields lists
 * every accepted key, and openapiRequiredFields is left empty, so any subset of keys, including
 * none, is a valid object.
 */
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
import java.util.Set;

/**
 * Metrics snapshot for license validation (counts of unvalidated/strict/stale/refused requests).
 */
public class LicenseValidationMetrics {
  /**
   * Each SERIALIZED_NAME constant is the JSON key of the field below it, and the same literal
   * appears again in toString and in openapiFields, so renaming a key means changing all three
   * places.
   */
  public static final String SERIALIZED_NAME_UNVALIDATED_REQUESTS_ALLOWED = "unvalidatedRequestsAllowed";
  @SerializedName(SERIALIZED_NAME_UNVALIDATED_REQUESTS_ALLOWED)
  @jakarta.annotation.Nullable
  private Integer unvalidatedRequestsAllowed;

  public static final String SERIALIZED_NAME_STRICTLY_VALIDATED_REQUESTS = "strictlyValidatedRequests";
  @SerializedName(SERIALIZED_NAME_STRICTLY_VALIDATED_REQUESTS)
  @jakarta.annotation.Nullable
  private Integer strictlyValidatedRequests;

  public static final String SERIALIZED_NAME_STALE_VERDICTS_SERVED = "staleVerdictsServed";
  @SerializedName(SERIALIZED_NAME_STALE_VERDICTS_SERVED)
  @jakarta.annotation.Nullable
  private Integer staleVerdictsServed;

  public static final String SERIALIZED_NAME_MAX_STALENESS_REFUSALS = "maxStalenessRefusals";
  @SerializedName(SERIALIZED_NAME_MAX_STALENESS_REFUSALS)
  @jakarta.annotation.Nullable
  private Integer maxStalenessRefusals;

  /**
   * The only non-integer field; equality and hashing compare it through Double.equals, so NaN
   * equals NaN while 0.0 and -0.0 differ.
   */
  public static final String SERIALIZED_NAME_VALIDATION_RATE = "validationRate";
  @SerializedName(SERIALIZED_NAME_VALIDATION_RATE)
  @jakarta.annotation.Nullable
  private Double validationRate;


  /**
   * Fluent setter: it stores the value and returns this so calls can be chained, e.g. new
   * LicenseValidationMetrics().staleVerdictsServed(3).maxStalenessRefusals(0); passing null clears
   * the field.
   */
  public LicenseValidationMetrics unvalidatedRequestsAllowed(@jakarta.annotation.Nullable Integer unvalidatedRequestsAllowed) {
    this.unvalidatedRequestsAllowed = unvalidatedRequestsAllowed;
    return this;
  }

   /**
   * Get unvalidatedRequestsAllowed
   * @return unvalidatedRequestsAllowed
  **/
  @jakarta.annotation.Nullable
  public Integer getUnvalidatedRequestsAllowed() {
    return unvalidatedRequestsAllowed;
  }


  /**
   * Same effect as the fluent form but returns nothing, which suits bean-style callers.
   */
  public void setUnvalidatedRequestsAllowed(@jakarta.annotation.Nullable Integer unvalidatedRequestsAllowed) {
    this.unvalidatedRequestsAllowed = unvalidatedRequestsAllowed;
  }


  public LicenseValidationMetrics strictlyValidatedRequests(@jakarta.annotation.Nullable Integer strictlyValidatedRequests) {
    this.strictlyValidatedRequests = strictlyValidatedRequests;
    return this;
  }

   /**
   * Get strictlyValidatedRequests
   * @return strictlyValidatedRequests
  **/
  @jakarta.annotation.Nullable
  public Integer getStrictlyValidatedRequests() {
    return strictlyValidatedRequests;
  }


  public void setStrictlyValidatedRequests(@jakarta.annotation.Nullable Integer strictlyValidatedRequests) {
    this.strictlyValidatedRequests = strictlyValidatedRequests;
  }


  public LicenseValidationMetrics staleVerdictsServed(@jakarta.annotation.Nullable Integer staleVerdictsServed) {
    this.staleVerdictsServed = staleVerdictsServed;
    return this;
  }

   /**
   * Get staleVerdictsServed
   * @return staleVerdictsServed
  **/
  @jakarta.annotation.Nullable
  public Integer getStaleVerdictsServed() {
    return staleVerdictsServed;
  }


  public void setStaleVerdictsServed(@jakarta.annotation.Nullable Integer staleVerdictsServed) {
    this.staleVerdictsServed = staleVerdictsServed;
  }


  public LicenseValidationMetrics maxStalenessRefusals(@jakarta.annotation.Nullable Integer maxStalenessRefusals) {
    this.maxStalenessRefusals = maxStalenessRefusals;
    return this;
  }

   /**
   * Get maxStalenessRefusals
   * @return maxStalenessRefusals
  **/
  @jakarta.annotation.Nullable
  public Integer getMaxStalenessRefusals() {
    return maxStalenessRefusals;
  }


  public void setMaxStalenessRefusals(@jakarta.annotation.Nullable Integer maxStalenessRefusals) {
    this.maxStalenessRefusals = maxStalenessRefusals;
  }


  public LicenseValidationMetrics validationRate(@jakarta.annotation.Nullable Double validationRate) {
    this.validationRate = validationRate;
    return this;
  }

   /**
   * Get validationRate
   * @return validationRate
  **/
  @jakarta.annotation.Nullable
  public Double getValidationRate() {
    return validationRate;
  }


  public void setValidationRate(@jakarta.annotation.Nullable Double validationRate) {
    this.validationRate = validationRate;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass rather than instanceof means an instance never equals an instance of a
    // subclass, even when all five fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LicenseValidationMetrics licenseValidationMetrics = (LicenseValidationMetrics) o;
    // Null fields compare equal only to null, so an object with every field unset equals any other
    // such object.
    return Objects.equals(this.unvalidatedRequestsAllowed, licenseValidationMetrics.unvalidatedRequestsAllowed) &&
        Objects.equals(this.strictlyValidatedRequests, licenseValidationMetrics.strictlyValidatedRequests) &&
        Objects.equals(this.staleVerdictsServed, licenseValidationMetrics.staleVerdictsServed) &&
        Objects.equals(this.maxStalenessRefusals, licenseValidationMetrics.maxStalenessRefusals) &&
        Objects.equals(this.validationRate, licenseValidationMetrics.validationRate);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, in the same order, so equal objects always
    // produce equal hashes.
    return Objects.hash(unvalidatedRequestsAllowed, strictlyValidatedRequests, staleVerdictsServed, maxStalenessRefusals, validationRate);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LicenseValidationMetrics {\n");
    // Each value goes through StringUtil.redactIfSensitive with its JSON key before printing, so
    // whatever that helper decides for a key controls what appears in logs.
    sb.append("    unvalidatedRequestsAllowed: ").append(toIndentedString(StringUtil.redactIfSensitive("unvalidatedRequestsAllowed", unvalidatedRequestsAllowed))).append("\n");
    sb.append("    strictlyValidatedRequests: ").append(toIndentedString(StringUtil.redactIfSensitive("strictlyValidatedRequests", strictlyValidatedRequests))).append("\n");
    sb.append("    staleVerdictsServed: ").append(toIndentedString(StringUtil.redactIfSensitive("staleVerdictsServed", staleVerdictsServed))).append("\n");
    sb.append("    maxStalenessRefusals: ").append(toIndentedString(StringUtil.redactIfSensitive("maxStalenessRefusals", maxStalenessRefusals))).append("\n");
    sb.append("    validationRate: ").append(toIndentedString(StringUtil.redactIfSensitive("validationRate", validationRate))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A value whose text spans lines gets four spaces after each newline, so "a\nb" becomes "a\n
    // b" and lines up under the field label; null prints as the word null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets are the single source for both validators; adding a key to openapiFields makes
   * validateJsonElementAsCandidate accept it, and adding one to openapiRequiredFields makes
   * validateJsonElement demand it.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("unvalidatedRequestsAllowed");
    openapiFields.add("strictlyValidatedRequests");
    openapiFields.add("staleVerdictsServed");
    openapiFields.add("maxStalenessRefusals");
    openapiFields.add("validationRate");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to LicenseValidationMetrics
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A null element throws only when some field is required; since the required set is empty,
      // null passes and the method returns normally.
      if (jsonElement == null) {
        if (!LicenseValidationMetrics.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in LicenseValidationMetrics is not found in the empty JSON string", LicenseValidationMetrics.openapiRequiredFields.toString()));
        }
      }
      // Arrays and primitives such as 5 or "x" are rejected here, before any attempt to treat the
      // element as an object.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected LicenseValidationMetrics to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // No per-field checks follow, so any JSON object passes this method whatever its values are;
      // a wrongly typed value such as "abc" for a count fails later, inside the delegate adapter.
      if (jsonElement != null) {
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      }
  }

 /**
  * Validates that the given JSON Element exactly matches this Candidate class and throws an exception if issues found
  *
  * @param jsonElement JSON Element to validate
  * @throws IOException if there's an error processing JSON
  * @throws IllegalArgumentException if the JSON string is invalid with respect to LicenseValidationMetrics
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // First validate basic constraints (required fields)
    validateJsonElement(jsonElement);
    // Null has already passed validateJsonElement, so it is skipped here rather than dereferenced.
    if (jsonElement != null) {
      // Check for unknown properties
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        // Any key outside openapiFields throws. For example, {"validationRate":0.5,"extra":1}
        // fails on "extra", while {} passes because no key is required.
        if (!LicenseValidationMetrics.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `LicenseValidationMetrics` properties", entry.getKey()));
        }
      }

    }
  }

  /**
   * Gson consults this factory for every requested type. It hands back an adapter only for this
   * class and its subclasses, and null for everything else so other factories get a turn.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!LicenseValidationMetrics.class.isAssignableFrom(type.getRawType())) {
         return null;
       }

       // getDelegateAdapter skips this factory and returns the next matching adapter, normally
       // Gson's reflective one; asking gson.getAdapter for this class here would return this same
       // adapter and recurse.
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       final TypeAdapter<LicenseValidationMetrics> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(LicenseValidationMetrics.class));

       return (TypeAdapter<T>) new TypeAdapter<LicenseValidationMetrics>() {
           @Override
           public void write(JsonWriter out, LicenseValidationMetrics value) throws IOException {
             // Serializes through a JsonObject tree rather than streaming directly, so the output
             // takes the object shape the delegate adapter produces.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public LicenseValidationMetrics read(JsonReader in) throws IOException {
             // Reading the whole tree first lets validation inspect all keys before any field is
             // bound. Only validateJsonElement runs, not the candidate check, so unknown keys are
             // tolerated and ignored by the reflective delegate.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             // nullSafe on the adapter means a JSON null reads as a null object and a null value
             // writes as JSON null, without reaching read or write.
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of LicenseValidationMetrics given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of LicenseValidationMetrics
  * @throws IOException if the JSON string is invalid with respect to LicenseValidationMetrics
  */
  public static LicenseValidationMetrics fromJson(String jsonString) throws IOException {
    // Goes through the shared Gson instance from JSON.getGson, so the validation above applies
    // only if that instance has this factory registered. Malformed text surfaces as a Gson runtime
    // exception rather than IOException.
    return JSON.getGson().fromJson(jsonString, LicenseValidationMetrics.class);
  }

 /**
  * Convert an instance of LicenseValidationMetrics to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Uses the same shared Gson instance as fromJson, so how null fields appear in the output
    // depends on that instance's settings.
    return JSON.getGson().toJson(this);
  }
}
