/*
 * Keeps the command-line arguments so they can be injected elsewhere.
 */
package eu.dalteza.walter.launcher.application;

import java.util.Arrays;
import java.util.List;

/**
 * Stores the application's arguments.
 */
public class ApplicationArguments {

    private final String[] applicationArgs;

    public ApplicationArguments(String[] applicationArgs) {
        this.applicationArgs = applicationArgs;
    }

    public String[] get() {
        // Returns a copy, so callers can change it without touching the stored array.
        return Arrays.copyOf(applicationArgs, applicationArgs.length);
    }

    public List<String> asList() {
        // Fixed-size list backed by the stored array.
        return Arrays.asList(applicationArgs);
    }
}
