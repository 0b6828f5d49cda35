/*
 * Registers the subscribe-publish service under the bean name sps, with one factory method per
 * provider condition, and every one of them builds an OwnSubscribePublishService. It also builds
 * the Redis listener container that this service is autowired with, from a Jedis connection
 * factory and two cached thread pools. The application's component scan excludes this class, so
 * these beans are registered only if something else imports it.
 */
package com.valdanix.sps.service;

import com.valdanix.common.service.conditional.ConditionalOnProviderByAli;
import com.valdanix.common.service.conditional.ConditionalOnProviderByAws;
import com.valdanix.common.service.conditional.ConditionalOnProviderByBce;
import com.valdanix.common.service.conditional.ConditionalOnProviderByDefault;
import com.valdanix.common.service.conditional.ConditionalOnProviderByOwn;
import com.valdanix.sps.ISubscribePublishService;
import com.valdanix.sps.service.own.OwnSubscribePublishService;

import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

/**
 * 根据环境获取不同的实现类
 *
 */
@Configuration
public class SpsProviderConfig {

    /**
     * Each factory method below returns the same implementation; only the condition annotation
     * differs between them.
     */
    @Bean(name = "sps")
    @ConditionalOnProviderByAli(prefix = "sps")
    public ISubscribePublishService byAli() {
        return new OwnSubscribePublishService();
    }
    
    @Bean(name = "sps")
    @ConditionalOnProviderByAws(prefix = "sps")
    public ISubscribePublishService byAws() {
        return new OwnSubscribePublishService();
    }
    
    @Bean(name = "sps")
    @ConditionalOnProviderByBce(prefix = "sps")
    public ISubscribePublishService byBce() {
        return new OwnSubscribePublishService();
    }
    
    @Bean(name = "sps")
    @ConditionalOnProviderByOwn(prefix = "sps")
    public ISubscribePublishService byOwn() {
        return new OwnSubscribePublishService();
    }
    
    @Bean(name = "sps")
    @ConditionalOnProviderByDefault(prefix = "sps")
    public ISubscribePublishService byDefault() {
        return new OwnSubscribePublishService();
    }
    
    @Bean
    @ConditionalOnProviderByOwn(prefix = "sps")
    @ConditionalOnProviderByDefault(prefix = "sps")
    public RedisMessageListenerContainer redisMessageListenerContainer(JedisConnectionFactory jedisConnectionFactory) {
        // The container is what OwnSubscribePublishService adds its per-listener wrappers to and
        // removes them from.
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(jedisConnectionFactory);
        //set the subscription and task executors:
        container.setSubscriptionExecutor(Executors.newCachedThreadPool());
        // In Spring Data Redis the subscription executor runs the blocking subscribe loop, while
        // the task executor runs the listener callbacks for each message received.
        container.setTaskExecutor(Executors.newCachedThreadPool());
        return container;
    }
}
