/*
 * Starts the Spring Boot application, whose context picks up components in this package, such as
 * the runner that makes the HTTPS request.
 */
package com.kt.cloud.validate_certification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AppValidateCertification {
	private static final Logger log = LoggerFactory.getLogger(AppValidateCertification.class);

	public static void main(String[] args) {
		SpringApplication.run(AppValidateCertification.class, args);
	}
}
