/*
 * Workflow block that starts the newest local client jar in a separate JVM. The new JVM uses the
 * same Java installation, the launcher's own JVM options and the launcher's application arguments.
 */
package eu.dalteza.walter.launcher.application.requirements;

import de.valteq.walter.core.workflow.api.WorkflowBlockException;
import de.valteq.walter.misc.SystemProperties;

import eu.dalteza.walter.launcher.application.ApplicationArguments;
import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.notifications.ProgressNotification;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LaunchClientRequirement extends AbstractRequirement {

  private static final Logger log = LogManager.getLogger(LaunchClientRequirement.class);

  private static final int WAIT_FOR_PROCESS = 3;

  private ApplicationArguments applicationArguments;

  @Override
  public void eat(ApplicationMuffin muffin) throws WorkflowBlockException {
    getNotifier().notify(ProgressNotification.of(translate("startWalterClient")));
    var latestFile = muffin.findLocalClientFile();
    // Without a local jar there is nothing to start, so the workflow stops.
    if (latestFile.isEmpty()) {
      throw new WorkflowBlockException(translate("errorCantStartWalterClient"));
    }

    try {
      var command = new ArrayList<String>();
      // Uses the java binary under the running JVM's java.home.
      command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
      // Copies the launcher's JVM options so the client gets the same settings;
      // filterRuntimeMXBeanArguments drops agent options outside staging.
      command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
          .filter(this::filterRuntimeMXBeanArguments)
          .collect(Collectors.toList()));
      command.add("-jar");
      latestFile.ifPresent(p -> command.add(p.toString()));
      command.addAll(getApplicationArguments().asList());

      var builder = new ProcessBuilder(command);
      // Waits at most 3 seconds and ignores whether the client exited. Only a failure to start or
      // an interrupt stops the workflow.
      builder.start().waitFor(WAIT_FOR_PROCESS, TimeUnit.SECONDS);
    } catch (IOException | InterruptedException e) {
      log.error(e.getMessage(), e);
      throw new WorkflowBlockException(translate("errorCantStartWalterClient"));
    }
  }

  public ApplicationArguments getApplicationArguments() {
    return applicationArguments;
  }

  @Inject
  public void setApplicationArguments(ApplicationArguments applicationArguments) {
    this.applicationArguments = applicationArguments;
  }

  private boolean filterRuntimeMXBeanArguments(String argument) {
    // In the staging environment every option passes. Otherwise, options starting with -agentlib
    // or containing -javaagent are dropped; for example, -agentlib:jdwp=... is removed.
    return SystemProperties.isEnvironment("staging")
        || (!argument.startsWith("-agentlib") && !argument.contains("-javaagent"));
  }

}
