/*
 * Tests the cache-clearing actuator endpoint over MockMvc in three Spring Boot contexts run by the
 * Enclosed runner: two cache managers with the endpoint on, the same with it off, and no cache
 * manager. Before each test in the two-manager contexts every cache gets key k, so holds shows
 * which caches a DELETE cleared. Responses map each manager's bean name to the cache names it
 * cleared.
 */
package com.galdalor.buildingblocks.spring.cache;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * DELETE /cache and /cache/{name} as the Boot 1.5 actuator maps the endpoint.
 */
@RunWith(Enclosed.class)
public class ClearCacheMvcEndpointTest {

    @Configuration
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * Both managers have a cache named a, while b and c each belong to one manager. So clearing by
     * name can be seen to reach every manager holding that name and no other cache.
     */
    @Configuration
    @EnableAutoConfiguration
    static class AppWithCaches {
        @Bean
        CacheManager first() {
            return new ConcurrentMapCacheManager("a", "b");
        }

        @Bean
        CacheManager second() {
            return new ConcurrentMapCacheManager("a", "c");
        }
    }

    /**
     * Shared fixture for the two-manager contexts. The managers map is keyed by bean name, first
     * and second.
     */
    abstract static class WithCaches {
        @Autowired
        MockMvc mvc;
        @Autowired
        Map<String, CacheManager> managers;

        @Before
        public void fill() {
            // Spring reuses the context, and so the caches, across tests of a class. Refilling
            // every cache before each test keeps one test's clearing from affecting the next.
            managers.values().forEach(m -> m.getCacheNames().forEach(n -> m.getCache(n).put("k", "v")));
        }

        boolean holds(String manager, String cache) {
            // True while the cache still holds key k.
            return managers.get(manager).getCache(cache).get("k") != null;
        }
    }

    /**
     * Turning off management security lets the plain MockMvc requests reach the endpoint.
     */
    @RunWith(SpringRunner.class)
    @SpringBootTest(classes = AppWithCaches.class, properties = "management.security.enabled=false")
    @AutoConfigureMockMvc
    public static class Enabled extends WithCaches {

        @Test
        public void clearAllClearsEveryCacheOfEveryManager() throws Exception {
            // Clearing everything answers with each manager's cache names in any order and leaves
            // all four caches empty.
            mvc.perform(delete("/cache")).andExpect(status().isOk())
                    .andExpect(jsonPath("$.first", Matchers.containsInAnyOrder("a", "b")))
                    .andExpect(jsonPath("$.second", Matchers.containsInAnyOrder("a", "c")));
            assertThat(holds("first", "a") || holds("first", "b") || holds("second", "a") || holds("second", "c"))
                    .isFalse();
        }

        @Test
        public void clearCacheClearsThatNameInEachManagerHoldingIt() throws Exception {
            // Clearing a answers, for each manager holding it, the cleared name as a string. The
            // strict JSON match rules out extra entries, and b and c keep their entries.
            mvc.perform(delete("/cache/a")).andExpect(status().isOk())
                    .andExpect(content().json("{\"first\":\"a\",\"second\":\"a\"}", true));
            assertThat(holds("first", "a") || holds("second", "a")).isFalse();
            assertThat(holds("first", "b") && holds("second", "c")).isTrue();

            // An unknown name still answers 200, with an empty map, and clears nothing.
            mvc.perform(delete("/cache/unknown")).andExpect(status().isOk()).andExpect(content().json("{}", true));
            assertThat(holds("first", "b") && holds("second", "c")).isTrue();
        }
    }

    /**
     * endpoints.cache.enabled=false switches the endpoint off.
     */
    @RunWith(SpringRunner.class)
    @SpringBootTest(classes = AppWithCaches.class,
            properties = {"management.security.enabled=false", "endpoints.cache.enabled=false"})
    @AutoConfigureMockMvc
    public static class Disabled extends WithCaches {

        @Test
        public void disabledEndpointClearsNothing() throws Exception {
            // The disabled endpoint answers 404 with a message on both paths, and every cache
            // keeps k.
            mvc.perform(delete("/cache")).andExpect(status().isNotFound())
                    .andExpect(jsonPath("$.message").value("This endpoint is disabled"));
            mvc.perform(delete("/cache/a")).andExpect(status().isNotFound());
            assertThat(holds("first", "a") && holds("first", "b") && holds("second", "a") && holds("second", "c"))
                    .isTrue();
        }
    }

    @RunWith(SpringRunner.class)
    @SpringBootTest(classes = App.class, properties = "management.security.enabled=false")
    @AutoConfigureMockMvc
    public static class NoCacheManager {
        @Autowired
        MockMvc mvc;

        @Test
        public void clearAllAnswersEmptyMap() throws Exception {
            // With no CacheManager bean defined, clearing everything still answers 200 with an
            // empty map.
            mvc.perform(delete("/cache")).andExpect(status().isOk()).andExpect(content().json("{}", true));
        }
    }
}
