package com.zentaro.blpapi.impl;

/**
 * Authentication result indicating success or failure
 */
public enum AuthResult {
    /** Authentication succeeded */
    SUCCESS, 
    /** Authentication failed */
    FAILURE
}
