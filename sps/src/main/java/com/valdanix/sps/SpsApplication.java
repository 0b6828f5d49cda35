/*
 * Starts the Spring Boot application from this package, with a component scan that leaves out the
 * two listed config classes and any subclasses, so their beans and the XML they import are not
 * registered by the scan.
 */
package com.valdanix.sps;

import com.valdanix.sps.service.SpsDubboServiceConfig;
import com.valdanix.sps.service.SpsProviderConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

@SuppressWarnings("SpringComponentScan")
@SpringBootApplication
// ProviderConfig and DubboServiceConfig took over from these older configs
@ComponentScan(excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE,
        classes = {SpsProviderConfig.class, SpsDubboServiceConfig.class}))
public class SpsApplication {

    public static void main(String[] args) {
        SpringApplication.run(SpsApplication.class, args);
    }
}
