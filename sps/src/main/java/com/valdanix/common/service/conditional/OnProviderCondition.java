/*
 * Decides whether an annotated element is created by reading each ConditionalOnProviderBy
 * annotation it carries, building a setting name from that annotation's prefix, and comparing the
 * setting's value with the provider name the annotation stands for.
 */
package com.valdanix.common.service.conditional;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Objects;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * The ConditionalOnProviderBy* annotations on one element match together: the element is created
 * when the setting <prefix>.provider names any of the providers they stand for (unset for Default).
 */
class OnProviderCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // One match is enough: an element marked with both Own and Default on prefix sps is
        // created when sps.provider is own and also when it is unset.
        return matches(context, metadata, ConditionalOnProviderByAli.class, "ali")
                || matches(context, metadata, ConditionalOnProviderByAws.class, "aws")
                || matches(context, metadata, ConditionalOnProviderByBce.class, "bce")
                || matches(context, metadata, ConditionalOnProviderByOwn.class, "own")
                || matches(context, metadata, ConditionalOnProviderByDefault.class, null);
    }

    private boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata,
            Class<? extends Annotation> annotation, String provider) {
        // An annotation that is not on the element yields null attributes, so that check is simply
        // false.
        Map<String, Object> attributes = metadata.getAnnotationAttributes(annotation.getName());
        // The key is the prefix plus .provider, for example sps.provider; Objects.equals lets the
        // null provider of Default match only when the property is unset.
        return attributes != null && Objects.equals(provider,
                context.getEnvironment().getProperty(attributes.get("prefix") + ".provider"));
    }
}
