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
 * One page of key summaries; only "content" is required.
 */
public class KeyPageResponse {
  public static final String SERIALIZED_NAME_CONTENT = "content";
  /**
   * Starts as an empty list, so a new page reports no keys rather than null until the list is
   * replaced.
   */
  @SerializedName(SERIALIZED_NAME_CONTENT)
  @jakarta.annotation.Nonnull
  private List<KeySummaryResponse> content = new ArrayList<>();

  public static final String SERIALIZED_NAME_TOTAL_ELEMENTS = "totalElements";
  /**
   * Long rather than Integer, so the count over all pages may exceed the int range while the page
   * fields stay int.
   */
  @SerializedName(SERIALIZED_NAME_TOTAL_ELEMENTS)
  @jakarta.annotation.Nullable
  private Long totalElements;

  public static final String SERIALIZED_NAME_TOTAL_PAGES = "totalPages";
  @SerializedName(SERIALIZED_NAME_TOTAL_PAGES)
  @jakarta.annotation.Nullable
  private Integer totalPages;

  public static final String SERIALIZED_NAME_NUMBER = "number";
  @SerializedName(SERIALIZED_NAME_NUMBER)
  @jakarta.annotation.Nullable
  private Integer number;

  public static final String SERIALIZED_NAME_SIZE = "size";
  @SerializedName(SERIALIZED_NAME_SIZE)
  @jakarta.annotation.Nullable
  private Integer size;

  public KeyPageResponse() {
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through this page.
   */
  public KeyPageResponse content(@jakarta.annotation.Nonnull List<KeySummaryResponse> content) {
    this.content = content;
    return this;
  }

  /**
   * The null check covers a list cleared by content(null) or setContent(null). Items are appended
   * in order, and duplicates and null are kept. A list that cannot grow makes add throw
   * UnsupportedOperationException.
   */
  public KeyPageResponse addContentItem(KeySummaryResponse contentItem) {
    if (this.content == null) {
      this.content = new ArrayList<>();
    }
    this.content.add(contentItem);
    return this;
  }

   /**
   * Keys on this page.
   * @return content
  **/
  @jakarta.annotation.Nonnull
  public List<KeySummaryResponse> getContent() {
    return content;
  }


  public void setContent(@jakarta.annotation.Nonnull List<KeySummaryResponse> content) {
    this.content = content;
  }


  public KeyPageResponse totalElements(@jakarta.annotation.Nullable Long totalElements) {
    this.totalElements = totalElements;
    return this;
  }

   /**
   * Number of keys over all pages.
   * @return totalElements
  **/
  @jakarta.annotation.Nullable
  public Long getTotalElements() {
    return totalElements;
  }


  public void setTotalElements(@jakarta.annotation.Nullable Long totalElements) {
    this.totalElements = totalElements;
  }


  public KeyPageResponse totalPages(@jakarta.annotation.Nullable Integer totalPages) {
    this.totalPages = totalPages;
    return this;
  }

   /**
   * Number of pages.
   * @return totalPages
  **/
  @jakarta.annotation.Nullable
  public Integer getTotalPages() {
    return totalPages;
  }


  public void setTotalPages(@jakarta.annotation.Nullable Integer totalPages) {
    this.totalPages = totalPages;
  }


  /**
   * Zero-based: with size 20, number 0 covers keys 0 to 19 and number 2 covers keys 40 to 59.
   */
  public KeyPageResponse number(@jakarta.annotation.Nullable Integer number) {
    this.number = number;
    return this;
  }

   /**
   * Zero-based index of this page.
   * @return number
  **/
  @jakarta.annotation.Nullable
  public Integer getNumber() {
    return number;
  }


  public void setNumber(@jakarta.annotation.Nullable Integer number) {
    this.number = number;
  }


  public KeyPageResponse size(@jakarta.annotation.Nullable Integer size) {
    this.size = size;
    return this;
  }

   /**
   * Requested page size.
   * @return size
  **/
  @jakarta.annotation.Nullable
  public Integer getSize() {
    return size;
  }


  public void setSize(@jakarta.annotation.Nullable Integer size) {
    this.size = size;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so a subclass instance never equals a KeyPageResponse.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    KeyPageResponse keyPageResponse = (KeyPageResponse) o;
    return Objects.equals(this.content, keyPageResponse.content) &&
        Objects.equals(this.totalElements, keyPageResponse.totalElements) &&
        Objects.equals(this.totalPages, keyPageResponse.totalPages) &&
        Objects.equals(this.number, keyPageResponse.number) &&
        Objects.equals(this.size, keyPageResponse.size);
  }

  @Override
  public int hashCode() {
    return Objects.hash(content, totalElements, totalPages, number, size);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class KeyPageResponse {\n");
    sb.append("    content: ").append(toIndentedString(StringUtil.redactIfSensitive("content", content))).append("\n");
    sb.append("    totalElements: ").append(toIndentedString(StringUtil.redactIfSensitive("totalElements", totalElements))).append("\n");
    sb.append("    totalPages: ").append(toIndentedString(StringUtil.redactIfSensitive("totalPages", totalPages))).append("\n");
    sb.append("    number: ").append(toIndentedString(StringUtil.redactIfSensitive("number", number))).append("\n");
    sb.append("    size: ").append(toIndentedString(StringUtil.redactIfSensitive("size", size))).append("\n");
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
   * Public and mutable: changing these sets changes what every later validation accepts or
   * requires.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("content");
    openapiFields.add("totalElements");
    openapiFields.add("totalPages");
    openapiFields.add("number");
    openapiFields.add("size");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Only content is required. The four counters may be absent.
    openapiRequiredFields.add("content");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to KeyPageResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // content is required, so a missing element always throws here. Failures are
      // IllegalArgumentException, which is unchecked, not the declared IOException.
      if (jsonElement == null) {
        if (!KeyPageResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in KeyPageResponse is not found in the empty JSON string", KeyPageResponse.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected KeyPageResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : KeyPageResponse.openapiRequiredFields) {
        // An explicit JSON null counts as present and passes this loop. It is rejected below as
        // not an array.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      // totalElements, totalPages, number and size are not checked here. A non-numeric or
      // out-of-range value fails only when Gson binds it to Long or Integer.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // ensure the json data is an array
      if (!jsonObj.get("content").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `content` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("content"))));
      }
      JsonArray jsonArraycontent = jsonObj.getAsJsonArray("content");
      // validate the required field `content` (array)
      for (int i = 0; i < jsonArraycontent.size(); i++) {
        // An empty array passes as an empty page. Each entry is held to KeySummaryResponse's own
        // rules.
        KeySummaryResponse.validateJsonElement(jsonArraycontent.get(i));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * KeyPageResponse
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to KeyPageResponse
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        // Only top-level names are checked. Unknown keys inside content entries are not rejected
        // here.
        if (!KeyPageResponse.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `KeyPageResponse` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!KeyPageResponse.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'KeyPageResponse' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory, so the reflective binding does not recurse into
      // create.
      final TypeAdapter<KeyPageResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(KeyPageResponse.class));

      // nullSafe makes a JSON null read as a null page without calling validateJsonElement.
      return (TypeAdapter<T>) new TypeAdapter<KeyPageResponse>() {
        @Override
        public void write(JsonWriter out, KeyPageResponse value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public KeyPageResponse read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // Validation runs on the parsed tree before binding, so a bad page throws before any
          // object is built. Writes are not validated.
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of KeyPageResponse given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of KeyPageResponse
   * @throws IOException if the JSON string is invalid with respect to KeyPageResponse
   */
  public static KeyPageResponse fromJson(String jsonString) throws IOException {
    // Given null or empty text, Gson returns null rather than throwing.
    return JSON.getGson().fromJson(jsonString, KeyPageResponse.class);
  }

  /**
   * Convert an instance of KeyPageResponse to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
