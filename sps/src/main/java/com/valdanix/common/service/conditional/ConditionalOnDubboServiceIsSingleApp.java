package com.valdanix.common.service.conditional;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Matches unless the setting dubbo.service.single-app is false, that is unless the service does
 * not run as its own app.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@ConditionalOnProperty(name = "dubbo.service.single-app", havingValue = "true", matchIfMissing = true)
public @interface ConditionalOnDubboServiceIsSingleApp {
}
