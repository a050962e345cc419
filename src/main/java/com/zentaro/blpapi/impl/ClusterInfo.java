package com.zentaro.blpapi.impl;

/** The cluster flags a connected server announced, read from its {@link ServerAttributes}. */
public class ClusterInfo {

    /** Server flags; each reads the {@link ServerAttributes.AttributeName} of the same name. */
    public enum ClusterInfoFlag {
        e_CLUSTER_INFO_SUPPORTED, e_AIK_ENABLED, e_RDPAUTH_SUPPORTED, e_AIK_REQUIRED_LEVEL
    }

    private final ServerAttributes attributes;

    public ClusterInfo(ServerAttributes attributes) {
        this.attributes = attributes;
    }

    /** The point of presence the server names, or null when it names none. */
    public PointOfPresenceId getPointOfPresenceId() {
        ServiceName pop = attributes.getPointOfPresenceId();
        return pop == null ? null : new PointOfPresenceId(pop.toString());
    }

    public String getAttributeValue(ClusterInfoFlag flag) {
        return attributes.getAttributeValue(ServerAttributes.AttributeName.valueOf(flag.name()));
    }

    /** The flag's value, or null when the server did not send it. */
    public Object getFlag(ClusterInfoFlag flag) {
        return getAttributeValue(flag);
    }
}
