package com.belsaria.mbdiag;

import com.belsaria.applet.ethernetTCPdiag.EthernetTCPDiagHandlerThinlet.Field;

/** Open Modbus/TCP connections, up to 10 per reply. Block n (header byte 6) holds
 * connections 10 * n onwards.
 */
public class ModbusDiagnostic extends DiagPacket
{
     public static final int CODE = 5;
     private static final int ENTRY_SIZE = 20;

     /** entries in this reply */
     public static final Field ENTRY_COUNT       = new Field(0, 0);
     /** open connections in all blocks */
     public static final Field STATUS_COUNT      = new Field(0, 2);

     public static final Field REMOTE_ADDRESS    = new Field(2, 4, ENTRY_SIZE);
     public static final Field REMOTE_PORT       = new Field(0, 8, ENTRY_SIZE);
     public static final Field LOCAL_PORT        = new Field(0, 10, ENTRY_SIZE);
     public static final Field SENT_MESSAGES     = new Field(1, 12, ENTRY_SIZE);
     public static final Field RECEIVED_MESSAGES = new Field(1, 16, ENTRY_SIZE);
     public static final Field SEND_ERRORS       = new Field(1, 20, ENTRY_SIZE);

     public ModbusDiagnostic()
     {
          super(CODE);
     }

     /** The block the next request asks for. */
     public void selectBlock(int block)
     {
          setSlot(block);
     }
}
