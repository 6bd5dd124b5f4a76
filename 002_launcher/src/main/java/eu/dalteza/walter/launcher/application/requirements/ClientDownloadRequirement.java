/*
 * Workflow block that downloads a newer client jar into the bin directory and then deletes the
 * plugin jars. It first gets an access token, then runs the download with it. Each failure goes
 * through notifyWhileError, which aborts the workflow only when no local client file exists to
 * fall back on; otherwise it just shows the message.
 */
package eu.dalteza.walter.launcher.application.requirements;

import de.valteq.walter.core.workflow.api.WorkflowBlockException;

import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.notifications.ProgressNotification;
import eu.dalteza.walter.launcher.application.requests.AccessTokenRequest;
import eu.dalteza.walter.launcher.application.requests.DownloadRequest;

import java.io.IOException;
import java.nio.file.Files;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientDownloadRequirement extends AbstractRequirement  {

  private static final Logger log = LogManager.getLogger(ClientDownloadRequirement.class);

  private AccessTokenRequest accessTokenRequest;
  private DownloadRequest downloadRequest;

  @Override
  public boolean skippable(ApplicationMuffin muffin) {
    // The block is skipped when no usable remote version is known, or when the local version is
    // already greater than or equal to the remote one.
    return muffin.getRemoteClientVersion() == null
        || muffin.getRemoteClientVersion().getSize() <= 0
        || (muffin.getLocalClientVersion() != null && muffin.getLocalClientVersion().isGreaterOrEqualThan(muffin.getRemoteClientVersion()));
  }

  @Override
  @SuppressWarnings("java:S1168")
  public void eat(ApplicationMuffin muffin) throws WorkflowBlockException {
    getNotifier().notify(ProgressNotification.of(translate("startDownloadWalterClient")));

    try {
      var accessToken = getAccessTokenRequest().execute();
      if (accessToken.isEmpty()) {
        // Thrown inside the try so that the catch below routes it through notifyWhileError like
        // the other failures.
        throw new WorkflowBlockException(notificationStringWhileError(muffin, "AccessDenied"));
      }

      var file = getDownloadRequest()
          .setAccessToken(accessToken.get())
          .setDownloadFile(muffin.getDirectoryBin().resolve(String.format("walter_v%s.jar", muffin.getRemoteClientVersion().toString())))
          .execute();
      if (file.isEmpty()) {
        throw new WorkflowBlockException(notificationStringWhileError(muffin, "DownloadNotPossible"));
      }

      // This runs only after a successful download. Every regular file under the plugins tree
      // whose path contains .jar is deleted, and a failed delete is logged without stopping the
      // rest.
      try (var paths = Files.walk(muffin.getDirectoryPlugins())) {
        paths
            .filter(Files::isRegularFile)
            .filter(p -> p.toString().contains(".jar"))
            .forEach(p -> {
              try {
                Files.deleteIfExists(p);
              } catch (IOException e) {
                log.error(e.getMessage(), e);
              }
            });
      }
    } catch (WorkflowBlockException ex) {
      // The message was already chosen by notificationStringWhileError when the exception was
      // created.
      notifyWhileError(muffin, ex.getMessage());
    } catch (Exception e) {
      // Also reached when walking the plugins directory fails after the jar was saved; the
      // DownloadNotPossible message is then shown.
      log.error(e.getMessage(), e);
      notifyWhileError(muffin, notificationStringWhileError(muffin, "DownloadNotPossible"));
    }
  }

  public AccessTokenRequest getAccessTokenRequest() {
    return accessTokenRequest;
  }

  @Inject
  public void setAccessTokenRequest(AccessTokenRequest accessTokenRequest) {
    this.accessTokenRequest = accessTokenRequest;
  }

  public DownloadRequest getDownloadRequest() {
    return downloadRequest;
  }

  @Inject
  public void setDownloadRequest(DownloadRequest downloadRequest) {
    this.downloadRequest = downloadRequest;
  }

  private void notifyWhileError(ApplicationMuffin muffin, String notification) throws WorkflowBlockException {
    // With a local client file present, the error only sends a notification and the workflow goes
    // on. Without one, it is thrown and stops the workflow.
    if (muffin.findLocalClientFile().isPresent()) {
      getNotifier().notify(ProgressNotification.of(notification));
    } else {
      throw new WorkflowBlockException(notification);
    }
  }

  private String notificationStringWhileError(ApplicationMuffin muffin, String keyPart) {
    // For keyPart AccessDenied this picks errorAccessDeniedStartOldVersion when a local client
    // file exists, and errorAccessDeniedContactSupport otherwise.
    return muffin.findLocalClientFile().isPresent()
        ? translate(String.format("error%sStartOldVersion", keyPart))
        : translate(String.format("error%sContactSupport", keyPart));
  }

}
