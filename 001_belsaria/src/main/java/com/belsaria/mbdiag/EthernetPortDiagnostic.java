package com.belsaria.mbdiag;

import com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field;

/** Counters of one Ethernet port: port number in header byte 7, port index in byte 6.
 */
public class EthernetPortDiagnostic extends DiagPacket
{
     public static final int CODE = 2;
     /** Zeroes the counters (payload bytes 0-39) of the port named in header byte 7. */
     public static final int RESET_CODE = 3;

     public static final Field FRAMES_TX_OK         = new Field(1, 0);
     public static final Field COLLISIONS           = new Field(1, 4);
     public static final Field EXCESSIVE_COLLISIONS = new Field(1, 8);
     public static final Field CARRIER_ERRORS       = new Field(1, 12);
     public static final Field INTERNAL_MAC_ERRORS  = new Field(1, 16);
     public static final Field FRAMES_RX_OK         = new Field(1, 20);
     public static final Field ALIGNMENT_ERRORS     = new Field(1, 24);
     public static final Field CRC_ERRORS           = new Field(1, 28);
     public static final Field FCS_ERRORS           = new Field(1, 32);
     public static final Field LATE_COLLISIONS      = new Field(1, 36);
     /** in Mbit/s, 0 = no link */
     public static final Field LINK_SPEED           = new Field(0, 40);

     public EthernetPortDiagnostic()
     {
          super(CODE);
     }

     /** The request that resets the counters of the selected port. */
     public byte[] getData()
     {
          byte[] request = buildHeader(1, RESET_CODE, getSlot());
          request[7] = (byte)getPort();
          return request;
     }
}
