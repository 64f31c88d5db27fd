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

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Metadata about how the signing and/or encryption format was chosen, including signer counts, recipient counts and format selection rationale
 */
public class DecisionMetadata {

  public static final String SERIALIZED_NAME_SIGNER_COUNT = "signerCount";

  @SerializedName("signerCount")
  @Nullable

  private Integer signerCount;

  public static final String SERIALIZED_NAME_RECIPIENT_COUNT = "recipientCount";

  @SerializedName("recipientCount")
  @Nullable

  private Integer recipientCount;

  public static final String SERIALIZED_NAME_CHOSEN_FORMAT = "chosenFormat";

  @SerializedName("chosenFormat")
  @Nullable

  private String chosenFormat;

  public static final String SERIALIZED_NAME_CHOSEN_SERIALIZATION = "chosenSerialization";

  @SerializedName("chosenSerialization")
  @Nullable

  private String chosenSerialization;

  public static final String SERIALIZED_NAME_REASON = "reason";

  @SerializedName("reason")
  @Nullable

  private String reason;

  public DecisionMetadata() {
  }

  public DecisionMetadata signerCount(@Nullable Integer signerCount) {

    this.signerCount = signerCount;
    return this;
  }

  /**
   * Number of signers detected in the payload
   * @return signerCount
   */
  @Nullable
  public Integer getSignerCount() {
    return signerCount;
  }


  public void setSignerCount(@Nullable Integer signerCount) {
    this.signerCount = signerCount;
  }


  public DecisionMetadata recipientCount(@Nullable Integer recipientCount) {

    this.recipientCount = recipientCount;
    return this;
  }

  /**
   * Number of recipients for encryption
   * @return recipientCount
   */
  @Nullable
  public Integer getRecipientCount() {
    return recipientCount;
  }


  public void setRecipientCount(@Nullable Integer recipientCount) {
    this.recipientCount = recipientCount;
  }


  public DecisionMetadata chosenFormat(@Nullable String chosenFormat) {

    this.chosenFormat = chosenFormat;
    return this;
  }

  /**
   * Format chosen for the operation
   * @return chosenFormat
   */
  @Nullable
  public String getChosenFormat() {
    return chosenFormat;
  }


  public void setChosenFormat(@Nullable String chosenFormat) {
    this.chosenFormat = chosenFormat;
  }


  public DecisionMetadata chosenSerialization(@Nullable String chosenSerialization) {

    this.chosenSerialization = chosenSerialization;
    return this;
  }

  /**
   * Serialization format chosen for JWE
   * @return chosenSerialization
   */
  @Nullable
  public String getChosenSerialization() {
    return chosenSerialization;
  }


  public void setChosenSerialization(@Nullable String chosenSerialization) {
    this.chosenSerialization = chosenSerialization;
  }


  public DecisionMetadata reason(@Nullable String reason) {

    this.reason = reason;
    return this;
  }

  /**
   * Reason why the format was selected
   * @return reason
   */
  @Nullable
  public String getReason() {
    return reason;
  }


  public void setReason(@Nullable String reason) {
    this.reason = reason;
  }


  /**
   * Return true if this DecisionMetadata object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    // equals and hashCode cover the same five fields. Keep them in step whenever a field is added.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DecisionMetadata decisionMetadata = (DecisionMetadata) o;
    return Objects.equals(this.signerCount, decisionMetadata.signerCount) &&
        Objects.equals(this.recipientCount, decisionMetadata.recipientCount) &&
        Objects.equals(this.chosenFormat, decisionMetadata.chosenFormat) &&
        Objects.equals(this.chosenSerialization, decisionMetadata.chosenSerialization) &&
        Objects.equals(this.reason, decisionMetadata.reason);
  }

  @Override
  public int hashCode() {
    return Objects.hash(signerCount, recipientCount, chosenFormat, chosenSerialization, reason);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DecisionMetadata {\n");
    // Every field is routed through redactIfSensitive before printing, including the integer
    // counts.
    sb.append("    signerCount: ").append(toIndentedString(StringUtil.redactIfSensitive("signerCount", signerCount))).append("\n");
    sb.append("    recipientCount: ").append(toIndentedString(StringUtil.redactIfSensitive("recipientCount", recipientCount))).append("\n");
    sb.append("    chosenFormat: ").append(toIndentedString(StringUtil.redactIfSensitive("chosenFormat", chosenFormat))).append("\n");
    sb.append("    chosenSerialization: ").append(toIndentedString(StringUtil.redactIfSensitive("chosenSerialization", chosenSerialization))).append("\n");
    sb.append("    reason: ").append(toIndentedString(StringUtil.redactIfSensitive("reason", reason))).append("\n");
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
    // Continuation lines of nested output are indented four spaces to stay under their field
    // label.
    return o.toString().replace("\n", "\n    ");
  }


  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // openapiFields lists every key that validateJsonElementAsCandidate accepts. Any other key in
    // the input makes that method throw.
    openapiFields.add("signerCount");
    openapiFields.add("recipientCount");
    openapiFields.add("chosenFormat");
    openapiFields.add("chosenSerialization");
    openapiFields.add("reason");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IllegalArgumentException if the JSON Element is invalid with respect to DecisionMetadata
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
    // A null element is allowed because the required set is empty. The early return then skips the
    // object checks that follow.
    if (jsonElement == null) {
      if (!DecisionMetadata.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in DecisionMetadata is not found in the empty JSON string", DecisionMetadata.openapiRequiredFields.toString()));
      }
      return;
    }
    // Arrays and primitives are rejected. For example, [1] fails with a message describing the
    // array.
    if (jsonElement != null && !jsonElement.isJsonObject()) {
      throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected DecisionMetadata to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
    }
    // signerCount and recipientCount are not checked here. A non-numeric value such as "two" fails
    // later, in Gson's binding, with a JsonSyntaxException rather than IllegalArgumentException.
    JsonObject jsonObj = jsonElement.getAsJsonObject();
      // The three string fields are optional. Absent or JSON null values skip the check, while an
      // object or array value is rejected.
      if ((jsonObj.get("chosenFormat") != null && !jsonObj.get("chosenFormat").isJsonNull()) && !jsonObj.get("chosenFormat").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `chosenFormat` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("chosenFormat"))));
      }
      if ((jsonObj.get("chosenSerialization") != null && !jsonObj.get("chosenSerialization").isJsonNull()) && !jsonObj.get("chosenSerialization").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `chosenSerialization` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("chosenSerialization"))));
      }
      // A numeric or boolean reason passes as a primitive and binds as its text. For example, 5
      // becomes "5".
      if ((jsonObj.get("reason") != null && !jsonObj.get("reason").isJsonNull()) && !jsonObj.get("reason").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `reason` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("reason"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields not defined in DecisionMetadata
   *
   * @param jsonElement JSON Element
   * @throws IllegalArgumentException if the JSON Element is invalid with respect to DecisionMetadata
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    // After the base checks, any key outside openapiFields fails. For example
    // {"reason":"x","extra":1} is rejected on "extra".
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // check to see if the JSON string contains additional fields
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!DecisionMetadata.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `DecisionMetadata` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson fall through to the next factory for every type that is not this
       // class or a subclass.
       if (!DecisionMetadata.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'DecisionMetadata' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // The delegate adapter bypasses this factory, so it binds reflectively without re-entering
       // the validating wrapper.
       final TypeAdapter<DecisionMetadata> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(DecisionMetadata.class));

       // nullSafe handles JSON null in both directions, so read and write only ever see a non-null
       // value.
       return (TypeAdapter<T>) new TypeAdapter<DecisionMetadata>() {
           @Override
           public void write(JsonWriter out, DecisionMetadata value) throws IOException {
             // Writing is not validated. Null fields are omitted from the tree under Gson's
             // default settings.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public DecisionMetadata read(JsonReader in) throws IOException {
             // Input is read fully into a tree, checked, and then bound. Unknown keys pass
             // validation and are ignored during binding.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

  /**
   * Create an instance of DecisionMetadata given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of DecisionMetadata
   * @throws IllegalArgumentException if the JSON string is invalid with respect to DecisionMetadata
   */
  public static DecisionMetadata fromJson(String jsonString) throws IOException {
    // Validation on read depends on JSON.getGson having this class's CustomTypeAdapterFactory
    // registered.
    return JSON.getGson().fromJson(jsonString, DecisionMetadata.class);
  }

  /**
   * Convert an instance of DecisionMetadata to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
