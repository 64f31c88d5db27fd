/*
 * Runs a task and returns its result; any Exception it throws, checked or not, is replaced by the
 * exception ExceptionTranslator.translateI18n builds from the bundle key, context and arguments,
 * while Errors pass through.
 */
package co.alvovio.ankasecure.sdk.internal.util;

import java.util.Map;
import java.util.concurrent.Callable;

public final class SdkCall {

    private SdkCall() {
    }

    public static <R> R of(
            String bundleKey,
            Map<String, String> ctx,
            Callable<R> task,
            Object... args) {
        try {
            return task.call();
        } catch (Exception ex) {
            throw ExceptionTranslator.translateI18n(bundleKey, ex, ctx, args);
        }
    }
}
