/*
 * Checked exception pairing a message with an int error code, usually one of PackData's PACK_
 * constants; the code defaults to 0 and can be changed later.
 */
package com.alibaba.mobileim.itfpack.ItfPacker;

public class PackException extends Exception {

      private static final long serialVersionUID = 1L;
      private int               errcode_         = 0;
      
      public PackException(int errcode, String errmsg) {
              super(errmsg);
              this.errcode_ = errcode;
      }
      
      public PackException(int errcode) {
              this(errcode, "unknown");
      }
      
      public int getErrcode() {
              return errcode_;
      }
      
      public void setErrcode(int errcode) {
              this.errcode_ = errcode;
      }

}
