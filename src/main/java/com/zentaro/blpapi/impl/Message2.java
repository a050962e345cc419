package com.zentaro.blpapi.impl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The header (prolog) of a message: its class, its message type id, the service it addresses, the
 * length and encoding of its body, attached subscription items, and BER items written into the
 * prolog itself, each under the tag set by {@link #writeTag(int)} (0 when none was set).
 */
public class Message2 {
    public static final int REQUEST_CLASS_ID = 1;
    public static final int RESPONSE_CLASS_ID = 2;
    public static final int REQUEST_TYPE_ID = 1;

    private int classId;
    private int typeId;
    private short msgTypeId;
    private int serviceCode;
    private int length;
    private EncodingType encoding;
    private int serviceId;
    private int messageType;
    private final List<SubscriptionItem> items = new ArrayList<>();
    private final EncodeBuffer prolog = new EncodeBuffer();
    private int nextTag;

    public Message2() {
    }

    public Message2(int classId, int typeId, short msgTypeId, int serviceCode) {
        this.classId = classId;
        this.typeId = typeId;
        this.msgTypeId = msgTypeId;
        this.serviceCode = serviceCode;
    }

    /** The message type id, such as 1274 for a subscription registration and 1275 for its reply. */
    public int getTypeId() {
        return msgTypeId;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setEncoding(EncodingType encoding) {
        this.encoding = encoding;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void addItem(SubscriptionItem item) {
        items.add(item);
    }

    /** Sets the tag of the next item written into the prolog. */
    public void writeTag(int tag) {
        this.nextTag = tag;
    }

    public void write(BerMessage message) {
        prolog.writeMessage(nextTag, message);
        nextTag = 0;
    }

    /** The items written into the prolog. */
    public ByteBuffer getProlog() {
        return prolog.toByteBuffers()[0];
    }

    @Override
    public String toString() {
        return "Message2{class=" + classId + ", type=" + typeId + ", msgType=" + msgTypeId + ", serviceCode="
                + serviceCode + ", serviceId=" + serviceId + ", messageType=" + messageType + ", length=" + length
                + ", encoding=" + encoding + ", items=" + items.size() + ", prolog=" + prolog.size() + " bytes}";
    }
}
