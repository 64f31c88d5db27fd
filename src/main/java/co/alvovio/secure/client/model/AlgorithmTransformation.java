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
 * One algorithm change made by a PKCS#7/CMS to JOSE conversion.
 */
public class AlgorithmTransformation {
  /**
   * The JSON names in these constants are repeated as literals in openapiFields,
   * validateJsonElement and toString. Rename them all together.
   */
  public static final String SERIALIZED_NAME_ROLE = "role";
  @SerializedName(SERIALIZED_NAME_ROLE)
  @jakarta.annotation.Nullable
  private String role;

  /**
   * index is not type-checked in validateJsonElement. A value that is not an integer fails later,
   * as a Gson syntax error, when the delegate binds it.
   */
  public static final String SERIALIZED_NAME_INDEX = "index";
  @SerializedName(SERIALIZED_NAME_INDEX)
  @jakarta.annotation.Nullable
  private Integer index;

  public static final String SERIALIZED_NAME_FROM = "from";
  @SerializedName(SERIALIZED_NAME_FROM)
  @jakarta.annotation.Nullable
  private String from;

  public static final String SERIALIZED_NAME_TO = "to";
  @SerializedName(SERIALIZED_NAME_TO)
  @jakarta.annotation.Nullable
  private String to;

  /**
   * Every member is optional, so a new instance has all four fields null.
   */
  public AlgorithmTransformation() {
  }

  /**
   * The fluent setters return this so calls can be chained.
   */
  public AlgorithmTransformation role(@jakarta.annotation.Nullable String role) {
    this.role = role;
    return this;
  }

   /**
   * Role of the actor, for example SIGNER or RECIPIENT.
   * @return role
  **/
  @jakarta.annotation.Nullable
  public String getRole() {
    return role;
  }


  public void setRole(@jakarta.annotation.Nullable String role) {
    this.role = role;
  }


  /**
   * No range is enforced here, so a negative index is kept as given.
   */
  public AlgorithmTransformation index(@jakarta.annotation.Nullable Integer index) {
    this.index = index;
    return this;
  }

   /**
   * Zero-based index of the signer or recipient.
   * @return index
  **/
  @jakarta.annotation.Nullable
  public Integer getIndex() {
    return index;
  }


  public void setIndex(@jakarta.annotation.Nullable Integer index) {
    this.index = index;
  }


  public AlgorithmTransformation from(@jakarta.annotation.Nullable String from) {
    this.from = from;
    return this;
  }

   /**
   * Algorithm in the PKCS#7/CMS input.
   * @return from
  **/
  @jakarta.annotation.Nullable
  public String getFrom() {
    return from;
  }


  public void setFrom(@jakarta.annotation.Nullable String from) {
    this.from = from;
  }


  public AlgorithmTransformation to(@jakarta.annotation.Nullable String to) {
    this.to = to;
    return this;
  }

   /**
   * Algorithm in the JOSE output.
   * @return to
  **/
  @jakarta.annotation.Nullable
  public String getTo() {
    return to;
  }


  public void setTo(@jakarta.annotation.Nullable String to) {
    this.to = to;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AlgorithmTransformation algorithmTransformation = (AlgorithmTransformation) o;
    // Boxed values are compared with Objects.equals, so two nulls match but null and 0 do not.
    return Objects.equals(this.role, algorithmTransformation.role) &&
        Objects.equals(this.index, algorithmTransformation.index) &&
        Objects.equals(this.from, algorithmTransformation.from) &&
        Objects.equals(this.to, algorithmTransformation.to);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects share a hash.
    return Objects.hash(role, index, from, to);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AlgorithmTransformation {\n");
    // Each value passes through redactIfSensitive under its JSON name. None of these four names is
    // in the sensitive set, so values print unchanged. A renamed member is masked only if its new
    // name is in that set.
    sb.append("    role: ").append(toIndentedString(StringUtil.redactIfSensitive("role", role))).append("\n");
    sb.append("    index: ").append(toIndentedString(StringUtil.redactIfSensitive("index", index))).append("\n");
    sb.append("    from: ").append(toIndentedString(StringUtil.redactIfSensitive("from", from))).append("\n");
    sb.append("    to: ").append(toIndentedString(StringUtil.redactIfSensitive("to", to))).append("\n");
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
    // Indents the continuation lines so a multi-line value stays inside this block.
    return o.toString().replace("\n", "\n    ");
  }


  public static HashSet<String> openapiFields;
  /**
   * No field is required, so a null element passes validation.
   */
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // These keys are all that validateJsonElementAsCandidate accepts. A member added to the class
    // must be added here too, or objects carrying it are rejected.
    openapiFields.add("role");
    openapiFields.add("index");
    openapiFields.add("from");
    openapiFields.add("to");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to AlgorithmTransformation
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!AlgorithmTransformation.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in AlgorithmTransformation is not found in the empty JSON string", AlgorithmTransformation.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected AlgorithmTransformation to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // An absent or null member is allowed. A present one must be a primitive, so only arrays and
      // objects are refused. A number or boolean passes, and the delegate then binds 5 as "5" and
      // true as "true".
      if ((jsonObj.get("role") != null && !jsonObj.get("role").isJsonNull()) && !jsonObj.get("role").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `role` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("role"))));
      }
      if ((jsonObj.get("from") != null && !jsonObj.get("from").isJsonNull()) && !jsonObj.get("from").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `from` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("from"))));
      }
      if ((jsonObj.get("to") != null && !jsonObj.get("to").isJsonNull()) && !jsonObj.get("to").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `to` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("to"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * AlgorithmTransformation
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to AlgorithmTransformation
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    // A non-null element is known to be an object after validation.
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        // Keys are matched exactly and case-sensitively, so "Role" is rejected.
        if (!AlgorithmTransformation.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `AlgorithmTransformation` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!AlgorithmTransformation.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'AlgorithmTransformation' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      final TypeAdapter<AlgorithmTransformation> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(AlgorithmTransformation.class));

      return (TypeAdapter<T>) new TypeAdapter<AlgorithmTransformation>() {
        @Override
        public void write(JsonWriter out, AlgorithmTransformation value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public AlgorithmTransformation read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // Unknown members pass here and are dropped by the delegate. Only wrong kinds for role,
          // from and to are refused.
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of AlgorithmTransformation given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of AlgorithmTransformation
   * @throws IOException if the JSON string is invalid with respect to AlgorithmTransformation
   */
  public static AlgorithmTransformation fromJson(String jsonString) throws IOException {
    // A null or empty string gives null rather than an exception.
    return JSON.getGson().fromJson(jsonString, AlgorithmTransformation.class);
  }

  /**
   * Convert an instance of AlgorithmTransformation to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
