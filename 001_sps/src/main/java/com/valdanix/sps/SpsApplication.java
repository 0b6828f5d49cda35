package com.valdanix.sps;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SuppressWarnings("SpringComponentScan")
@SpringBootApplication
public class SpsApplication {

    public static void main(String[] args) {
        // Starts the Spring Boot context; component scanning begins at this package.
        SpringApplication.run(SpsApplication.class, args);
    }
}
