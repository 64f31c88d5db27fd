/*
 * Declares key and algorithm queries: key listings narrowed by KeyFilters, metadata lookup for a
 * single key ID, and the list of supported algorithms, optionally narrowed by an AlgorithmFilter.
 */
package co.alvovio.ankasecure.sdk.internal.service;

import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.AlgorithmFilter;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.KeyFilters;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.model.KeyPage;

import java.util.List;

public interface KeyManagementService {

    /**
     * The page and size arguments select one window of results, returned as a KeyPage, while
     * listAllKeys takes no paging arguments and returns a plain List.
     */
    KeyPage listKeys(KeyFilters filters, int page, int size) throws AnkaSecureSdkException;

    List<KeyMetadata> listAllKeys(KeyFilters filters) throws AnkaSecureSdkException;

    KeyMetadata getKeyMetadata(String keyId) throws AnkaSecureSdkException;

    List<AlgorithmInfo> getSupportedAlgorithms() throws AnkaSecureSdkException;

    List<AlgorithmInfo> getSupportedAlgorithms(AlgorithmFilter algorithmFilter) throws AnkaSecureSdkException;
}
