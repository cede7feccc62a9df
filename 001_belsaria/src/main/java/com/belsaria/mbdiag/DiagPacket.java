/*
 * Holds a request header and a 256-byte reply buffer, and decodes typed fields from the buffer.
 * For request codes below 128, the constructor picks an 8-byte header with a payload offset of 10.
 * For other codes it picks a 10-byte header, ending in a big-endian length, with a payload offset
 * of 12. setBuffer loads the reply bytes; getString and getNumber then read a field at the offset
 * its descriptor gives plus the payload offset. getNumber first checks the field's validity bit
 * and those of its parents. The slot, port and length setters write straight into header bytes 6
 * to 9.
 */
package com.belsaria.mbdiag;

import com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet;

/** superclass of diagnostics request/reply packets
 */
public class DiagPacket
{
     private final byte[] header;
     private final byte[] buffer = new byte[256];

     /**
      * Every read helper adds this to the field offsets, so offsets in Field descriptors are
      * relative to the payload.
      */
     private final int payloadOffset;

     private int slot, port, flags;

     protected DiagPacket(int requestCode)
     {
          if (isShortFormat(requestCode))
          {
               payloadOffset = 10;
               header = buildHeader(1, requestCode, 0);
          }
          else
          {
               payloadOffset = 12;
               header = buildHeader(1, requestCode, 0, 0);
          }
     }

     public byte[] getData()
     {
          return null;
     }

     public void setFlags(int flags)
     {
          this.flags = flags;
     }

     public byte[] getHeader()
     {
          return header;
     }

     public void setBuffer(byte[] source)
     {
          // Copies into the fixed buffer from index 0. A source longer than 256 bytes throws, and
          // bytes beyond a shorter source keep their earlier contents.
          System.arraycopy(source, 0, buffer, 0, source.length);
     }

     public final boolean isValid(
               final EthernetTCPDiagHandlerThinlet.Field field)
     {
          // A field is valid only if every ancestor is valid; this is checked by recursion from
          // the closest parent upward.
          if (field.parent != null && !isValid(field.parent))
               return false;

          // The flags word is read relative to the parent's offset, or from the payload start for
          // a top-level field.
          final int base = (field.parent != null ? field.parent.offset : 0);

          if (field.validityFlags == null)
               return true;

          int value;

          switch (field.validityFlags.type)
          {
                    case 0: // 16-bit value
                         value = readU16(base + field.validityFlags.offset);
                         break;
                    case 1: // 32-bit value
                         value = (int)readU32(base + field.validityFlags.offset);
                         break;
                    default:
                         throw new IllegalArgumentException("unsupported size for 'validity flags' field");
          }

          // Bit test on the flags word: with value 0x0005, validity bits 0 and 2 are set and bit 1
          // is not. The 32-bit read is cast to int, which keeps all 32 bits for this test.
          return ((value & (1 << field.validityBit)) != 0);
     }

     public final String getString(
               final com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field field)
     {
          return getString(field, 0);
     }

     public final String getString(
               final com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field field,
               final int index)
     {
          // Unlike getNumber, this path does not check isValid, so an invalid field still yields
          // whatever bytes are in the buffer.
          final int offset = field.offsetOf(index);

          switch (field.type)
          {
                    case 0:
                         return String.valueOf(readU16(offset));
                    case 1:
                         return String.valueOf(readU32(offset));
                    case 2:
                         return readIpAddress(offset);
                    case 3:
                         return readMacAddress(offset);
                    // Types 10 to 13 are NUL-terminated text of at most 2, 16, 20 or 24 bytes.
                    case 10:
                         return readString(offset, 2);
                    case 11:
                         return readString(offset, 16);
                    case 12:
                         return readString(offset, 20);
                    case 13:
                         return readString(offset, 24);
                    default:
                         throw new IllegalArgumentException("non-string field");
          }
     }

     public final long getNumber(
          final com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field field)
     {
          return getNumber(field, 0);
     }

     public final long getNumber(
          final com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field field,
          final int index)
     {
          // Invalid fields read as 0, so a caller cannot tell that apart from a stored zero.
          if (!isValid(field))
               return 0;

          final int offset = field.offsetOf(index);

          switch (field.type)
          {
               case 0:
                    return readU16(offset);
               case 1:
                    return readU32(offset);
               default:
                    throw new IllegalArgumentException("non-numeric field");
          }
     }

     public synchronized void setSlot(int slot)
     {
          this.slot = slot;
          // Only the low byte reaches the header: slot 260 is sent as 4, while getSlot still
          // returns 260.
          this.header[6] = (byte)slot;
     }

     public int getSlot()
     {
          return this.slot;
     }

     public synchronized void setPort(int port)
     {
          this.port = port;
          this.header[7] = (byte)port;
     }

     public int getPort()
     {
          return this.port;
     }

     protected final synchronized void setPayloadLength(int payloadLength)
     {
          // Bytes 8 and 9 exist only in the 10-byte header built for request codes 128 and up. The
          // length is big-endian: 300 gives 0x01, 0x2C.
          this.header[8] = (byte)(payloadLength >> 8);
          this.header[9] = (byte)payloadLength;
     }

     private int readU16(int offset)
     {
          offset += payloadOffset;
          // Big-endian, with each byte masked to drop sign extension: 0x01, 0xFF gives 511.
          return ((((int) buffer[offset    ]) & 0xFF) <<  8) |
                 ((((int) buffer[offset + 1]) & 0xFF)      );
     }

     private long readU32(int offset)
     {
          offset += payloadOffset;
          // Built in a long so that a top byte of 0x80 or more stays positive: 0xFF, 0, 0, 0 gives
          // 4278190080.
          return ((((long)buffer[offset    ]) & 0xFF) << 24) |
                 ((((long)buffer[offset + 1]) & 0xFF) << 16) |
                 ((((long)buffer[offset + 2]) & 0xFF) <<  8) |
                 ((((long)buffer[offset + 3]) & 0xFF)      );
     }

     private String readIpAddress(int offset)
     {
          offset += payloadOffset;
          // Dotted decimal from four bytes, each masked so that 0xC0 prints as 192.
          return new StringBuffer(15)
          .append(buffer[offset++] & 0xFF).append('.')
          .append(buffer[offset++] & 0xFF).append('.')
          .append(buffer[offset++] & 0xFF).append('.')
          .append(buffer[offset  ] & 0xFF).toString();
     }

     private String readMacAddress(int offset)
     {
          offset += payloadOffset;
          return new StringBuffer(17)
          .append(toHex(buffer[offset++])).append(':')
          .append(toHex(buffer[offset++])).append(':')
          .append(toHex(buffer[offset++])).append(':')
          .append(toHex(buffer[offset++])).append(':')
          .append(toHex(buffer[offset++])).append(':')
          .append(toHex(buffer[offset  ])).toString();
     }

     private String readString(int offset, int maxlen)
     {
          offset += payloadOffset;
          int len = 0;
          // Scans up to the first NUL or to maxlen bytes, whichever comes first. The bytes are
          // decoded with the platform default charset.
          while (buffer[offset + len] != 0 && len < maxlen)
               len++;
          return new String(buffer, offset, len);
     }

     // Request codes below 128 use the short header format

     private static boolean isShortFormat(int code)
     {
          return (code < 128);
     }

     public static byte[] buildHeader(
          int version, int code, int slot)
     {
          return new byte[]{(byte)8, 0,
                            (byte)22, 0,
                            (byte)version,
                            (byte)code,
                            (byte)slot,
                            (byte)0};
     }

     public static byte[] buildHeader(
          int version, int code, int slot, int length)
     {
          // Same first eight bytes as the short form, with the length appended high byte first.
          return new byte[]{(byte)8, 0,
                            (byte)22, 0,
                            (byte)version,
                            (byte)code,
                            (byte)slot,
                            (byte)0,
                            (byte)(length >> 8),
                            (byte)length};
     }

     private static String toHex(byte value)
     {
          // Setting bit 8 forces three hex digits, so dropping the first one keeps a leading zero:
          // 0x0A gives 10a, then 0a. The digits are lowercase.
          return Integer.toHexString((value & 0xFF) | 0x100).substring(1);
     }
}
