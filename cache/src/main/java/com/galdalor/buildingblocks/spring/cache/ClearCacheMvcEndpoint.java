package com.galdalor.buildingblocks.spring.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.boot.actuate.endpoint.mvc.AbstractNamedMvcEndpoint;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cache.CacheManager;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Custom MVC endpoint for cache management.
 */
@ConfigurationProperties(prefix = "endpoints.cache")
public class ClearCacheMvcEndpoint extends AbstractNamedMvcEndpoint {

    private static final Optional<ResponseEntity> OPTIONAL_DISABLED_RESPONSE =
            Optional.of(ClearCacheMvcEndpoint.DISABLED_RESPONSE);

    /**
     * Collection of all available cache managers.
     */
    private final Map<String, CacheManager> cacheManagers;

    /**
     * Create the endpoint for the given cache managers.
     *
     * @param cacheManagers the cache managers keyed by bean name
     */
    public ClearCacheMvcEndpoint(final Map<String, CacheManager> cacheManagers) {
        // Registers under name "cache" at path "/cache", sensitive and enabled by default; the
        // endpoints.cache property prefix lets configuration override these settings.
        super("cache", "/cache", true, true);
        // no cache manager beans may be present, the injection is optional
        this.cacheManagers = cacheManagers != null ? cacheManagers : Collections.emptyMap();
    }

    /**
     * Endpoint that responds to <code>DELETE /cache</code>. The request will trigger response with a content in format {@link Map}:
     * <pre>
     *      [
     *          "cacheManagerId" -> ["cacheName1","cacheName2"],
     *          "cacheManagerId2" -> ["cacheName3","cacheName4"],
     *      ]
     * </pre>
     *
     * @return cleared caches
     */
    @RequestMapping(value = "", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseEntity clearAll() {
        // When disabled, nothing is cleared and the superclass's disabled response is returned
        // instead.
        if (isEnabled()) {
            Map<String, Collection<String>> caches = new HashMap<>();
            for (Map.Entry<String, CacheManager> cacheManagerEntry : cacheManagers.entrySet()) {
                CacheManager cacheManager = cacheManagerEntry.getValue();
                Collection<String> cacheNames = cacheManager.getCacheNames();
                // Every cache this manager names is cleared, and that same name list becomes the
                // value reported under the manager's bean name.
                cacheNames.forEach(name -> cacheManager.getCache(name).clear());
                caches.put(cacheManagerEntry.getKey(), cacheNames);
            }
            // With no cache managers present this is a 200 with an empty map.
            return ResponseEntity.ok(caches);
        }
        return ClearCacheMvcEndpoint.DISABLED_RESPONSE;
    }

    /**
     * Endpoint that responds to <code>DELETE /cache/{cacheName}</code>. The request will trigger response with a content in format {@link Map}:
     * <pre>
     *      [
     *          "cacheManagerId" -> "cacheName",
     *      ]
     * </pre>
     *
     * @param cacheName name of the cache to clear
     * @return cleared caches
     */
    @RequestMapping(value = "/{cacheName}", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
    public ResponseEntity clearCache(@PathVariable final String cacheName) {
        if (isEnabled()) {
            Map<String, String> caches = new HashMap<>();
            for (Map.Entry<String, CacheManager> cacheManagerEntry : cacheManagers.entrySet()) {
                CacheManager cacheManager = cacheManagerEntry.getValue();
                // Only managers that know the name are touched: a name held by two managers clears
                // both, and an unknown name still yields 200 with an empty map.
                if (cacheManager.getCacheNames().contains(cacheName)) {
                    cacheManager.getCache(cacheName).clear();
                    caches.put(cacheManagerEntry.getKey(), cacheName);
                }
            }
            return ResponseEntity.ok(caches);
        }
        return ClearCacheMvcEndpoint.DISABLED_RESPONSE;
    }

}
