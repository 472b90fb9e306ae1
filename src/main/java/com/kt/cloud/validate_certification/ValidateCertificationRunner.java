/*
 * Makes one HTTPS GET request to the URL given as the only command-line argument, and logs the
 * response body once the Spring context has started. The client is built after injection with
 * five-second connect and read timeouts. run checks the argument, ends the process on bad input,
 * and logs a failed request rather than rethrowing it.
 */
package com.kt.cloud.validate_certification;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.client.RestTemplate;

@Component
@Validated
public class ValidateCertificationRunner implements ApplicationRunner {

	private static final Logger log = LoggerFactory.getLogger(ValidateCertificationRunner.class);

	private RestTemplate restTemplate;

	@PostConstruct
	void init() {
		restTemplate = new RestTemplateBuilder()
				.setConnectTimeout(Duration.ofSeconds(5))
				.setReadTimeout(Duration.ofSeconds(5))
				.build();
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {
		URI uri = validateArgs(args);
		log.info("요청 URL: {}", uri);

		try {
			// The body comes back as a string, and a connection or TLS handshake failure surfaces
			// as a RuntimeException caught below.
			String response = restTemplate.getForObject(uri, String.class);
			log.info("응답: {}", response);
		} catch (RuntimeException e) {
			log.error("{}", e.getMessage());
		}
	}

	private URI validateArgs(ApplicationArguments args) {
		if (args.getSourceArgs().length != 1) {
			log.error("[사용법] java -jar vc.jar <https-URL>");
			log.error("[예제] java -jar vc.jar https://10.10.10.10:8888");
			System.exit(1);
		}

		String arg = args.getSourceArgs()[0];
		if (!arg.startsWith("https://")) {
			log.error("URL 형식이 올바르지 않습니다 : {}", arg);
			System.exit(1);
		}

		URI uri = null;
		try {
			uri = new URI(arg);
		} catch (URISyntaxException e) {
			log.error("URL 형식이 올바르지 않습니다 : {}/{}", arg, e.getMessage());
			System.exit(1);
		}

		return uri;
	}
}
