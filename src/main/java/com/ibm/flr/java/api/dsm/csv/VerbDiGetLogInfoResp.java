/*
 * Models a log-information response verb whose fixed part is one four-byte "size" element, while
 * the log text itself comes from the verb's data block. getLength reads that size, and getData
 * pulls the requested number of bytes from the data block.
 */
package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.Verb;

import com.ibm.flr.log.FLRTrace;

//-----------------------------------------------------------------------
// This class defines the verb DI_GET_LOG_INFO_RESP, the response that
// carries log information text.
//-----------------------------------------------------------------------
public class VerbDiGetLogInfoResp extends Verb {

   //--------------------------------------------------------------------
   //   Definitions for the class' data elements :
   //--------------------------------------------------------------------

   static final byte
      SIZE = 0;                                          // real size of information

   
   //--------------------------------------------------------------------
   // Method : Constructor
   //--------------------------------------------------------------------

   public VerbDiGetLogInfoResp()
   {
      super( true, 103680 );
      FLRTrace.entry();
      
      version = 1;
      // The element is looked up by the name "size" in getLength, so both strings must stay
      // identical; it reads 0 until filled in.
      addElement( "size", new FourByteInt( 0 ) );
      
      FLRTrace.exit();
   }

   
   //--------------------------------------------------------------------
   // Methods :
   //--------------------------------------------------------------------

   //--------------------------------------------------------------------
   // Method : getLength
   //--------------------------------------------------------------------

   public int getLength()
   {
      // The cast matches the FourByteInt added in the constructor; a different element type under
      // "size" would throw ClassCastException.
      return( ( (FourByteInt)getElement( "size" ) ).getInt() );
   }

   //-----------------------------------------------------------------------
   // Method : getData
   //-----------------------------------------------------------------------

   public byte[] getData( int length )
   {
      byte[] data = null;
      // With no data block this returns null rather than an empty array, so callers must check for
      // null.
      if (dataBlock != null)
      {
         data = dataBlock.getBytes( length );
      }
      
      return( data );
   }
}
