/*
 * Error notification whose message may hold several parts separated by '|', and whose title is
 * translated with or without an error code.
 */
package eu.dalteza.walter.launcher.application.notifications;

import de.valteq.walter.core.notifier.api.Notification;

import eu.dalteza.walter.launcher.i18n.WalterClientLauncherI18n;

import java.util.Optional;

public class ErrorNotification implements Notification, WalterClientLauncherI18n {

    private final String message;
    private String errorCode;

    private ErrorNotification(String message) {
        this.message = message;
    }

    public static ErrorNotification of(final String message) {
        return new ErrorNotification(message);
    }

    /**
     * Changes this object and returns it, so it chains after of().
     */
    public ErrorNotification withErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    @Override
    public String getMessage() {
        // A null message becomes "", so getMessages then returns one empty element.
        return Optional.ofNullable(message).map(String::trim).orElse("");
    }

    public String[] getMessages() {
        // For " a|b " the trimmed text splits into [a, b]; the parts themselves are not trimmed.
        return getMessage().split("\\|");
    }

    public String getTitle() {
        // A blank code counts as absent and gives the plain title.
        if (errorCode != null && !errorCode.trim().isEmpty()) {
            return translate("errorTitleWithCode", errorCode);
        }
        return translate("errorTitle");
    }
}
