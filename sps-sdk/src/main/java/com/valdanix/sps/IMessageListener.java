package com.valdanix.sps;

/**
 * Called back with the topic and the message, as JSON, for each message on a subscribed topic.
 */
public interface IMessageListener {

	/**
	 * The Redis implementation calls this on a new thread per message and logs, rather than
	 * rethrows, any exception from it.
	 */
	void handleMessage(String topic, String msg);
}
