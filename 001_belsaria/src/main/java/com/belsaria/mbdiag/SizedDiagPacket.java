/*
 * Reuses setFlags to set the frame length, which it also writes into header bytes 8 and 9, so it
 * needs a request code of 128 or more.
 */
package com.belsaria.mbdiag;

public class SizedDiagPacket extends DiagPacket
{
     private int frameLength;

     protected SizedDiagPacket(int requestCode)
     {
          super(requestCode);
     }

     public void setFlags(int flags)
     {
          this.frameLength = flags;
          setPayloadLength(flags);
     }

     public int getFrameLength()
     {
          return this.frameLength;
     }
}
