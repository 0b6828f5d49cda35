package com.valdanix.util.dubbo;

import org.apache.dubbo.config.ApplicationConfig;
import org.apache.dubbo.config.ReferenceConfig;
import org.apache.dubbo.config.RegistryConfig;
import org.apache.dubbo.config.bootstrap.DubboBootstrap;

public class DubboUtils {

	/**
	 * A remote reference to the service, found through the ZooKeeper registry at zkConnectString.
	 */
	public static <T> T getServieReference(String appName, String zkConnectString, Class<T> clazz) {
		ApplicationConfig application = new ApplicationConfig(appName);
		// QoS is off so that several apps on one host do not compete for the Dubbo QoS port.
		application.setQosEnable(false);
		application.setEnableFileCache(false);
		// lets a caller's own Serializable message through
		application.setSerializeCheckStatus("WARN");
		ReferenceConfig<T> reference = new ReferenceConfig<>();
		reference.setInterface(clazz);
		// Remote scope makes calls go through the registry even when a provider runs in this JVM.
		reference.setScope("remote");
		// Each call builds a new bootstrap with its own application and registry connection.
		DubboBootstrap.newInstance()
				.application(application)
				.registry(new RegistryConfig("zookeeper://" + zkConnectString))
				.reference(reference)
				.start();
		return reference.get();
	}
}
