/*
 * Workflow block that asks the client service for the newest client version. It stores that
 * version in the shared muffin, where later blocks such as the download block compare against it.
 */
package eu.dalteza.walter.launcher.application.requirements;

import de.valteq.walter.core.workflow.api.WorkflowBlockException;

import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.notifications.ProgressNotification;
import eu.dalteza.walter.launcher.application.requests.VersionRequest;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckClientVersionRequirement extends AbstractRequirement {

  private static final Logger log = LogManager.getLogger(CheckClientVersionRequirement.class);

  private VersionRequest versionRequest;

  @Override
  public void eat(ApplicationMuffin muffin) throws WorkflowBlockException {
    getNotifier().notify(ProgressNotification.of(translate("checkWalterClientVersion")));
    try {
      // Only versions whose getSize() is positive are stored; otherwise the muffin's remote
      // version is left unchanged.
      getVersionRequest().execute().filter(v -> v.getSize() > 0).ifPresent(muffin::setRemoteClientVersion);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      // On any failure the remote version is cleared, which makes ClientDownloadRequirement skip
      // the download.
      muffin.setRemoteClientVersion(null);
    }
  }

  public VersionRequest getVersionRequest() {
    return versionRequest;
  }

  @Inject
  public void setVersionRequest(VersionRequest versionRequest) {
    this.versionRequest = versionRequest;
  }

}
