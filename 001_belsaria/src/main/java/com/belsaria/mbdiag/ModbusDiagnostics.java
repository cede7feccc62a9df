/*
 * Declares the packet for diagnostic code 4: the Modbus server's status, its open connection count
 * and its total received and sent message counters, each at its payload byte offset.
 */
package com.belsaria.mbdiag;

import com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field;

/** Modbus server status and message counters.
 */
public class ModbusDiagnostics extends DiagPacket
{
     public static final int CODE = 4;

     /** 0 stopped, 1 idle, 2 operational */
     public static final Field PORT_STATUS        = new Field(0, 0);
     public static final Field OPENED_CONNECTIONS = new Field(0, 2);
     public static final Field TOTAL_RECEIVED_MSG = new Field(1, 4);
     public static final Field TOTAL_SENT_MSG     = new Field(1, 8);

     public ModbusDiagnostics()
     {
          super(CODE);
     }
}
