package com.belsaria.applet.metering;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

import standin.Device;

import com.belsaria.applet.SettingsFixture;

import thinlet.Thinlet;

public class MeteringScreenTest
{
	@Test
	public void showsMeasurementsConvertedFromTheRegisters() throws Exception
	{
		// 464 block: frequency /10 at 474, power factor /100, active and reactive power /10 at
		// 481..483, average current /100 as the pair 500+501, ground current /1000 as 508+509
		// a current scale of 0.5 (583 in tenths) too
		Device device = device("reg 35 1", "reg 546 1", "reg 583 5", "reg 474 502", "reg 481 85 125 77",
				"reg 500 0 1234", "reg 508 0 150");
		Thinlet screen = open("metering.MeteringHandlerThinlet", "Language=en", "unitId=1");
		assertEquals("12.34", waitText(screen, "FIRBAC", "12.34"));
		assertEquals("1234", text(screen, "SECBAC"));
		assertEquals("0.15", text(screen, "FIRBGC"));
		assertEquals("12.5", text(screen, "FIRBAP"));
		assertEquals("7.7", text(screen, "FIRBRP"));
		assertEquals("0.85", text(screen, "FIRBPF"));
		assertEquals("50.2", text(screen, "FIRBF"));
		device.setRegister(482, 200);
		assertEquals("20.0", waitText(screen, "FIRBAP", "20.0"));
		close(screen);
	}

	@Test
	public void motorTemperatureFollowsTheSensorModeAndUnitAndPanelsTheVoltageOption() throws Exception
	{
		// mode 2 (register 546): temperature at 464 in degrees, Fahrenheit (659 = 1); no voltage
		// option (35 = 0)
		device("reg 35 0", "reg 546 2", "reg 583 10", "reg 659 1", "reg 464 100", "reg 475 25000");
		Thinlet screen = open("metering.MeteringHandlerThinlet", "Language=en", "unitId=1");
		assertEquals("100.0", waitText(screen, "FIRBMT", "100.0"));
		assertEquals("°F", waitText(screen, "mottemunit", "°F"));
		assertFalse(SettingsFixture.waitBoolean(screen, "Voltage", "visible", false));
		assertFalse(screen.getBoolean(screen.find("Power"), "visible"));
		close(screen);

		// another mode: the sensor resistance at 475 in tenths of ohm
		device("reg 35 1", "reg 546 1", "reg 583 10", "reg 464 100", "reg 475 25000");
		screen = open("metering.MeteringHandlerThinlet", "Language=en", "unitId=1");
		assertEquals("2500.0", waitText(screen, "FIRBMT", "2500.0"));
		assertEquals("Ohm", text(screen, "mottemunit"));
		assertEquals("2500", text(screen, "SECBMT"));
		close(screen);
	}
}
