package com.galdalor.buildingblocks.example.cache;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;

/**
 * Example of the cache part: a Spring Boot 1.5 application whose caches DELETE /cache clears.
 */
@SpringBootApplication
public class CacheExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(CacheExampleApplication.class, args);
    }

    /**
     * A cache manager holding two caches.
     *
     * @return {@link CacheManager}
     */
    @Bean
    public CacheManager cacheManager() {
        return new ConcurrentMapCacheManager("users", "products");
    }

}
