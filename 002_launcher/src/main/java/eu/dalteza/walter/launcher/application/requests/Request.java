/*
 * Base class for the launcher's requests. It holds the HTTP client given by the subclass and
 * resolves the service base URL that the subclasses append their paths to.
 */
package eu.dalteza.walter.launcher.application.requests;

import de.valteq.walter.misc.SystemProperties;

import java.util.Optional;

import org.apache.http.impl.client.CloseableHttpClient;

public abstract class Request<T> {

  private final CloseableHttpClient connectionClient;

  public Request(CloseableHttpClient connectionClient) {
    this.connectionClient = connectionClient;
  }

  abstract public Optional<T> execute() throws Exception;

  protected CloseableHttpClient getConnectionClient() {
    return connectionClient;
  }

  protected String getHost() {
    // The value is read from the walter.client.service system property, with a fixed default used
    // when the property is unset.
    return SystemProperties.get("walter.client.service", "https://client-service.example");
  }

}
