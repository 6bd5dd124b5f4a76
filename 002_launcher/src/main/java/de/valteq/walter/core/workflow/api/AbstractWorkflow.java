/*
 * Base for workflows that collect their block classes through addBlock, usually in the
 * constructor, and hand them out in that order. Subclasses supply the muffin, and successful does
 * nothing unless overridden.
 */
package de.valteq.walter.core.workflow.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractWorkflow<M extends WorkflowMuffin> implements Workflow<M> {

    private final List<Class<? extends WorkflowBlock<M>>> blocks = new ArrayList<>();

    /** Blocks run in the order they are added. */
    protected void addBlock(Class<? extends WorkflowBlock<M>> block) {
        blocks.add(block);
    }

    @Override
    public List<Class<? extends WorkflowBlock<M>>> getBlocks() {
        // A read-only view, not a copy: blocks added later show up in it, but callers can't change
        // it.
        return Collections.unmodifiableList(blocks);
    }

    @Override
    public abstract M getWorkflowMuffin();

    @Override
    public void successful() {
    }
}
