// Stand-in for Baidu's location options: it only keeps them.
package com.baidu.location;

public class LocationClientOption {
	private String coorType, serviceName, addrType;
	private int scanSpan, priority;
	private boolean cacheDisabled;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}

	@Override
	public String toString() {
		return coorType + " " + serviceName + " " + addrType + " " + scanSpan + "ms priority "
				+ priority + (cacheDisabled ? " no cache" : "");
	}
}
