package com.zentaro.blpapi.impl;

/** A claim made by the user, sent in the request body. */
public class UserClaim extends Claim {
}
