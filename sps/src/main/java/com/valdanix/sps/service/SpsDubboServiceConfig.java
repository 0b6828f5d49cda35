/*
 * Configuration class that imports bean definitions from dubbo-provider.xml on the classpath; the
 * application's component scan excludes it.
 */
package com.valdanix.sps.service;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource({
    "classpath:dubbo-provider.xml"
})
public class SpsDubboServiceConfig {
    
}
