/*
 * Builds the Apache HTTP client used by the launcher's requests and by the Keycloak adapter. The
 * client gets fixed timeouts and a TLS context that trusts a truststore bundled on the classpath.
 * Each get() call makes a new client and a new context.
 */
package eu.dalteza.walter.launcher.application.provider;

import eu.dalteza.walter.launcher.application.requests.TrustManagerDelegate;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.inject.Provider;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

public class CloseableHttpClientProvider implements Provider<CloseableHttpClient> {

  @Override
  public CloseableHttpClient get() {
    // Seconds. It is multiplied by 1000 below because RequestConfig takes milliseconds, so the
    // connect, pool-lease and socket read timeouts are each 20000 ms.
    var timeout = 20;
    var config = RequestConfig.custom()
        .setConnectTimeout(timeout * 1000)
        .setConnectionRequestTimeout(timeout * 1000)
        .setSocketTimeout(timeout * 1000).build();
    var clientBuilder = HttpClients.custom().setDefaultRequestConfig(config);

    SSLContext sslContext;
    try {
      sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, new TrustManager[] { TrustManagerDelegate.createDefault("classpath:eu/dalteza/walter/launcher/assets/truststore.p12") },
          new SecureRandom());
      // This also replaces the JVM-wide default SSL context, so later TLS connections that don't
      // pass their own context use this truststore too.
      SSLContext.setDefault(sslContext);
    } catch (NoSuchAlgorithmException | KeyManagementException | CertificateException | KeyStoreException | IOException e) {
      sslContext = null;
    }
    // When the setup above threw, the builder keeps its own SSL handling and hostname
    // verification.
    if (sslContext != null) {
      clientBuilder.setSSLContext(sslContext);
      clientBuilder.setSSLHostnameVerifier(new DefaultHostnameVerifier(null));
    }

    return clientBuilder.build();
  }

}
