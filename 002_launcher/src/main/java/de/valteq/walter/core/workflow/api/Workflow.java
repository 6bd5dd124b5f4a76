package de.valteq.walter.core.workflow.api;

import java.util.List;

/** An ordered list of block classes that share one muffin. */
public interface Workflow<M extends WorkflowMuffin> {

    List<Class<? extends WorkflowBlock<M>>> getBlocks();

    M getWorkflowMuffin();

    /** Called once every block is through. */
    void successful();
}
