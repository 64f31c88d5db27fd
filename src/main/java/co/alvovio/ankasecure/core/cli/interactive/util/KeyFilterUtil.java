/*
 * Narrows a list of key metadata to the keys that are active and whose listed operations include
 * the one a capability filter requires. filterByCapability streams the list through isActive and
 * then matchesCapability, keeping the input order in a new list. ANY skips the operation check but
 * still drops keys that are not active.
 */
package co.alvovio.ankasecure.core.cli.interactive.util;

import co.alvovio.ankasecure.core.cli.interactive.KeyCapabilityFilter;
import co.alvovio.ankasecure.core.cli.util.KeyStatusFlag;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class KeyFilterUtil {

    private KeyFilterUtil() {
    }

    /**
     * Null or empty input returns the immutable Collections.emptyList() rather than a new list, so
     * callers must not add to the result in that case.
     */
    public static List<KeyMetadata> filterByCapability(List<KeyMetadata> allKeys, KeyCapabilityFilter filter) {
        if (allKeys == null || allKeys.isEmpty()) {
            return Collections.emptyList();
        }

        return allKeys.stream()
                .filter(KeyFilterUtil::isActive)
                .filter(key -> matchesCapability(key, filter))
                .collect(Collectors.toList());
    }

    private static boolean isActive(KeyMetadata key) {
        return KeyStatusFlag.isActive(key.getStatus());
    }

    /**
     * The filter must be non-null: for anything other than ANY, getRequiredOperation is called on
     * it. A key with no operations never matches a specific capability.
     */
    private static boolean matchesCapability(KeyMetadata key, KeyCapabilityFilter filter) {
        // ANY matches every key without checking its operations
        if (filter == KeyCapabilityFilter.ANY) {
            return true;
        }

        List<String> keyOps = getKeyOperations(key);
        if (keyOps == null || keyOps.isEmpty()) {
            return false;
        }

        // List.contains compares by equals, so the match is exact and case-sensitive: with a
        // required operation of "sign", keyOps ["encrypt", "sign"] matches but ["Sign"] does not.
        String requiredOp = filter.getRequiredOperation();
        return keyOps.contains(requiredOp);
    }

    private static List<String> getKeyOperations(KeyMetadata key) {
        if (key instanceof KeyMetadata) {
            return key.getKeyOps();
        }
        if (key instanceof KeyMetadata) {
            return key.getKeyOps();
        }
        return Collections.emptyList();
    }
}
