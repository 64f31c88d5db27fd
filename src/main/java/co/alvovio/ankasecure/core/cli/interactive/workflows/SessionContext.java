/*
 * Bundles the SDK, input reader, properties and navigation stack that are handed to every
 * workflow. The getters return the same instances given to the constructor, so changes to the
 * properties or stack are seen by everything holding them.
 */
package co.alvovio.ankasecure.core.cli.interactive.workflows;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;

import java.util.Properties;
import java.util.Stack;

/**
 * Container for session state that all workflows need.
 */
public class SessionContext {
    private final AuthenticatedSdk sdk;
    private final InputReader inputReader;
    private final Properties properties;
    /**
     * This is a mutable Stack, shared by reference with whoever created the context.
     */
    private final Stack<String> navigationStack;

    public SessionContext(AuthenticatedSdk sdk, InputReader inputReader, 
                         Properties properties, Stack<String> navigationStack) {
        this.sdk = sdk;
        this.inputReader = inputReader;
        this.properties = properties;
        this.navigationStack = navigationStack;
    }

    public AuthenticatedSdk getSdk() {
        return sdk;
    }

    public InputReader getInputReader() {
        return inputReader;
    }

    public Properties getProperties() {
        return properties;
    }

    public Stack<String> getNavigationStack() {
        return navigationStack;
    }
}
