/*
 * Runs workflows by letting Guice build them and passing them to the execute method from
 * WorkflowEngine. The same injector also fills in the injected members of workflow blocks through
 * injectTo.
 */
package eu.dalteza.walter.launcher.application;

import com.google.inject.Injector;

import de.valteq.walter.core.workflow.api.Workflow;
import de.valteq.walter.core.workflow.api.WorkflowBlock;
import de.valteq.walter.core.workflow.api.WorkflowEngine;
import de.valteq.walter.core.workflow.api.WorkflowEngineException;
import de.valteq.walter.core.workflow.api.WorkflowMuffin;

import javax.inject.Inject;

public final class ApplicationWorkflowEngine implements WorkflowEngine {

    private final Injector injector;

    /**
     * Guice can inject its own Injector, so the engine reaches every binding of the module that
     * built it.
     */
    @Inject
    public ApplicationWorkflowEngine(Injector injector) {
        this.injector = injector;
    }

    @Override
    public <M extends WorkflowMuffin> void run(Class<? extends Workflow<M>> workflowClass) throws WorkflowEngineException {
        // An unbound workflow class, such as JceWorkflow, is created just in time by Guice.
        this.execute(injector.getInstance(workflowClass));
    }

    @Override
    public <M extends WorkflowMuffin> WorkflowBlock<M> injectTo(WorkflowBlock<M> workflowBlock) {
        // Injects into the given object and returns that same instance.
        injector.injectMembers(workflowBlock);
        return workflowBlock;
    }
}
