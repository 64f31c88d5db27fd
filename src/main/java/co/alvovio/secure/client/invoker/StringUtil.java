package co.alvovio.secure.client.invoker;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * String helpers of the generated client, plus the redaction rules its models and the wire
 * logger share.
 */
public class StringUtil {

    /** Request and response headers whose values the wire logger never prints. */
    public static final List<String> SENSITIVE_HEADERS = List.of(
            "Authorization", "Proxy-Authorization", "Cookie", "Set-Cookie");

    /**
     * JSON member names (lower case, without '_' and '-') whose values are secret material:
     * credentials, tokens that grant access, and plaintext.
     */
    private static final Set<String> SENSITIVE_KEYS = Set.of(
            "accesstoken", "refreshtoken", "idtoken", "clientsecret", "clientassertion", "secret",
            "password", "privatekey", "data", "decrypteddata", "recoverycodes", "otpauthuri", "totp",
            "devicecode", "usercode", "authorizationcode", "authsession");

    /**
     * The mask has a fixed length, so a masked value never shows how long the secret is.
     */
    static final String MASK = "*****";

    private StringUtil() {}

    /**
     * The value to print for a JSON member: unchanged, unless the member name denotes secret
     * material and the value is present, then a mask.
     *
     * @param jsonKey the member's JSON name
     * @param value the member's value
     * @return the value, or the mask
     */
    public static Object redactIfSensitive(String jsonKey, Object value) {
        // A null value stays null so the printout still shows it as absent. A null key matches
        // nothing.
        if (value == null || jsonKey == null) {
            return value;
        }
        // Normalising makes access_token, access-token and accessToken all become accesstoken.
        // Only the whole normalised name is compared, so a name that merely contains a listed word
        // is not masked.
        String normalized = jsonKey.replace("_", "").replace("-", "").toLowerCase(Locale.ROOT);
        return SENSITIVE_KEYS.contains(normalized) ? MASK : value;
    }

    /**
     * A short description of a JSON element's kind and size that never carries its content,
     * for validation messages.
     *
     * @param element the element, may be null
     * @return e.g. "a JSON string", "a JSON array of 3 elements"
     */
    public static String describeJson(JsonElement element) {
        if (element == null) {
            return "nothing";
        }
        if (element.isJsonNull()) {
            return "a JSON null";
        }
        if (element.isJsonArray()) {
            return "a JSON array of " + element.getAsJsonArray().size() + " elements";
        }
        if (element.isJsonObject()) {
            return "a JSON object with " + element.getAsJsonObject().size() + " members";
        }
        // Anything left is a primitive. Only its kind is reported, never its content.
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return "a JSON boolean";
        }
        if (primitive.isNumber()) {
            return "a JSON number";
        }
        // Only strings remain once booleans and numbers are handled.
        return "a JSON string";
    }

    /**
     * Join a collection of strings with the given separator.
     *
     * @param list The collection of strings to join
     * @param separator The separator
     * @return the resulting string
     */
    public static String join(Collection<String> list, String separator) {
        // An empty collection gives "". The separator goes only between elements, so [a, b, c]
        // joined with "," gives a,b,c. A null element is written as the text null.
        Iterator<String> iterator = list.iterator();
        StringBuilder out = new StringBuilder();
        if (iterator.hasNext()) {
            out.append(iterator.next());
        }
        while (iterator.hasNext()) {
            out.append(separator).append(iterator.next());
        }
        return out.toString();
    }
}
