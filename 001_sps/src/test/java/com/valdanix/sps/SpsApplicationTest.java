package com.valdanix.sps;

import static org.assertj.core.api.Assertions.assertThat;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The provider program's own context, with a ZooKeeper server in this JVM and the real Redis.
 */
@SpringBootTest(classes = SpsApplication.class)
class SpsApplicationTest {

    static TestingServer zookeeper;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws Exception {
        zookeeper = new TestingServer();
        registry.add("sps.zookeeper.address", zookeeper::getConnectString);
        registry.add("dubbo.protocol.port", () -> "-1");
    }

    @Test
    void startsAndRegistersTheServiceInZooKeeper() throws Exception {
        try (CuratorFramework client = CuratorFrameworkFactory.newClient(zookeeper.getConnectString(), new RetryOneTime(100))) {
            client.start();
            assertThat(client.getChildren().forPath("/dubbo/" + ISubscribePublishService.class.getName() + "/providers"))
                    .singleElement().asString().startsWith("dubbo%3A%2F%2F2130706433%3A");
        }
    }
}
