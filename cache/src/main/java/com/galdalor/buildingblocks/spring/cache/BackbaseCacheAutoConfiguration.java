package com.galdalor.buildingblocks.spring.cache;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.autoconfigure.ManagementContextConfiguration;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;

/**
 * Management context configuration class for building blocks cache management endpoint.
 */
@ManagementContextConfiguration
public class BackbaseCacheAutoConfiguration {

    /**
     * All the cache managers available in the application context, keyed by bean name.
     */
    @Autowired(required = false)
    private Map<String, CacheManager> cacheManagers;

    /**
     * Create the mvc endpoint bean for cache clearing.
     *
     * @return {@link ClearCacheMvcEndpoint}
     */
    @Bean
    public ClearCacheMvcEndpoint clearCacheEndpoint() {
        // With required = false this field stays null when no CacheManager bean exists; the
        // endpoint constructor replaces null with an empty map, so DELETE still answers with an
        // empty result.
        return new ClearCacheMvcEndpoint(cacheManagers);
    }

}
