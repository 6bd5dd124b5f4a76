/*
 * Creates the Keycloak installed-application adapter from the /META-INF/keycloak.json resource and
 * wires in the injected HTTP client. Token traffic then uses the same timeouts and TLS setup as
 * the other requests.
 */
package eu.dalteza.walter.launcher.application.provider;

import eu.dalteza.walter.launcher.utils.Resource;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.http.impl.client.CloseableHttpClient;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.adapters.installed.KeycloakInstalled;

public class KeycloakInstalledProvider implements Provider<KeycloakInstalled> {

  private final CloseableHttpClient httpClient;

  @Inject
  public KeycloakInstalledProvider(CloseableHttpClient httpClient) {
    this.httpClient = httpClient;
  }

  @Override
  public KeycloakInstalled get() {
    // A fresh deployment is parsed from the resource on each get() call.
    var deployment = KeycloakDeploymentBuilder.build(Resource.stream("/META-INF/keycloak.json"));
    deployment.setClient(httpClient);

    var keycloak = new KeycloakInstalled(deployment);
    keycloak.setLocale(Locale.getDefault());

    return keycloak;
  }

}
