/*
 * Unit tests for the diagnostic packet decoders. Each decoder is fed a reply built from the
 * packet's own header, a two-byte length and a payload. The tests check how each field type is
 * read, how validity flags chain from a field to its parent, how connection entries are indexed,
 * and the request bytes for one Ethernet port.
 */
package com.belsaria.mbdiag;

import static org.junit.Assert.*;

import org.junit.Test;

import com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field;

public class DiagPacketTest
{
	/** The reply to the packet's request: its header echoed, the payload length, the payload. */
	private static byte[] reply(DiagPacket packet, int... payload)
	{
		byte[] header = packet.getHeader();
		// The length follows the header in big-endian order. The payloads here are short, so its
		// high byte is zero.
		byte[] reply = new byte[header.length + 2 + payload.length];
		System.arraycopy(header, 0, reply, 0, header.length);
		reply[header.length] = (byte) (payload.length >> 8);
		reply[header.length + 1] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++)
			reply[header.length + 2 + i] = (byte) payload[i];
		return reply;
	}

	@Test
	public void decodesEachFieldType()
	{
		EthernetDiagnostic eth = new EthernetDiagnostic();
		eth.setBuffer(reply(eth,
				'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',  // 16, no terminator
				192, 168, 1, 200,
				255, 255, 255, 0,
				10, 0, 0, 254,
				0x02, 0xab, 0x00, 0x0a, 0xff, 0x56,
				0xf0, 0x00, 0x00, 0x01,
				0x00, 0x01, 0x86, 0xa0));
		// All 16 name bytes are used when no zero byte ends the name.
		assertEquals("abcdefghijklmnop", eth.getString(EthernetDiagnostic.DEVICE_NAME));
		assertEquals("192.168.1.200", eth.getString(EthernetDiagnostic.IP_ADDRESS));
		assertEquals("255.255.255.0", eth.getString(EthernetDiagnostic.SUBNET_MASK));
		assertEquals("10.0.0.254", eth.getString(EthernetDiagnostic.DEFAULT_GATEWAY));
		// The MAC address prints as lowercase two-digit hex joined by colons.
		assertEquals("02:ab:00:0a:ff:56", eth.getString(EthernetDiagnostic.MAC_ADDRESS));
		// 0xf0000001 reads as the unsigned 4026531841 rather than a negative int, and 0x000186a0
		// reads as 100000.
		assertEquals("4026531841", eth.getString(EthernetDiagnostic.FRAMES_RECEIVED));
		assertEquals(100000, eth.getNumber(EthernetDiagnostic.FRAMES_TRANSMITTED));

		eth.setBuffer(reply(eth, 'd', 'e', 'v', 0, 'x', 'x'));
		// Here the name ends at the zero byte, so the trailing x bytes are ignored.
		assertEquals("dev", eth.getString(EthernetDiagnostic.DEVICE_NAME));

		ModbusDiagnostics mb = new ModbusDiagnostics();
		mb.setBuffer(reply(mb, 0x00, 0x02, 0x80, 0x01, 0, 0, 0, 7, 0, 0, 0, 6));
		assertEquals("2", mb.getString(ModbusDiagnostics.PORT_STATUS));
		// 0x8001 reads unsigned as 32769.
		assertEquals(32769, mb.getNumber(ModbusDiagnostics.OPENED_CONNECTIONS));
		assertEquals(7, mb.getNumber(ModbusDiagnostics.TOTAL_RECEIVED_MSG));
		assertEquals(6, mb.getNumber(ModbusDiagnostics.TOTAL_SENT_MSG));
	}

	/** A field is valid if its flag bit is set, its flags read relative to its parent, and its parent is valid. */
	@Test
	public void fieldIsValidOnlyWithItsBitAndAValidParent()
	{
		Field block = new Field(0, 8);
		block.validityFlags = new Field(0, 0);
		block.validityBit = 3;
		Field value = new Field(1, 12);
		value.parent = block;
		value.validityFlags = new Field(1, 0);  // payload 8..11
		value.validityBit = 17;

		DiagPacket packet = new SnmpDiagnostic();
		// The payload starts with 0x0008, which has only bit 3 set, for block. Bytes 8 to 11 hold
		// 0x00020000, with only bit 17 set, for value. Its number at the end is 0x012c = 300.
		packet.setBuffer(reply(packet, 0x00, 0x08, 0, 0, 0, 0, 0, 0, 0x00, 0x02, 0x00, 0x00, 0, 0, 0x01, 0x2c));
		assertTrue(packet.isValid(block));
		assertTrue(packet.isValid(value));
		assertEquals(300, packet.getNumber(value));

		// bit 16 instead of 17
		packet.setBuffer(reply(packet, 0x00, 0x08, 0, 0, 0, 0, 0, 0, 0x00, 0x01, 0x00, 0x00, 0, 0, 0x01, 0x2c));
		assertTrue(packet.isValid(block));
		assertFalse(packet.isValid(value));
		// An invalid field's number reads as 0 rather than the stored 300.
		assertEquals(0, packet.getNumber(value));

		// the parent has bit 4 instead of 3
		packet.setBuffer(reply(packet, 0x00, 0x10, 0, 0, 0, 0, 0, 0, 0x00, 0x02, 0x00, 0x00, 0, 0, 0x01, 0x2c));
		assertFalse(packet.isValid(block));
		// value fails even though its own bit 17 is still set, because its parent is invalid.
		assertFalse(packet.isValid(value));
	}

	@Test
	public void indexesConnectionEntriesAndPorts()
	{
		ModbusDiagnostic tcp = new ModbusDiagnostic();
		// The payload starts with entry count 2 and status count 5. Each entry is 20 bytes: a
		// 4-byte address, two 2-byte ports and three 4-byte counts.
		tcp.setBuffer(reply(tcp, 0, 2, 0, 5,
				127, 0, 0, 1, 0xc0, 0x00, 0x01, 0xf6, 0, 0, 0x04, 0xb0, 0, 0, 0x04, 0xb1, 0, 0, 0, 0,
				10, 1, 2, 3, 0x04, 0x01, 0x01, 0xf6, 0, 0, 0, 18, 0, 0, 0, 19, 0, 0, 0, 1));
		assertEquals(2, tcp.getNumber(ModbusDiagnostic.ENTRY_COUNT));
		assertEquals(5, tcp.getNumber(ModbusDiagnostic.STATUS_COUNT));
		assertEquals("127.0.0.1", tcp.getString(ModbusDiagnostic.REMOTE_ADDRESS, 0));
		assertEquals("49152", tcp.getString(ModbusDiagnostic.REMOTE_PORT, 0));
		// The first entry's received count, 0x04b1 = 1201, is one more than its sent count, so the
		// two columns are told apart.
		assertEquals("1201", tcp.getString(ModbusDiagnostic.RECEIVED_MESSAGES, 0));
		assertEquals("10.1.2.3", tcp.getString(ModbusDiagnostic.REMOTE_ADDRESS, 1));
		assertEquals("1025", tcp.getString(ModbusDiagnostic.REMOTE_PORT, 1));
		assertEquals("502", tcp.getString(ModbusDiagnostic.LOCAL_PORT, 1));
		assertEquals("18", tcp.getString(ModbusDiagnostic.SENT_MESSAGES, 1));
		assertEquals("19", tcp.getString(ModbusDiagnostic.RECEIVED_MESSAGES, 1));
		assertEquals("1", tcp.getString(ModbusDiagnostic.SEND_ERRORS, 1));

		// port 3 has index 2: the poll asks code 2, the reset code 3, both for that port
		EthernetPortDiagnostic port = new EthernetPortDiagnostic();
		port.setPort(3);
		port.setSlot(2);
		assertArrayEquals(new byte[] {8, 0, 0x16, 0, 1, 2, 2, 3}, port.getHeader());
		// The header and the data differ only in the sixth byte.
		assertArrayEquals(new byte[] {8, 0, 0x16, 0, 1, 3, 2, 3}, port.getData());
	}
}
