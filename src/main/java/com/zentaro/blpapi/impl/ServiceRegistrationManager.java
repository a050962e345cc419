/*
 * Registers a service with the platform over a connection in up to four stages, chosen by a
 * bitmask of parts, and can also deregister those parts or send sub-service code status. Each
 * stage builds a request object, BER-encodes it in sendRequestWithCallback, wraps it in a Message2
 * header with a message type id and sends it through the PlatformConnector with a response
 * handler. The handler decodes the reply and reports through a RegistrationCallback. The
 * handle*Registration methods then either start the next pending stage through
 * registerPendingParts or, on error, deregister the stages already done. Stages run in a fixed
 * order: subscription (bit 2), subscriber resolve (8), publisher resolve (0x10), then request (4).
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import com.zentaro.blpapi.impl.infr.util.NumberUtil;

public class ServiceRegistrationManager implements ServiceRegistrar {
	/**
	 * Connector that every registration, deregistration and status request is sent through; it is
	 * set once in the constructor.
	 */
	PlatformConnector session;

	/**
	 * Logger obtained under a fixed name; the same string is passed as the last argument of every
	 * ServiceError built here.
	 */
	private Logger logger;
	
	public ServiceRegistrationManager(PlatformConnector session, LoggerFactory loggerFactory) {
		this.logger = loggerFactory.getLogger("ServiceManagerCommV3");
		this.session = session;
	}

	/**
	 * Encodes the request, frames it and hands it to the session as a registration request whose
	 * reply goes to responseCb. Returns -1 when encoding or sending throws, in which case
	 * responseCb is never called; otherwise it returns 0. Callers such as
	 * registerPendingParts treat a nonzero result as a failure to send.
	 */
	private int sendRequestWithCallback(ServiceCriteria serviceCriteria, EncodableRequest encodeable,
			short msgTypeId, int serviceCodeId, PlatformConnector.ResponseHandler responseCb, final Connection connection) {
		// check for extra items to add.
		ArrayList extraItems = MessageDefaults.extraItems;
		
		
		// create the BER encoder
		
		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().debug("%1$s <-- %2$s = %3$s", connection, encodeable.getClass().getName(), ObjectFormatter.format(encodeable));
		}
		
		EncodeBuffer encodeBuffer = new EncodeBuffer();
		
		try {
			MessageEncoder.encode(encodeBuffer, encodeable);
		} catch (Exception e) {
			// An encoding failure is logged with the message type and service code and reported as
			// -1 rather than thrown.
			if (logger.isLoggable(Level.SEVERE))
				logger.severe("Error encoding request %1$s [msgType: %2$s serviceCode: %3$s]", ObjectFormatter.format(encodeable), msgTypeId, NumberUtil.toUnsignedLong(serviceCodeId), e);
			return (-1);
		}

		// The header length below must equal the encoded body size, so it is taken only after
		// encoding has finished.
		int messageLen = encodeBuffer.size();
		
		// prepare for send - transfer our pre-encoded buffers into something
		// transmittable.
		ByteBuffer[] buffers = encodeBuffer.toByteBuffers();		
		
		// The header holds the fixed request class and type ids, then the caller's message type id
		// (for example 1274 for subscription registration) and the service code it addresses,
		// which is 0 for resolve and request registrations.
		Message2 header = new Message2(Message2.REQUEST_CLASS_ID, Message2.REQUEST_TYPE_ID, msgTypeId,
				serviceCodeId);
		header.setLength(messageLen);
		header.setEncoding(EncodingType.BER);		
		// Non-null entries of the shared MessageDefaults.extraItems list are attached to every
		// request built in this class. Each entry must be a SubscriptionItem, or the cast throws
		// ClassCastException.
		if (extraItems != null) {
			for (Object extraItem : extraItems)
				if (extraItem != null)
					header.addItem((SubscriptionItem) extraItem);
		}
		try {
			// Sent with the REGISTER_REQUEST flag and the caller's criteria; responseCb later
			// receives the status, the reply header and the body buffer.
			session.sendRequestWithoutCallback(session.getMessageEncoder(), header, buffers, serviceCriteria, responseCb, PlatformRequest.RequestFlag.REGISTER_REQUEST, connection);
		} catch (IOException e) {
			return (-1);
		}
		return 0;
	}

	/**
	 * Uses the same encoding and framing as sendRequestWithCallback but sends with sendMessage and
	 * no response handler, so no reply is processed here. An encoding failure is rethrown as an
	 * IOException that carries the formatted error and the cause text, and send errors pass to the
	 * caller.
	 */
	private int sendRequest(EncodableRequest encodeable, short msgTypeId, int serviceCodeId, Connection connection) throws IOException {
		// check for extra items to add.
		ArrayList extraItems = MessageDefaults.extraItems;
		// create the BER encoder
		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().debug("%1$s <-- %2$s = %3$s", connection, encodeable.getClass().getName(), ObjectFormatter.format(encodeable));
		}
		
		EncodeBuffer encodeBuffer = new EncodeBuffer();
		
		try {
			MessageEncoder.encode(encodeBuffer, encodeable);
		} catch (Exception e) {
			String error = String.format("Error encoding request %1$s [msgType: %2$d serviceCode: %3$d]", ObjectFormatter.format(encodeable), msgTypeId, NumberUtil.toUnsignedLong(serviceCodeId));
			logger.severe(error, e);
			throw new IOException(error + " (" + e.toString() + ")");
		}
		
		int messageLen = encodeBuffer.size();
		
		// prepare for send - transfer our pre-encoded buffers into something
		// transmittable.
		ByteBuffer[] buffers = encodeBuffer.toByteBuffers();		
		
		Message2 header = new Message2(
			Message2.REQUEST_CLASS_ID,
			Message2.REQUEST_TYPE_ID, msgTypeId, serviceCodeId);
		header.setLength(messageLen);
		header.setEncoding(EncodingType.BER);		
		if (extraItems != null) {
			for (Object extraItem : extraItems)
				if (extraItem != null)
					header.addItem((SubscriptionItem) extraItem);
		}
		session.sendMessage(header, buffers, connection);
		return 0;
	}

	/**
	 * Builds a RegisterServiceRequest from the identity and from the options' priority and group
	 * id, then sends it as message type 1274 addressed to the identity's own service code. The
	 * reply is routed to handleRegistrationResponse. The return value is that of
	 * sendRequestWithCallback.
	 */
	int registerSubscriptionService(Identity serviceIdentity, ServiceCriteria serviceCriteria,
			ServiceRegistrationOptions options, final RegistrationCallback registrationCallback, Connection connection) {
		getLogger().debug("In registerSubscriptionService");
		RegisterServiceRequest request = new RegisterServiceRequest();
		request.setServiceName(serviceIdentity.name());
		request.setServiceCode(serviceIdentity.getServiceCode());
		request.setPriority(options.getPriority());		
		request.setGroupId(options.getGroupId());
		
		// Sub-service code ranges are attached only when the options hold at least one; each range
		// is converted with toWire before it goes into the request.
		if (options.hasSubServiceCodeRanges()) {
			SubServiceCodeRangeList subServiceCodeRangeList = new SubServiceCodeRangeList();
			
			ArrayList ranges = new ArrayList();
			subServiceCodeRangeList.setRanges(ranges);

			for (SubServiceCodeRange range : options.getSubServiceCodeRanges())
				ranges.add(range.toWire());
			
			request.setSubServiceCodeRanges(subServiceCodeRangeList);
		}		
		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().trace("%1$s <-- RegisterServiceRequest = %2$s", connection, ObjectFormatter.format(request));
		}
		
		// The handler captures the identity and callback so the reply is reported against this
		// registration; the encoder is not used.
		PlatformConnector.ResponseHandler responseCb = (reqStatus, message, byteBuffer, encoder, responseMessage) -> {
				ServiceRegistrationManager.this.handleRegistrationResponse(reqStatus, message, byteBuffer, serviceIdentity, registrationCallback, responseMessage);
				return true;
		};

		return sendRequestWithCallback(serviceCriteria, request, (short) 1274, serviceIdentity.getServiceCode(), responseCb, connection);
	}

	/**
	 * Sends a RegisterResolveServiceRequest (type 1276). The body service code is destId, the
	 * subscriber or publisher resolve code chosen by the caller, while the header service code is
	 * 0. The reply goes to handleResolveResponse.
	 */
	int registerResolveService(int destId, Identity serviceIdentity, ServiceCriteria serviceCriteria, final RegistrationCallback registrationCallback, Connection connection) {
		getLogger().debug("In registerResolveService");
		RegisterResolveServiceRequest request = new RegisterResolveServiceRequest();
		request.setServiceCode(destId);
		request.setServiceName(serviceIdentity.name());
		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().trace("%1$s <-- RegisterResolveServiceRequest = %2$s", connection, ObjectFormatter.format(request));
		}
		
		PlatformConnector.ResponseHandler responseCb = (reqStatus, message, byteBuffer, encoder, responseMessage) -> {
				ServiceRegistrationManager.this.handleResolveResponse(reqStatus, message, byteBuffer, registrationCallback, responseMessage);
				return true;
		};
		return sendRequestWithCallback(serviceCriteria, request, (short) 1276, 0, responseCb, connection);
	}

	private Logger getLogger() {
		return logger;
	}

	/**
	 * Turns the reply to a subscription registration into one callback with part 2. The checks run
	 * in order: the status must be FINAL_RESPONSE (else FAILED_TO_SEND), the reply type must be
	 * 1275 (else INVALID_RESPONSE_TYPE), the body must decode (else DECODING_FAILED), and the
	 * status error code must be 0 (else REQUEST_FAILED with the server's status). A null callback
	 * only suppresses the report.
	 */
	protected void handleRegistrationResponse(PlatformConnector.RequestStatus status, Message2 message,
			ByteBuffer byteBuffer, Identity serviceIdentity, RegistrationCallback registrationCallback, ResponseMessage responseMessage) {
		getLogger().debug("In handleRegistrationResponseCb");

		// With assertions disabled, a partial status fails the next check and is reported as a
		// send failure.
		assert status != PlatformConnector.RequestStatus.PARTIAL_RESPONSE;

		if (status != PlatformConnector.RequestStatus.FINAL_RESPONSE) {
			getLogger().info("RegisterPreSubscriptionServiceRequest failed (%1$s) requestId %2$s", status, responseMessage);
			if (registrationCallback != null) {
				ServiceError error = new ServiceError(RegistrationStatus.FAILED_TO_SEND.ordinal(),
						"Failed to send RegisterServiceRequest", "ServiceManagerCommV3");
				registrationCallback.onComplete(RegistrationStatus.FAILED_TO_SEND, error, 2, responseMessage);
			}
			return;
		}
		if (message.getTypeId() != 1275) {
			getLogger().warn("Invalid response type for RegisterSubscriptionServiceRequest requestId %1$s", responseMessage);
			if (registrationCallback != null) {
				ServiceError error = new ServiceError(
						RegistrationStatus.INVALID_RESPONSE_TYPE.ordinal(),
						"Invalid response type for RegisterSubscriptionServiceRequest", "ServiceManagerCommV3");
				registrationCallback.onComplete(RegistrationStatus.INVALID_RESPONSE_TYPE, error, 2, responseMessage);
			}
			return;
		}
		ServiceError serviceError = ServiceError.NO_ERROR;
		RegistrationStatus registrationStatus = RegistrationStatus.SUCCESS;
		
		RegisterSubscriptionServiceResponse response = null;
		try {
			response = new RegisterSubscriptionServiceResponse();
			MessageDecoder.decode(byteBuffer, response);
			if (getLogger().isLoggable(Level.FINER)) {
				getLogger().trace("RegisterSubscriptionServiceResponse = %1$s", ObjectFormatter.format(response));
			}
		} catch (IOException e) {
			getLogger().error("RegisterSubscriptionServiceResponse decoding failed requestId %1$s", responseMessage, e);
			// Clearing the response skips the status check below, so the decoding error is what
			// gets reported.
			response = null;
			serviceError = new ServiceError(RegistrationStatus.DECODING_FAILED.ordinal(),
					"RegisterSubscriptionServiceResponse decoding failed", "ServiceManagerCommV3");
			registrationStatus = RegistrationStatus.DECODING_FAILED;
		}

		if (response != null) {
			ResponseStatus responseStatus = response.getStatus();
			if (responseStatus.getError().getCode() == 0) {
				getLogger().debug("Service %1$s Registration successful!", serviceIdentity.name());
			} else {
				logger.debug("Service %1$s registration failed with error: %2$s requestId %3$s", serviceIdentity.name(), responseStatus, responseMessage);
				serviceError = new ServiceError(responseStatus);
				registrationStatus = RegistrationStatus.REQUEST_FAILED;
			}
		}
		if (registrationCallback != null) {
			registrationCallback.onComplete(registrationStatus, serviceError, 2, responseMessage);
		}
	}

	/**
	 * Runs the same checks as handleRegistrationResponse for a resolve registration, but expects
	 * reply type 1277 and reports part 0; the callbacks in registerSubscriberResolve and
	 * registerPublisherResolve ignore that part value. Here the ServiceError is always built from
	 * the decoded status, and only isError() decides REQUEST_FAILED.
	 */
	private void handleResolveResponse(PlatformConnector.RequestStatus status, Message2 message, ByteBuffer byteBuffer, RegistrationCallback registrationCallback, ResponseMessage responseMessage) {
		assert status != PlatformConnector.RequestStatus.PARTIAL_RESPONSE;
		
		if (status != PlatformConnector.RequestStatus.FINAL_RESPONSE) {
			getLogger().info("RegisterPreSubscriptionServiceRequest failed (%1$s) requestId: %2$s", status, responseMessage);
			if (registrationCallback != null) {
				ServiceError errinfo = new ServiceError(RegistrationStatus.FAILED_TO_SEND.ordinal(), "Failed to send RegisterServiceRequest", "ServiceManagerCommV3");
				registrationCallback.onComplete(RegistrationStatus.FAILED_TO_SEND, errinfo, 0, responseMessage);
			}
		} else if (message.getTypeId() != 1277) {
			getLogger().warn("Invalid response type %1$s for RegisterResolveServiceRequest with requestId %2$s", message.getTypeId(), responseMessage);
			if (registrationCallback != null) {
				ServiceError errinfo = new ServiceError(RegistrationStatus.INVALID_RESPONSE_TYPE.ordinal(), "Invalid response type for RegisterResolveServiceRequest", "ServiceManagerCommV3");
				registrationCallback.onComplete(RegistrationStatus.INVALID_RESPONSE_TYPE, errinfo, 0, responseMessage);
			}
		} else {
			ServiceError serviceError = ServiceError.NO_ERROR;
			RegistrationStatus registrationStatus = RegistrationStatus.SUCCESS;

			try {
				RegisterResolveServiceResponse response = new RegisterResolveServiceResponse();
				MessageDecoder.decode(byteBuffer, response);
				if (getLogger().isLoggable(Level.FINER)) {
					getLogger().trace("RegisterResolveServiceResponse = %1$s", ObjectFormatter.format(response));
				}

				serviceError = new ServiceError(response.getStatus());
				if (serviceError.isError()) {
					getLogger().info("RegisterResolveServiceRequest returned error from server, %1$s", serviceError);
					registrationStatus = RegistrationStatus.REQUEST_FAILED;
				}
			} catch (IOException ioe) {
				getLogger().error("Failed decoding response for RegisterResolveServiceRequest  requestId %1$s(RegisterResolveServiceResponse)", responseMessage, ioe);
				serviceError = new ServiceError(RegistrationStatus.DECODING_FAILED.ordinal(),
						"RegisterResolveServiceResponse decoding failed", "ServiceManagerCommV3");
				registrationStatus = RegistrationStatus.DECODING_FAILED;
			}
			if (registrationCallback != null) {
				registrationCallback.onComplete(registrationStatus, serviceError, 0, responseMessage);
			}
		}
	}

	/**
	 * Sends one RegisterRequestServiceRequest (type 1278) with the options' weight and one
	 * ServicePart per code, in list order. That order matters because handleRequestServiceResponse
	 * pairs the i-th result with serviceParts.get(i).
	 */
	int registerRequestService(List<Integer> serviceParts, Identity serviceIdentity, ServiceCriteria serviceCriteria, final RegistrationCallback registrationCallback, 
			final Connection connection, ServiceRegistrationOptions options) {
		RegisterRequestServiceRequest request = new RegisterRequestServiceRequest();
		
		request.setWeight(options.getWeight());
		request.setServiceName(serviceIdentity.name());
		
		for (int i = 0; i < serviceParts.size(); ++i) {
			ServicePart servicePart = new ServicePart();			
			servicePart.setServiceCode(serviceParts.get(i));			
			request.getParts().add(servicePart);
		}
		if (logger.isLoggable(Level.FINE)) {
			// This is logged at info level, but only when FINE is enabled.
			logger.info("%1$s <-- RegisterRequestServiceRequest = %2$s", connection, ObjectFormatter.format(request));
		}
		
		PlatformConnector.ResponseHandler responseCb = (reqStatus, message, byteBuffer, encoder, responseMessage) -> {
				ServiceRegistrationManager.this.handleRequestServiceResponse(reqStatus, message, byteBuffer, connection, serviceIdentity, serviceParts, serviceCriteria, registrationCallback, responseMessage);
				return true;
		};
		return sendRequestWithCallback(serviceCriteria, request, (short) 1278, 0, responseCb, connection);
	}

	/**
	 * Reports part 4. After the status, type (1279) and decoding checks, each result is matched to
	 * the code at the same position. If every result has error code 0, including when there are no
	 * results, the criteria are added to the identity and SUCCESS is reported. Otherwise the codes
	 * that did succeed are deregistered and REQUEST_FAILED is reported with the first failure. For
	 * example, parts [5, 7, 9] with results ok, fail, fail deregisters 5 and reports the error for
	 * 7.
	 */
	private void handleRequestServiceResponse(PlatformConnector.RequestStatus reqStatus, Message2 message, 
			ByteBuffer byteBuffer, Connection connection, Identity serviceIdentity, List<Integer> serviceParts, ServiceCriteria serviceCriteria, RegistrationCallback registrationCallback, 
			ResponseMessage responseMessage) {
		
		assert reqStatus != PlatformConnector.RequestStatus.PARTIAL_RESPONSE;
		
		if (reqStatus != PlatformConnector.RequestStatus.FINAL_RESPONSE) {
			logger.debug("Failed to send RegisterRequestService (status = %1$s) requestId %2$s", reqStatus, responseMessage);
			if (registrationCallback != null) {
				ServiceError errinfo = new ServiceError(RegistrationStatus.FAILED_TO_SEND.ordinal(), "Failed to send RegisterRequestService", "ServiceManagerCommV3");
				registrationCallback.onComplete(RegistrationStatus.FAILED_TO_SEND, errinfo, 4, responseMessage);
				return;
			}
		} 
		if (message.getTypeId() != 1279) {
			logger.debug("Invalid response type for RegisterRequestServiceRequest requestId %1$s", responseMessage);
			if (registrationCallback != null) {
				ServiceError errinfo = new ServiceError(RegistrationStatus.INVALID_RESPONSE_TYPE.ordinal(), "Invalid response type for RegisterRequestServiceRequest", "ServiceManagerCommV3");
				registrationCallback.onComplete(RegistrationStatus.INVALID_RESPONSE_TYPE, errinfo, 4, responseMessage);
				return;
			}
		}
		RegisterRequestServiceResponse response = null;
		try {
			response = new RegisterRequestServiceResponse();
			MessageDecoder.decode(byteBuffer, response);
		} catch (IOException e) {
			logger.warn("RegisterSubscriptionServiceResponse decoding failed requestId %1$s", responseMessage, e);
			if (registrationCallback != null) {
				ServiceError errinfo = new ServiceError(RegistrationStatus.DECODING_FAILED.ordinal(), "RegisterSubscriptionServiceResponse decoding failed", "ServiceManagerCommV3", "IO_ERROR", "");
				registrationCallback.onComplete(RegistrationStatus.DECODING_FAILED, errinfo, 4, responseMessage);
			}
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.info("%1$s --> RegisterRequestServiceResponse = %2$s", connection, ObjectFormatter.format(response));
		}
		
		ArrayList responses = response.getResults();
		
		boolean overall_status = true;
	
		ArrayList<Integer> successful_parts = new ArrayList<>();
		
		ServiceError errinfo = null;
		
		// Results are paired with the sent codes by position, so there must be no more results
		// than codes sent.
		for (int i = 0; i < responses.size(); ++i) {
			RequestServiceResult result = (RequestServiceResult) responses.get(i);
			ResponseStatus status = result.getStatus();
			
			if (status.getError().getCode() == 0) {
				successful_parts.add(serviceParts.get(i));
			} else {
				logger.severe("Request service registration for serviceCode=%1$s requestId %2$s failed with error: %3$s", NumberUtil.toUnsignedLong(serviceParts.get(i)), responseMessage, status.getError());
				// Only the first failure sets errinfo; later failures are logged but not reported.
				if (overall_status) {
					overall_status = false;
					errinfo = new ServiceError(RegistrationStatus.REQUEST_FAILED.ordinal(), status.getDescription(), status.getCategory(), status.getSubCategory(), status.getDetail());
				}
			}
		}
		if (overall_status) {
			logger.info("Request service registration successful!");
			// Criteria are recorded on the identity only after the whole request registration has
			// succeeded.
			serviceIdentity.addServiceCriteria(serviceCriteria);
			
			if (registrationCallback != null) {
				registrationCallback.onComplete(RegistrationStatus.SUCCESS, ServiceError.NO_ERROR, 4, responseMessage);
			}
		} else {
			// This rolls back only the codes of this request that succeeded; earlier stages are
			// rolled back by handleResolveRegistration when the error reaches it.
			sendDeregister(successful_parts, connection);
			
			if (registrationCallback != null) {
				registrationCallback.onComplete(RegistrationStatus.REQUEST_FAILED, errinfo, 4, responseMessage);
			}
		}
	}



	/**
	 * Starts a registration with the first stage whose bit is set, checked as 2, 8, 0x10, then 4;
	 * later stages start from the completion handlers. Returns that first stage's send result, or
	 * -1 when none of these bits is set. For example, with parts 14 (2|8|4) the subscription is
	 * sent; on success the callback gets PARTIAL_SUCCESS for part 2, then the subscriber resolve
	 * runs and gives PARTIAL_SUCCESS for part 8, then the request registration runs, and the final
	 * callback reports parts 14.
	 */
	@Override
	public int registerService(final Identity serviceIdentity, final ServiceCriteria serviceCriteria, final ServiceRegistrationOptions options, final RegistrationCallback registrationCallback,
			final Connection conn) {

		// part bits: 2 subscription service, 8 and 0x10 resolve services, 4 request service
		int parts = options.getPartsToRegister();

		if ((parts & 2) != 0) {
			// The subscription result passes through handleSubscriptionRegistration, which decides
			// whether to go on with the remaining parts.
			return registerSubscriptionService(serviceIdentity, serviceCriteria, options, (reqStatus, serviceError, registeredParts, responseMessage) -> {
				handleSubscriptionRegistration(reqStatus, serviceError, serviceIdentity, serviceCriteria, options, registrationCallback, conn, responseMessage);
			}, conn);
		}
		
		if ((parts & 8) != 0) {
			return registerSubscriberResolve(serviceIdentity, serviceCriteria, options, registrationCallback, conn);
		} 
		
		if ((parts & 0x10) != 0) {			
			return registerPublisherResolve(serviceIdentity, serviceCriteria, options, registrationCallback, conn);
		} 
		     
		if ((parts & 4) != 0) {
			return registerRequestResolve(serviceIdentity, serviceCriteria, options, registrationCallback, conn);
		} 
		return -1;
	}

	/**
	 * Starts at most one next stage: the first of 8, 0x10 or 4 present in partsToRegister. Its
	 * completion handler continues the chain. If that stage cannot be sent (a nonzero return), the
	 * failure is fed into the handler that would have received its reply, so the same rollback and
	 * callback path runs as for an error reply.
	 */
	void registerPendingParts(final Identity serviceIdentity, final ServiceCriteria serviceCriteria, final ServiceRegistrationOptions options, 
			int partsToRegister, final RegistrationCallback registrationCallback, final Connection connection) {
	
		if ((partsToRegister & 8) != 0) {
			int retval = registerSubscriberResolve(serviceIdentity, serviceCriteria, options, registrationCallback, connection);		
			if (retval != 0) {
				ServiceError errInfo = new ServiceError(RegistrationStatus.FAILED_TO_SEND.ordinal(),
						"Failed to send RegisterSubscriberResolveService","ServiceManagerCommV3");
				handlePublisherRegistration(RegistrationStatus.FAILED_TO_SEND, errInfo, serviceIdentity, serviceCriteria, options, registrationCallback, connection, null);
			}
		} 
		else if ((partsToRegister & 0x10) != 0) { 
			int retval = registerPublisherResolve(serviceIdentity, serviceCriteria, options, registrationCallback, connection);		
			if (retval != 0) {
				ServiceError errInfo = new ServiceError(RegistrationStatus.FAILED_TO_SEND.ordinal(),
						"Failed to send RegisterPublisherResolveService","ServiceManagerCommV3");
				handleRequestRegistration(RegistrationStatus.FAILED_TO_SEND, errInfo, serviceIdentity, serviceCriteria, options, registrationCallback, connection, null);
			}
		}
		else if ((partsToRegister & 4) != 0) {
			int retval = registerRequestResolve(serviceIdentity, serviceCriteria, options, registrationCallback, connection);
			if (retval != 0) {
				ServiceError errInfo = new ServiceError(RegistrationStatus.FAILED_TO_SEND.ordinal(),
						"Failed to send RegisterRequestService","ServiceManagerCommV3");
				handleResolveRegistration(RegistrationStatus.FAILED_TO_SEND, errInfo, serviceIdentity, options.getPartsToRegister(), registrationCallback, connection, null);
			}
		}
	}
	
	/**
	 * On error, this reports the error and stops, since no stage before the subscription needs
	 * rollback. Otherwise, if any other part bit remains, it reports PARTIAL_SUCCESS for part 2
	 * and starts the next stage; if none remains, the subscription result is final.
	 * registrationCallback must be non-null here because it is called without a check.
	 */
	private void handleSubscriptionRegistration(RegistrationStatus status, ServiceError serviceError, final Identity serviceIdentity, final ServiceCriteria serviceCriteria,
			ServiceRegistrationOptions options,	final RegistrationCallback registrationCallback, final Connection connection, ResponseMessage response) {

		if (serviceError.isError()) {
			registrationCallback.onComplete(status, serviceError, 2, response);
			return;
		}

		// For example, parts 6 (2|4) leave 4, so the request stage follows.
		int remaining_parts = options.getPartsToRegister() & ~2;
		if (remaining_parts != 0) {
			registrationCallback.onComplete(RegistrationStatus.PARTIAL_SUCCESS, 
					ServiceError.NO_ERROR, 2, response);

			registerPendingParts(serviceIdentity, serviceCriteria, options, remaining_parts, registrationCallback, connection);

		} else {
			registrationCallback.onComplete(status, serviceError, 2, response);
		}
	}
	
	/**
	 * Registers the identity's subscriber resolve code; the reply flows to
	 * handlePublisherRegistration, which decides about the publisher resolve stage.
	 */
	private int registerSubscriberResolve(final Identity serviceIdentity, final ServiceCriteria serviceCriteria, ServiceRegistrationOptions options, final RegistrationCallback registrationCallback, final Connection connection) {
				
		return registerResolveService(serviceIdentity.getSubscriberResolveCode(), serviceIdentity, serviceCriteria, (status, serviceError, parts, response) -> {
			handlePublisherRegistration(status, serviceError, serviceIdentity, serviceCriteria, options, registrationCallback, connection, response);
		}, connection );	
	}


	
	/**
	 * Handles completion of the subscriber resolve stage (part 8). On error, it deregisters the
	 * subscription part if that part was requested, then reports the error. Otherwise it drops bit
	 * 0x10 when the publisher and subscriber resolve codes are equal, since that code was just
	 * registered. It then either continues with the remaining parts or reports the final result
	 * with the full part mask.
	 */
	private void handlePublisherRegistration(RegistrationStatus status, ServiceError serviceError, final Identity serviceIdentity, final ServiceCriteria serviceCriteria,
			ServiceRegistrationOptions options,	final RegistrationCallback registrationCallback, final Connection connection, ResponseMessage response) {
		
		int parts = options.getPartsToRegister();

		if (serviceError.isError()) {
			deregisterService(serviceIdentity, parts & 2, connection);
			registrationCallback.onComplete(status, serviceError, 8, response);
			return;
		}
		
		// Remaining parts are recomputed from the options, not from the caller's mask; for
		// example, parts 0x1E leave 0x14.
		int remaining_parts = parts & ~(2 | 8);
		
		if ((remaining_parts & 0x10) != 0) {
			if (serviceIdentity.getPublisherResolveCode().equals(serviceIdentity.getSubscriberResolveCode()))
				remaining_parts &= ~0x10;
		}
		
		if (remaining_parts != 0) {
			registrationCallback.onComplete(RegistrationStatus.PARTIAL_SUCCESS, ServiceError.NO_ERROR, 8, response);
			
			registerPendingParts(serviceIdentity, serviceCriteria, options, remaining_parts, registrationCallback, connection);
		} else {
			registrationCallback.onComplete(status, serviceError, parts, response);
		}
	}
		
	/**
	 * Registers the publisher resolve code; the reply goes to handleRequestRegistration.
	 */
	private int registerPublisherResolve(final Identity serviceIdentity, final ServiceCriteria serviceCriteria, ServiceRegistrationOptions options, final RegistrationCallback registrationCallback, final Connection connection) {
		return registerResolveService(serviceIdentity.getPublisherResolveCode(), serviceIdentity, serviceCriteria, (status, serviceError, parts, response) -> {
			handleRequestRegistration(status, serviceError, serviceIdentity, serviceCriteria, options, registrationCallback, connection, response);
		}, connection);
	}
	
	/**
	 * Handles completion of the publisher resolve stage (part 0x10, reported as 16). On error, it
	 * rolls back the subscription and subscriber resolve parts that were requested. Otherwise only
	 * bits outside 2, 8 and 0x10 can remain, so either the request stage comes next or the result
	 * is final.
	 */
	private void handleRequestRegistration(RegistrationStatus status, ServiceError serviceError, final Identity serviceIdentity, final ServiceCriteria serviceCriteria,
			ServiceRegistrationOptions options,	final RegistrationCallback registrationCallback, final Connection connection, ResponseMessage response) {
		
		int parts = options.getPartsToRegister();

		if (serviceError.isError()) {
			deregisterService(serviceIdentity, parts & (2 | 8), connection);
			registrationCallback.onComplete(status, serviceError, 16, response);
			return;
		}

		int remaining_parts = parts & ~(2 | 0x10 | 8);
		
		
		if (remaining_parts != 0) {
			registrationCallback.onComplete(RegistrationStatus.PARTIAL_SUCCESS, ServiceError.NO_ERROR, 16, response);
			
			registerPendingParts(serviceIdentity, serviceCriteria, options, remaining_parts, registrationCallback, connection);
		} else {
			registrationCallback.onComplete(status, serviceError, parts, response);
		}
	}
	
	/**
	 * Collects the operations' service codes without duplicates, keeping first-seen order, and
	 * registers them in one request service call. For example, codes 5, 7, 5 give [5, 7]. The
	 * identity is expected to have at least one operation. Completion goes to
	 * handleResolveRegistration with the full part mask.
	 */
	private int registerRequestResolve(final Identity serviceIdentity, final ServiceCriteria serviceCriteria, final ServiceRegistrationOptions options, final RegistrationCallback registrationCallback, final Connection connection) {
		int retval;
		HashSet<Integer> all_seen_serviceCodes = new HashSet<>();
		ArrayList<Integer> sendList = new ArrayList<>();
		
		for (int i = 0; i < serviceIdentity.numOperations(); i++) {
			Integer code = serviceIdentity.getOperation(i).getServiceCode();
			if (!all_seen_serviceCodes.contains(code)) {
				sendList.add(code);
				all_seen_serviceCodes.add(code);
			}
		}
		
		assert sendList.size() > 0;
		
		retval = registerRequestService(sendList, serviceIdentity, serviceCriteria, (status, serviceError, parts, responseMessage) -> {				
				handleResolveRegistration(status, serviceError, serviceIdentity, options.getPartsToRegister(), registrationCallback, connection, responseMessage);
		}, connection, options);

		if (retval != 0) {
			all_seen_serviceCodes.clear();
			return retval;
		}
		
		return 0;
	}

	/**
	 * Last stage of the chain. On error, it deregisters whichever of parts 2, 8 and 0x10 were
	 * requested; codes that succeeded within a failed request registration are deregistered
	 * separately in handleRequestServiceResponse. The callback receives the full part mask from
	 * the options.
	 */
	private void handleResolveRegistration(RegistrationStatus status, ServiceError serviceError, final Identity serviceIdentity, Integer parts, 
			final RegistrationCallback registrationCallback, final Connection connection, ResponseMessage responseMessage) {
		
		if (serviceError.isError()) {
			deregisterService(serviceIdentity, parts & (2 | 0x10 | 8), connection);
		}
		
		registrationCallback.onComplete(status, serviceError, parts, responseMessage);
	}
	
	/**
	 * Builds the set of service codes for the given part bits and sends one deregistration
	 * covering all of them. A null identity, or a mask that selects no codes, sends nothing. The
	 * set removes duplicates; for example, equal subscriber and publisher resolve codes with parts
	 * 0x18 give one entry.
	 */
	@Override
	public void deregisterService(final Identity serviceIdentity, int parts, final Connection connection) {

		if (null == serviceIdentity) {
			return;
		}
		
		HashSet<Integer> all_seen_serviceCodes = new HashSet<>();

		if ((parts & 2) != 0) {
			 all_seen_serviceCodes.add(serviceIdentity.getServiceCode());
		}
		
		// include the service codes of the service's operations
		if ((parts & 4) != 0) {
			for (int i = 0; i < serviceIdentity.numOperations(); ++i) {
				all_seen_serviceCodes.add(serviceIdentity.getOperation(i).getServiceCode());
			}
		}
		
		// add the resolve service codes as well
		if ((parts & 8) != 0 && (serviceIdentity.getSubscriberResolveCode() != null)) {
		    all_seen_serviceCodes.add(serviceIdentity.getSubscriberResolveCode());
		}
		
		if ((parts & 0x10) != 0 && (serviceIdentity.getPublisherResolveCode() != null)) {
			all_seen_serviceCodes.add(serviceIdentity.getPublisherResolveCode());
		}
		
		sendDeregister(all_seen_serviceCodes, connection);
	}

	/**
	 * Sends one DeregisterServiceRequest (type 1264, header service code 0) with one entry per
	 * code, in the collection's iteration order; empty input sends nothing. Send failures are
	 * logged, not thrown, so callers that are rolling back a failed registration carry on
	 * regardless.
	 */
	private void sendDeregister(Collection<Integer> serviceCodes, Connection connection) {
		if (serviceCodes.isEmpty())
			return;

		DeregisterServiceRequest request = new DeregisterServiceRequest();

		for (Integer serviceCode : serviceCodes) {
			DeregisterServiceEntry entry = new DeregisterServiceEntry();
			entry.setServiceCode(serviceCode);
			request.getEntries().add(entry);
		}
		
		try {
			sendRequest(request, (short) 1264, 0, connection);
		} catch (IOException e) {
			logger.error("Failed to send deregister service: ", e);
		}
	}
	
	/**
	 * Sends one status entry for serviceCode that lists the set's ranges, converted with toWire,
	 * and its single code values; a null range list or code list is skipped. It is sent as type
	 * 1273 without waiting for a reply, and send failures are only logged.
	 */
	@Override
	public void sendSubServiceCodeStatus(int serviceCode, SubServiceCodeSet subserviceCodes, final Connection connection) {
		SubServiceCodeStatusRequest request = new SubServiceCodeStatusRequest();

		SubServiceCodeStatusEntry entry = new SubServiceCodeStatusEntry();
		entry.setServiceCode(serviceCode);
		
		if (subserviceCodes.getRanges() != null) {
			for (SubServiceCodeRange range : subserviceCodes.getRanges())
				entry.getRangeList().add(range.toWire());
		}
		
		if (subserviceCodes.getCodes() != null) {
			for (SubServiceCode code : subserviceCodes.getCodes())
				entry.getCodeList().add(code.getValue());
		}
	
		request.getEntries().add(entry);
			
		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().info("%1$s <-- SubServiceCodeStatus = %2$s", connection.toString(), ObjectFormatter.format(request));
		}
		
		try {
			sendRequest(request, (short) 1273, 0, connection);			
		} catch (IOException e) {
			logger.error("Failed to send sub-service code status update: ", e);
		}
	}
}
