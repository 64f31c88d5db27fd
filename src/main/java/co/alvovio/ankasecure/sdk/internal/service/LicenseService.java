/*
 * Declares a service contract that has no methods.
 */
package co.alvovio.ankasecure.sdk.internal.service;

public interface LicenseService {
}
