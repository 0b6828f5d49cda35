/*
 * Implements the subscribe-publish interface with empty bodies: publishing sends nothing,
 * subscription calls record nothing and dispose releases nothing, so each call returns at once.
 * SpsProviderConfig builds OwnSubscribePublishService even under the Bce condition.
 */
package com.valdanix.sps.service.bce;

import com.valdanix.sps.IMessageListener;
import com.valdanix.sps.ISubscribePublishService;

import java.util.List;

public class BceSubscribePublishService implements ISubscribePublishService {

    @Override
    public void publishMessage(String topic, Object msg) {

    }

    @Override
    public void subscribeMessage(IMessageListener messageListener, List<String> topics) {

    }

    @Override
    public void unsubscribeMessage(IMessageListener messageListener, List<String> topics) {

    }

    @Override
    public void unsubscribeAllMessage(IMessageListener messageListener) {

    }

    @Override
    public void dispose() {
        
    }

}
