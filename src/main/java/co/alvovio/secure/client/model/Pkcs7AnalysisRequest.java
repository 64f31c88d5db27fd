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
 * Request to analyze a PKCS#7/CMS structure.
 */
public class Pkcs7AnalysisRequest {
  public static final String SERIALIZED_NAME_PKCS7_DATA = "pkcs7Data";
  /**
   * Checked only for JSON kind. The Base64 text is neither decoded nor parsed as PKCS#7 in this
   * class.
   */
  @SerializedName(SERIALIZED_NAME_PKCS7_DATA)
  @jakarta.annotation.Nonnull
  private String pkcs7Data;

  public Pkcs7AnalysisRequest() {
  }

  /**
   * Stores the string as given. No trimming or padding check is applied.
   */
  public Pkcs7AnalysisRequest pkcs7Data(@jakarta.annotation.Nonnull String pkcs7Data) {
    this.pkcs7Data = pkcs7Data;
    return this;
  }

   /**
   * Base64 (standard, padded) of the DER or BER encoded PKCS#7 ContentInfo.
   * @return pkcs7Data
  **/
  @jakarta.annotation.Nonnull
  public String getPkcs7Data() {
    return pkcs7Data;
  }


  public void setPkcs7Data(@jakarta.annotation.Nonnull String pkcs7Data) {
    this.pkcs7Data = pkcs7Data;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // getClass rather than instanceof, so a subclass instance never equals a
      // Pkcs7AnalysisRequest.
      return false;
    }
    Pkcs7AnalysisRequest pkcs7AnalysisRequest = (Pkcs7AnalysisRequest) o;
    // Compares the text exactly, so two strings that encode the same bytes differently, for
    // example with line breaks, are unequal.
    return Objects.equals(this.pkcs7Data, pkcs7AnalysisRequest.pkcs7Data);
  }

  @Override
  public int hashCode() {
    return Objects.hash(pkcs7Data);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7AnalysisRequest {\n");
    sb.append("    pkcs7Data: ").append(toIndentedString(StringUtil.redactIfSensitive("pkcs7Data", pkcs7Data))).append("\n");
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
    // Indents continuation lines, e.g. "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public and mutable: changing these sets changes what every later validation accepts or
   * requires.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("pkcs7Data");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("pkcs7Data");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7AnalysisRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // pkcs7Data is required, so a missing element always throws. Failures are
      // IllegalArgumentException, not the declared IOException.
      if (jsonElement == null) {
        if (!Pkcs7AnalysisRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7AnalysisRequest is not found in the empty JSON string", Pkcs7AnalysisRequest.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7AnalysisRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : Pkcs7AnalysisRequest.openapiRequiredFields) {
        // An explicit JSON null counts as present here and is rejected by the kind check below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // A number or boolean also passes as a primitive. Only objects, arrays and null are
      // rejected.
      if (!jsonObj.get("pkcs7Data").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `pkcs7Data` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("pkcs7Data"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * Pkcs7AnalysisRequest
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7AnalysisRequest
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        // With a single property, any second key makes the request fail here.
        if (!Pkcs7AnalysisRequest.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7AnalysisRequest` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!Pkcs7AnalysisRequest.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'Pkcs7AnalysisRequest' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory, so the reflective binding does not recurse into
      // create.
      final TypeAdapter<Pkcs7AnalysisRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7AnalysisRequest.class));

      // nullSafe makes a JSON null read as a null request without calling validateJsonElement.
      return (TypeAdapter<T>) new TypeAdapter<Pkcs7AnalysisRequest>() {
        @Override
        public void write(JsonWriter out, Pkcs7AnalysisRequest value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public Pkcs7AnalysisRequest read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // Validation runs before binding, so a bad request throws before any object is built.
          // Writes are not validated.
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of Pkcs7AnalysisRequest given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of Pkcs7AnalysisRequest
   * @throws IOException if the JSON string is invalid with respect to Pkcs7AnalysisRequest
   */
  public static Pkcs7AnalysisRequest fromJson(String jsonString) throws IOException {
    // Given null or empty text, Gson returns null rather than throwing.
    return JSON.getGson().fromJson(jsonString, Pkcs7AnalysisRequest.class);
  }

  /**
   * Convert an instance of Pkcs7AnalysisRequest to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
