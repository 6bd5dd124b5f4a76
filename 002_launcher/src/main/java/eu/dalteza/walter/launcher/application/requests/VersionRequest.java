/*
 * Fetches the newest client version as plain text from the client/version endpoint and wraps the
 * text in a Version.
 */
package eu.dalteza.walter.launcher.application.requests;

import de.valteq.walter.misc.Version;

import java.io.IOException;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VersionRequest extends Request<Version> {

  private static final Logger log = LogManager.getLogger(VersionRequest.class);

  @Inject
  public VersionRequest(CloseableHttpClient client) {
    super(client);
  }

  public static VersionRequest with(CloseableHttpClient client) {
    return new VersionRequest(client);
  }

  @Override
  public Optional<Version> execute() throws Exception {
    var request = RequestBuilder.get(String.format("%s/%s", getHost(), "client/version")).build();
    return getConnectionClient().execute(request, this::processResponse);
  }

  private Optional<Version> processResponse(HttpResponse response) throws ClientProtocolException {
    var status = response.getStatusLine().getStatusCode();
    // Any 2xx status counts as success, and the body text becomes the version.
    if (status >= 200 && status < 300) {
      var entity = response.getEntity();
      var version = "";
      // A response without an entity leaves the version as an empty string.
      if (entity != null) {
        try {
          version = EntityUtils.toString(entity);
        } catch (IOException e) {
          // A read failure is logged and also leaves an empty string, which still produces a
          // Version object.
          log.error(e.getLocalizedMessage(), e);
        }
      }
      return Optional.of(new Version(version));
    } else {
      // Other statuses throw, and the exception passes out of execute() to the caller.
      throw new ClientProtocolException("Unexpected response status: " + status);
    }
  }

}
