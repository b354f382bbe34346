package net.belrerix.secuInter.nameConstraint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.security.auth.x500.X500Principal;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERIA5String;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralNames;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.PKIXNameConstraint;

import org.junit.Test;

/**
 * Builds the permitted and excluded sets as BasicX509PubKeyCertPathValidator does (an
 * intersection over AllConstraint, a union over EmptyConstraint, each CA's subtrees in a union;
 * here one subtree per CA) and applies its verifyNameConstraint rule to a subject DN with one
 * alternative name.
 */
public class NameConstraintTest
{
  InterSectionConstraint permitted = new InterSectionConstraint();
  UnionConstraint excluded = new UnionConstraint();

  static GeneralSubtree subtree(int type, DEREncodable base)
  {
    return new GeneralSubtree(new DERSequence(new GeneralName(type, base)));
  }

  boolean accepts(int type, DEREncodable altName) throws Exception
  {
    X509Name dn = new X509Name((ASN1Sequence)new ASN1InputStream(new ByteArrayInputStream(
        new X500Principal("CN=Holder, O=Example").getEncoded())).readObject());
    GeneralNames alt = new GeneralNames(new DERSequence(new GeneralName(type, altName)));
    int rv = permitted.match(dn, alt);
    if (rv == 0 || rv == -2)
      return false;
    rv = excluded.match(dn, alt);
    return !(rv == 1 || rv == -2);
  }

  static UnionConstraint union(PKIXNameConstraint constraint)
  {
    UnionConstraint set = new UnionConstraint();
    set.add(constraint);
    return set;
  }

  @Test
  public void subtreesOfCasAlongAPath() throws Exception
  {
    permitted.add(new AllConstraint(-1));
    permitted.add(union(new DNSNameConstraint(subtree(2, new DERIA5String("example.com")))));
    permitted.add(union(new RFC822NameConstraint(subtree(1, new DERIA5String(".example.com")))));
    permitted.add(union(new IPAddressConstraint(subtree(7, new DEROctetString(new byte[] { 10, 0, 0,
        0, (byte)255, 0, 0, 0 })))));
    // an otherName form (a UPN) says nothing of the subject DN
    permitted.add(union(new UnknownConstraint(subtree(0, new DERObjectIdentifier("1.3.6.1.4.1.311.20.2.3")))));
    excluded.add(new EmptyConstraint(-1));
    excluded.add(union(new IPAddressConstraint(subtree(7, new DEROctetString(new byte[] { 10, 1, 0, 0,
        (byte)255, (byte)255, 0, 0 })))));

    // names inside the subtrees, whose host repeats the constraint text before the suffix
    assertTrue(accepts(2, new DERIA5String("www.example.com.example.com")));
    assertTrue(accepts(1, new DERIA5String("info@mail.example.com.example.com")));
    assertTrue(accepts(7, new DEROctetString(new byte[] { 10, 2, 3, 4 })));
    // inside the permitted 10/8 and inside the excluded 10.1/16
    assertFalse(accepts(7, new DEROctetString(new byte[] { 10, 1, 2, 3 })));
  }
}
