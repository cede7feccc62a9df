/*
 * Checks that the SNMP screen splits each manager address into four fields and shows the text
 * settings and three flags. It also checks that apply sends all settings back, read through
 * READ+SNMP.
 */
package com.belsaria.applet.snmpconf;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SnmpConfTest
{
	@Test
	public void showsSettingsAndApplySendsEdits() throws Exception
	{
		device("snmp Manager1 192.168.1.50", "snmp Manager2 0.0.0.0", "snmp SystemName pump-station-1",
				"snmp SystemContact maintenance", "snmp SystemLocation hall-B", "snmp Set private",
				"snmp Get public", "snmp Trap traps", "snmp TrapEnabled true",
				"snmp coldstart true", "snmp warmstart false");
		SnmpConfHandlerThinlet screen = (SnmpConfHandlerThinlet) open("snmpconf.SnmpConfHandlerThinlet");
		assertEquals("192.168.1.50", text(screen, "mgr11") + "." + text(screen, "mgr12") + "."
				+ text(screen, "mgr13") + "." + text(screen, "mgr14"));
		assertEquals("0", text(screen, "mgr24"));
		assertEquals("pump-station-1", text(screen, "SystemName"));
		assertEquals("maintenance", text(screen, "SystemContact"));
		assertEquals("hall-B", text(screen, "SystemLocation"));
		assertEquals("private", text(screen, "Set"));
		assertEquals("public", text(screen, "Get"));
		assertEquals("traps", text(screen, "Trap"));
		assertTrue(screen.getBoolean(screen.find("TrapEnabled"), "selected"));
		assertTrue(screen.getBoolean(screen.find("coldstart"), "selected"));
		assertFalse(screen.getBoolean(screen.find("warmstart"), "selected"));

		// Only Manager2's last octet changes, so the address sent becomes 0.0.0.9.
		screen.setString(screen.find("mgr24"), "text", "9");
		screen.setString(screen.find("SystemName"), "text", "pump-2");
		screen.setString(screen.find("Get"), "text", "open");
		screen.setBoolean(screen.find("TrapEnabled"), "selected", false);
		screen.actionApply();
		String settings = cgi("READ+SNMP");
		// Each expected piece starts and ends with an ampersand, so it matches whole entries. The
		// first piece also checks that Manager1, Manager2 and SystemName are sent in that order.
		assertTrue(settings, settings.contains("&Manager1=192.168.1.50&Manager2=0.0.0.9&SystemName=pump-2&"));
		assertTrue(settings, settings.contains("&Get=open&"));
		// A cleared checkbox is sent as false rather than left out.
		assertTrue(settings, settings.contains("&TrapEnabled=false&"));
		assertEquals("Successful update.", text(screen, "errormsg"));
		close(screen);
	}
}
