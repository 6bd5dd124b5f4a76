/*
 * Workflow block that creates any missing user directories listed by the muffin. It tries every
 * directory and collects the paths that fail, instead of stopping at the first failure.
 */
package eu.dalteza.walter.launcher.application.requirements;

import de.valteq.walter.core.workflow.api.WorkflowBlockException;

import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.notifications.ProgressNotification;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserFolderRequirement extends AbstractRequirement {

  private static final Logger log = LogManager.getLogger(UserFolderRequirement.class);

  /**
   * Holds the paths whose creation failed. createDirectory fills it, and eat reads it after all
   * directories were tried.
   */
  private final List<String> errors = new ArrayList<>();

  @Override
  public boolean skippable(ApplicationMuffin muffin) {
    // The block is skipped when every user directory exists. Files.notExists is false for paths
    // whose existence can't be determined, so those paths don't prevent skipping.
    return muffin.getUserDirectories().noneMatch(directory -> Files.notExists(directory));
  }

  @Override
  public void eat(ApplicationMuffin muffin) throws WorkflowBlockException {
    getNotifier().notify(ProgressNotification.of(translate("checkedUserDirectory")));
    muffin.getUserDirectories()
        .filter(directory -> Files.notExists(directory))
        .forEach(this::createDirectory);
    if (!errors.isEmpty()) {
      // The message is the translated error followed by each failed path, all joined with |, for
      // example text|/home/a|/home/b.
      throw new WorkflowBlockException(String.format("%s|%s", translate("errorCreatingUserDirectory"), String.join("|", errors)));
    }
  }

  private void createDirectory(Path path) {
    try {
      Files.createDirectories(path);
    } catch (IOException e) {
      log.error(e.getMessage(), e);
      errors.add(path.toString());
    }
  }

}
