/*
 * VerifySignatureResponse is a Gson-bound model with four JSON fields: a required boolean valid,
 * an optional warnings string list, a required signatureResults list and an optional
 * qualifiedTimestamp. On reading, CustomTypeAdapterFactory parses the input into a JsonElement
 * tree and checks it with validateJsonElement, which hands each nested object to SignatureResult
 * and QualifiedTimestamp for checking, before the delegate adapter binds the fields. On writing,
 * the delegate builds a tree that is written unchanged. The static openapiFields and
 * openapiRequiredFields sets drive both validators, and the fluent setters return this so calls
 * can be chained.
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

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class VerifySignatureResponse {
  public static final String SERIALIZED_NAME_VALID = "valid";

  @SerializedName(SERIALIZED_NAME_VALID)
  @Nonnull
  private Boolean valid;

  public VerifySignatureResponse valid(@Nonnull Boolean valid) {
    this.valid = valid;
    return this;
  }

  /**
   * Get valid
   *
   * @return valid
   */
  @jakarta.annotation.Nonnull
  public Boolean getValid() {
    return valid;
  }

  public void setValid(@Nonnull Boolean valid) {
    this.valid = valid;
  }

  public static final String SERIALIZED_NAME_WARNINGS = "warnings";

  @SerializedName(SERIALIZED_NAME_WARNINGS)
  @Nullable
  private List<String> warnings = new ArrayList<>();

  public VerifySignatureResponse warnings(@Nullable List<String> warnings) {
    this.warnings = warnings;
    return this;
  }

  /**
   * Creates the list on first use if it is null, then appends to the stored list in place, so a
   * list passed earlier through warnings() or setWarnings() is the one that grows.
   */
  public VerifySignatureResponse addWarningsItem(String warningsItem) {
    if (this.warnings == null) {
      this.warnings = new ArrayList<>();
    }
    this.warnings.add(warningsItem);
    return this;
  }

  /**
   * Get warnings
   *
   * @return warnings
   */
  @jakarta.annotation.Nullable
  public List<String> getWarnings() {
    return warnings;
  }

  public void setWarnings(@Nullable List<String> warnings) {
    this.warnings = warnings;
  }

  public static final String SERIALIZED_NAME_SIGNATURE_RESULTS = "signatureResults";

  @SerializedName(SERIALIZED_NAME_SIGNATURE_RESULTS)
  @Nonnull
  private List<SignatureResult> signatureResults = new ArrayList<>();

  public VerifySignatureResponse signatureResults(@Nonnull List<SignatureResult> signatureResults) {
    this.signatureResults = signatureResults;
    return this;
  }

  /**
   * Works like addWarningsItem: the list is created when null, and the item is appended to
   * whatever list is currently held.
   */
  public VerifySignatureResponse addSignatureResultsItem(SignatureResult signatureResultsItem) {
    if (this.signatureResults == null) {
      this.signatureResults = new ArrayList<>();
    }
    this.signatureResults.add(signatureResultsItem);
    return this;
  }

  /**
   * Get signatureResults
   *
   * @return signatureResults
   */
  @jakarta.annotation.Nonnull
  public List<SignatureResult> getSignatureResults() {
    return signatureResults;
  }

  public void setSignatureResults(@Nonnull List<SignatureResult> signatureResults) {
    this.signatureResults = signatureResults;
  }

  public static final String SERIALIZED_NAME_QUALIFIED_TIMESTAMP = "qualifiedTimestamp";

  @SerializedName(SERIALIZED_NAME_QUALIFIED_TIMESTAMP)
  @Nullable
  private QualifiedTimestamp qualifiedTimestamp;

  public VerifySignatureResponse qualifiedTimestamp(
      @Nullable QualifiedTimestamp qualifiedTimestamp) {
    this.qualifiedTimestamp = qualifiedTimestamp;
    return this;
  }

  /**
   * Get qualifiedTimestamp
   *
   * @return qualifiedTimestamp
   */
  @jakarta.annotation.Nullable
  public QualifiedTimestamp getQualifiedTimestamp() {
    return qualifiedTimestamp;
  }

  public void setQualifiedTimestamp(@Nullable QualifiedTimestamp qualifiedTimestamp) {
    this.qualifiedTimestamp = qualifiedTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VerifySignatureResponse verifySignatureResponse = (VerifySignatureResponse) o;
    // Lists are compared element by element and in order, so [a, b] and [b, a] differ, and a null
    // warnings list does not equal an empty one.
    return Objects.equals(this.valid, verifySignatureResponse.valid)
        && Objects.equals(this.warnings, verifySignatureResponse.warnings)
        && Objects.equals(this.signatureResults, verifySignatureResponse.signatureResults)
        && Objects.equals(this.qualifiedTimestamp, verifySignatureResponse.qualifiedTimestamp);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(valid, warnings, signatureResults, qualifiedTimestamp);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class VerifySignatureResponse {\n");
    // Each value is passed to StringUtil.redactIfSensitive along with its JSON key before it is
    // indented.
    sb.append("    valid: ")
        .append(toIndentedString(StringUtil.redactIfSensitive("valid", valid)))
        .append("\n");
    sb.append("    warnings: ")
        .append(toIndentedString(StringUtil.redactIfSensitive("warnings", warnings)))
        .append("\n");
    sb.append("    signatureResults: ")
        .append(
            toIndentedString(
                StringUtil.redactIfSensitive("signatureResults", signatureResults)))
        .append("\n");
    sb.append("    qualifiedTimestamp: ")
        .append(
            toIndentedString(
                StringUtil.redactIfSensitive("qualifiedTimestamp", qualifiedTimestamp)))
        .append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // Indents nested multi-line toString output, so "a\nb" becomes "a\n    b" under its parent
    // field.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * These public static mutable sets are shared by every instance and filled once in the static
   * block below, and both validators read them.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("valid");
    openapiFields.add("warnings");
    openapiFields.add("signatureResults");
    openapiFields.add("qualifiedTimestamp");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("valid");
    // Only valid and signatureResults are required, so warnings and qualifiedTimestamp may be left
    // out of the input.
    openapiRequiredFields.add("signatureResults");
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to VerifySignatureResponse
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
    // A null element is rejected because the required set is never empty. This throws
    // IllegalArgumentException even though the method declares IOException.
    if (jsonElement == null) {
      if (!VerifySignatureResponse.openapiRequiredFields.isEmpty()) {
        throw new IllegalArgumentException(
            String.format(
                Locale.ROOT,
                "The required field(s) %s in VerifySignatureResponse is not found in the empty JSON string",
                VerifySignatureResponse.openapiRequiredFields.toString()));
      }
    }
    // Rejects any non-object top level, for example a JSON array or a bare string.
    if (jsonElement != null && !jsonElement.isJsonObject()) {
      throw new IllegalArgumentException(
          String.format(
              Locale.ROOT,
              "Expected VerifySignatureResponse to be a JSON object but got %s",
              StringUtil.describeJson(jsonElement)));
    }

    // check to make sure all required properties/fields are present in the JSON string
    for (String requiredField : VerifySignatureResponse.openapiRequiredFields) {
      // This is only a presence check. An explicit "valid": null yields a JsonNull element rather
      // than Java null, so it passes here.
      if (jsonElement.getAsJsonObject().get(requiredField) == null) {
        throw new IllegalArgumentException(
            String.format(
                Locale.ROOT,
                "The required field `%s` is not found in the JSON string",
                requiredField));
      }
    }
    JsonObject jsonObj = jsonElement.getAsJsonObject();
    // ensure the optional json data is an array if present
    if (jsonObj.get("warnings") != null
        && !jsonObj.get("warnings").isJsonNull()
        && !jsonObj.get("warnings").isJsonArray()) {
      throw new IllegalArgumentException(
          String.format(
              Locale.ROOT,
              "Expected the field `warnings` to be an array in the JSON string but got %s",
              StringUtil.describeJson(jsonObj.get("warnings"))));
    }
    // ensure the json data is an array
    if (jsonObj.get("signatureResults") != null) {
      // The required check above guarantees the key exists. A JSON null value still fails here
      // because JsonNull is not an array.
      if (!jsonObj.get("signatureResults").isJsonArray()) {
        throw new IllegalArgumentException(
            String.format(
                Locale.ROOT,
                "Expected the field `signatureResults` to be an array in the JSON string but got %s",
                StringUtil.describeJson(jsonObj.get("signatureResults"))));
      }

      JsonArray jsonArraysignatureResults = jsonObj.getAsJsonArray("signatureResults");
      // validate each item of `signatureResults`
      for (int i = 0; i < jsonArraysignatureResults.size(); i++) {
        SignatureResult.validateJsonElement(jsonArraysignatureResults.get(i));
      }
    }
    // validate the optional field `qualifiedTimestamp`
    if (jsonObj.get("qualifiedTimestamp") != null
        && !jsonObj.get("qualifiedTimestamp").isJsonNull()) {
      // The nested timestamp is validated only when it is present and not null.
      QualifiedTimestamp.validateJsonElement(jsonObj.get("qualifiedTimestamp"));
    }
  }

  /**
   * Validates the JSON Element and additionally rejects fields not declared on
   * VerifySignatureResponse
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to VerifySignatureResponse
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the structural checks first, so a missing or mistyped field is reported before any
    // unknown-key error.
    VerifySignatureResponse.validateJsonElement(jsonElement);

    // Keeps getAsJsonObject below from running on a null element.
    if (jsonElement == null) {
      return;
    }

    Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
    // check to see if the JSON string contains additional fields
    for (Map.Entry<String, JsonElement> entry : entries) {
      // For example, {"valid":true,"signatureResults":[],"extra":1} fails on "extra". The
      // factory's read path calls only validateJsonElement, so ordinary parsing tolerates extra
      // keys.
      if (!VerifySignatureResponse.openapiFields.contains(entry.getKey())) {
        throw new IllegalArgumentException(
            String.format(
                Locale.ROOT,
                "The field `%s` in the JSON string is not defined in the `VerifySignatureResponse` properties",
                entry.getKey()));
      }
    }
  }

  /** Create an instance of VerifySignatureResponse given an JSON string */
  public static VerifySignatureResponse fromJson(String jsonString) throws IOException {
    // Parses with the shared Gson instance returned by JSON.getGson().
    return JSON.getGson().fromJson(jsonString, VerifySignatureResponse.class);
  }

  /** Convert an instance of VerifySignatureResponse to an JSON string */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null tells Gson to try the next factory. isAssignableFrom lets subclasses use
      // this adapter too.
      if (!VerifySignatureResponse.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'VerifySignatureResponse' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory, so the reflective adapter does the field binding
      // instead of recursing back into this one.
      final TypeAdapter<VerifySignatureResponse> thisAdapter =
          gson.getDelegateAdapter(this, TypeToken.get(VerifySignatureResponse.class));

      // nullSafe makes a null value write as JSON null and makes a JSON null read back as null
      // without calling the validation in read.
      return (TypeAdapter<T>)
          new TypeAdapter<VerifySignatureResponse>() {
            @Override
            public void write(JsonWriter out, VerifySignatureResponse value) throws IOException {
              // The object is serialized through a tree and written with no extra properties
              // added.
              JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
              elementAdapter.write(out, obj);
            }

            @Override
            public VerifySignatureResponse read(JsonReader in) throws IOException {
              JsonElement jsonElement = elementAdapter.read(in);
              // Validation runs on the whole tree before binding, so malformed input fails with
              // IllegalArgumentException before any object is built.
              validateJsonElement(jsonElement);
              return thisAdapter.fromJsonTree(jsonElement);
            }
          }.nullSafe();
    }
  }
}
