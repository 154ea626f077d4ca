/*
 * Holds shared string constants: character-encoding names, the result codes for registration
 * checks, and two arrays listing the encodings. The private constructor keeps the class from being
 * instantiated.
 */
package com.fr.web.core;

public class ServerConstants {
  public  final static String ENCODING_GBK        = "GBK";
  public  final static String ENCODING_BIG5        = "BIG5";
  public  final static String ENCODING_ISO_8859_1 = "ISO-8859-1";
  public  final static String ENCODING_UTF_8 = "UTF-8";
  public  final static String ENCODING_UTF_16 = "UTF-16";
  public  final static String ENCODING_EUC_JP     = "EUC_JP";
  public  final static String ENCODING_EUC_KR     = "EUC_KR";
  
  public  final static String REGISTER_ERROR_VERSION   = "version";
  public  final static String REGISTER_ERROR_MATCH     = "unequal";
  public  final static String REGISTER_ERROR_ENCRPT    = "encrpt";
  public  final static String REGISTER_SUCCESS  = "success";
  public  final static String NOREGISTRATION    = "unregistered";
  
  public final static String ENCODING_ARRAY[]   = {ENCODING_GBK, ENCODING_BIG5, ENCODING_ISO_8859_1, ENCODING_UTF_8, ENCODING_UTF_16, ENCODING_EUC_JP, ENCODING_EUC_KR};

  /**
   * Holds the same encodings in the same order as ENCODING_ARRAY, plus one extra leading empty
   * entry. Index i in ENCODING_ARRAY therefore matches index i+1 here.
   */
  public final static String ALL_ENCODING_ARRAY[]   = {"", ENCODING_GBK, ENCODING_BIG5, ENCODING_ISO_8859_1, ENCODING_UTF_8, ENCODING_UTF_16, ENCODING_EUC_JP, ENCODING_EUC_KR};
  
  private ServerConstants() {
    
  }
}
