/*
 * setCert parses a certificate's subject DN into a map from upper-case attribute type to value,
 * and hex-encodes the SHA-1 hash of the certificate's DER encoding. The getters read that state,
 * so they report the last certificate set.
 */
package net.belrerix.secuInter;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * The subject fields and the SHA-1 thumbprint of one certificate. Each setCert replaces them; an
 * absent field reads as an empty string.
 */
public class CertInfo
{
  private Map fields = new HashMap();
  private String thumbprint = "";

  public void setCert(X509Certificate cert) throws Exception
  {
    Map oids = new HashMap();
    // Gives the email OID a keyword in the RFC 2253 name, so its type parses as EMAILADDRESS
    // rather than as a dotted OID.
    oids.put(OID.emailAddress, "EMAILADDRESS");
    String dn = cert.getSubjectX500Principal().getName(X500Principal.RFC2253, oids);

    fields = new HashMap();
    Rdn[] rdns = new LdapName(dn).getRdns().toArray(new Rdn[0]);
    for (int i = 0; i < rdns.length; i++)
    {
      // If a type repeats, as with two OU values, the later one in getRdns order overwrites the
      // earlier one.
      fields.put(rdns[i].getType().toUpperCase(), rdns[i].getValue().toString());
    }

    byte[] hash = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < hash.length; i++)
    {
      // OR with 0x100 forces three hex digits, so substring(1) keeps a leading zero: 0x0A gives
      // "10a", then "0A".
      sb.append(Integer.toHexString((hash[i] & 0xff) | 0x100).substring(1).toUpperCase());
    }
    thumbprint = sb.toString();
  }

  private String get(String type)
  {
    Object value = fields.get(type);
    return value == null ? "" : (String)value;
  }

  public String getCN()
  {
    return get("CN");
  }

  public String getEmailAddress()
  {
    return get("EMAILADDRESS");
  }

  public String getOU()
  {
    return get("OU");
  }

  public String getO()
  {
    return get("O");
  }

  public String getC()
  {
    return get("C");
  }

  public String getST()
  {
    return get("ST");
  }

  public String getL()
  {
    return get("L");
  }

  public String getThumbprint()
  {
    return thumbprint;
  }
}
