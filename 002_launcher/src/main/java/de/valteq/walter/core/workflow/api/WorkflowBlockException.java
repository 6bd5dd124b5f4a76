package de.valteq.walter.core.workflow.api;

/** Thrown by a block to end its workflow; the message is shown to the user. */
public class WorkflowBlockException extends Exception {

    public WorkflowBlockException(String message) {
        super(message);
    }
}
