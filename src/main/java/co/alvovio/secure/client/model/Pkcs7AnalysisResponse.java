/*
 * Holds the result of a PKCS#7/CMS analysis as seven nullable-typed fields, filled through chained
 * fluent setters, plain setters and list add helpers. Reading JSON goes through
 * CustomTypeAdapterFactory, which first parses input into a JsonElement tree. It then runs
 * validateJsonElement against the static openapiFields/openapiRequiredFields sets and the nested
 * models' own validators. Only after that does it bind the tree to an instance with Gson's
 * delegate adapter. Writing skips validation and simply serializes the delegate's tree, so
 * required fields are checked only when reading.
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
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Result of a PKCS#7/CMS analysis; "detectedFormat", "supportStatus" and "limits" are required.
 */
public class Pkcs7AnalysisResponse {
  public static final String SERIALIZED_NAME_DETECTED_FORMAT = "detectedFormat";
  @SerializedName(SERIALIZED_NAME_DETECTED_FORMAT)
  @jakarta.annotation.Nonnull
  private Pkcs7DetectedFormat detectedFormat;

  /**
   * Signers starts as an empty list, so a new instance or a parsed JSON without the key has an
   * empty list, while an explicit JSON null makes Gson's reflective binding store null.
   */
  public static final String SERIALIZED_NAME_SIGNERS = "signers";
  @SerializedName(SERIALIZED_NAME_SIGNERS)
  @jakarta.annotation.Nullable
  private List<SignerMetadata> signers = new ArrayList<>();

  public static final String SERIALIZED_NAME_RECIPIENTS = "recipients";
  @SerializedName(SERIALIZED_NAME_RECIPIENTS)
  @jakarta.annotation.Nullable
  private List<RecipientMetadata> recipients = new ArrayList<>();

  public static final String SERIALIZED_NAME_ENCRYPTION = "encryption";
  @SerializedName(SERIALIZED_NAME_ENCRYPTION)
  @jakarta.annotation.Nullable
  private Pkcs7EncryptionInfo encryption;

  public static final String SERIALIZED_NAME_SUPPORT_STATUS = "supportStatus";
  @SerializedName(SERIALIZED_NAME_SUPPORT_STATUS)
  @jakarta.annotation.Nonnull
  private Pkcs7SupportStatus supportStatus;

  public static final String SERIALIZED_NAME_RECOMMENDATIONS = "recommendations";
  @SerializedName(SERIALIZED_NAME_RECOMMENDATIONS)
  @jakarta.annotation.Nullable
  private ConversionRecommendations recommendations;

  public static final String SERIALIZED_NAME_LIMITS = "limits";
  @SerializedName(SERIALIZED_NAME_LIMITS)
  @jakarta.annotation.Nonnull
  private Pkcs7Limits limits;

  public Pkcs7AnalysisResponse() {
  }

  public Pkcs7AnalysisResponse detectedFormat(@jakarta.annotation.Nonnull Pkcs7DetectedFormat detectedFormat) {
    this.detectedFormat = detectedFormat;
    return this;
  }

   /**
   * Detected format and structure.
   * @return detectedFormat
  **/
  @jakarta.annotation.Nonnull
  public Pkcs7DetectedFormat getDetectedFormat() {
    return detectedFormat;
  }


  public void setDetectedFormat(@jakarta.annotation.Nonnull Pkcs7DetectedFormat detectedFormat) {
    this.detectedFormat = detectedFormat;
  }


  /**
   * Keeps the caller's list reference instead of a copy, so a later addSignersItem appends to that
   * same list object.
   */
  public Pkcs7AnalysisResponse signers(@jakarta.annotation.Nullable List<SignerMetadata> signers) {
    this.signers = signers;
    return this;
  }

  /**
   * Recreates an empty list when signers was set to null, by a setter or a JSON null, so adding
   * always has a list to append to.
   */
  public Pkcs7AnalysisResponse addSignersItem(SignerMetadata signersItem) {
    if (this.signers == null) {
      this.signers = new ArrayList<>();
    }
    this.signers.add(signersItem);
    return this;
  }

   /**
   * Signers found in the structure.
   * @return signers
  **/
  @jakarta.annotation.Nullable
  public List<SignerMetadata> getSigners() {
    // Returns the live stored list; changes made through it change this instance and its
    // equals/hashCode results.
    return signers;
  }


  public void setSigners(@jakarta.annotation.Nullable List<SignerMetadata> signers) {
    this.signers = signers;
  }


  public Pkcs7AnalysisResponse recipients(@jakarta.annotation.Nullable List<RecipientMetadata> recipients) {
    this.recipients = recipients;
    return this;
  }

  /**
   * Recreates the list after a null, like addSignersItem, before appending.
   */
  public Pkcs7AnalysisResponse addRecipientsItem(RecipientMetadata recipientsItem) {
    if (this.recipients == null) {
      this.recipients = new ArrayList<>();
    }
    this.recipients.add(recipientsItem);
    return this;
  }

   /**
   * Recipients found in the structure.
   * @return recipients
  **/
  @jakarta.annotation.Nullable
  public List<RecipientMetadata> getRecipients() {
    return recipients;
  }


  public void setRecipients(@jakarta.annotation.Nullable List<RecipientMetadata> recipients) {
    this.recipients = recipients;
  }


  public Pkcs7AnalysisResponse encryption(@jakarta.annotation.Nullable Pkcs7EncryptionInfo encryption) {
    this.encryption = encryption;
    return this;
  }

   /**
   * Content encryption details, when the content is encrypted.
   * @return encryption
  **/
  @jakarta.annotation.Nullable
  public Pkcs7EncryptionInfo getEncryption() {
    return encryption;
  }


  public void setEncryption(@jakarta.annotation.Nullable Pkcs7EncryptionInfo encryption) {
    this.encryption = encryption;
  }


  public Pkcs7AnalysisResponse supportStatus(@jakarta.annotation.Nonnull Pkcs7SupportStatus supportStatus) {
    this.supportStatus = supportStatus;
    return this;
  }

   /**
   * Whether the structure can be converted, with reasons.
   * @return supportStatus
  **/
  @jakarta.annotation.Nonnull
  public Pkcs7SupportStatus getSupportStatus() {
    return supportStatus;
  }


  public void setSupportStatus(@jakarta.annotation.Nonnull Pkcs7SupportStatus supportStatus) {
    this.supportStatus = supportStatus;
  }


  public Pkcs7AnalysisResponse recommendations(@jakarta.annotation.Nullable ConversionRecommendations recommendations) {
    this.recommendations = recommendations;
    return this;
  }

   /**
   * Advisory migration hints.
   * @return recommendations
  **/
  @jakarta.annotation.Nullable
  public ConversionRecommendations getRecommendations() {
    return recommendations;
  }


  public void setRecommendations(@jakarta.annotation.Nullable ConversionRecommendations recommendations) {
    this.recommendations = recommendations;
  }


  public Pkcs7AnalysisResponse limits(@jakarta.annotation.Nonnull Pkcs7Limits limits) {
    this.limits = limits;
    return this;
  }

   /**
   * Conversion limits.
   * @return limits
  **/
  @jakarta.annotation.Nonnull
  public Pkcs7Limits getLimits() {
    return limits;
  }


  public void setLimits(@jakarta.annotation.Nonnull Pkcs7Limits limits) {
    this.limits = limits;
  }


  /**
   * Needs the exact same runtime class, so a subclass instance never equals a base instance; lists
   * compare element by element in order.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pkcs7AnalysisResponse pkcs7AnalysisResponse = (Pkcs7AnalysisResponse) o;
    return Objects.equals(this.detectedFormat, pkcs7AnalysisResponse.detectedFormat) &&
        Objects.equals(this.signers, pkcs7AnalysisResponse.signers) &&
        Objects.equals(this.recipients, pkcs7AnalysisResponse.recipients) &&
        Objects.equals(this.encryption, pkcs7AnalysisResponse.encryption) &&
        Objects.equals(this.supportStatus, pkcs7AnalysisResponse.supportStatus) &&
        Objects.equals(this.recommendations, pkcs7AnalysisResponse.recommendations) &&
        Objects.equals(this.limits, pkcs7AnalysisResponse.limits);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, so equal objects hash alike; mutating a
    // returned list changes the hash of an object already stored in a hash-based collection.
    return Objects.hash(detectedFormat, signers, recipients, encryption, supportStatus, recommendations, limits);
  }


  @Override
  public String toString() {
    // Each value is passed to StringUtil.redactIfSensitive together with its JSON key, and the
    // result is indented before it is appended.
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7AnalysisResponse {\n");
    sb.append("    detectedFormat: ").append(toIndentedString(StringUtil.redactIfSensitive("detectedFormat", detectedFormat))).append("\n");
    sb.append("    signers: ").append(toIndentedString(StringUtil.redactIfSensitive("signers", signers))).append("\n");
    sb.append("    recipients: ").append(toIndentedString(StringUtil.redactIfSensitive("recipients", recipients))).append("\n");
    sb.append("    encryption: ").append(toIndentedString(StringUtil.redactIfSensitive("encryption", encryption))).append("\n");
    sb.append("    supportStatus: ").append(toIndentedString(StringUtil.redactIfSensitive("supportStatus", supportStatus))).append("\n");
    sb.append("    recommendations: ").append(toIndentedString(StringUtil.redactIfSensitive("recommendations", recommendations))).append("\n");
    sb.append("    limits: ").append(toIndentedString(StringUtil.redactIfSensitive("limits", limits))).append("\n");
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
    // Indents every line after the first so nested model output lines up; "class X {\n    a: 1\n}"
    // becomes "class X {\n        a: 1\n    }".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets are public, mutable and read on every validation call, so changing their contents
   * changes which keys are accepted or demanded.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("detectedFormat");
    openapiFields.add("signers");
    openapiFields.add("recipients");
    openapiFields.add("encryption");
    openapiFields.add("supportStatus");
    openapiFields.add("recommendations");
    openapiFields.add("limits");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("detectedFormat");
    openapiRequiredFields.add("supportStatus");
    openapiRequiredFields.add("limits");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7AnalysisResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // Because three fields are required, a null element always throws IllegalArgumentException
        // listing them; the nullSafe wrapper means this branch is reached only by direct calls.
        if (!Pkcs7AnalysisResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7AnalysisResponse is not found in the empty JSON string", Pkcs7AnalysisResponse.openapiRequiredFields.toString()));
        }
        return;
      }

      // Arrays, primitives and JsonNull are all rejected here, before any field lookup.
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7AnalysisResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : Pkcs7AnalysisResponse.openapiRequiredFields) {
        // The check compares against Java null, so a key present with a JSON null value passes;
        // for detectedFormat the nested validator then rejects it as not a JSON object.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `detectedFormat`
      Pkcs7DetectedFormat.validateJsonElement(jsonObj.get("detectedFormat"));
      // An absent or null signers key is skipped; otherwise the value must be an array and each
      // element goes to SignerMetadata's validator, so an empty array passes.
      if (jsonObj.get("signers") != null && !jsonObj.get("signers").isJsonNull()) {
        // ensure the json data is an array
        if (!jsonObj.get("signers").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signers` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signers"))));
        }
        JsonArray jsonArraysigners = jsonObj.getAsJsonArray("signers");
        // validate the optional field `signers` (array)
        for (int i = 0; i < jsonArraysigners.size(); i++) {
          SignerMetadata.validateJsonElement(jsonArraysigners.get(i));
        }
      }
      // Same rule as signers: absent or null is allowed, and anything else must be an array whose
      // elements each pass RecipientMetadata's validator.
      if (jsonObj.get("recipients") != null && !jsonObj.get("recipients").isJsonNull()) {
        // ensure the json data is an array
        if (!jsonObj.get("recipients").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recipients` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recipients"))));
        }
        JsonArray jsonArrayrecipients = jsonObj.getAsJsonArray("recipients");
        // validate the optional field `recipients` (array)
        for (int i = 0; i < jsonArrayrecipients.size(); i++) {
          RecipientMetadata.validateJsonElement(jsonArrayrecipients.get(i));
        }
      }
      // validate the optional field `encryption`
      if (jsonObj.get("encryption") != null && !jsonObj.get("encryption").isJsonNull()) {
        // Optional object: validated only when present and not JSON null.
        Pkcs7EncryptionInfo.validateJsonElement(jsonObj.get("encryption"));
      }
      // validate the required field `supportStatus`
      Pkcs7SupportStatus.validateJsonElement(jsonObj.get("supportStatus"));
      // validate the optional field `recommendations`
      if (jsonObj.get("recommendations") != null && !jsonObj.get("recommendations").isJsonNull()) {
        // Optional like encryption; an absent or null key skips ConversionRecommendations
        // validation.
        ConversionRecommendations.validateJsonElement(jsonObj.get("recommendations"));
      }
      // validate the required field `limits`
      Pkcs7Limits.validateJsonElement(jsonObj.get("limits"));
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * Pkcs7AnalysisResponse
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7AnalysisResponse
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the normal validation first, so by the time getAsJsonObject is called the element is
    // known to be a JSON object.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        // Unknown keys fail only in this stricter variant; {"detectedFormat":…, "supportStatus":…,
        // "limits":…, "extra":1} passes validateJsonElement but throws here on "extra".
        if (!Pkcs7AnalysisResponse.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7AnalysisResponse` properties", entry.getKey()));
        }
      }
    }
  }

  /**
   * Gson consults this factory per requested type; it validates on read and delegates the actual
   * field binding.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null tells Gson this factory does not handle the type, so Gson tries the next
      // registered factory.
      if (!Pkcs7AnalysisResponse.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'Pkcs7AnalysisResponse' and its subtypes
      }
      // getDelegateAdapter(this, …) returns the adapter Gson would pick if this factory were
      // skipped, so binding does not recurse back into this factory.
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      final TypeAdapter<Pkcs7AnalysisResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7AnalysisResponse.class));

      // nullSafe makes a JSON null read as a Java null and a null value write as JSON null,
      // without calling the inner read or write.
      return (TypeAdapter<T>) new TypeAdapter<Pkcs7AnalysisResponse>() {
        @Override
        public void write(JsonWriter out, Pkcs7AnalysisResponse value) throws IOException {
          // Writing converts through a tree with no validation, so an instance with unset required
          // fields is serialized without error.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public Pkcs7AnalysisResponse read(JsonReader in) throws IOException {
          // The whole object is parsed into a tree before validation, so invalid input throws
          // IllegalArgumentException before any instance is built.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of Pkcs7AnalysisResponse given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of Pkcs7AnalysisResponse
   * @throws IOException if the JSON string is invalid with respect to Pkcs7AnalysisResponse
   */
  public static Pkcs7AnalysisResponse fromJson(String jsonString) throws IOException {
    // The result depends on the adapters registered in JSON.getGson(); validation failures surface
    // as IllegalArgumentException rather than IOException.
    return JSON.getGson().fromJson(jsonString, Pkcs7AnalysisResponse.class);
  }

  /**
   * Convert an instance of Pkcs7AnalysisResponse to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    // Serializes through the same shared Gson instance that fromJson uses.
    return JSON.getGson().toJson(this);
  }
}
