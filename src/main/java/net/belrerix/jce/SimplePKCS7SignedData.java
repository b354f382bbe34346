/*
 * Builds, parses and verifies PKCS#7 SignedData messages. The content sits in a ContentInfo, while
 * certificates, CRLs, signer infos and digest algorithms build up in ASN.1 set fields that start
 * null and are created on first add. Every sign variant follows the same path: check the signer
 * info, the content and the signer certificate; obtain a private key or signer; let
 * SimplePKCS7SignerInfo sign the contentInfo; then call encode(), which merges that signer's data
 * into the shared fields and DER-encodes a SIGNEDDATA ContentInfo. verify() walks the stored
 * SignerInfos and fills the same signcerts and simplesignerinfos lists that encode() fills, so
 * content must be set before either signing or verifying.
 */
package net.belrerix.jce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.cms.AlgorithmIdentifiers;
import net.belrerix.asn1.cms.CertificateChoices;
import net.belrerix.asn1.cms.CertificateSet;
import net.belrerix.asn1.cms.ContentInfo;
import net.belrerix.asn1.cms.RevocationInfoChoice;
import net.belrerix.asn1.cms.RevocationInfoChoices;
import net.belrerix.asn1.cms.SignedData;
import net.belrerix.asn1.cms.SignerInfo;
import net.belrerix.asn1.cms.SignerInfos;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.CertificateList;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.secuInter.Signable;

public class SimplePKCS7SignedData {
	/**
	 * Object identifiers of the PKCS#7 content types. DATA labels a freshly created content, and
	 * SIGNEDDATA both wraps the encoded output and is the only type the stream constructor
	 * accepts.
	 */
	static final String DATA="1.2.840.113549.1.7.1";
	static final String SIGNEDDATA="1.2.840.113549.1.7.2";
	static final String ENVELOPEDDATA="1.2.840.113549.1.7.3";
	static final String SIGNEDANDENVELOPEDDATA="1.2.840.113549.1.7.4";
	static final String DIGESTEDDATA="1.2.840.113549.1.7.5";
	static final String ENCRYPTEDDATA="1.2.840.113549.1.7.6";
	
	/**
	 * Cached SignedData. The parsing constructors set it, and toSignedData builds it once if it is
	 * null and then keeps returning it. encode() never touches it, so signers added after the
	 * first toSignedData call do not show up there.
	 */
	private SignedData signeddata=null;
	
	/**
	 * Parts of SignedData. They come from a parsed structure, or stay null on a new object until
	 * the first add creates the ASN.1 set.
	 */
	private AlgorithmIdentifiers digestAlgorithms;
    private ContentInfo contentInfo;
    private CertificateSet certificates;
    private RevocationInfoChoices crls;
    private SignerInfos signerInfos;
    
    /**
     * When true, encode() drops the content from the output after the signature has been computed
     * over it.
     */
    private boolean detached;//分离的标志

    /**
     * Signer certificates in the order signers were encoded or verified. getSignCertificates
     * returns them.
     */
    private ArrayList signcerts;
    /**
     * SimplePKCS7SignerInfo objects, kept parallel to signcerts.
     */
    private ArrayList simplesignerinfos;
    /**
     * One-way switches set by CarryNoCert and CarryNoCRL. They leave the certificate and CRL
     * fields intact and only replace them with null in the structure being encoded.
     */
    private boolean nocert=false;
    private boolean nocrl=false;
    /**
     * Empty message of type DATA with no content, so setContent must run before any sign call
     * returns more than an empty array.
     */
    public SimplePKCS7SignedData(){
    	contentInfo=new ContentInfo(new DERObjectIdentifier(DATA),null);
    	detached=false;
    	signcerts=new ArrayList();
    	simplesignerinfos=new ArrayList();
  }	
    /**
     * Wraps an existing SignedData and also caches it, so toSignedData hands back this same
     * object.
     */
    public SimplePKCS7SignedData(SignedData s){
	    signeddata=s;
		digestAlgorithms = s.getDigestAlgorithms();
        contentInfo      = s.getContentInfo();
        certificates     = s.getCertificates();
        crls             = s.getCRLs();
        signerInfos      = s.getSignerInfos();
        // Absent content marks the signature as detached. verify() then needs setContent with the
        // external data before it can succeed.
        if(contentInfo.getContent()==null)
  		  detached=true;
  		else
  		  detached=false;
  		signcerts=new ArrayList();
  		simplesignerinfos=new ArrayList();
    }
    /**
     * Expects a DER ContentInfo and reads only its first object. A wrong content type, a failed
     * cast or a parse error all end up as IllegalArgumentException("decode error"), because the
     * explicit throw inside the try is caught by the generic handler and thrown again.
     */
    public SimplePKCS7SignedData(InputStream s){
  		SignedData sign;
		try {
			ASN1InputStream dIn = new ASN1InputStream(s);
            ContentInfo  ci = new ContentInfo((ASN1Sequence)dIn.readObject());
            if(!ci.getContentType().getId().equals(SIGNEDDATA))
            	throw new IllegalArgumentException("decode error");
            sign = new SignedData((ASN1Sequence)ci.getContent());
            digestAlgorithms = sign.getDigestAlgorithms();
            contentInfo      = sign.getContentInfo();
            certificates     = sign.getCertificates();
            crls             = sign.getCRLs();
            signerInfos      = sign.getSignerInfos();
                        
            if(contentInfo.getContent()==null)
      		  detached=true;
      		else
      		  detached=false;
      		signcerts=new ArrayList();
      		simplesignerinfos=new ArrayList();
		}
		catch(Exception ex)
		{
			throw new IllegalArgumentException("decode error");
		}
		signeddata=sign;
	}
    /**
     * A null or zero-length array stores no content but keeps the content type. getContent then
     * returns an empty array, and every sign method returns an empty result.
     */
    public void setContent(byte[] content){
      DERObjectIdentifier type=contentInfo.getContentType();
      if(content == null|| content.length == 0)
      	contentInfo = new ContentInfo(type,null);
      else
        contentInfo = new ContentInfo(type,new DEROctetString(content));
    }
    /**
     * Returns an empty array when there is no content. Any non-null content is cast to an octet
     * string, so content of another ASN.1 type raises ClassCastException.
     */
    public byte[] getContent(){
    	DEREncodable c = contentInfo.getContent();
    	if(c == null)
    		return new byte[0];
        ASN1OctetString   octs = (ASN1OctetString)c;		
 		return octs.getOctets();
    }
    /**
     * Builds a new ContentInfo with the given dotted OID and the current content, so the order of
     * setContent and setContentType does not matter.
     */
    public void setContentType(String type){
      DEREncodable c = contentInfo.getContent();
      DERObjectIdentifier  typeoid= new DERObjectIdentifier(type);
      contentInfo = new ContentInfo(typeoid,c);
    }
    public String getContentType(){
      DERObjectIdentifier type=contentInfo.getContentType();
      return type.getId();
    }
  /**
   * encode() reads this flag, so it must be set before signing to take effect.
   */
  public void setDetached(boolean detached){
  	this.detached=detached;
  }
  public boolean isDetached(){
    return detached;  	
  }
   /**
    * Certificates that are not X509Certificate are ignored without error. The certificate is
    * re-parsed from its DER encoding, and any parse failure becomes IllegalArgumentException.
    * Adding the same certificate twice leaves one entry, because of the byte comparison below.
    */
   public void addCertficate(Certificate cert){
    if (cert instanceof X509Certificate){
    	try{
	    	byte[] der = cert.getEncoded();
	    	ByteArrayInputStream bIn = new ByteArrayInputStream(der);
            ASN1InputStream dIn = new ASN1InputStream(bIn);
	    	X509CertificateStructure x509 = new X509CertificateStructure((ASN1Sequence)dIn.readObject());
      		if(certificates==null)
      			certificates=new CertificateSet(new DERSet(new CertificateChoices(x509)));
      		else
      		{
      			// Only entries that carry a public-key certificate take part in the duplicate
      			// check. Other certificate choices are skipped.
      			CertificateChoices certs[]=certificates.getCert();
      			for(int i=0;i<certs.length;i++)
      			{
      				if(certs[i].getPublicKeyCert()!=null)
      				{
      					ByteArrayOutputStream  b1Out = new ByteArrayOutputStream();
            			DEROutputStream        d1Out = new DEROutputStream(b1Out);
      					// The DER of the existing entry is compared byte for byte with the new
      					// certificate's encoding, and a match returns without adding anything.
      					d1Out.writeObject(certs[i]);
      					byte[] b1 = b1Out.toByteArray();
      					if(Arrays.equals(der,b1))
      						return;
      				}
      			}
      			certificates.add(new CertificateChoices(x509));
      		}
    	}
    	catch(Exception e){
    		throw new IllegalArgumentException("decode error");    		
    	}
    }
   	
  }
   /**
    * A null chain is ignored. Each element goes through addCertficate, so duplicates are dropped,
    * and a failing element throws with the earlier elements already added.
    */
   public void addCertficates(Certificate[] chain){
   	if(chain==null)
   		return;
   	for(int i=0;i<chain.length;i++)
   	{
   		addCertficate(chain[i]);
   	}
   	
  }
  /**
   * Works like addCertficate: the CRL is re-parsed from DER, a byte-equal existing CRL stops the
   * add, and any failure becomes IllegalArgumentException("decode error").
   */
  public void addCRL(X509CRL crl){
    	try{
	    	byte[] der = crl.getEncoded();
	    	ByteArrayInputStream bIn = new ByteArrayInputStream(der);
            ASN1InputStream dIn = new ASN1InputStream(bIn);
	    	CertificateList certList = new CertificateList((ASN1Sequence)dIn.readObject());      		
      		if(crls==null)
      			crls=new RevocationInfoChoices(new DERSet(certList));
      		else
      		{
      			RevocationInfoChoice crlarray[]=crls.getRevocationInfoChoice();
      			for(int i=0;i<crlarray.length;i++)
      			{
      				// Only revocation entries that hold a CRL are compared. Other choices never
      				// count as duplicates.
      				if(crlarray[i].getCRL()!=null)
      				{
      					ByteArrayOutputStream  b1Out = new ByteArrayOutputStream();
            			DEROutputStream        d1Out = new DEROutputStream(b1Out);
      					d1Out.writeObject(crlarray[i].getCRL());
      					byte[] b1 = b1Out.toByteArray();
      					if(Arrays.equals(der,b1))
      						return;
      				}
      			}
      			crls.add(new RevocationInfoChoice(certList));
      		}
    	}
    	catch(Exception e){
    		throw new IllegalArgumentException("decode error");    		
    	}
   	
  }
 /**
  * The parameter shadows the crls field, so the null check and the loop bound refer to the
  * argument, while addCRL updates the field.
  */
 public void addCRLs(X509CRL[] crls){
   if(crls==null)
   		return;
   	for(int i=0;i<crls.length;i++)
   	{
   		addCRL(crls[i]);
   	}
   	
  }	
 /**
  * Each public-key certificate is re-encoded and regenerated through CertificateFactory "X509".
  * Entries that fail to convert are dropped silently, so the result can be shorter than the stored
  * set. Returns an empty array when no set exists.
  */
 public Certificate[] getCertificates(){
 	if(certificates==null)
 	{
 		return new Certificate[0];
 	}
 	ArrayList al=new ArrayList();
 	CertificateChoices certs[]=certificates.getCert();
 	for(int i=0;i<certs.length;i++)
 	{
 		if(certs[i].getPublicKeyCert()!=null)
 		{
 			try{
	 			X509CertificateStructure x509=certs[i].getPublicKeyCert();
	 			ByteArrayOutputStream  b1Out = new ByteArrayOutputStream();
	    	    DEROutputStream        d1Out = new DEROutputStream(b1Out);
	    	    d1Out.writeObject(x509);
	    	    byte[] b1 = b1Out.toByteArray();
	    	    ByteArrayInputStream bIn = new ByteArrayInputStream(b1);
	    	    CertificateFactory cf = CertificateFactory.getInstance("X509");
	    	    X509Certificate c=(X509Certificate)cf.generateCertificate(bIn);
	    	    al.add(c);
 			}
 			catch(Exception e){};
 		}
 	}
 	return (Certificate[])al.toArray(new Certificate[0]);
 	
 }
 /**
	 * 取签署证书链中的签署证书
	 *
	 * @return 签署证书,不可能为null
	 *
    */
    public X509Certificate[] getSignCertificates(){
 		// Stays empty until encode or verify has recorded at least one signer.
 		return (X509Certificate[])signcerts.toArray(new X509Certificate[0]);
 	
 	} 
 /**
  * Works the same way as getCertificates: CRLs that fail to convert are skipped silently, and a
  * missing set gives an empty array.
  */
 public X509CRL[] getCRLs(){
 	if(crls==null)
 	{
 		return new X509CRL[0];
 	}
 	ArrayList al=new ArrayList();
 	RevocationInfoChoice crlarray[]=crls.getRevocationInfoChoice();
 	for(int i=0;i<crlarray.length;i++)
 	{
 		if(crlarray[i].getCRL()!=null)
 		{
 			try{
 				CertificateList certList=crlarray[i].getCRL();
	 			ByteArrayOutputStream  b1Out = new ByteArrayOutputStream();
	    	    DEROutputStream        d1Out = new DEROutputStream(b1Out);
	    	    d1Out.writeObject(certList);
	    	    byte[] b1 = b1Out.toByteArray();
	    	    ByteArrayInputStream bIn = new ByteArrayInputStream(b1);
	    	    CertificateFactory cf = CertificateFactory.getInstance("X509");
	    	    X509CRL c=(X509CRL)cf.generateCRL(bIn);
	    	    al.add(c);
 			}
 			catch(Exception e){};
 		}
 	}
 	return (X509CRL[])al.toArray(new X509CRL[0]);
 	
 }
 /**
  * Returns the live field, which is null when nothing has been signed or parsed.
  */
 public SignerInfos getSignerInfos(){
  return signerInfos;
 }
 	
 /**
  * Appends with no duplicate check, so every encode call adds another SignerInfo.
  */
 private void addSignerInfo(SignerInfo si){
 	if(signerInfos==null)
 		signerInfos=new SignerInfos(new DERSet(si));
 	else
 		signerInfos.add(si);
 }
 /**
  * Removes duplicates by algorithm OID alone, ignoring parameters. Two signers that both use the
  * same digest OID leave a single entry.
  */
 private void addDigestAlgorithm(AlgorithmIdentifier algo){
 
  if(digestAlgorithms!=null)
  {
      AlgorithmIdentifier algos[]=digestAlgorithms.getAlgorithmIdentifier();  	
      for(int i=0;i<algos.length;i++)
      {
      	if(algos[i].getObjectId().equals(algo.getObjectId()))
      		return;	
      }
      digestAlgorithms.add(algo);
  }	
  else
       digestAlgorithms=new AlgorithmIdentifiers(new DERSet(algo));
  }
  /**
   * Assumes signerInfo has already produced its signature. It records the signer, its certificate,
   * and any counter-sign certificates and CRLs, then encodes everything gathered so far. A second
   * successful sign on the same object therefore returns a message with two SignerInfos.
   */
  private byte[] encode(SimplePKCS7SignerInfo signerInfo,X509Certificate signcert)
      			throws IOException{
      		SignerInfo si=signerInfo.toSignerInfo();
      		addSignerInfo(si);
      		addCertficate(signcert);
       		addCertficates(signerInfo.getCounterSignCerts());
      		addCRLs(signerInfo.getCounterSignCRLs());

      		signcerts.add(signcert);
      		simplesignerinfos.add(signerInfo);
            addDigestAlgorithm(si.getDigestAlgorithm());		  
  			// Clearing the content here means any later sign call on this object sees empty
  			// content and returns an empty array.
  			if(detached)
			 setContent(null);
            // Local copies let nocert and nocrl omit the sets from this output while the fields
            // keep them for getCertificates and getCRLs.
            CertificateSet cmscerts=certificates;
            if(nocert)
              cmscerts=null;		 
            RevocationInfoChoices cmscrls=crls;
            if(nocrl)
              cmscrls=null;
  			SignedData sd=new SignedData(digestAlgorithms,contentInfo,cmscerts,cmscrls,signerInfos);
      		ContentInfo signeddata=new ContentInfo(new DERObjectIdentifier(SIGNEDDATA),sd);
  			ByteArrayOutputStream  b1Out = new ByteArrayOutputStream();
            DEROutputStream        d1Out = new DEROutputStream(b1Out);
            d1Out.writeObject(signeddata);
            return b1Out.toByteArray();		  
    	}

  /**
   * Opens a new SimpleKeyStore and looks up the key for the signer certificate. Any keystore
   * failure becomes KeyStoreException, and a missing or non-private key becomes
   * PrivateKeyNotFoundException. Signing and encoding failures give an empty array, just like
   * failed preconditions.
   */
  public byte[] sign(SimplePKCS7SignerInfo signerInfo,String password) throws KeyStoreException,PrivateKeyNotFoundException
  {
    if(signerInfo==null)
    	return new byte[0];
    byte[] content=getContent();
    if(content.length==0)
    	return new byte[0];    	
    X509Certificate signcert=signerInfo.getCertificate();
    if(signcert==null)
    	return new byte[0];
    Key k;
    try{
    	SimpleKeyStore keystore=new SimpleKeyStore();
    	keystore.open();
		k=keystore.getPrivateKey(signcert,password);
		keystore.close();
    }
    catch(Exception ex)
    {
      throw new KeyStoreException("use keystore fail.");
    }
    if(k==null || !(k instanceof PrivateKey))
    {
    	throw new PrivateKeyNotFoundException();
    }
    PrivateKey signkey=(PrivateKey)k;
    try{
    	if(signerInfo.sign(contentInfo,signkey)) 
    	  return encode(signerInfo,signcert);
    	else
    	  return new byte[0];
    
    }
    catch(Exception ex)
    {
    	return new byte[0];
    }  	
 }
   /**
    * Uses a keystore supplied by the caller without opening or closing it here. A null keystore
    * raises NullPointerException. The key checks and the empty-array results match the password
    * variant.
    */
   public byte[] sign(SimplePKCS7SignerInfo signerInfo,SimpleKeyStore keystore,String password) throws PrivateKeyNotFoundException
   {
    if(signerInfo==null)
    	return new byte[0];
    byte[] content=getContent();
    if(content.length==0)
    	return new byte[0];    	
    X509Certificate signcert=signerInfo.getCertificate();
    if(signcert==null)
    	return new byte[0];
    PrivateKey signkey;
   
		Key k=keystore.getPrivateKey(signcert,password);
		
		if(k==null || !(k instanceof PrivateKey))
		{
			throw new PrivateKeyNotFoundException();
		}
		else
			signkey=(PrivateKey)k;
   
    try{
    	if(signerInfo.sign(contentInfo,signkey)) 
    	  return encode(signerInfo,signcert);
    	else
    	  return new byte[0];
    
    }
    catch(Exception ex)
    {
    	return new byte[0];
    } 
   
   }
   /**
    * Unlike the keystore variants, signerInfo.sign runs outside any try here, so its exceptions
    * reach the caller. Only a failure inside encode becomes an empty array.
    */
   public byte[] sign(SimplePKCS7SignerInfo signerInfo,PrivateKey signkey)
            {
    if(signerInfo==null)
    	return new byte[0];
    byte[] content=getContent();
    if(content.length==0)
    	return new byte[0];    	
    X509Certificate signcert=signerInfo.getCertificate();
    if(signcert==null)
    	return new byte[0];
    if(signerInfo.sign(contentInfo,signkey)) 
    	try{
    		return encode(signerInfo,signcert);
    	}
    	catch(Exception ex)
    	{
    		return new byte[0];
    	}
    else
    	return new byte[0];
 }
	/**
	 * Passes the provider name through to signerInfo.sign. Everything else matches the PrivateKey
	 * variant.
	 */
	public byte[] sign(SimplePKCS7SignerInfo signerInfo,PrivateKey signkey,String provider)
    {
    if(signerInfo==null)
    	return new byte[0];
    byte[] content=getContent();
    if(content.length==0)
    	return new byte[0];    	
    X509Certificate signcert=signerInfo.getCertificate();
    if(signcert==null)
    	return new byte[0];
    if(signerInfo.sign(contentInfo,signkey,provider)) 
    	try{
    		return encode(signerInfo,signcert);
    	}
    	catch(Exception ex)
    	{
    		return new byte[0];
    	}
    else
    	return new byte[0];
 }
   /**
    * Same as the provider-name variant, but takes a Provider instance.
    */
   public byte[] sign(SimplePKCS7SignerInfo signerInfo,PrivateKey signkey,Provider provider)        
            {
    if(signerInfo==null)
    	return new byte[0];
    byte[] content=getContent();
    if(content.length==0)
    	return new byte[0];    	
    X509Certificate signcert=signerInfo.getCertificate();
    if(signcert==null)
    	return new byte[0];
    if(signerInfo.sign(contentInfo,signkey,provider)) 
    	try{
    		return encode(signerInfo,signcert);
    	}
    	catch(Exception ex)
    	{
    		return new byte[0];
    	}
    else
    	return new byte[0];
 }
 /**
  * Needs content, at least one SignerInfo and at least one embedded certificate that converts, and
  * otherwise returns false. Each signer is checked against every embedded certificate. The first
  * failure returns false, but signers checked before it have already been appended to signcerts.
  * Calling verify twice appends the signers again.
  */
 public boolean verify() throws SignCertNotFoundException,CounterSignatureVerifyFailException,TimeStampTokenVerifyFailException
 {
   	byte[] content=getContent();
    if(content.length==0)
    	return false;
    if(signerInfos==null||signerInfos.size()==0)
    	return false;
    Certificate certs[]=getCertificates();
    if(certs.length==0)
    	return false;	
    SignerInfo sis[]=signerInfos.getSignerInfoArray();
    for(int i=0;i<sis.length;i++)
    {
    	SimplePKCS7SignerInfo si=new SimplePKCS7SignerInfo(sis[i]);
    	if(!si.verify(content,certs))
    		return false;
    	signcerts.add(si.getCertificate());	
    	simplesignerinfos.add(si);
    }
   return true;
 }
 /**
  * Built only when nothing is cached yet. A parsed or earlier result is returned unchanged,
  * whatever has changed since.
  */
 public SignedData toSignedData(){
 	if(signeddata==null)
 	{
      CertificateSet cmscerts=certificates;
      if(nocert)
      	cmscerts=null;
      RevocationInfoChoices cmscrls=crls;
      if(nocrl)
        cmscrls=null;
 	  signeddata=new SignedData(digestAlgorithms,contentInfo,cmscerts,cmscrls,signerInfos);
    }
    return signeddata;  	
 }
   /**
    * Counts the stored SignerInfos, including those of a parsed message.
    */
   public int getSignerCount(){
    	if(signerInfos==null)
    		return 0;
    	return signerInfos.size();
    }   	
  /**
   * None of the Microsoft-style timestamp variants produce output: each one always throws
   * TSATimeStampException.
   */
  public byte[] signWithMSTSATimeStamp(URL TsaURL,SimplePKCS7SignerInfo signerInfo,PrivateKey signkey,Provider provider) throws TSATimeStampException
            {
            	throw new TSATimeStampException("don't support signWithMSTSATimeStamp");
            }
   public byte[] signWithMSTSATimeStamp(URL TsaURL,SimplePKCS7SignerInfo signerInfo,PrivateKey signkey,String provider) throws TSATimeStampException
            {
            	throw new TSATimeStampException("don't support signWithMSTSATimeStamp");
            }
   public byte[] signWithMSTSATimeStamp(URL TsaURL,SimplePKCS7SignerInfo signerInfo,PrivateKey signkey) throws TSATimeStampException
            {
            	throw new TSATimeStampException("don't support signWithMSTSATimeStamp");
            }
   public byte[] signWithMSTSATimeStamp(URL TsaURL,SimplePKCS7SignerInfo signerInfo,SimpleKeyStore keystore,String password) throws PrivateKeyNotFoundException,TSATimeStampException
            {
            	throw new TSATimeStampException("don't support signWithMSTSATimeStamp");
            }
   public byte[] signWithMSTSATimeStamp(URL TsaURL,SimplePKCS7SignerInfo signerInfo,String password) throws KeyStoreException,PrivateKeyNotFoundException,TSATimeStampException
            {
            	throw new TSATimeStampException("don't support signWithMSTSATimeStamp");
            }
   /**
    * Parallel to getSignCertificates, and filled by the same encode and verify calls.
    */
   public SimplePKCS7SignerInfo[] getSimplePKCS7SignerInfos(){
   	
   	return (SimplePKCS7SignerInfo[])simplesignerinfos.toArray(new SimplePKCS7SignerInfo[0]);
   }     
   /**
    * signerInfo gets the timestamp from TsaURL under TsaPolicyId while signing. That call sits
    * outside the try, so a TSATimeStampException from it reaches the caller, and only a failure
    * inside encode gives an empty array.
    */
   public byte[] signWithPKIXTSATimeStamp(URL TsaURL,String TsaPolicyId,SimplePKCS7SignerInfo signerInfo,PrivateKey signkey,Provider provider) throws TSATimeStampException
            {
            	if(signerInfo==null)
    				return new byte[0];
    			byte[] content=getContent();
    			if(content.length==0)
    				return new byte[0];    	
    			X509Certificate signcert=signerInfo.getCertificate();
    			if(signcert==null)
    				return new byte[0];
    			if(signerInfo.signWithPKIXTSATimeStamp(TsaURL,TsaPolicyId,contentInfo,signkey,provider)) 
    				try{
    					return encode(signerInfo,signcert);
    				}
    				catch(Exception e)
    				{
    					return new byte[0];
    				}
    			else
    				return new byte[0];
            }
   public byte[] signWithPKIXTSATimeStamp(URL TsaURL,String TsaPolicyId,SimplePKCS7SignerInfo signerInfo,PrivateKey signkey,String provider) throws TSATimeStampException
            {
            	if(signerInfo==null)
    				return new byte[0];
    			byte[] content=getContent();
    			if(content.length==0)
    				return new byte[0];    	
    			X509Certificate signcert=signerInfo.getCertificate();
    			if(signcert==null)
    				return new byte[0];
    			if(signerInfo.signWithPKIXTSATimeStamp(TsaURL,TsaPolicyId,contentInfo,signkey,provider)) 
    				try{
    					return encode(signerInfo,signcert);
    				}
    				catch(Exception e)
    				{
    					return new byte[0];
    				}
    			else
    				return new byte[0];
            }
   public byte[] signWithPKIXTSATimeStamp(URL TsaURL,String TsaPolicyId,SimplePKCS7SignerInfo signerInfo,PrivateKey signkey) throws TSATimeStampException
            {
            	if(signerInfo==null)
    				return new byte[0];
    			byte[] content=getContent();
    			if(content.length==0)
    				return new byte[0];    	
    			X509Certificate signcert=signerInfo.getCertificate();
    			if(signcert==null)
    				return new byte[0];
    			if(signerInfo.signWithPKIXTSATimeStamp(TsaURL,TsaPolicyId,contentInfo,signkey)) 
    				try{
    					return encode(signerInfo,signcert);
    				}
    				catch(Exception e)
    				{
    					return new byte[0];
    				}
    			else
    				return new byte[0];
            }       

   /**
    * Here the timestamp signing runs inside the try. TSATimeStampException is caught and thrown
    * again on purpose, while other failures become an empty array.
    */
   public byte[] signWithPKIXTSATimeStamp(URL TsaURL,String TsaPolicyId,SimplePKCS7SignerInfo signerInfo,SimpleKeyStore keystore,String password) throws PrivateKeyNotFoundException,TSATimeStampException
            {
            	if(signerInfo==null)
    				return new byte[0];
    			byte[] content=getContent();
    			if(content.length==0)
    				return new byte[0];    	
    			X509Certificate signcert=signerInfo.getCertificate();
    			if(signcert==null)
    				return new byte[0];
    			Key k=keystore.getPrivateKey(signcert,password);
				
				if(k==null || !(k instanceof PrivateKey))
				{
					throw new PrivateKeyNotFoundException();
				}
				PrivateKey signkey=(PrivateKey)k;
				try{
    				if(signerInfo.signWithPKIXTSATimeStamp(TsaURL,TsaPolicyId,contentInfo,signkey)) 
    					return encode(signerInfo,signcert);
    				else
    					return new byte[0];
    			}
    			catch(TSATimeStampException ex1)
    			{
    			 // This handler must stay ahead of the generic catch, or timestamp failures would
    			 // be swallowed into an empty array.
    			 throw ex1;	
    			}
    			catch(Exception ex)
    			{
    				return new byte[0];
    			} 
            }
   /**
    * Combines the default-keystore lookup of the password sign variant with the timestamp handling
    * of the keystore variant.
    */
   public byte[] signWithPKIXTSATimeStamp(URL TsaURL,String TsaPolicyId,SimplePKCS7SignerInfo signerInfo,String password) throws KeyStoreException,PrivateKeyNotFoundException,TSATimeStampException
            {
          	if(signerInfo==null)
    				return new byte[0];
    			byte[] content=getContent();
    			if(content.length==0)
    				return new byte[0];    	
    			X509Certificate signcert=signerInfo.getCertificate();
    			if(signcert==null)
    				return new byte[0];
    			Key k;
    			try{
    				SimpleKeyStore keystore=new SimpleKeyStore();
    				keystore.open();
					k=keystore.getPrivateKey(signcert,password);
					keystore.close();
    			}
    			catch(Exception ex)
    			{
      				throw new KeyStoreException("use keystore fail.");
    			}
    			if(k==null || !(k instanceof PrivateKey))
    			{
    				throw new PrivateKeyNotFoundException();
    			}
    			PrivateKey signkey=(PrivateKey)k;
    			try{
    				if(signerInfo.signWithPKIXTSATimeStamp(TsaURL,TsaPolicyId,contentInfo,signkey)) 
    					return encode(signerInfo,signcert);
    				else
    					return new byte[0];
    			}
    			catch(TSATimeStampException ex1)
    			{
    			 throw ex1;	
    			}
    			catch(Exception ex)
    			{
    				return new byte[0];
    			}   	
            } 
   /**
    * Delegates producing the signature to a Signable instead of a PrivateKey. The preconditions
    * and failure results match the PrivateKey variant.
    */
   public byte[] sign(SimplePKCS7SignerInfo signerInfo,Signable signer)
            {
    if(signerInfo==null)
    	return new byte[0];
    byte[] content=getContent();
    if(content.length==0)
    	return new byte[0];    	
    X509Certificate signcert=signerInfo.getCertificate();
    if(signcert==null)
    	return new byte[0];
    if(signerInfo.sign(contentInfo,signer)) 
    	try{
    		return encode(signerInfo,signcert);
    	}
    	catch(Exception ex)
    	{
    		return new byte[0];
    	}
    else
    	return new byte[0];
 }       
   /**
    * Timestamp version of the Signable variant. As in the PrivateKey timestamp variants,
    * exceptions from signerInfo propagate.
    */
   public byte[] signWithPKIXTSATimeStamp(URL TsaURL,String TsaPolicyId,SimplePKCS7SignerInfo signerInfo,Signable signer) throws TSATimeStampException
            {
        if(signerInfo==null)
    				return new byte[0];
    			byte[] content=getContent();
    			if(content.length==0)
    				return new byte[0];    	
    			X509Certificate signcert=signerInfo.getCertificate();
    			if(signcert==null)
    				return new byte[0];
    			if(signerInfo.signWithPKIXTSATimeStamp(TsaURL,TsaPolicyId,contentInfo,signer)) 
    				try{
    					return encode(signerInfo,signcert);
    				}
    				catch(Exception e)
    				{
    					return new byte[0];
    				}
    			else
    				return new byte[0];
            }
    /**
     * Nothing resets this flag. It affects later encode calls and toSignedData, provided no
     * SignedData has been cached yet.
     */
    public void CarryNoCert(){
    	nocert=true;
    }
    /**
     * Nothing resets this flag either. It drops the CRL set from later output in the same way as
     * CarryNoCert.
     */
    public void CarryNoCRL(){
    	nocrl=true;
    }                  
}
