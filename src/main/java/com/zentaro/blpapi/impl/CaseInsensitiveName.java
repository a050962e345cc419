/*
 * Wraps a string so that equality and hashing ignore case, while toString returns the original
 * text.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Name;

/**
 * A class used to associate a Name in a case insensitive way
 */
public class CaseInsensitiveName
{
	private final String value;
	private final Name nameKey;
	
	public CaseInsensitiveName(String value) {
		this.value=value;
		// The key is built from the lower-cased text, so "Price" and "PRICE" get equal keys and
		// hash codes.
		this.nameKey=Name.getName(value.toLowerCase());
	}
	
	@Override
	public String toString() {	
		return this.value;
	}
	
	@Override
	public boolean equals(Object object) {
		if (this==object) { return true; }
		if (object instanceof CaseInsensitiveName) {
			CaseInsensitiveName other=(CaseInsensitiveName)object;
			return nameKey.equals(other.nameKey);
		}
		else if (object instanceof String) {
			// A plain String also compares equal when it matches ignoring case, e.g. "PRICE" for
			// an object made from "Price".
			String other=(String)object;
			return nameKey.toString().equalsIgnoreCase(other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return nameKey.hashCode();
	}
}
