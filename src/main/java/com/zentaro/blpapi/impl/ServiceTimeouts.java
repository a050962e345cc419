/*
 * Holds two mutable timeouts, one for service checks and one for service downloads, which default
 * to 60000 and 120000; the setters accept any int without checking it.
 */
package com.zentaro.blpapi.impl;

public class ServiceTimeouts {
		
	private int serviceCheckTimeout = 60000;
	private int serviceDownloadTimeout = 120000;
	
	public int getServiceDownloadTimeout() {		
		return this.serviceDownloadTimeout;
	}
	
	public int getServiceCheckTimeout() {		
		return this.serviceCheckTimeout;
	}
	
	public void setServiceDownloadTimeout(int timeout) {		
		this.serviceDownloadTimeout = timeout;
	}
	
	public void setServiceCheckTimeout(int timeout) {		
		this.serviceCheckTimeout = timeout;
	}	
}
