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
 * JWS in General JSON serialization (RFC 7515 section 7.2.1).
 */
public class GeneralJsonJws {
  /**
   * The JSON key names declared here must match the names listed in openapiFields and
   * openapiRequiredFields below, or validation and binding disagree.
   */
  public static final String SERIALIZED_NAME_PAYLOAD = "payload";
  @SerializedName(SERIALIZED_NAME_PAYLOAD)
  @jakarta.annotation.Nonnull
  private String payload;

  public static final String SERIALIZED_NAME_SIGNATURES = "signatures";
  /**
   * Starts as an empty list rather than null, so a new instance carries no signatures until one is
   * added or the list is replaced.
   */
  @SerializedName(SERIALIZED_NAME_SIGNATURES)
  @jakarta.annotation.Nonnull
  private List<JwsSignature> signatures = new ArrayList<>();

  public GeneralJsonJws() {
  }

  public GeneralJsonJws payload(@jakarta.annotation.Nonnull String payload) {
    this.payload = payload;
    return this;
  }

   /**
   * Base64url of the payload.
   * @return payload
  **/
  @jakarta.annotation.Nonnull
  public String getPayload() {
    return payload;
  }


  public void setPayload(@jakarta.annotation.Nonnull String payload) {
    this.payload = payload;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through this object and
   * its equals and hashCode.
   */
  public GeneralJsonJws signatures(@jakarta.annotation.Nonnull List<JwsSignature> signatures) {
    this.signatures = signatures;
    return this;
  }

  /**
   * The null check covers a list cleared by signatures(null) or setSignatures(null). Items are
   * appended in order, and duplicates and null are kept. A list passed in that cannot grow makes
   * add throw UnsupportedOperationException.
   */
  public GeneralJsonJws addSignaturesItem(JwsSignature signaturesItem) {
    if (this.signatures == null) {
      this.signatures = new ArrayList<>();
    }
    this.signatures.add(signaturesItem);
    return this;
  }

   /**
   * One entry per signature.
   * @return signatures
  **/
  @jakarta.annotation.Nonnull
  public List<JwsSignature> getSignatures() {
    return signatures;
  }


  public void setSignatures(@jakarta.annotation.Nonnull List<JwsSignature> signatures) {
    this.signatures = signatures;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so a subclass instance never equals a GeneralJsonJws and
    // equals stays symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GeneralJsonJws generalJsonJws = (GeneralJsonJws) o;
    return Objects.equals(this.payload, generalJsonJws.payload) &&
        Objects.equals(this.signatures, generalJsonJws.signatures);
  }

  @Override
  public int hashCode() {
    return Objects.hash(payload, signatures);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeneralJsonJws {\n");
    sb.append("    payload: ").append(toIndentedString(StringUtil.redactIfSensitive("payload", payload))).append("\n");
    sb.append("    signatures: ").append(toIndentedString(StringUtil.redactIfSensitive("signatures", signatures))).append("\n");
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
    // Indents continuation lines of nested output, e.g. "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public and mutable: adding or removing names here changes what every later validation accepts
   * or requires.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("payload");
    openapiFields.add("signatures");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("payload");
    openapiRequiredFields.add("signatures");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to GeneralJsonJws
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Both fields are required, so a missing element always throws here. All failures in this
      // method are IllegalArgumentException, which is unchecked and not covered by the declared
      // IOException.
      if (jsonElement == null) {
        if (!GeneralJsonJws.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in GeneralJsonJws is not found in the empty JSON string", GeneralJsonJws.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected GeneralJsonJws to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : GeneralJsonJws.openapiRequiredFields) {
        // get returns null only for an absent key. An explicit JSON null counts as present and
        // passes this loop, then is rejected by the kind checks below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Only the JSON kind is checked. A number or boolean also passes, and the text is not
      // decoded as Base64url here.
      if (!jsonObj.get("payload").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `payload` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("payload"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("signatures") != null) {
        if (!jsonObj.get("signatures").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signatures` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signatures"))));
        }

        JsonArray jsonArraysignatures = jsonObj.getAsJsonArray("signatures");
        // validate the required field `signatures` (array)
        for (int i = 0; i < jsonArraysignatures.size(); i++) {
          // An empty array passes, so zero signatures are accepted. Each element is held to
          // JwsSignature's own rules.
          JwsSignature.validateJsonElement(jsonArraysignatures.get(i));
        }
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in GeneralJsonJws.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to GeneralJsonJws
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          if (!GeneralJsonJws.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `GeneralJsonJws` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!GeneralJsonJws.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'GeneralJsonJws' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the wrapped adapter does the reflective binding
       // without calling back into create.
       final TypeAdapter<GeneralJsonJws> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(GeneralJsonJws.class));

       // nullSafe makes a JSON null read as null, and a null value write as JSON null, without
       // reaching validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<GeneralJsonJws>() {
           @Override
           public void write(JsonWriter out, GeneralJsonJws value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public GeneralJsonJws read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs on the parsed tree before binding, so a bad document throws before
             // any object is built. Writes are not validated.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of GeneralJsonJws given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of GeneralJsonJws
  * @throws IOException if the JSON string is invalid with respect to GeneralJsonJws
  */
  public static GeneralJsonJws fromJson(String jsonString) throws IOException {
    // Given null or empty text, Gson returns null rather than throwing.
    return JSON.getGson().fromJson(jsonString, GeneralJsonJws.class);
  }

 /**
  * Convert an instance of GeneralJsonJws to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
