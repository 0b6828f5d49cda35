/*
 * Lets a bean or configuration be created only when the provider setting under the given prefix is
 * absent; OnProviderCondition evaluates it together with its sibling annotations.
 */
package com.valdanix.common.service.conditional;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * Matches when the setting <prefix>.provider is unset.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@Conditional(OnProviderCondition.class)
public @interface ConditionalOnProviderByDefault {

    // For example, sps selects the setting sps.provider.
    String prefix();
}
