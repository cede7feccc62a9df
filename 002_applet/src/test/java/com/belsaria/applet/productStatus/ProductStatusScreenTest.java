/*
 * Checks that the product status screen shows the fault and warning texts, codes and values read
 * from the registers each test sets on a Device, and "???" once that Device stops answering.
 */
package com.belsaria.applet.productStatus;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

import standin.Device;
import thinlet.Thinlet;

public class ProductStatusScreenTest
{
	@Test
	public void showsFaultWarningAndValuesFromTheRegisters() throws Exception
	{
		// 450 minimum wait time, 451 fault code, 455 status bits, 460 warning code, 466 average
		// current %FLC, 500+501 average current /100, 511 time to trip
		device("reg 450 3 4", "reg 455 0x008F", "reg 460 10", "reg 466 88", "reg 500 250 0", "reg 511 120");
		// Each reg line fills registers from its address on: reg 450 3 4 sets 450 = 3 and 451 = 4,
		// and reg 500 250 0 puts 250 in 500, shown as 2.5 after dividing by 100.
		Thinlet screen = open("productStatus.ProductStatusHandlerThinlet", "Language=en", "unitId=1");
		assertEquals("Thermal Overload Fault", waitText(screen, "SysFltVal", "Thermal Overload Fault"));
		assertEquals("4", text(screen, "SysFltCode"));
		assertEquals("HMI Com Loss Warning", text(screen, "SysWarnVal"));
		assertEquals("10", text(screen, "SysWarnCode"));
		assertEquals("3", text(screen, "MinWaitTime"));
		assertEquals("88", text(screen, "AvgCurrFLCVal"));
		assertEquals("2.5", waitText(screen, "AvgCurrAVal", "2.5"));
		assertEquals("120", waitText(screen, "TimeTrip", "120"));
		assertEquals("0", text(screen, "TimeToWaitVal"));
		close(screen);
	}

	@Test
	public void noCodeShowsNoTextAndNoAnswerShowsUnknownValues() throws Exception
	{
		Device device = device("reg 450 0 0", "reg 460 0", "reg 466 40");
		Thinlet screen = open("productStatus.ProductStatusHandlerThinlet", "Language=en", "unitId=1");
		assertEquals("40", waitText(screen, "AvgCurrFLCVal", "40"));
		// Code 0 gives a single space as the fault text but an empty warning text.
		assertEquals(" ", text(screen, "SysFltVal"));
		assertEquals("", text(screen, "SysWarnVal"));
		assertEquals("0", text(screen, "SysFltCode"));
		// From here the Device reads each request and closes its connection without a reply.
		device.setAnswering(false);
		assertEquals("???", waitText(screen, "AvgCurrFLCVal", "???"));
		assertEquals("???", text(screen, "SysFltCode"));
		close(screen);
	}
}
