/*
 * Starts the provider's Spring Boot context against a ZooKeeper server running in this JVM and the
 * configured Redis, then calls every service method through the remote reference that
 * SPS.getService returns. All tests share that one reference and the listener container. Results
 * are checked on the Redis side, through subscriber counts from PUBSUB NUMSUB and through messages
 * read off the channels.
 */
package com.valdanix.sps;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The provider program's own context, with a ZooKeeper server in this JVM and the real Redis,
 * used through SPS.getService as a caller in another program uses it.
 */
@SpringBootTest(classes = SpsApplication.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpsApplicationTest {

    /**
     * Static because the property source method below must be static, and it starts the server
     * before the context or the test instance exists.
     */
    static TestingServer zookeeper;

    @Autowired
    StringRedisTemplate redis;
    @Autowired
    RedisMessageListenerContainer container;

    ISubscribePublishService sps;

    /**
     * Spring calls this before the context starts, so the server is already running when Dubbo
     * registers the service in ZooKeeper.
     */
    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws Exception {
        zookeeper = new TestingServer();
        // The connect string is supplied from the same server object, so both the context and
        // SPS.getService point at one ZooKeeper.
        registry.add("sps.zookeeper.address", zookeeper::getConnectString);
        registry.add("dubbo.protocol.port", () -> "-1");
    }

    /**
     * The PER_CLASS lifecycle lets this non-static method run once on the shared instance after
     * the context is up, so every test uses the same remote reference.
     */
    @BeforeAll
    void getService() {
        sps = SPS.getService(zookeeper.getConnectString());
    }

    @Test
    void startsAndRegistersTheServiceInZooKeeper() throws Exception {
        try (CuratorFramework client = CuratorFrameworkFactory.newClient(zookeeper.getConnectString(), new RetryOneTime(100))) {
            client.start();
            // Exactly one provider entry must be registered under the interface's providers node,
            // and it must start with the expected encoded prefix.
            assertThat(client.getChildren().forPath("/dubbo/" + ISubscribePublishService.class.getName() + "/providers"))
                    .singleElement().asString().startsWith("dubbo%3A%2F%2F2130706433%3A");
        }
    }

    /**
     * Public and Serializable so it can travel through the remote call; Jackson writes its public
     * field as x.
     */
    public static class Point implements Serializable {
        public int x = 1;
    }

    @Test
    void publishesTheMessageAsJsonOnTheRedisChannel() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Listens on the channel directly through the container, bypassing the service, to see the
        // raw body that publishMessage sends.
        container.addMessageListener((message, pattern) -> received.add(new String(message.getBody())),
                new ChannelTopic("published"));
        awaitSubscribed("published");
        sps.publishMessage("published", Map.of("k", "v"));
        sps.publishMessage("published", "text");
        sps.publishMessage("published", new Point());
        // Each argument arrives as its JSON text: the map becomes an object, the String becomes a
        // quoted JSON string, and Point becomes its one field.
        assertThat(List.of(next(received), next(received), next(received)))
                .containsExactlyInAnyOrder("{\"k\":\"v\"}", "\"text\"", "{\"x\":1}");
    }

    @Test
    void listenersAreCalledBackForEachOfTheirTopics() throws Exception {
        BlockingQueue<String> first = new LinkedBlockingQueue<>();
        BlockingQueue<String> second = new LinkedBlockingQueue<>();
        // The first listener covers two topics and the second listener covers only one of them, so
        // a news message must reach both.
        sps.subscribeMessage((topic, msg) -> first.add(topic + " " + msg), List.of("news", "sport"));
        sps.subscribeMessage((topic, msg) -> second.add(topic + " " + msg), List.of("news"));
        awaitSubscribed("news");
        awaitSubscribed("sport");
        sps.publishMessage("news", Map.of("k", "v"));
        // Sent straight to Redis rather than through the service, so listeners are handed whatever
        // text is on the channel.
        redis.convertAndSend("sport", "{\"n\":2}");
        assertThat(List.of(next(first), next(first))).containsExactlyInAnyOrder("news {\"k\":\"v\"}", "sport {\"n\":2}");
        // Only news is expected on the second listener.
        assertThat(next(second)).isEqualTo("news {\"k\":\"v\"}");
    }

    @Test
    void unsubscribedTopicsStopAndTheOthersGoOn() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        IMessageListener listener = (topic, msg) -> received.add(topic + " " + msg);
        // Uses Arrays.asList because List.of rejects null; the null entry must not stop the other
        // topics from subscribing or unsubscribing.
        sps.subscribeMessage(listener, Arrays.asList("dropped", "kept", null));
        awaitSubscribed("kept");
        sps.unsubscribeMessage(listener, Arrays.asList("dropped", null));
        // Sent before kept, so if dropped still reached the listener it would arrive first and
        // fail the next check.
        redis.convertAndSend("dropped", "1");
        redis.convertAndSend("kept", "2");
        assertThat(next(received)).isEqualTo("kept 2");
        // One more second of silence shows nothing else was delivered.
        assertThat(received.poll(1, TimeUnit.SECONDS)).isNull();
    }

    @Test
    void unsubscribeAllStopsTheListenerUntilItSubscribesAgain() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        IMessageListener listener = (topic, msg) -> received.add(topic + " " + msg);
        sps.subscribeMessage(listener, List.of("all"));
        awaitSubscribed("all");
        // Removes the listener from every topic at once without naming them.
        sps.unsubscribeAllMessage(listener);
        redis.convertAndSend("all", "1");
        assertThat(received.poll(1, TimeUnit.SECONDS)).isNull();
        // The same listener instance subscribes again and must be served like a new one.
        sps.subscribeMessage(listener, List.of("all"));
        awaitSubscribed("all");
        redis.convertAndSend("all", "2");
        assertThat(next(received)).isEqualTo("all 2");
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void disposeDropsEverySubscriptionAndStopsTheContainer() throws Exception {
        sps.subscribeMessage((topic, msg) -> { }, List.of("disposed"));
        awaitSubscribed("disposed");
        sps.dispose();
        assertThat(container.isRunning()).isFalse();
        // convertAndSend returns how many clients received the message, so zero means no
        // subscription to the channel is left.
        assertThat(redis.convertAndSend("disposed", "1")).isZero();
    }

    /**
     * Waits up to 10 seconds and returns null on timeout, so a lost message fails an assertion
     * instead of hanging the test.
     */
    private static String next(BlockingQueue<String> received) throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Redis subscribes asynchronously and drops messages sent to a channel with no subscriber, so
     * this waits until NUMSUB reports one: up to 100 checks 50 ms apart, about 5 seconds, then it
     * returns silently and lets the next assertion fail.
     */
    private void awaitSubscribed(String topic) throws InterruptedException {
        for (int i = 0; i < 100 && subscribers(topic) == 0; i++) {
            Thread.sleep(50);
        }
    }

    private long subscribers(String topic) {
        List<?> reply = (List<?>) redis.execute((RedisCallback<Object>) connection ->
                connection.execute("PUBSUB", "NUMSUB".getBytes(), topic.getBytes()));
        // The NUMSUB reply lists the channel and then its count, so index 1 holds this channel's
        // subscriber count.
        return (Long) reply.get(1);
    }
}
