package com.valdanix.sps.service.own;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.DefaultMessage;

/**
 * Calls the own service's inner Redis listener directly with a hand-built message, so no Redis
 * server is needed.
 */
class OwnSubscribePublishServiceTest {

    @Test
    void theListenerIsHandedTheTopicAndTheJsonAsPublished() {
        List<String> handed = new ArrayList<>();
        OwnSubscribePublishService service = new OwnSubscribePublishService();
        // DefaultMessage takes the channel bytes and then the body bytes; the listener must pass
        // the channel on as the topic and the body unchanged.
        service.new MsgListener((topic, msg) -> handed.add(topic + " " + msg), List.of("news"))
                .onDispatchMessage(new DefaultMessage("news".getBytes(), "{\"k\":\"v\"}".getBytes()));
        assertThat(handed).containsExactly("news {\"k\":\"v\"}");
    }
}
