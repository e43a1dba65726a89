// Stand-in for com.google.android.ump.FormError (user-messaging-platform, not served).
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public @interface ErrorCode {
        int INVALID_OPERATION = 3;
    }
}
