package com.valdanix.sps;

import java.util.List;

/**
 * The subscribe/publish service that a provider exports and SPS.getService hands to a caller.
 */
public interface ISubscribePublishService {

	/**
	 * msg is sent as JSON text, so Jackson must be able to serialize it.
	 */
	void publishMessage(String topic, Object msg);

	void subscribeMessage(IMessageListener messageListener, List<String> topics);

	void unsubscribeMessage(IMessageListener messageListener, List<String> topics);

	void unsubscribeAllMessage(IMessageListener messageListener);

	/**
	 * Drops every subscription the service holds and stops its message delivery.
	 */
	void dispose();
}
