package com.netease.mpay.task.base;

/**
 * Answer of a server task, on the main thread. Tasks call onSuccess or onError; each default
 * hands on to the next name, so a caller overrides whichever name it uses.
 */
public interface TaskCallback<T> {
    default void onSuccess(T result) {
        onDataLoaded(result);
    }

    default void onDataLoaded(T result) {
    }

    default void onError(ErrorType type, String message) {
        onFailure(type, message);
    }

    default void onFailure(ErrorType type, String message) {
        onRequestFailed(type, message);
    }

    default void onRequestFailed(ErrorType type, String message) {
    }

    enum ErrorType {
        ERR_LOGOUT, ERR_ACCOUNT_IN_DELETION, ERR_ACCOUNT_HAS_BEEN_DELETED, ERR_VERIFY_CODE, ERR_INPUT,
        ERR_NETWORK, ERR_SERVER;

        /** The server's error codes: 1001 login expired, 1002 in deletion, 1003 deleted, 1004 wrong code, 1005 bad input. */
        public static ErrorType fromCode(int code) {
            switch (code) {
                case 1001:
                    return ERR_LOGOUT;
                case 1002:
                    return ERR_ACCOUNT_IN_DELETION;
                case 1003:
                    return ERR_ACCOUNT_HAS_BEEN_DELETED;
                case 1004:
                    return ERR_VERIFY_CODE;
                case 1005:
                    return ERR_INPUT;
                default:
                    return ERR_SERVER;
            }
        }

        /** A wrong code leaves the code dialog open for another try. */
        public boolean keepsDialog() {
            return this == ERR_VERIFY_CODE;
        }

        /** Input that the user can correct, or a request that did not arrive, keeps the form's input. */
        public boolean keepsInput() {
            return this == ERR_VERIFY_CODE || this == ERR_INPUT || this == ERR_NETWORK;
        }

        public boolean isLoginExpired() {
            return this == ERR_LOGOUT;
        }
    }
}
