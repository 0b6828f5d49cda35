/*
 * Builds an ISubscribePublishService reference through DubboUtils.getServieReference, passing the
 * fixed "sps-sdk" application name and the caller's connect string.
 */
package com.valdanix.sps;

import com.valdanix.util.dubbo.DubboUtils;

public class SPS {

	static final String AppName = "sps-sdk";
	
	public static ISubscribePublishService getService(String zkConnectString) {
		return DubboUtils.getServieReference(AppName, zkConnectString, ISubscribePublishService.class);
	}
}
