/*
 * Sends one authorization request over a fixed connection and turns the reply into a success or
 * failure callback. authorize encodes the claims through the MessageCodec, marks the request
 * outstanding with a correlation id and sends it. onResponse clears that id first, so at most one
 * response per request is handled. Retryable outcomes go through a Retry that later calls
 * authorize again; other outcomes become an ErrorInfo passed to the failure callback.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.CorrelationID;
import com.zentaro.blpapi.impl.infr.util.Pair;
import com.zentaro.blpapi.impl.infr.util.Preconditions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class ConnectionAuthorizer implements Authorizer {
    private final RequestProvider requestProvider;
    private final MessageCodec messageCodec;
    private final Connection connection;
    private final Retry retry;
    private final List<Claim> infrastructureClaims;
    private final List<UserClaim> userClaims;
    private final SuccessCallback successCallback;
    private final FailureCallback failureCallback;
    private final Logger log;
    private final Object lock;
    /**
     * Non-null while a request is outstanding; authorize sends nothing while it is set.
     */
    private CorrelationID correlationId;

    public ConnectionAuthorizer(RequestProvider requestProvider,
                         MessageCodec messageCodec,
                         Connection connection,
                         RetryFactory backOffRetryFactory,
                         List<Claim> infrastructureClaims,
                         List<UserClaim> userClaims,
                         SuccessCallback successCallback,
                         FailureCallback failureCallback,
                         LoggerFactory loggerCreator) {
        this.lock = new Object();

        Preconditions.checkNotNull(requestProvider, "requestProvider");
        Preconditions.checkNotNull(messageCodec, "messageCodec");
        Preconditions.checkNotNull(connection, "connection");
        Preconditions.checkNotNull(backOffRetryFactory, "backOffRetryFactory");
        Preconditions.checkNotNull(infrastructureClaims, "infrastructureClaims");
        Preconditions.checkNotNull(userClaims, "userClaims");
        Preconditions.checkNotNull(successCallback, "successCallback");
        Preconditions.checkNotNull(failureCallback, "failureCallback");
        Preconditions.checkNotNull(loggerCreator, "loggerCreator");

        this.requestProvider = requestProvider;
        this.messageCodec = messageCodec;
        this.connection = connection;
        // The retry calls authorize after its delay; by then onResponse has cleared the id, so a
        // new request is sent.
        this.retry = backOffRetryFactory.createRetry(this::authorize);
        this.infrastructureClaims = infrastructureClaims;
        this.userClaims = userClaims;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;

        String suffix = "ConnectionAuthorizer<" + connection + ">";
        this.log = loggerCreator.createLogger(suffix);
    }

    private void onResponse(PlatformConnector.RequestStatus requestStatus,
                            Message2 prolog,
                            ByteBuffer payload,
                            ResponseMessage responseMessage) {
        // A duplicate or unsolicited response finds null and is dropped.
        if (takeCorrelationId() == null) {
            log.logWarning("Ignoring response. No outstanding requests.");
            return;
        }

        log.debug(
                "Received response %1$s",
                requestStatus);
        // A final response is decoded. A partial response or send failure fails at once, and
        // ERROR_COMM is retried. IO_ERROR, TIMEOUT and AUTH_FAILURE are only logged, so no
        // callback fires for them; any other status throws.
        switch (requestStatus)
        {
            case FINAL_RESPONSE:
                handleResponse(payload, responseMessage);
                break;
            case PARTIAL_RESPONSE:
                reportFailure(buildError("RDPAUTH", "Received unexpected partial response"),
                        responseMessage);
                break;
            case ERROR_COMM:
                retryOrFail("Request timed out in the backend", responseMessage);
                break;
            case IO_ERROR:
                log.logWarning("Ignoring IO_ERROR");
                break;
            case TIMEOUT:
            case AUTH_FAILURE:
                log.error(
                        "Received unexpected response %1$s",
                        requestStatus);
                break;
            case SEND_FAILURE:
                reportFailure(buildError("BLPAPI", "Failed to send request probably due to message exceeding the limit"),
                        responseMessage);
                break;
            default:
                throw new IllegalArgumentException(requestStatus.toString());
        }
    }

    /**
     * SUCCESS and ALREADY_SCHEDULED both leave a retry pending. MAXRETRIES_EXCEEDED becomes a
     * failure such as "Request timed out in the backend. Retry failed."
     */
    private void retryOrFail(String message, ResponseMessage msg) {
        RetryResult result = retry.scheduleRetry();
        if (result == RetryResult.SUCCESS || result == RetryResult.ALREADY_SCHEDULED) {
            log.info(
                    "%1$s. Retrying. %2$s",
                    message,
                    infrastructureClaims);
        } else {
            reportFailure(buildError("RDPAUTH", message + ". Retry failed."),
                    msg);
        }
    }

    /**
     * A body that fails to decode is retried. A decoded error is retried or reported according to
     * its retryable flag, and an envelope with neither an error nor an auth response is only
     * logged.
     */
    private void handleResponse(ByteBuffer payload, ResponseMessage msg) {
        AuthEnvelope response;
        try {
            response = messageCodec.decodeResponse(payload);
        } catch (IOException e) {
            retryOrFail("Failed to decode response. " + e, msg);
            return;
        }
        log.debug(
                "Received response %1$s",
                response);
        if (response.hasError()) {
            AuthError error = response.getError();
            if (error.isRetryable()) {
                retryOrFail(error.getMessage(), msg);
            } else {
                reportFailure(buildErrorFromResponse(error), msg);
            }
        } else if (response.hasAuthResponse()) {
            handleAuthResult(response.getAuthResponse(), msg);
        } else {
            log.error(
                    "Unexpected response selection: %1$s with infrastructureClaims %2$s",
                    response,
                    infrastructureClaims);
        }
    }

    /**
     * SUCCESS hands the server payload to the success callback. REJECTED fails with the server
     * message, or with "Rejected: Unknown error" when it is empty. Other statuses are only logged.
     */
    private void handleAuthResult(AuthResponse authResponse, ResponseMessage message) {
        switch (authResponse.getStatus())
        {
            case SUCCESS:
                log.info(
                        "Authorization success, with infrastructureClaims %1$s",
                        infrastructureClaims);
                successCallback.accept(authResponse.getPayload(), message);
                break;
            case REJECTED:
                String errorMsg = authResponse.getErrorMessage().isEmpty()
                        ? "Rejected: Unknown error" : authResponse.getErrorMessage();
                reportFailure(buildError("RDPAUTH", errorMsg),
                        message);
                break;
            default:
                log.error(
                        "Unexpected response: %1$s with infrastructureClaims %2$s",
                        authResponse,
                        infrastructureClaims);
                break;
        }
    }

    /**
     * Every failure passes through here; msg is null when the request was never sent.
     */
    private void reportFailure(ErrorInfo errorInfo, ResponseMessage msg) {
        log.warn(
                "Failed to authorize %1$s with InfrastructureClaims %2$s",
                errorInfo,
                infrastructureClaims);
        failureCallback.accept(errorInfo, msg);
    }

    /**
     * Locally built errors share code -1 and category AUTH_FAILURE; only the source and text vary.
     */
    private static ErrorInfo buildError(String source, String errorDescription) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(-1);
        errorInfo.setSource(source);
        errorInfo.setCategory("AUTH_FAILURE");
        errorInfo.setDescription(errorDescription);
        return errorInfo;
    }

    /**
     * Keeps the server's own error code and message.
     */
    private static ErrorInfo buildErrorFromResponse(AuthError authError) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(authError.getCode());
        errorInfo.setSource("RDPAUTH");
        errorInfo.setCategory("AUTH_FAILURE");
        errorInfo.setDescription(authError.getMessage());
        return errorInfo;
    }

    /**
     * Reading and clearing under the lock means two concurrent responses cannot both find the id
     * set.
     */
    private CorrelationID takeCorrelationId() {
        Preconditions.beforeLock(lock);
        synchronized (lock) {
            CorrelationID cid = correlationId;
            correlationId = null;
            return cid;
        }
    }

    @Override
    public void authorize() {
        Preconditions.beforeLock(lock);
        synchronized(lock)
        {
            // Keeps at most one request in flight.
            if (correlationId != null) {
                return;
            }
            // Set before sending, so a response delivered during sendRequest already finds it.
            correlationId = new CorrelationID();
            log.trace(
                    "Authorizing with cid = %1$s and infrastructureClaims %2$s",
                    correlationId,
                    infrastructureClaims);

            Message2 prolog;
            Payload payload;
            try {
                Pair<Message2, Payload> encoded =
                        messageCodec.encodeRequest(infrastructureClaims, userClaims);
                prolog = encoded.first;
                payload = encoded.second;
            } catch (IOException e) {
                // Nothing was sent, so there is no response message to attach.
                correlationId = null;
                reportFailure(buildError("BLPAPI", "Failed to encode the request: " + e),
                        null);
                return;
            }
            requestProvider.sendRequest(this::onResponse, prolog, payload, correlationId, connection);
        }
    }
}
