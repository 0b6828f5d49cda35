package com.valdanix.sps.service;

import com.valdanix.common.service.conditional.ConditionalOnDubboServiceIsSingleApp;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * Sps的dubbo服务配置类
 */
@Configuration("SpsDubboServiceConfig")
@ImportResource({"classpath:dubbo-provider.xml"})
@ConditionalOnDubboServiceIsSingleApp
public class DubboServiceConfig {

}
