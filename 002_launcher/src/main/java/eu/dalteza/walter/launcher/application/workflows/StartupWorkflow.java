/*
 * Workflow that registers five requirement blocks, from UserFolderRequirement through
 * JceRequirement, CheckClientVersionRequirement and ClientDownloadRequirement to
 * LaunchClientRequirement, and gives them one lazily created ApplicationMuffin. Reporting success
 * ends the launcher JVM with status 0.
 */
package eu.dalteza.walter.launcher.application.workflows;

import de.valteq.walter.core.workflow.api.AbstractWorkflow;

import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.requirements.CheckClientVersionRequirement;
import eu.dalteza.walter.launcher.application.requirements.ClientDownloadRequirement;
import eu.dalteza.walter.launcher.application.requirements.JceRequirement;
import eu.dalteza.walter.launcher.application.requirements.LaunchClientRequirement;
import eu.dalteza.walter.launcher.application.requirements.UserFolderRequirement;

public class StartupWorkflow extends AbstractWorkflow<ApplicationMuffin> {

    private ApplicationMuffin applicationMuffin;

    public StartupWorkflow() {
        // Blocks are handed to AbstractWorkflow in exactly this sequence, so reordering these
        // calls changes the sequence it receives.
        addBlock(UserFolderRequirement.class);
        addBlock(JceRequirement.class);
        addBlock(CheckClientVersionRequirement.class);
        addBlock(ClientDownloadRequirement.class);
        addBlock(LaunchClientRequirement.class);
    }

    public void successful() {
        System.exit(0);
    }

    @Override
    public ApplicationMuffin getWorkflowMuffin() {
        // Created on the first call; later calls return the same instance.
        if (applicationMuffin == null) {
            applicationMuffin = new ApplicationMuffin();
        }
        return applicationMuffin;
    }

}
