/*
 * Holds a random per-instance identity id and, only while marked authorized, writes it as a claim
 * into outgoing message prologs under tag 31.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class AikIdentity implements PrologAppender {
    private final List<Claim> claims;
    private final String identityId;
    /**
     * AikAuthManager sets this under its own lock, but appendProlog reads it without that lock.
     */
    private final AtomicBoolean authorized = new AtomicBoolean(false);

    public AikIdentity() {
        this.identityId = UUID.randomUUID().toString();

        Claim identityClaim = new Claim();
        identityClaim.setName("sdk:identity-id");
        identityClaim.setValue(this.identityId);

        this.claims = Arrays.asList(identityClaim);
    }

    @Override
    public void appendProlog(Message2 prolog, Connection connection) throws IOException {
        // Unauthorized identities leave the prolog untouched.
        if (!isAuthorized(connection)) {
            return;
        }
        prolog.writeTag(31);
        prolog.write(new ClaimsList(claims));
    }

    public boolean isAuthorized(Connection connection) {
        return authorized.get();
    }

    public void setAuthorized(boolean authorized) {
        this.authorized.set(authorized);
    }

    public String getIdentityId() {
        return identityId;
    }
}
