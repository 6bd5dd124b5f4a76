/*
 * Base class for the launcher's workflow blocks; it gives each block the notifier and translated
 * texts.
 */
package eu.dalteza.walter.launcher.application.requirements;

import de.valteq.walter.core.notifier.api.Notifier;
import de.valteq.walter.core.workflow.api.WorkflowBlock;

import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.i18n.WalterClientLauncherI18n;

import javax.inject.Inject;

abstract public class AbstractRequirement implements WorkflowBlock<ApplicationMuffin>, WalterClientLauncherI18n {

  private Notifier notifier;

  public Notifier getNotifier() {
    return notifier;
  }

  /**
   * This is setter injection, so getNotifier() returns null until the injector has called this
   * method.
   */
  @Inject
  public void setNotifier(Notifier notifier) {
    this.notifier = notifier;
  }

}
