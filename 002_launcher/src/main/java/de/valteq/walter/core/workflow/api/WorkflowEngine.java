package de.valteq.walter.core.workflow.api;

/**
 * Runs workflows: each block is created, injected, and eaten unless skippable.
 */
public interface WorkflowEngine {

    <M extends WorkflowMuffin> void run(Class<? extends Workflow<M>> workflowClass) throws WorkflowEngineException;

    <M extends WorkflowMuffin> WorkflowBlock<M> injectTo(WorkflowBlock<M> workflowBlock);

    /**
     * A failing block ends the run; the thrown exception has the block's exception as its cause.
     */
    default <M extends WorkflowMuffin> void execute(Workflow<M> workflow) throws WorkflowEngineException {
        var muffin = workflow.getWorkflowMuffin();
        for (Class<? extends WorkflowBlock<M>> blockClass : workflow.getBlocks()) {
            WorkflowBlock<M> block;
            try {
                block = injectTo(blockClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new WorkflowEngineException(e.getMessage(), e);
            }
            if (block.skippable(muffin)) {
                continue;
            }
            try {
                block.eat(muffin);
            } catch (WorkflowBlockException e) {
                throw new WorkflowEngineException(e.getMessage(), e);
            }
        }
        workflow.successful();
    }
}
