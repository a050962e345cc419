/*
 * A BerList of Claim items, each under tag 0.
 */
package com.zentaro.blpapi.impl;

import java.util.List;

/** Claims on the wire: each claim (0). */
public class ClaimsList extends BerList<Claim> {

    public ClaimsList() {
        super(Claim::new);
    }

    public ClaimsList(List<? extends Claim> claims) {
        this();
        // Copies the claim references into this list, so later changes to the argument list are
        // not seen here.
        items.addAll(claims);
    }

    public List<Claim> getClaims() {
        return items;
    }
}
