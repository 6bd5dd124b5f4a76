/*
 * Checked exception from the engine; its cause is the block or reflection failure.
 */
package de.valteq.walter.core.workflow.api;

public class WorkflowEngineException extends Exception {

    public WorkflowEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
