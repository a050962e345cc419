package com.zentaro.blpapi.impl;

/**
 * Functional interface for handling authentication results
 */
@FunctionalInterface
public interface AuthCallback {
    /**
     * Handles the authentication result
     * 
     * @param status The authentication result status (success/failure)
     * @param response The response the result belongs to, may be null
     * @param error Error information in case of failure
     */
    void accept(AuthResult status, ResponseMessage response, ErrorInfo error);
}
