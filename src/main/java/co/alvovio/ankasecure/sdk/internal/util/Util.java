/*
 * Reads crypto warnings from key metadata. collectWarnings returns one meta's list, or an empty
 * list when it has none. aggregateWarnings joins several metas' lists into a new list in argument
 * order.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.openapi.client.SingleKeyMeta;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Util {


    private Util() {
    }

    public static List<CryptoWarning> collectWarnings(SingleKeyMeta meta) {
        return meta.warnings() != null ?
                meta.warnings() :
                Collections.emptyList();
    }

    public static List<CryptoWarning> aggregateWarnings(SingleKeyMeta... metas) {
        // Sized for two warnings per meta; it still grows when there are more. A null meta in the
        // arguments throws NullPointerException.
        List<CryptoWarning> all = new ArrayList<>(metas.length * 2);
        for (SingleKeyMeta meta : metas) {
            if (meta.warnings() != null) {
                all.addAll(meta.warnings());
            }
        }
        return all;
    }
}
