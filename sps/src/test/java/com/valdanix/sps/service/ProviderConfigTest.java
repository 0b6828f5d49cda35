package com.valdanix.sps.service;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

/**
 * Builds a small context from ProviderConfig plus Redis auto-configuration for each setting, then
 * checks the class of the bean named sps and whether a listener container bean exists.
 */
class ProviderConfigTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class))
            .withUserConfiguration(ProviderConfig.class);

    /**
     * Only own gets a container. The last row sets a provider under another prefix, which leaves
     * sps.provider unset, and it also gets the own service.
     */
    @ParameterizedTest
    @CsvSource({
        "sps.provider=ali, com.valdanix.sps.service.ali.AliSubscribePublishService, false",
        "sps.provider=aws, com.valdanix.sps.service.aws.AwsSubscribePublishService, false",
        "sps.provider=bce, com.valdanix.sps.service.bce.BceSubscribePublishService, false",
        "sps.provider=own, com.valdanix.sps.service.own.OwnSubscribePublishService, true",
        "other.provider=ali, com.valdanix.sps.service.own.OwnSubscribePublishService, true"})
    void theSpsSettingPicksTheProvider(String setting, Class<?> provider, boolean hasContainer) {
        // JUnit converts the class name column into a Class, and the boolean column decides
        // whether one container bean or none is expected.
        runner.withPropertyValues(setting).run(context -> {
            assertThat(context).hasNotFailed();
            assertThat(context.getBean("sps")).isExactlyInstanceOf(provider);
            assertThat(context.getBeansOfType(RedisMessageListenerContainer.class)).hasSize(hasContainer ? 1 : 0);
        });
    }
}
