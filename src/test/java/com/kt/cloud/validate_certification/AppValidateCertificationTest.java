/*
 * Tests a command-line program by running it in a separate JVM against a local HTTPS server whose
 * self-signed certificate is made during setup. Setup creates the key pair with keytool, serves a
 * fixed body on a free port and records the URL. Each test runs the program with or without that
 * key store as trust store, then checks the combined output and the exit code.
 */
package com.kt.cloud.validate_certification;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class AppValidateCertificationTest {

	private static final String BIN = System.getProperty("java.home") + "/bin/";
	private static final char[] PASSWORD = "changeit".toCharArray();

	@TempDir
	static Path dir;

	static String keyStore;
	static HttpsServer server;
	static String url;

	@BeforeAll
	static void startServer() throws Exception {
		// The server's key store also serves the program as the trust store that holds its certificate.
		keyStore = dir.resolve("localhost.p12").toString();
		// waitFor blocks until keytool has written the file, so it can be loaded next; the SAN
		// entry lets hostname checks for "localhost" pass.
		new ProcessBuilder(BIN + "keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
				"-keystore", keyStore, "-storepass", "changeit").inheritIO().start().waitFor();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(KeyStore.getInstance(new File(keyStore), PASSWORD), PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, so runs do not clash.
		server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			byte[] body = "certificate-ok".getBytes(StandardCharsets.UTF_8);
			// The length fixes Content-Length at the body's 14 bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "https://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	record Run(int exitCode, String output) {
	}

	/** Runs the program in a JVM of its own, as a user does, with the server's trust store or the JVM's. */
	static Run run(boolean trusted, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(BIN + "java", "-Dfile.encoding=UTF-8"));
		if (trusted) {
			command.addAll(List.of("-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=changeit"));
		}
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), AppValidateCertification.class.getName()));
		command.addAll(List.of(args));
		// Merging stderr into stdout captures the program's messages from either stream.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(process.waitFor(), output);
	}

	@Test
	void logsTheResponseOfATrustedServer() throws Exception {
		Run run = run(true, url);
		assertThat(run.output()).contains("요청 URL: " + url, "응답: certificate-ok");
		assertThat(run.exitCode()).isZero();
	}

	@Test
	void reportsAServerThatFailsTheCheck() throws Exception {
		Run run = run(false, url);
		// A failed certificate check is reported but still ends with exit code zero.
		assertThat(run.output()).contains("PKIX path building failed").doesNotContain("응답:");
		assertThat(run.exitCode()).isZero();
	}

	@Test
	void rejectsWrongArguments() throws Exception {
		// Covers no arguments, too many, a non-https scheme and a URL with a space.
		assertRejected(run(false), "[사용법] java -jar vc.jar <https-URL>");
		assertRejected(run(false, url, url), "[사용법] java -jar vc.jar <https-URL>");
		assertRejected(run(false, "http://localhost/"), "URL 형식이 올바르지 않습니다 : http://localhost/");
		assertRejected(run(false, "https://exa mple"), "URL 형식이 올바르지 않습니다 : https://exa mple");
	}

	static void assertRejected(Run run, String message) {
		// A rejection must happen before any request is logged.
		assertThat(run.output()).contains(message).doesNotContain("요청 URL");
		assertThat(run.exitCode()).isOne();
	}
}
