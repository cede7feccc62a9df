/*
 * Declares the packet for diagnostic code 1 and where each of its fields sits in the reply
 * payload, by byte offset as the second Field argument.
 */
package com.belsaria.mbdiag;

import com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field;

/** Ethernet TCP/IP diagnostics: identity, IP setup and frame counters of the module.
 */
public class EthernetDiagnostic extends DiagPacket
{
     public static final int CODE = 1;

     public static final Field DEVICE_NAME        = new Field(11, 0);
     public static final Field IP_ADDRESS         = new Field(2, 16);
     public static final Field SUBNET_MASK        = new Field(2, 20);
     public static final Field DEFAULT_GATEWAY    = new Field(2, 24);
     public static final Field MAC_ADDRESS        = new Field(3, 28);
     /**
      * The frame counters take four bytes each: 70000 arrives as 00 01 11 70 at bytes 34-37.
      */
     public static final Field FRAMES_RECEIVED    = new Field(1, 34);
     public static final Field FRAMES_TRANSMITTED = new Field(1, 38);

     public EthernetDiagnostic()
     {
          super(CODE);
     }
}
