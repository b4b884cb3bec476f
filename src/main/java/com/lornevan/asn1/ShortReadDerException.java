/*
 * IOException subtype that DerValue throws when input ends before the declared content length is
 * read.
 */
package com.lornevan.asn1;

import java.io.IOException;

public class ShortReadDerException extends IOException {
  private static final long serialVersionUID = 1L;

  public ShortReadDerException(){
  }

  public ShortReadDerException(String s){
    super(s);
  }
}
