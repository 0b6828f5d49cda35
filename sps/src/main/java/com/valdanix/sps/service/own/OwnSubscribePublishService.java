/*
 * Implements subscribe-publish over Redis pub/sub: publishing turns the payload into JSON and
 * sends it on the channel named by the topic, while subscriptions register wrapper listeners with
 * the injected Redis listener container. Each caller listener maps to one MsgListener wrapper that
 * tracks its topic names; subscribe adds topics, unsubscribe removes them, and the wrapper leaves
 * the map once its set is empty. Received messages are decoded and handed to the caller's listener
 * on a new thread. Both Redis beans are field-injected, so an instance works only after Spring has
 * autowired it.
 */
package com.valdanix.sps.service.own;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.valdanix.common.util.JsonUtils;
import com.valdanix.sps.IMessageListener;
import com.valdanix.sps.ISubscribePublishService;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

public class OwnSubscribePublishService implements ISubscribePublishService {
    
    private final static Logger LOG = LoggerFactory.getLogger(OwnSubscribePublishService.class);
    private final static Charset CHARSET = Charsets.UTF_8;
    
    @Autowired
    StringRedisTemplate stringRedisTemplate;
    @Autowired
    RedisMessageListenerContainer redisMessageListenerContainer;
    
    /**
     * Keyed by the caller's listener, so later subscribe and unsubscribe calls find the same
     * wrapper object the container holds; lookups rely on the listener's equals and hashCode.
     */
    Map<IMessageListener, MsgListener> map = Maps.newConcurrentMap();
    
    @Override
    public void publishMessage(String topic, Object msg) {
        String objString = JsonUtils.pojo2Json(msg);
        stringRedisTemplate.convertAndSend(topic, objString);
        LOG.info("publishMessage by topic:{}\nmessage:{}", topic, objString);
    }
    
    @Override
    public void subscribeMessage(IMessageListener messageListener, List<String> topics) {
        // Null or empty input returns without touching the container or the map.
        if (messageListener == null || topics == null || topics.isEmpty()) {
            return ;
        }
        // Raw topic names, blanks included, are tracked on the wrapper, while only the non-blank
        // ones reach the container.
        MessageListener listener = convertListener(messageListener, topics);
        List<ChannelTopic> channelTopics = convertTopics(topics);
        redisMessageListenerContainer.addMessageListener(listener, channelTopics);
    }

    @Override
    public void unsubscribeMessage(IMessageListener messageListener, List<String> topics) {
        if (messageListener == null || topics == null || topics.isEmpty()) {
            return ;
        }
        // Example: wrapper tracking {a,b}; unsubscribing [a] drops channel a and leaves {b};
        // unsubscribing [b] then empties the set and removes the wrapper from the map.
        MsgListener listener = pickListener(messageListener);
        List<ChannelTopic> channelTopics = convertTopics(topics);
        if (listener != null) {
            // the container reads an empty topic list as every channel of the listener
            if (!channelTopics.isEmpty()) {
                redisMessageListenerContainer.removeMessageListener(listener, channelTopics);
            }
            listener.removeTopics(topics);
        }
        
        
    }

    @Override
    public void unsubscribeAllMessage(IMessageListener messageListener) {
        if (messageListener == null) {
            return ;
        }
        MsgListener listener = pickListener(messageListener);
        if (listener != null) {
            // Removes every channel of the wrapper from the container, then clears its topics,
            // which also drops its map entry.
            redisMessageListenerContainer.removeMessageListener(listener);
            listener.removeAllTopics();
        }
    }

    @Override
    public void dispose() {
        // Iterating the concurrent map is allowed while unsubscribeAllMessage removes entries from
        // it; the clear afterwards drops anything left.
        for (Map.Entry<IMessageListener, MsgListener> entry : map.entrySet()) {
            unsubscribeAllMessage(entry.getValue().getListener());
        }
        map.clear();
        try {
            redisMessageListenerContainer.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Shares the outer-instance lock with removeTopics, so adding topics and removing an emptied
     * wrapper cannot interleave. Example: subscribing L to [a] then [b] yields one wrapper
     * tracking {a,b}.
     */
    private synchronized MsgListener convertListener(IMessageListener listener, List<String> topics) {
        if (!map.containsKey(listener)) {
            map.put(listener, new MsgListener(listener, topics));
        } else {
            // keep the tracked topics in step with the container subscriptions
            map.get(listener).topics.addAll(topics);
        }
        return map.get(listener);
    }
    
    private MsgListener pickListener(IMessageListener listener) {
        return map.get(listener);
    }
    
    private void removeListener(IMessageListener listener) {
        map.remove(listener);
    }
    
    private List<ChannelTopic> convertTopics(List<String> topics) {
        List<ChannelTopic> channelTopics = Lists.newArrayList();
        for (String topic : topics) {
            // Null and empty names are skipped, so ["a", "", null] yields only channel a.
            if (!Strings.isNullOrEmpty(topic)) {
                channelTopics.add(new ChannelTopic(topic));
            }
        }
        return channelTopics;
    }
    
    class MsgListener implements MessageListener {

        IMessageListener listener;
        /**
         * When this set becomes empty, removeTopics takes the wrapper out of the outer map.
         */
        Set<String> topics = Collections.synchronizedSet(Sets.newHashSet());
        
        public MsgListener(IMessageListener listener, List<String> topicList) {
            this.listener = listener;
            topics.addAll(topicList);
        }
        
        public IMessageListener getListener() {
            return this.listener;
        }

        public Set<String> getTopics() {
            return this.topics;
        }
        
        public void removeAllTopics() {
            // Passes a copy, so removeTopics does not take the set it is emptying as its own
            // argument.
            removeTopics(Lists.newArrayList(topics));
        }
        
        public void removeTopics(List<String> topicList) {
            synchronized (OwnSubscribePublishService.this) {
                topics.removeAll(topicList);
                if (topics.size() == 0) {
                    // The two-argument remove deletes the entry only while it still maps to this
                    // wrapper, leaving any newer wrapper for the same listener in place.
                    OwnSubscribePublishService.this.map.remove(listener, this);
                }
            }
        }
        
        @Override
        public void onMessage(final Message message, byte[] pattern) {
            // Each message gets its own thread, so the container's dispatch thread returns at
            // once, but handling order across messages is not guaranteed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onDispatchMessage(message);
                }
            }).start();
        }
        
        void onDispatchMessage(Message message) {
            // Channel and body are decoded as UTF-8, so the listener receives the topic as
            // subscribed and the body as the JSON that publishMessage sent.
            String topic = new String(message.getChannel(), CHARSET);
            String msg = new String(message.getBody(), CHARSET);
            if (listener != null) {
                // A failing handler is logged with its message only and that message's thread
                // ends; other deliveries are unaffected.
                try {
                    listener.handleMessage(topic, msg);
                } catch (Exception e) {
                    LOG.warn("onDispatchMessage error:{}", e.getMessage());
                }
            }
        }
    }
}
