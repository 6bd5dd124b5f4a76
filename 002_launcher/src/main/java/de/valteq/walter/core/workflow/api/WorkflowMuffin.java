package de.valteq.walter.core.workflow.api;

/** The state that a workflow hands from block to block. */
public interface WorkflowMuffin {
}
