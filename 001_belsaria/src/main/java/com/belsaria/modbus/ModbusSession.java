package com.belsaria.modbus;

/**
 * A Modbus/TCP session with one device; its master does the requests.
 */
public class ModbusSession
{
	private ModbusMaster master = new ModbusMaster();

	public void setHost(String host) {
		master.setHost(host);
	}

	public ModbusMaster getMaster() {
		return master;
	}

	/**
	 * Closes the connection. The next request opens a new one.
	 */
	public void disconnect() {
		master.disconnect();
	}
}
