/*
 * Carries the settings for registering a service: group id, priority, weight, a bitmask of parts
 * to register, and a set of sub-service code ranges. The registration code reads the part mask to
 * choose its stages and the other fields to fill its requests. merge folds the parts and settings
 * of another options object into this one. Bit 1 is tested by isRegisteredPart, bit 2 by
 * hasGroupIdPart and bit 4 by hasWeightPart.
 */
package com.zentaro.blpapi.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public final class ServiceRegistrationOptions {
	private String        groupId;
    private int           priority;
    private int           weight;
    private int           partsToRegister;

    private final SubServiceCodeRangeSet subServiceCodeRanges;

    public ServiceRegistrationOptions() {
        groupId            = null;
        priority           = Integer.MAX_VALUE;
        weight             = Integer.MAX_VALUE;
        // Starts with only bit 1 set, so isRegisteredPart is true, and addParts or merge would
        // trip their assertions until setPartsToRegister replaces the mask.
        partsToRegister    = 1;
        subServiceCodeRanges = new SubServiceCodeRangeSet();
    }

    public ServiceRegistrationOptions(ServiceRegistrationOptions other) {
        this.groupId               = other.groupId;
        this.priority              = other.priority;
        this.weight                = other.weight;
        this.partsToRegister       = other.partsToRegister;
        // A new set is built from the other object's ranges instead of sharing the field.
        this.subServiceCodeRanges = new SubServiceCodeRangeSet(other.subServiceCodeRanges);
    }

    public String getGroupId() {
        return groupId;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }

    public int getPartsToRegister() {
        return partsToRegister;
    }

    /**
     * Values longer than 64 characters are cut to their first 64; null clears the group id.
     */
    public void setGroupId(String value) {
    	if (value != null) {
	        if (value.length() <= 64) {
	        	this.groupId = value;
	        }
	        else {
	        	this.groupId = value.substring(0, 64);
	        }
    	}
    	else {
    		this.groupId = null;
    	}
    }

    public void setPriority(int priority) {
        // A negative value is rejected only when assertions are enabled.
        assert priority >= 0;

        this.priority = priority;
    }

    public void setWeight(int weight) {
        assert weight >= 0;

        this.weight = weight;
    }

    public void setPartsToRegister(int value) {
        this.partsToRegister = value;
    }

    /**
     * Accepts a range only when 0 <= rangeBegin <= rangeEnd <= 0x00FFFFFF. For example, (10, 20,
     * 0) is added, while (20, 10, 0) or (0, 0x01000000, 0) throws. A negative priority throws even
     * for a valid range.
     */
    public void addSubServiceCodeRange(
        int rangeBegin, int rangeEnd, int priority) {

        if ((rangeBegin >= 0)               &&
            (rangeEnd <= 0x00FFFFFF)        &&
            (rangeEnd >= rangeBegin))
        {
            if (priority < 0) {
                throw new IllegalArgumentException
                    ("Invalid sub-service code priority specified");
            }

            // insert range
            this.subServiceCodeRanges.add(new SubServiceCodeRange(rangeBegin, rangeEnd, priority));
            return;
        }

        throw new IllegalArgumentException
            ("Invalid sub-service code range specified");
    }

    SubServiceCodeRangeSet getSubServiceCodeRanges() {
        return subServiceCodeRanges;
    }

    boolean hasSubServiceCodeRanges() {
        return !subServiceCodeRanges.isEmpty();
    }

    SubServiceCodeSet intersectSubServiceCodes(ServiceRegistrationOptions other) {
        return this.subServiceCodeRanges.intersect(other.subServiceCodeRanges);
    }

    /**
     * Adds both the ranges and the single codes of the given set.
     */
    void addSubServiceCodes(SubServiceCodeSet scodeSet) {
    	
    	subServiceCodeRanges.addAll(scodeSet.getRanges());
    	subServiceCodeRanges.addCodes(scodeSet.getCodes());
    }
    
    /**
     * Only ranges are carried over; the codes argument of the result is null.
     */
    SubServiceCodeSet toSubServiceCodes() {
    	Collection<SubServiceCodeRange> ranges=new ArrayList<SubServiceCodeRange>();
    	
    	ranges.addAll(this.subServiceCodeRanges.ranges);
    	return new SubServiceCodeSet(ranges, null);
    }
    
    /**
     * Adds the other object's part bits. It takes the other's priority, group id and sub-service
     * ranges only when the other has bit 2, and its weight only when it has bit 4. Ranges are
     * added to the existing ones rather than replacing them.
     */
    public void merge(ServiceRegistrationOptions other)
    {
        // If we are attempting to merge part information for a part that was
        // already registered, we have a great big problem somewhere.
        assert(!this.isRegisteredPart());
        assert(!other.isRegisteredPart());

        this.addParts(other.partsToRegister);

        if (other.hasGroupIdPart()) {
            this.priority = other.priority;
            this.groupId  = other.groupId;

            for (SubServiceCodeRange range : other.subServiceCodeRanges) {
            	this.subServiceCodeRanges.add(range);
            }
        }

        if (other.hasWeightPart()) {
            this.weight = other.weight;
        }
    }

    public boolean isRegisteredPart() {
        return (partsToRegister & 1) != 0;
    }

    public boolean hasGroupIdPart() {
        return (partsToRegister & 2) != 0;
    }

    public boolean hasWeightPart() {
        return (partsToRegister & 4) != 0;
    }

    /**
     * ORs the bits in, so adding a bit that is already set has no effect.
     */
    public void addParts(int value) {
        assert !isRegisteredPart();

        partsToRegister |= value;
    }

    static final class UuidGenerator {
        public static String randomUuid() {
            return UUID.randomUUID().toString();
        }
    }

} // class ServiceRegistrationOptions
