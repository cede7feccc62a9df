package com.belsaria.applet.faultHistory;

import static com.belsaria.applet.ScreenFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.belsaria.applet.SettingsFixture;

import thinlet.Thinlet;

public class FaultHistoryScreenTest
{
	// record 0 at 150 and record 3 at 240: fault code, FLC ratio, thermal memory, avg/L1/L2/L3
	// ratio, ground ratio /10, FLC max /10, imbalance, frequency /10, motor temperature /10, BCD
	// seconds (high byte), hhmm, MMDD, YYYY, avg/L3L1/L1L2/L2L3 voltage, voltage imbalance,
	// power /10, power factor; their currents at 300 and 390 (avg, L1, L2, L3 /100, ground /1000,
	// each the sum of a pair)
	private static final String RECORD0 = "reg 150 4 112 100 112 110 114 111 5 250 3 500 1250 0x0700 0x1042 0x0315 0x2024 400 401 399 400 1 75 85";
	private static final String CURRENTS0 = "reg 300 2800 0 2750 0 2850 0 2700 75 500 0";
	private static final String RECORD3 = "reg 240 5 260 65 260 258 262 260 4 250 1 500 1200 0x1200 0x0731 0x1120 0x2023 401 402 400 401 0 180 78";
	private static final String CURRENTS3 = "reg 390 6500 0 6450 0 6550 0 6500 0 20 0";

	@Test
	public void showsTheChosenRecordAndResetsCounters() throws Exception
	{
		SettingsFixture.password(device("reg 600 0", "reg 705 0", "reg 546 1", RECORD0, CURRENTS0, RECORD3, CURRENTS3), 0);
		Thinlet screen = open("faultHistory.FaultHistoryHandlerThinlet");
		assertEquals("15d:03m:2024y - 10h:42m:07s", waitText(screen, "DateTime", "15d:03m:2024y - 10h:42m:07s"));
		assertEquals("27.75", waitText(screen, "L3Current", "27.75"));
		assertEquals("4", waitText(screen, "FltCodeVal", "4"));
		assertEquals("25", waitText(screen, "FLCmax", "25"));
		assertEquals("28.0", waitText(screen, "AvgCurrent", "28.0"));
		assertEquals("0.5", waitText(screen, "GndCurrent", "0.5"));
		assertEquals("0.5", waitText(screen, "GndCurrRatio", "0.5"));
		assertEquals("125.0", waitText(screen, "MotTemSen", "125.0"));
		assertEquals("Ohm", waitText(screen, "mottemunit", "Ohm"));
		assertEquals("401", waitText(screen, "L3L1Voltage", "401"));
		assertEquals("50.0", waitText(screen, "Frequency", "50.0"));
		assertEquals("7.5", waitText(screen, "ActPower", "7.5"));
		assertEquals("85", waitText(screen, "powerfactor", "85"));

		screen.setString(screen.find("FaultSelection"), "text", "3");
		((FaultHistoryHandlerThinlet) screen).actionSelectPort();
		assertEquals("20d:11m:2023y - 07h:31m:12s", waitText(screen, "DateTime", "20d:11m:2023y - 07h:31m:12s"));
		assertEquals("64.5", waitText(screen, "L1Current", "64.5"));
		assertEquals("5", waitText(screen, "FltCodeVal", "5"));
		assertEquals("402", waitText(screen, "L3L1Voltage", "402"));

		assertEquals(true, screen.getBoolean(screen.find("RstCounter"), "enabled"));
		((FaultHistoryHandlerThinlet) screen).actionResetCounters();
		assertEquals("Successful update.", waitText(screen, "errormsg", "Successful update."));
		assertEquals(2, waitRegister(705, 2));
		close(screen);
	}

	@Test
	public void decodesTheBcdDateOfEachRecord() throws Exception
	{
		// record 0: 58 s (the low byte 0x34 is not part of it), 23:01, 09 December 1987;
		// record 4 (at 270, read in another block): 00 s, 00:09, 31 January 2000
		device("reg 162 0x5834 0x2301 0x1209 0x1987", "reg 282 0x0000 0x0009 0x0131 0x2000");
		Thinlet screen = open("faultHistory.FaultHistoryHandlerThinlet");
		assertEquals("09d:12m:1987y - 23h:01m:58s", waitText(screen, "DateTime", "09d:12m:1987y - 23h:01m:58s"));
		screen.setString(screen.find("FaultSelection"), "text", "4");
		((FaultHistoryHandlerThinlet) screen).actionSelectPort();
		assertEquals("31d:01m:2000y - 00h:09m:00s", waitText(screen, "DateTime", "31d:01m:2000y - 00h:09m:00s"));
		close(screen);
	}
}
