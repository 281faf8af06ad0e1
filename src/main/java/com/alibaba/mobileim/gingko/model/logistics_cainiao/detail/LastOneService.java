package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

/**
 * The last-mile pick-up service: the code to fetch the package with, where, and the locker.
 */
public class LastOneService {

	private String deliveryCode;
	private String address;
	private SelfCabinet selfCabinet;

	public String getDeliveryCode() {
		return deliveryCode;
	}

	public void setDeliveryCode(String deliveryCode) {
		this.deliveryCode = deliveryCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public SelfCabinet getSelfCabinet() {
		return selfCabinet;
	}

	public void setSelfCabinet(SelfCabinet selfCabinet) {
		this.selfCabinet = selfCabinet;
	}
}
