package com.galdalor.buildingblocks.multitenancy.hystrix;

import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.galdalor.buildingblocks.resilience.CallableWrapperSupplier;
import com.netflix.hystrix.Hystrix;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * This class configures a {@link CallableWrapperSupplier} which provides ability
 * to propagate TenantContext to all threads executing a hystrix command or collapser.
 */
@Configuration
@ConditionalOnProperty(name = "backbase.multi-tenancy.enabled", havingValue = "true", matchIfMissing = false)
@AutoConfigureBefore(name = "com.galdalor.buildingblocks.resilience.ResilienceAutoConfiguration")
@ConditionalOnClass({Hystrix.class, CallableWrapperSupplier.class})
public class CallableWrapperHystrixConcurrencyStrategyConfiguration {

    /**
     * Captures Tenant model via {@link TenantContext} and restores it to a thread executing a Hystrix command/collapser.
     *
     * @return {@link CallableWrapperSupplier} for the current {@link Tenant}
     */
    @Bean
    @ConditionalOnMissingBean(name = "tenantContextCallableWrapperSupplier")
    public CallableWrapperSupplier<Tenant> tenantContextCallableWrapperSupplier() {
        // An absent tenant is captured as null rather than an empty Optional, so the supplier
        // always carries a plain Tenant value or null. The three functions are passed as read,
        // restore and clear; the clear step exists so that a reused Hystrix thread can drop a
        // tenant left from an earlier command.
        return new CallableWrapperSupplier<>(
            () -> TenantContext.getTenant().orElse(null),
            TenantContext::setTenant,
            TenantContext::clear);
    }
}
