package com.belsaria.modbus;

/**
 * Creates the Modbus sessions.
 */
public class ModbusFactory
{
	public static ModbusSession createSession() {
		return new ModbusSession();
	}
}
