/*
 * Accepts one notification at a time; each implementation decides how it is delivered.
 */
package de.valteq.walter.core.notifier.api;

public interface Notifier {

    void notify(Notification notification);
}
