package de.valteq.walter.core.workflow.api;

/** One step of a workflow. */
public interface WorkflowBlock<M extends WorkflowMuffin> {

    /** True when the step has nothing to do for this muffin. */
    default boolean skippable(M muffin) {
        return false;
    }

    void eat(M muffin) throws WorkflowBlockException;
}
