/*
 * Asks a Modbus TCP device on port 502 for its basic device identification, and stores the vendor
 * name, product code and revision text in public fields. readDeviceIdentification opens the
 * socket, builds each request with writeMbapHeader followed by writeRequest, and loops over
 * readResponse. readResponse sends the pending request and reads one reply into shared buffers.
 * These methods share the stream fields and writeIndex, so the public method is synchronized and
 * clears the streams when it ends. It returns 0 after a clean exchange, and -1 when a reply is
 * missing, malformed or an exception response.
 */
package com.belsaria.mbdiag;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ModbusClient
{
   private static byte unknownTag    = (byte)255;
   private static byte vendorNameTag = (byte)0;
   private static byte productCodeTag= (byte)1;
   private static byte revisionTag   = (byte)2;

   /**
    * The object list starts at byte 8 of the reply. It follows the unit id, function code, MEI
    * type, read code, conformity level, more-follows flag, next object id and object count.
    */
   private static int fistObjectIndex = 8;
   private static int requiredTags = 3;
   private static int maxPackets = 10;

   private OutputStream writer;
   private InputStream reader;

   private int writeIndex = 0;

   public String vendorName;
   public String productName;
   public String revision;

   /**
    * The fields are reset first, so any of them still null on return was not received. A timeout
    * while reading the reply body, or any other I/O error apart from those readResponse catches,
    * is thrown.
    */
   public synchronized int readDeviceIdentification(String hostname, byte unitId) throws IOException
   {
      byte[] request = new byte[256 + 6];
      byte[] header = new byte[6];
      byte[] responseMessage = new byte[256];
      boolean packetExpected = true;
      int tagsRead = 0;
      Socket s = null;
      int packetsReceived = 0;
      vendorName = null;
      productName = null;
      revision = null;

      try
      {
         s = new Socket(hostname, 502);
         s.setSoLinger(false, 0);
         // Reads block for at most 20 seconds; readResponse decides whether a timeout becomes -1
         // or an exception.
         s.setSoTimeout(20000);
         s.setTcpNoDelay(true);
         writer = s.getOutputStream();
         reader = s.getInputStream();

         // Set up packet request
         writeMbapHeader(request, 5);
         writeRequest(request, (byte)0, unitId);

         int result = -1;

         // Each pass sends the pending request and then reads one reply. The loop stops on -1 or
         // once the replies carry all required objects, before sending anything more.
         while (packetExpected && (result = readResponse(request, header, responseMessage)) != -1)
         {
            packetsReceived++;

            // The eleventh reply ends the loop without being parsed, so a device that keeps
            // setting more-follows cannot hold the loop forever.
            if (packetsReceived > maxPackets)
            {
               return result;
            }

            int objectCount = responseMessage[7];
            // A reply with no objects ends the exchange with that reply's result, 0.
            if (objectCount == 0)
            {
               return result;
            }
            // Every object counts toward requiredTags, including ids this code does not store.
            tagsRead+=objectCount;

            int index = fistObjectIndex;
            for (int i=0; i<objectCount; i++)
            {
               int valueIndex = index+2;
               if (valueIndex > responseMessage.length)
               {
                  return -1;
               }
               int valueLength = responseMessage[index+1] & 0xFF;
               if (valueLength > responseMessage.length - valueIndex)
               {
                  return -1;
               }

               if (responseMessage[index] == vendorNameTag)
                  vendorName = new String(responseMessage, valueIndex, valueLength);
               else if (responseMessage[index] == productCodeTag)
                  productName = new String(responseMessage, valueIndex, valueLength);
               else if (responseMessage[index] == revisionTag)
                  revision = new String(responseMessage, valueIndex, valueLength);

               // Each object is an id, a length and a value. For example, id 0 with length 5 at
               // index 8 has its value at 10 to 14, and the next object starts at 15.
               index = index + 2 + valueLength;
            }

            // While more follow, or fewer than three objects have arrived, the next request starts
            // at the next object id that the reply gives.
            if (((responseMessage[5] & 0xFF) == 255) || (tagsRead < requiredTags))
            {
               packetExpected = true;

               writeMbapHeader(request, 5);
               writeRequest(request, responseMessage[6], unitId);
            }
            else
            {
               packetExpected = false;
            }
         }

         return result;
      }
      finally
      {
         if (s != null)
         {
            try
            {
               s.close();
            }
            catch (IOException ignored)
            {
            }
         }

         // The streams are cleared here to keep them from referring to a closed socket.
         writer = null;
         reader = null;
      }
   }

   private void writeMbapHeader(byte[] buffer, int length)
   {
      writeIndex = 0;

      // The transaction and protocol ids are zero, and readResponse rejects any reply whose first
      // four header bytes are not all zero.
      buffer[writeIndex++] = (byte)0;
      buffer[writeIndex++] = (byte)0;

      buffer[writeIndex++] = (byte)0;
      buffer[writeIndex++] = (byte)0;

      // The length counts the unit id plus the four PDU bytes that writeRequest writes, hence 5.
      buffer[writeIndex++] = (byte)(length >> 8);
      buffer[writeIndex++] = (byte)length;
   }

   private void writeRequest (byte[] buffer, byte objectId, byte unitId)
   {
      buffer[writeIndex++] = unitId;
      // Function 0x2B with MEI type 0x0E is Read Device Identification. Read code 1 asks for the
      // basic objects, starting at objectId.
      buffer[writeIndex++] = (byte)0x2b;
      buffer[writeIndex++] = 0x0e;

      buffer[writeIndex++] = (byte)0x01;
      buffer[writeIndex++] = objectId;
   }

   private int readResponse(byte[] requestMessage, byte[] header, byte[] responseMessage) throws IOException
   {
      int bytesRead = 0;

      try
      {
         // Sends only the writeIndex bytes built since the last writeMbapHeader.
         writer.write(requestMessage, 0, writeIndex);

         // A single read must return all six header bytes; fewer makes the call return -1.
         bytesRead = reader.read(header);

         if (bytesRead < 0)
            throw new IOException( "Unexpected end of input stream");
      }
      catch (SocketTimeoutException stex)
      {
         // A timeout on the write or on the header read is reported as -1 rather than thrown.
         return -1;
      }

      if (bytesRead != header.length)
         return -1;
      else if (header[0] != 0 || header[1] != 0 || header[2] != 0 || header[3] != 0)
         return -1;

      // The shift of header[4] sign-extends, so the mask keeps 16 bits: 0x00, 0xC8 gives 200.
      // Sizes outside 3 to 256 are refused so that the body fits in responseMessage.
      int messageSize = header[4] << 8 | header[5] & 0xff;
      messageSize &= 0xFFFF;

      if (messageSize < 3 || messageSize > 256)
         return -1;

      // The body must also arrive in one read; a short read returns -1.
      bytesRead = reader.read(responseMessage, 0, messageSize);

      if (bytesRead != messageSize)
         return -1;
      else
      {
         //Data returned is responseMessage
         if ((responseMessage[1] & 0x80) != 0)
         {
            //Error Code in response
            return -1;
         }
      }

      return 0;
   }
}
