/*
 * Lists, pages through and describes keys and supported algorithms by calling the API client and
 * mapping its DTOs into SDK models. listAllKeys builds on listKeys, fetching pages of 200 one
 * after another and refusing to continue past a page ceiling. Nullable page fields get fallbacks,
 * so callers always receive a filled KeyPage, and date strings are parsed into ZonedDateTime
 * values. Each ApiException becomes an SDK exception through ExceptionTranslator, under a message
 * key for each operation.
 */
package co.alvovio.ankasecure.sdk.internal.service.impl;

import co.alvovio.ankasecure.openapi.client.AnkaSecureOpenApiClient;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.PaginationCeilingExceededException;
import co.alvovio.ankasecure.sdk.internal.service.KeyManagementService;
import co.alvovio.ankasecure.sdk.internal.util.ExceptionTranslator;
import co.alvovio.ankasecure.sdk.model.AlgorithmFilter;
import co.alvovio.ankasecure.sdk.model.AlgorithmInfo;
import co.alvovio.ankasecure.sdk.model.KeyFilters;
import co.alvovio.ankasecure.sdk.model.KeyMetadata;
import co.alvovio.ankasecure.sdk.model.KeyPage;
import co.alvovio.secure.client.invoker.ApiException;
import co.alvovio.secure.client.model.KeyPageResponse;
import co.alvovio.secure.client.model.KeySummaryResponse;
import co.alvovio.secure.client.model.SupportedAlgorithm;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementación interna (no pública) del administrador de llaves.
 */
@SuppressWarnings("ReassignedVariable")
public final class KeyManagementServiceImpl implements KeyManagementService {

  private static final Logger log = LoggerFactory.getLogger(KeyManagementServiceImpl.class);
  /**
   * Loaded at construction, so a missing messages-sdk bundle makes ResourceBundle throw
   * MissingResourceException and the constructor fail.
   */
  private final ResourceBundle msg = ResourceBundle.getBundle("messages-sdk");

  private final AnkaSecureOpenApiClient api;

  // ─────────────────────── Constants ───────────────────────
  private static final int AUTO_PAGINATION_PAGE_SIZE = 200;

  public KeyManagementServiceImpl(AnkaSecureOpenApiClient api) {
    this.api = Objects.requireNonNull(api, "api");
  }

  @Override
  public KeyPage listKeys(KeyFilters filters, int page, int size) throws AnkaSecureSdkException {
    // A null filter is replaced by KeyFilters.none(), so each filter accessor below can be called.
    KeyFilters f = filters != null ? filters : KeyFilters.none();

    try {
      KeyPageResponse rsp = api.listKeys(
          f.origin(), f.restricted(), f.kty(), f.status(), page, size
        );

      // Null content becomes an empty list; null entries map to null elements rather than being
      // dropped.
      List<KeyMetadata> content = rsp.getContent() == null
          ? Collections.emptyList()
          : rsp.getContent().stream()
              .map(this::mapToKeyMetadata)
              .collect(Collectors.toList());

      // Fallbacks when the server omits totals: the element count becomes the size of this page,
      // the page count becomes 0 if empty and 1 otherwise, and the number becomes the requested
      // page; five items with no totals give 5 elements on 1 page.
      return new KeyPage(
          content,
          rsp.getTotalElements() != null ? rsp.getTotalElements() : content.size(),
          rsp.getTotalPages() != null ? rsp.getTotalPages() : (content.isEmpty() ? 0 : 1),
          rsp.getNumber() != null ? rsp.getNumber() : page
      );
    } catch (ApiException ex) {
      throw ExceptionTranslator.translateI18n(
          "listKeysError", ex, Collections.emptyMap(), ex.getMessage());
    }
  }

  @Override
  public List<KeyMetadata> listAllKeys(KeyFilters filters) throws AnkaSecureSdkException {
    // The first page decides the rest of the work: with zero or one page its content is returned
    // directly.
    KeyPage first = listKeys(filters, 0, AUTO_PAGINATION_PAGE_SIZE);
    if (first.totalPages() <= 1) {
      return first.content();
    }
    // The limit is 10000 pages, which at 200 per page is more than 2,000,000 keys; the exception
    // is thrown before any further page is fetched.
    if (first.totalPages() > 10000) {
      throw new PaginationCeilingExceededException(first.totalElements(), first.totalPages());
    }
    java.util.ArrayList<KeyMetadata> all = new java.util.ArrayList<>(first.content());
    // The page count from the first response fixes how many further requests are made, one after
    // another with the same filters.
    for (int p = 1; p < first.totalPages(); p++) {
      all.addAll(listKeys(filters, p, AUTO_PAGINATION_PAGE_SIZE).content());
    }
    return all;
  }

  @Override
  public KeyMetadata getKeyMetadata(String kid) throws AnkaSecureSdkException {
    try {
      // A null response maps to a null result.
      KeySummaryResponse response = api.getKeyMetadata(kid);
      return mapToKeyMetadata(response);
    } catch (ApiException ex) {
      throw ExceptionTranslator.translateI18n(
          "getKeyMetadataError", ex, Map.of("kid", kid), kid, ex.getMessage());
    }
  }

  /**
   * Converts an OffsetDateTime to the same instant in UTC, passing null through.
   */
  private static final class Time {
    private static ZonedDateTime safe(OffsetDateTime odt) {
      return (odt == null) ? null : odt.atZoneSameInstant(ZoneOffset.UTC);
    }
  }

  @Override
  public List<AlgorithmInfo> getSupportedAlgorithms() throws AnkaSecureSdkException {
    // With no filter, every query parameter below stays null.
    return getSupportedAlgorithms(null);
  }

  @Override
  public List<AlgorithmInfo> getSupportedAlgorithms(AlgorithmFilter filter)
      throws AnkaSecureSdkException {
    try {
      String category = null;
      String status = null;
      Integer minLevel = null;
      Integer maxLevel = null;
      java.util.Set<String> keyOps = null;
      java.util.Set<String> standards = null;
      java.util.Set<String> kty = null;
      java.util.Set<String> compositeMode = null;
      java.util.Set<String> alg = null;
      if (filter != null) {
        // Enum filters are sent by name, and each one is null when unset.
        category = filter.getCategory() != null ? filter.getCategory().name() : null;
        status = filter.getStatus() != null ? filter.getStatus().name() : null;
        minLevel = filter.getMinSecurityLevel();
        maxLevel = filter.getMaxSecurityLevel();
        keyOps = filter.getKeyOps();
        standards = filter.getStandards();
        kty = filter.getKty();
        compositeMode = filter.getCompositeMode();
        alg = filter.getAlg();
      }
      // The client takes alg before compositeMode, which is not the order of the local
      // declarations above.
      List<SupportedAlgorithm> svc = api.getSupportedAlgorithms(
          category, status, minLevel, maxLevel, keyOps, standards, kty, alg, compositeMode
      );
      List<AlgorithmInfo> out = new ArrayList<>(svc.size());
      for (SupportedAlgorithm s : svc) {
        out.add(mapToAlgorithmInfo(s));
      }
      return out;
    } catch (ApiException ex) {
      throw ExceptionTranslator.translateI18n(
          "getSupportedAlgorithmsError", ex, Collections.emptyMap(), ex.getMessage());
    }
  }

  /**
   * A straight field copy, with the enum-like fields taken in their string forms.
   */
  private AlgorithmInfo mapToAlgorithmInfo(SupportedAlgorithm s) {
    AlgorithmInfo ai = new AlgorithmInfo();
    ai.setKty(s.getKty());
    ai.setCompositeModeAsString(s.getCompositeModeAsString());
    ai.setAlg(s.getAlg());
    ai.setKeyOps(s.getKeyOps());
    ai.setStatusAsString(s.getStatusAsString());
    ai.setSunsetDate(s.getSunsetDate());
    ai.setAdvisory(s.getAdvisory());
    ai.setSecurityLevel(s.getSecurityLevel());
    ai.setStandards(s.getStandards());
    ai.setCategoryAsString(s.getCategoryAsString());
    return ai;
  }

  private KeyMetadata mapToKeyMetadata(KeySummaryResponse dto) {
    if (dto == null) {
      return null;
    }
    // Null or blank strings give null; any other value must be in a form ZonedDateTime.parse
    // accepts, or it throws DateTimeParseException, which the callers do not catch.
    ZonedDateTime createdAt = isNotBlank(dto.getCreatedAt()) ? ZonedDateTime.parse(dto.getCreatedAt()) : null;
    ZonedDateTime expiresAt = isNotBlank(dto.getExpiresAt()) ? ZonedDateTime.parse(dto.getExpiresAt()) : null;
    ZonedDateTime softLimitExpiration = isNotBlank(dto.getSoftLimitExpiration()) ? ZonedDateTime.parse(dto.getSoftLimitExpiration()) : null;
    ZonedDateTime deletedAt = isNotBlank(dto.getDeletedAt()) ? ZonedDateTime.parse(dto.getDeletedAt()) : null;

    return new KeyMetadata(
      dto.getKid(),
      dto.getUuid(),
      dto.getKty(),
      dto.getCompositeModeAsString(),
      dto.getAlg(),
      dto.getKdf(),
      dto.getKeyOps(),
      dto.getExportable(),
      dto.getOriginAsString(),
      dto.getRestricted(),
      dto.getStatusAsString(),
      createdAt,
      expiresAt,
      softLimitExpiration,
      deletedAt,
      dto.getUsageCount(),
      dto.getSoftUsageLimit(),
      dto.getMaxUsageLimit()
    );
  }

  /**
   * Blank means empty or made only of whitespace.
   */
  private static boolean isNotBlank(String s) {
    return s != null && !s.isBlank();
  }
}
