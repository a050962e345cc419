/*
 * Holds what is known about a connected server: protocol and minor version, encryption status,
 * authenticated user, address, identity, compression, and a multimap of named string attributes.
 * addAttribute appends values under a key in arrival order, and the getters read them back by
 * AttributeName, whose toString gives the key. Single-value reads take the first stored value,
 * trimmed. The point-of-presence name falls back to a second key when its own is absent.
 */
package com.zentaro.blpapi.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServerAttributes {

    /**
     * Each constant carries the key used in the attributes map; for e_POINT_OF_PRESENCE_ID that
     * key differs from the constant's name.
     */
    public static enum AttributeName {
        e_LOCAL_IPADDRESS("LOCAL_IPADDRESS"),
        e_CLUSTER_INFO_SUPPORTED("CLUSTER_INFO_SUPPORTED"),
        e_SUBMGMT_SUPPORTED("SUBMGMT_SUPPORTED"),
        e_POINT_OF_PRESENCE_ID("ROUTER_ID"),
        e_APIPLUS_SUPPORTED("APIPLUS_SUPPORTED"),
        e_ALIVE_REQUEST_SUPPORTED("ALIVE_REQUEST_SUPPORTED"),
        e_KEEPALIVE_SEND_INTERVAL("KEEPALIVE_SEND_INTERVAL"),
        e_AIK_REQUIRED_LEVEL("AIK_REQUIRED_LEVEL"),
        e_RDPAUTH_SUPPORTED("RDPAUTH_SUPPORTED"),
        e_AIK_ENABLED("AIK_ENABLED");

        private final String name;

        AttributeName(String name) {

            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    public static enum EncryptionStatus {
        e_CLEAR("Clear"),
        e_VERIFIED("Verified"),
        e_ENCRYPTED("Encrypted");

        private final String name;

        EncryptionStatus(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    public int protocolVersion;
    public int minorVersion;

    /**
     * Stays e_CLEAR with an empty user until the setters are called.
     */
    private EncryptionStatus encryptionStatus = ServerAttributes.EncryptionStatus.e_CLEAR;
    private String authenticatedUser = "";

    /**
     * Maps each key to its values in insertion order. A key appears only through addAttribute,
     * which always adds a value, so a present key never has an empty list.
     */
    private Map<String, List<String>> attributes = new HashMap<>();
    public IpAddress ipAddress;
    public AuthenticationInfo identity;
    private CompressionType compression = CompressionType.NONE;

    public ServerAttributes() {
    }

    public AuthenticationInfo getIdentity() {
        return this.identity;
    }

    public int getMinorVersion() {
        return this.minorVersion;
    }

    public EncryptionStatus getEncryptionStatus() {
        return encryptionStatus;
    }

    public String getAuthenticatedUser() {
        return authenticatedUser;
    }

    /**
     * Find attribute iterator for <code>AttributeName</code>.
     *
     * @param name Attribute name to query.
     * @return Iterator of values for the given
     * attribute name. If DNE, return <code>null</code>.
     */
    public Iterator<String> getAttributeIterator(AttributeName name) {
        // Uses the enum's key string, not the constant name.
        Iterator<String> result = lookupAttribute(name.toString());

        // if no PoP ID found, fallback to cluster ID
        if (null == result && name == AttributeName.e_POINT_OF_PRESENCE_ID) {
            // Only the point-of-presence name has a fallback; any other missing attribute gives
            // null.
            result = lookupAttribute("CLUSTER_INSTANCE_ID");
        }
        return result;
    }

    /**
     * Find attribute iterator for attribute name.
     *
     * @param name Attribute name to query.
     * @return Iterator of values for attribute name. If DNE, return
     * <code>null</code>.
     */
    Iterator<String> lookupAttribute(String name) {

        if (!attributes.containsKey(name)) {
            return null;
        }

        List<String> values = attributes.get(name);
        assert values != null;
        // Returns an iterator over the stored list itself, so removing through it changes the
        // attributes.
        return values.iterator();
    }

    public void setIdentity(AuthenticationInfo identity) {
        this.identity = identity;
    }

    /**
     * Add the specified attribute to the internal Map.
     *
     * @param key   Name of the attribute to add
     * @param value Value of the attribute to add
     */
    public void addAttribute(String key, String value) {
        // Creates the list on first use; repeated keys accumulate, so adding A=1 then A=2 stores
        // [1, 2].
        List<String> values = attributes.get(key);
        if (values == null) {
            values = new LinkedList<>();
            attributes.put(key, values);
        }
        values.add(value);
    }

    /**
     * @param ipAddress the ipAddress to set
     */
    public void setIpAddress(IpAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * @param encryptionStatus the encryptionStatus to set
     */
    public void setEncryptionStatus(EncryptionStatus encryptionStatus) {
        this.encryptionStatus = encryptionStatus;
    }

    /**
     * @param authenticatedUser the authenticatedUser to set
     */
    public void setAuthenticatedUser(String authenticatedUser) {
        this.authenticatedUser = authenticatedUser;
    }

    /**
     * Query for a single attribute.
     * @param name Name query.
     * @return Value of the query or <code>null</code> if DNE.
     */
    public String getAttributeValue(AttributeName name) {
        Iterator<String> values = getAttributeIterator(name);

        // With several values only the first is used, trimmed; [" x ", "y"] gives "x".
        if (values != null && values.hasNext()) {
            return values.next().trim();
        }
        return null;
    }

    /**
     * @return The saved off point-of-presence Service Name.
     */
    public ServiceName getPointOfPresenceId() {
        String pop = this.getAttributeValue(AttributeName.e_POINT_OF_PRESENCE_ID);
        // Null when neither the point-of-presence key nor the fallback key is present.
        return (null == pop) ? null : new ServiceName(pop);
    }

    public void setCompression(CompressionType compression) {
        // The null check runs only when assertions are enabled.
        assert compression != null : "compression must not be null";
        this.compression = compression;
    }

    public CompressionType getCompression() {
        return compression;
    }
}
