/*
 * Builds an Authorizer bound to one connection, with the claims to send, a retry source and the
 * callbacks that receive the result.
 */
package com.zentaro.blpapi.impl;

import java.util.List;

public interface AuthorizerFactory {
    Authorizer createInstance(Connection connection,
                              RetryFactory retryFactory,
                              List<Claim> infrastructureClaims,
                              List<UserClaim> userClaims,
                              SuccessCallback successCallback,
                              FailureCallback failureCallback);
}
