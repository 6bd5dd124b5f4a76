/*
 * Workflow block that checks whether the JVM allows AES keys longer than 128 bits. If not, it
 * copies the bundled policy jars for the running Java version into the JVM's lib/security
 * directory. Installation first probes write access with a temporary file, then ends the workflow
 * with a message whether the copy succeeds or fails.
 */
package eu.dalteza.walter.launcher.application.requirements;

import de.valteq.walter.core.workflow.api.WorkflowBlockException;

import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.notifications.ProgressNotification;
import eu.dalteza.walter.launcher.utils.OS;
import eu.dalteza.walter.launcher.utils.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JceRequirement extends AbstractRequirement {

  private static final Logger log = LogManager.getLogger(JceRequirement.class);

  private static final String SECURITY_PATH = "/lib/security/";
  private static final String RESOURCE_JCE = "/eu/dalteza/walter/launcher/assets/jce/";
  private static final String RESOURCE_LOCAL_POLICY = "local_policy.jar";
  private static final String RESOURCE_US_EXPORT_POLICY = "US_export_policy.jar";
  private static final int JAVA_VERSION = OS.javaVersion();

  @Override
  public boolean skippable(ApplicationMuffin muffin) {
    // The notification is sent on every check, including when the block is then skipped.
    getNotifier().notify(ProgressNotification.of(translate("checkedStrongEncryption")));
    return hasJCEInstalled();
  }

  @Override
  public void eat(ApplicationMuffin launcherMuffin) throws WorkflowBlockException {
    if (!hasPrivileges()) {
      throw new WorkflowBlockException(translate("needAdministratorRights"));
    }
    for (String file : new String[] { RESOURCE_LOCAL_POLICY, RESOURCE_US_EXPORT_POLICY }) {
      try (InputStream in = policyResourceStream(file)) {
        // REPLACE_EXISTING overwrites any policy jars already in place.
        Files.copy(in, javaSecurityPath(file), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        log.error(e.getMessage(), e);
        // A copy failure is reported with the same missing-rights message as a failed write probe.
        throw new WorkflowBlockException(translate("needAdministratorRights"));
      }
    }
    // Reached only after both jars were copied; the success text is raised as an exception, so the
    // workflow stops here.
    throw new WorkflowBlockException(translate("successInstallStrongEncryption"));
  }

  private boolean hasJCEInstalled() {
    var strength = 0;
    try {
      strength = Cipher.getMaxAllowedKeyLength("AES");
    } catch (NoSuchAlgorithmException e) {
      // strength is zero
    }
    // Limited policies cap AES at 128 bits, so only larger values count as installed.
    return strength > 128;
  }

  private boolean hasPrivileges() {
    try {
      // The millisecond timestamp makes a clash with an earlier probe file unlikely. Creating the
      // file fails when the directory isn't writable.
      var file = Files.createFile(javaSecurityPath(String.format("test_%d.tmp", System.currentTimeMillis())));
      Files.deleteIfExists(file);
      return true;
    } catch (IOException | SecurityException e) {
      return false;
    }
  }

  private InputStream policyResourceStream(String file) {
    // The resource path combines the JCE asset folder, the Java version from OS.javaVersion() and
    // the policy file name.
    return Resource.stream(String.format("%s%s/%s-", RESOURCE_JCE, JAVA_VERSION, file));
  }

  private Path javaSecurityPath(String file) {
    // Built from java.home, so the files go into the Java installation that runs the launcher.
    return Paths.get(System.getProperty("java.home"), SECURITY_PATH, file);
  }

}
