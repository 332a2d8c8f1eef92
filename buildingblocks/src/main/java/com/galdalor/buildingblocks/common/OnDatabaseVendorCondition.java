/*
 * Decides whether a bean marked with ConditionalOnDatabaseVendor is registered. The public
 * getMatchOutcome reads the vendor array from the annotation metadata and hands it to the private
 * overload, which asks each vendor whether it matches the environment's datasource URL, then
 * reports either the first match or a no-match naming every vendor requested.
 */
package com.galdalor.buildingblocks.common;

import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionMessage;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * {@code Condition} that matches based on the database vendor used. See {@link ConditionalOnDatabaseVendor} for more
 * information.
 */
public class OnDatabaseVendorCondition extends SpringBootCondition {

    @Override
    public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {

        Map<String, Object> attributes = metadata
                .getAnnotationAttributes(ConditionalOnDatabaseVendor.class.getName());

        // The cast matches the annotation's declared type, since value is its only attribute and
        // is a DatabaseVendor array.
        DatabaseVendor[] databaseVendors = (DatabaseVendor[]) attributes.get("value");

        return getMatchOutcome(context.getEnvironment(), databaseVendors);
    }

    private ConditionOutcome getMatchOutcome(Environment environment, DatabaseVendor[] databaseVendors) {
        ConditionMessage.Builder message = ConditionMessage.forCondition(ConditionalOnDatabaseVendor.class);

        for (DatabaseVendor databaseVendor : databaseVendors) {
            String name = databaseVendor.name();

            if (databaseVendor.isActive(environment)) {
                return ConditionOutcome.match(message.foundExactly(name));
            }
        }

        // An empty vendor array, or a missing spring.datasource.url, also ends up here as a
        // no-match.
        return ConditionOutcome.noMatch(message.didNotFind("database vendor").items(databaseVendors));
    }
}
