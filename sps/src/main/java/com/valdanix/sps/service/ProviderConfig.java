/*
 * Registers the subscribe-publish service under the bean name "sps" and picks its implementation
 * through provider conditions that read configuration under the "sps" prefix. Each factory method
 * only constructs its implementation. A Redis message listener container is added for the own and
 * default providers.
 */
package com.valdanix.sps.service;

import com.valdanix.common.service.conditional.ConditionalOnProviderByAli;
import com.valdanix.common.service.conditional.ConditionalOnProviderByAws;
import com.valdanix.common.service.conditional.ConditionalOnProviderByBce;
import com.valdanix.common.service.conditional.ConditionalOnProviderByDefault;
import com.valdanix.common.service.conditional.ConditionalOnProviderByOwn;
import com.valdanix.sps.ISubscribePublishService;
import com.valdanix.sps.service.ali.AliSubscribePublishService;
import com.valdanix.sps.service.aws.AwsSubscribePublishService;
import com.valdanix.sps.service.bce.BceSubscribePublishService;
import com.valdanix.sps.service.own.OwnSubscribePublishService;

import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

/**
 * Sps的SDK服务配置类
 */
@Configuration("SpsProviderConfig")
public class ProviderConfig {

    @Bean(name = "sps")
    @ConditionalOnProviderByAli(prefix = "sps")
    public ISubscribePublishService byAli() {
        return new AliSubscribePublishService();
    }

    /**
     * Each "sps" method is registered only when its provider condition matches, so configuration
     * decides which implementation backs the name.
     */
    @Bean(name = "sps")
    @ConditionalOnProviderByAws(prefix = "sps")
    public ISubscribePublishService byAws() {
        return new AwsSubscribePublishService();
    }

    @Bean(name = "sps")
    @ConditionalOnProviderByBce(prefix = "sps")
    public ISubscribePublishService byBce() {
        return new BceSubscribePublishService();
    }

    @Bean(name = "sps")
    @ConditionalOnProviderByOwn(prefix = "sps")
    public ISubscribePublishService byOwn() {
        return new OwnSubscribePublishService();
    }

    /**
     * The default condition falls back to the same implementation as the own provider.
     */
    @Bean(name = "sps")
    @ConditionalOnProviderByDefault(prefix = "sps")
    public ISubscribePublishService byDefault() {
        return new OwnSubscribePublishService();
    }

    /**
     * Spring requires every condition on a bean method to match, so this container is registered
     * only when both the own and default conditions hold together.
     */
    @Bean
    @ConditionalOnProviderByOwn(prefix = "sps")
    @ConditionalOnProviderByDefault(prefix = "sps")
    public RedisMessageListenerContainer redisMessageListenerContainer(JedisConnectionFactory jedisConnectionFactory){
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(jedisConnectionFactory);
        // Cached pools create threads on demand with no upper bound; one runs the Redis
        // subscription and the other dispatches received messages to listeners.
        container.setSubscriptionExecutor(Executors.newCachedThreadPool());
        container.setTaskExecutor(Executors.newCachedThreadPool());
        return container;
    }
}
