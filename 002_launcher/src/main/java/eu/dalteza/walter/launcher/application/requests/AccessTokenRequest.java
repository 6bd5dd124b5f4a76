/*
 * Obtains an access token by running the Keycloak desktop login on the injected adapter and
 * returning the resulting token string.
 */
package eu.dalteza.walter.launcher.application.requests;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.keycloak.OAuthErrorException;
import org.keycloak.adapters.ServerRequest;
import org.keycloak.adapters.installed.KeycloakInstalled;
import org.keycloak.common.VerificationException;

public class AccessTokenRequest extends Request<String> {

  private static final Logger log = LogManager.getLogger(AccessTokenRequest.class);

  private final KeycloakInstalled keycloak;

  @Inject
  public AccessTokenRequest(KeycloakInstalled keycloak) {
    // No HTTP client is passed because the Keycloak adapter carries its own, so
    // getConnectionClient() returns null here.
    super(null);

    this.keycloak = keycloak;
  }

  @Override
  public Optional<String> execute() throws Exception {
    try {
      keycloak.loginDesktop();
      // A null token string also yields an empty Optional.
      return Optional.ofNullable(keycloak.getTokenString());
    } catch (IOException | ServerRequest.HttpFailure | URISyntaxException | OAuthErrorException | VerificationException e) {
      // Only the listed login failures are logged and turned into an empty result; any other
      // exception propagates to the caller.
      log.error(e.getMessage(), e);
    }
    return Optional.empty();
  }

}
