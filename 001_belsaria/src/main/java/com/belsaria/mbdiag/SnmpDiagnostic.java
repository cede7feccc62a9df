/*
 * Declares the packet for diagnostic code 6: the SNMP agent's status word at byte 0 and three
 * counters after it, at payload byte offsets 2, 6 and 10.
 */
package com.belsaria.mbdiag;

import com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field;

/** SNMP agent status and counters.
 */
public class SnmpDiagnostic extends DiagPacket
{
     public static final int CODE = 6;

     /** 0 and 1 idle, 2 operational */
     public static final Field AGENT_STATUS = new Field(0, 0);
     public static final Field BAD_USAGES   = new Field(1, 2);
     public static final Field RECEIVED     = new Field(1, 6);
     public static final Field TRANSMITTED  = new Field(1, 10);

     public SnmpDiagnostic()
     {
          super(CODE);
     }
}
