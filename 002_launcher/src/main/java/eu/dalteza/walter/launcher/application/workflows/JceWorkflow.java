/*
 * Workflow with a single block, JceRequirement, that shares one lazily created ApplicationMuffin;
 * on success the whole JVM exits with status 0, which also takes down any open window.
 */
package eu.dalteza.walter.launcher.application.workflows;

import de.valteq.walter.core.workflow.api.AbstractWorkflow;

import eu.dalteza.walter.launcher.application.ApplicationMuffin;
import eu.dalteza.walter.launcher.application.requirements.JceRequirement;

public class JceWorkflow extends AbstractWorkflow<ApplicationMuffin> {

    private ApplicationMuffin applicationMuffin;

    public JceWorkflow() {
        addBlock(JceRequirement.class);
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
