/*
 * Splits a positive secret into points on a random polynomial over a prime field, and rebuilds it
 * from enough of those points. The two numeric constructors fix the polynomial's coefficients,
 * with the secret as the constant term. getShadow evaluates the polynomial at a chosen x and
 * DER-encodes k, the prime, x and y as a Shadow. The byte-array constructor parses such shadows
 * and checks that they agree on k and the prime. It then computes Lagrange weights from the first
 * k distinct points, checks any extra points against them, and takes the value at zero as the
 * secret. The type field records which form the object holds, and getShadow switches on it, so a
 * rebuilt object can still issue new shadows.
 */
package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;

public class SecretSharing
{
  /**
   * Set by the numeric constructors: the polynomial is kept as its coefficients.
   */
  private static final int TYPE_COEFFICIENTS=0;
  /**
   * Set after rebuilding from shadows: the polynomial is kept as points plus Lagrange weights.
   */
  private static final int TYPE_POINT_VALUE = 1;
  private BigInteger secret;
  private BigInteger prime;
  private int type;
  /**
   * Coefficient i multiplies x to the power i; index 0 is the secret, so the list has k entries.
   */
  private ArrayList coefficients=new ArrayList();
  /**
   * Distinct x values of accepted shadows, in arrival order; ylist holds the matching y at the
   * same index.
   */
  private ArrayList xlist=new ArrayList();
  private ArrayList ylist=new ArrayList();
  /**
   * One Lagrange weight for each of the first num points: y_j divided by the product of (x_j -
   * x_i) over the other points, mod prime.
   */
  private ArrayList xycoefficients=new ArrayList();
  /**
   * The threshold k, one more than the polynomial's degree bound; it stays zero until the shadow
   * constructor reads its first shadow.
   */
  private int num=0;
  //Make a secretsharing  object with the secret value, using a generated prime
  public SecretSharing(int m,int k,BigInteger secret,SecureRandom rdm)
        throws SecretSharingException
  {
    // m is only validated, never stored: it must be at least 3 and no more than 2k.
    if (k<2)
      throw new SecretSharingException("k too small");
    if (m<3)
      throw new SecretSharingException("m too small");
    if (2*k<m)
      throw new SecretSharingException("m too small");
    if (secret.signum()<=0)
      throw new SecretSharingException("secret not positive");
    if (rdm==null)
      rdm=new SecureRandom();
    // Prime length is at least 1024 bits, otherwise the next multiple of 8 strictly above the
    // secret's length: 1030 gives 1032, and exactly 1024 also gives 1032. Either way the secret is
    // below the prime.
    int len=secret.bitLength();
    if (len<1024)
      len=1024;
    else
      len=(len/8+1)*8;
    // Probable prime of exactly len bits, with a chance of being composite of at most 2^-100.
    prime=new BigInteger(len,100,rdm);
    type=TYPE_COEFFICIENTS;
    this.secret=secret;
    num=k;
    // The secret is the constant term, so evaluating the polynomial at zero gives it back.
    coefficients.add(secret);
    //coefficients uniform mod prime: 64 more random bits than the prime has
    len+=64;
    // k-1 random coefficients give a polynomial of degree at most k-1, so any k distinct points
    // fix it.
    for (int i=1;i<k;i++)
    {
      BigInteger bn = new BigInteger(len,rdm).mod(prime);
      coefficients.add(bn);
    }
  }
  //Make a secretsharing  object with the secret value and prime
  public SecretSharing(int m,int k,BigInteger secret,BigInteger prime
                       ,SecureRandom rdm) throws SecretSharingException
  {
    if (k<2)
      throw new SecretSharingException("k too small");
    if (m<3)
      throw new SecretSharingException("m too small");
    if (2*k<m)
      throw new SecretSharingException("m too small");
    if (secret.signum()<=0)
      throw new SecretSharingException("secret not positive");
    // The secret must be below the prime, or reducing mod prime would change it.
    if (secret.compareTo(prime)>=0)
      throw new SecretSharingException("prime too small");
    if (!prime.isProbablePrime(256))
      throw new SecretSharingException("prime not prime");
    if (rdm==null)
      rdm=new SecureRandom();
    this.prime=prime;
    type=TYPE_COEFFICIENTS;
    this.secret=secret;
    num=k;
    coefficients.add(secret);
    //coefficients uniform mod prime: 64 more random bits than the prime has
    int len=prime.bitLength()+64;
    for (int i=1;i<k;i++)
    {
      BigInteger bn = new BigInteger(len,rdm).mod(prime);
      coefficients.add(bn);
    }
  }
  //Make a secretsharing  object using some shadows
  public SecretSharing(byte[][] shadows) throws SecretSharingException
  {
    // Each element is one DER-encoded shadow; at least two are required even before k is known.
    if (shadows.length<2)
      throw new SecretSharingException("shadows not enought");
    for (int i=0;i<shadows.length;i++)
    {
      ByteArrayInputStream bIn=new ByteArrayInputStream(shadows[i]);
      ASN1InputStream aIn=new ASN1InputStream(bIn);
      DERObject obj;
      try
      {
        obj=aIn.readObject();
      }
      catch(IOException e)
      {
        throw new SecretSharingException("bad shadow "+i);
      }
      // A shadow must decode to a SEQUENCE; the Shadow constructor then demands exactly four
      // INTEGERs k, p, x, y.
      if (!(obj instanceof ASN1Sequence))
        throw new SecretSharingException("bad shadow "+i);
      Shadow shadow;
      try
      {
        shadow=new Shadow((ASN1Sequence)obj);
      }
      catch(IllegalArgumentException e)
      {
        throw new SecretSharingException("bad shadow "+i);
      }
      // k cannot exceed the number of byte arrays passed, duplicates included; this bound also
      // keeps intValue below exact.
      if (shadow.k.compareTo(BigInteger.valueOf(shadows.length))>0)
        throw new SecretSharingException("bad shadow "+i+": k too big");
      if (shadow.k.signum()<=0)
        throw new SecretSharingException("bad shadow "+i+": k not positive");
      if (shadow.k.intValue()<2)
        throw new SecretSharingException("bad shadow "+i+": k too small");
      // The first shadow fixes num, and every later one must carry the same k.
      if (num==0)
        num=shadow.k.intValue();
      else if (num!=shadow.k.intValue())
        throw new SecretSharingException("bad shadow "+i+": bad k");
      if (shadow.p.signum()<=0)
        throw new SecretSharingException("bad shadow "+i+": p not positive");
      // Primality is tested once, on the first shadow; later shadows need only the identical p.
      if (prime==null)
      {
        if (!shadow.p.isProbablePrime(256))
          throw new SecretSharingException("bad shadow "+i+": p not prime");
        prime=shadow.p;
      }
      else
      {
        if (prime.compareTo(shadow.p)!=0)
          throw new SecretSharingException("bad shadow "+i+": bad p");
      }
      // x and y must both lie in 1..prime-1.
      if (shadow.x.signum()<=0)
        throw new SecretSharingException("bad shadow "+i
                                           +": x not positive");
      if (shadow.x.compareTo(prime)>=0)
        throw new SecretSharingException("bad shadow "+i
                                           +": x too big");
      if (shadow.y.signum()<=0)
        throw new SecretSharingException("bad shadow "+i
                                           +": y not positive");
      if (shadow.y.compareTo(prime)>=0)
        throw new SecretSharingException("bad shadow "+i
                                           +": y too big");
       // Compares with each stored point. A different x with the same y is rejected, and so is the
       // same x with a different y. An exact repeat stops the scan with j below the size, so the
       // duplicate is skipped.
       int j=0;
       while(j<xlist.size())
       {
         BigInteger x=(BigInteger)xlist.get(j);
         BigInteger y=(BigInteger)ylist.get(j);
         if (x.compareTo(shadow.x)!=0)
         {
           if (y.compareTo(shadow.y)==0)
             throw new SecretSharingException("bad shadow "+i
                                              +": bad x");

           else
             j++;
           continue;
         }
         if (y.compareTo(shadow.y)!=0)
           throw new SecretSharingException("bad shadow "+i
                                              +": bad y");
         break;
       }
       // j reaches the size only when no stored point matched, so only new x values are appended.
       if (j==xlist.size())
       {
         //add
         xlist.add(shadow.x);
         ylist.add(shadow.y);
       }
    }
    // Counts distinct points only, so repeated copies of one shadow do not meet the threshold.
    if (xlist.size()<num)
      throw new SecretSharingException("not enought shadow");
    // Weights come from the first num points, and a zero weight sum is rejected.
    if (!CalcCoefficientArray())
      throw new SecretSharingException("bad shadows");
    // Points beyond the first num must lie on the interpolated polynomial.
    if (!CheckOtherValueInXYArray())
      throw new SecretSharingException("bad shadows");
    secret=CalcYUsePoint_Value(BigInteger.ZERO);
    // From here on, getShadow evaluates by interpolation instead of from coefficients.
    type=TYPE_POINT_VALUE;
  }

  /**
   * Fills xycoefficients with one weight for each of the first num points, then returns whether
   * their sum is nonzero.
   */
  private boolean CalcCoefficientArray()
  {
    //Use Lagrange polynomial interpolation
    int k=num;

    for (int j=0;j<k;j++)
    {
      BigInteger yj =(BigInteger)(ylist.get(j));
      BigInteger coefficient =
      CalcCoefficient(j,k,xlist,yj,prime);
      xycoefficients.add(coefficient);
    }
    return CheckCoefficientArray();
  }

  /**
   * Returns y_j times the inverse of the product of (x_j - x_i) over every other i below k,
   * reducing mod prim at each step. Example with prime 7, points (1,2),(2,3), j=0: the product is
   * 1-2 = -1, i.e. 6; its inverse is 6, and 6*2 = 12 mod 7 = 5.
   */
  private BigInteger CalcCoefficient(int j,int k
                                     ,ArrayList xarray
                                    ,BigInteger yj,BigInteger prim)
  {
     BigInteger bn=BigInteger.ONE;
     BigInteger xj=(BigInteger)xlist.get(j);
     for (int i=0;i<k;i++)
     {
       if (i==j)
         continue;
       BigInteger xi=(BigInteger)xlist.get(i);
       BigInteger proc=xj.subtract(xi);
       proc=proc.mod(prim);
       bn=bn.multiply(proc);
       bn=bn.mod(prim);
     }
     // The inverse exists because the first k x values are distinct and below the prime, so no
     // difference is zero mod prime.
     bn=bn.modInverse(prim);
     bn=bn.multiply(yj);
     bn=bn.mod(prim);
     return bn;
  }

  /**
   * The weight sum equals the coefficient of x^(k-1) in the polynomial through the k points, so a
   * nonzero sum means full degree k-1. With prime 7 and points (1,2),(2,3), the weights 5 and 3
   * sum to 1 mod 7, the slope of y=x+1.
   */
  private boolean CheckCoefficientArray()
  {
    BigInteger bn=BigInteger.ZERO;
    for (int i=0;i<xycoefficients.size();i++)
    {
      BigInteger bi=(BigInteger)xycoefficients.get(i);
      bn=bn.add(bi);
      bn=bn.mod(prime);
    }
    if (bn.signum()!=0)
      return true;
    return false;
  }

  private boolean CheckOtherValueInXYArray()
  {
    // Starts at index num, since the first num points define the weights and match them by
    // construction.
    for (int i=xycoefficients.size();i<xlist.size();i++)
    {

      BigInteger x=(BigInteger)xlist.get(i);
      BigInteger y=(BigInteger)ylist.get(i);
      BigInteger y2=CalcYUsePoint_Value(x);
      if (y2.compareTo(y)!=0)
        return false;
    }
    return true;
  }

  /**
   * Barycentric Lagrange evaluation: L(x) is the product of (x - x_i) over the first num points,
   * and the result is the sum of L(x)*w_i/(x - x_i) mod prime. With prime 7, points (1,2),(2,3),
   * weights 5 and 3 and x=0: L=2, the terms are 2*6*5=4 and 2*3*3=4, and they sum to 1, matching
   * y=x+1.
   */
  private BigInteger CalcYUsePoint_Value(BigInteger x)
  {
    int k=num;
    BigInteger bn=BigInteger.ONE;
    for (int i=0;i<k;i++)
    {
      BigInteger xi=(BigInteger)xlist.get(i);
       BigInteger proc=x.subtract(xi);
       proc=proc.mod(prime);
       bn=bn.multiply(proc);
       bn=bn.mod(prime);
    }
    BigInteger proc=bn;
    BigInteger sum=BigInteger.ZERO;
    for (int i=0;i<k;i++)
    {
      BigInteger yi=(BigInteger)xycoefficients.get(i);
      BigInteger xi=(BigInteger)xlist.get(i);
      BigInteger proc2=x.subtract(xi);
      proc2=proc2.mod(prime);
      // An x equal to a stored x_i would need an inverse of zero, so that point's y is returned
      // directly.
      if (proc2.signum()==0)
        return (BigInteger)ylist.get(i);
      proc2=proc2.modInverse(prime);
      bn=proc.multiply(proc2);
      bn=bn.mod(prime);
      bn=bn.multiply(yi);
      bn=bn.mod(prime);
      bn=bn.add(sum);
      sum=bn.mod(prime);
    }
    return sum;
  }

  //return the prime
  public BigInteger getPrime()
  {
    return prime;
  }

  //return the secret
  public BigInteger getSecret()
  {
    return secret;
  }
  //return the least shadows
  public int getMinShadowNumber()
  {
    return num;
  }
  //To make a shadow use the function
  public byte[] getShadow(BigInteger x)
  {
    if (x.signum()<=0)
      throw new IllegalArgumentException("x not positive");
    if (x.compareTo(prime)>=0)
      throw new IllegalArgumentException("x too big");
    Shadow shadow;
    // Horner's rule runs from the highest coefficient down to index 1, then adds the secret. For
    // [s,a,b] the loop gives (b*x + a)*x, and the result is s + a*x + b*x^2, all mod prime.
    if (type==TYPE_COEFFICIENTS)
    {
      BigInteger bn=BigInteger.ZERO;
      for (int i=coefficients.size()-1;i>=1;i--)
      {
        BigInteger bn2=(BigInteger)coefficients.get(i);
        bn=bn2.add(bn);
        bn=bn.mod(prime);
        BigInteger bn3=bn.multiply(x);
        bn=bn3.mod(prime);
      }
      BigInteger bn2=(BigInteger)coefficients.get(0);
        BigInteger bn3=bn.add(bn2);
        BigInteger y=bn3.mod(prime);
        shadow=new Shadow(BigInteger.valueOf(num),prime,x,
                          y);
    }
    else //TYPE_POINT_VALUE
    {
      // The rebuilt form evaluates the same polynomial by interpolation from the stored points.
      BigInteger y=CalcYUsePoint_Value(x);
      shadow=new Shadow(BigInteger.valueOf(num),prime,x,
                        y);
    }
    // The result is the DER encoding of SEQUENCE { k, prime, x, y }, which the shadow constructor
    // parses back.
    return DEROutputStream.DEREncode(shadow);
  }
  /**
   * Holds one shadow's four integers and converts them to and from an ASN.1 SEQUENCE.
   */
  private class Shadow implements
                                     DEREncodable
  {
    public BigInteger k;
    public BigInteger p;
    public BigInteger x;
    public BigInteger y;
    private ASN1Sequence seq=null;
    public Shadow(BigInteger k,BigInteger p,
                   BigInteger x,BigInteger y)
    {
      this.k=k;
      this.p=p;
      this.x=x;
      this.y=y;
    }
    /**
     * Anything but exactly four INTEGER elements raises IllegalArgumentException; seq is kept so
     * that re-encoding reuses it.
     */
    public Shadow(ASN1Sequence seq)
    {
      if (seq.size()!=4)
        throw new IllegalArgumentException("bad Sequence");
      if (!(seq.getObjectAt(0) instanceof DERInteger))
        throw new IllegalArgumentException("bad Sequence");
      if (!(seq.getObjectAt(1) instanceof DERInteger))
        throw new IllegalArgumentException("bad Sequence");
      if (!(seq.getObjectAt(2) instanceof DERInteger))
        throw new IllegalArgumentException("bad Sequence");
      if (!(seq.getObjectAt(3) instanceof DERInteger))
        throw new IllegalArgumentException("bad Sequence");
      k=((DERInteger)seq.getObjectAt(0)).getValue();
      p=((DERInteger)seq.getObjectAt(1)).getValue();
      x=((DERInteger)seq.getObjectAt(2)).getValue();
      y=((DERInteger)seq.getObjectAt(3)).getValue();
      this.seq=seq;
    }
    @Override
    public DERObject getDERObject()
    {
      // Builds the sequence once and caches it, so later changes to the public fields are not
      // reflected.
      if (seq==null)
      {
        ASN1EncodableVector v=new ASN1EncodableVector();
        v.add(new DERInteger(k));
        v.add(new DERInteger(p));
        v.add(new DERInteger(x));
        v.add(new DERInteger(y));
        seq=new DERSequence(v);
      }
      return seq;
    }
  }

}
