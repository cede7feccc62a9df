package com.belsaria.modbus.poller;

/**
 * The result of one poll: the request that was made, and what the device answered.
 */
public class PollEvent
{
	private int unitId;
	private String requestType;
	private int startRegister;
	private Object registerData;
	private byte[] data;

	public PollEvent(int unitId, String requestType, int startRegister, Object registerData, byte[] data) {
		this.unitId = unitId;
		this.requestType = requestType;
		this.startRegister = startRegister;
		this.registerData = registerData;
		this.data = data;
	}

	public int getUnitId() {
		return unitId;
	}

	public String getRequestType() {
		return requestType;
	}

	/**
	 * The first register of a register request; 0 for a raw request.
	 */
	public int getStartRegister() {
		return startRegister;
	}

	/**
	 * The data of the request: the registers read (long[]) for a register request, the reply
	 * PDU (byte[]) for a raw request. Null after an error.
	 */
	public Object getRegisterData() {
		return registerData;
	}

	/**
	 * The whole reply PDU. Null after an error.
	 */
	public byte[] getData() {
		return data;
	}
}
