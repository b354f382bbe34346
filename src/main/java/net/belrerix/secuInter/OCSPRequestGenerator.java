/*
 * Builds DER-encoded OCSP requests. Each AddCert that takes an issuer adds one Request to
 * reqcertidvec. The Request holds a CertID made of the hash algorithm, hashes of the issuer's name
 * and public key, and the serial, hashed with the digest current at that moment. AddExtension and
 * SetNonce fill the request-level extensions. encode and sign assemble a TBSRequest from this
 * state; sign also adds a requestor name and a signature block carrying the certificates from the
 * one-argument AddCert. The result is kept for toOCSPRequest.
 */
package net.belrerix.secuInter;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.DERBitString;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERTaggedObject;
import net.belrerix.asn1.ocsp.CertID;
import net.belrerix.asn1.ocsp.Certificates;
import net.belrerix.asn1.ocsp.OCSPRequest;
import net.belrerix.asn1.ocsp.Request;
import net.belrerix.asn1.ocsp.Requests;
import net.belrerix.asn1.ocsp.Signature;
import net.belrerix.asn1.ocsp.TBSRequest;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.BasicConstraints;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.extension.OctetStringExtension;

/**
 * 用于生成ocsp请求的类。
 * 使用方法：
 * 1.用setHashAlgorithm设置请求中所用的hash算法
 * 2.用setNonce 设置随机数
 * 3.用AddCert 增加待验证的证书。
 *Example: 
 * <p>
 * OCSPRequestGenerator r = new OCSPRequestGenerator();
 * r.AddCert(issuercert,cert1.getSerialNumber());
 * byte []b= r.encode();
 */

public class OCSPRequestGenerator {
	/**
	 * Digest for CertID hashes; SHA1 unless setHashAlgorithm replaces it.
	 */
	private MessageDigest md;
	
	public OCSPRequestGenerator() {
		try {
			md = new MessageDigest(MessageDigest.SHA1);
		} catch (BadAlgorithmException e) {

		}
	}
	/**
	 * One Request per added certificate, in the order added; encode and sign return null while it
	 * is empty.
	 */
	private	ASN1EncodableVector reqcertidvec = new ASN1EncodableVector();
	private Extensions exts = new Extensions();
	private ArrayList certs = new ArrayList();
	private byte[] nonce=null;
	
	/**
	 * Last request built by encode or sign; null before either has run.
	 */
	private OCSPRequest ocspReq;
	
	/**设置请求所用的Hash算法*/
	public boolean setHashAlgorithm(Algorithm algo) {
		MessageDigest tempmd;
		try {
			// md is replaced only after construction succeeds, so a false return leaves the
			// earlier digest in use.
			tempmd = new MessageDigest(algo);
		} catch (BadAlgorithmException e) {
			return false;
		}
		md=tempmd;
		return true;
	}

	/**根据颁发者证书和待验证证书的序列号生成一个验证请求*/
	public void AddCert(X509PubKeyCertificate issuer, BigInteger sn) throws BadCertException 
	{
		AddCert(issuer, sn, null);
	}

	/**根据颁发者证书和待验证证书的序列号生成一个验证请求,可以为每个请求设置扩展项*/
	public void AddCert(X509PubKeyCertificate issuer, BigInteger sn, Extensions exts) throws BadCertException{
		try {
			BasicConstraints bc = issuer.getBasicConstraints();
			// Rejects an issuer that is version 3 without basic constraints, or whose basic
			// constraints are not CA; earlier versions without the extension pass.
			if(null == bc && issuer.getVersion()==X509PubKeyCertificate.V3 || (null != bc && !bc.isCA())){
				throw new BadCertException("issuer not ca cert");			
			}
			
			DERSequence seq = new DERSequence();
			AlgorithmIdentifier algo = MessageDigest.ToHashAlgorithmIdentifier(md.getAlgorithm(), false);
			seq.add(algo);
			// The name hash covers the DER encoding of the issuer's subject. The key hash covers
			// only the public key bits, not the whole SubjectPublicKeyInfo.
			byte[] issuername = DEROutputStream.DEREncode(issuer.cert.getSubject());
			seq.add(new DEROctetString(MessageDigest.Hash(md.getAlgorithm(), issuername, 0, issuername.length)));
			byte[] issuerpubkey = issuer.cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			seq.add(new DEROctetString(MessageDigest.Hash(md.getAlgorithm(), issuerpubkey, 0, issuerpubkey.length)));
			seq.add(new DERInteger(sn));

			CertID certid=new CertID(seq);
			// Per-request extensions follow the CertID under explicit tag [0]; this exts parameter
			// hides the request-level field.
			if(exts==null || exts.size()==0)
			{
				reqcertidvec.add(new Request(new DERSequence(certid)));
			}
			else
			{
				DERSequence seq2 = new DERSequence();
				seq2.add(certid);
				seq2.add(new DERTaggedObject(true, 0, exts.ToX509Extensions()));
				reqcertidvec.add(new Request(seq2));
			}
		} catch (DecodeException e) {
			// Decode errors and unexpected exceptions become BadCertException; one thrown above is
			// rethrown unchanged.
			throw new BadCertException("issuer cert decode error");
		} catch (BadCertException e) {
			throw e;
		} catch(Exception e){
			throw new BadCertException("unexception");
		}
	}
	
	/**用颁发者公钥验证待验证证书，再根据颁发者证书和待验证证书的序列号生成一个验证请求*/
	public void AddCert(X509PubKeyCertificate issuer,X509PubKeyCertificate subject, AlgorithmParameter otherparam)
	throws BadCertException{		

		// The subject must name the issuer, a version 3 issuer needs keyCertSign, and the
		// subject's signature must verify under the issuer key (result exactly 1). The Request
		// added then has no per-request extensions.
		if(!issuer.cert.getSubject().equals(subject.cert.getIssuer()))
			throw new BadCertException("the subject name of issuer does not equal to the  issuer name of subject");
		
		try {
			if(issuer.getVersion() == X509PubKeyCertificate.V3){
				long ku = issuer.getKeyUsage();
				// keyCertSign
				if((ku & X509PubKeyCertificate.keyCertSign) == 0){
					throw new BadCertException("no keyCertSign");
				}
			}
		} catch (DecodeException e1) {
			throw new BadCertException("decode error");
		}
						
		int rv=X509PubKeyCertificate.verify(subject.cert.getTBSCertificate(),
                                            subject.cert.getSignatureAlgorithm(),
                                            subject.cert.getSignature().toDERBitString().getBytes(), 
                                            issuer.cert.getSubjectPublicKeyInfo(),
                                            otherparam);
		if(rv!=1)
			throw new BadCertException("verify signature fail");

		AddCert(issuer, subject.getSerialNumber());
	}
	
	/**用颁发者公钥验证待验证证书，再根据颁发者证书和待验证证书的序列号生成一个验证请求*/	
	public void AddCert(X509PubKeyCertificate issuer,X509PubKeyCertificate subject)
	throws BadCertException
	{
		AddCert(issuer,subject,null);
	}
	
	/**设置请求扩展项*/
	public void AddExtension(FullExtensionObject ext){
		exts.add(ext);
	}
	
	/**设置随机数*/
	public void SetNonce(SecureRandom rdm){
		// Draws 20 random bytes, from a new SecureRandom when rdm is null. An existing extension
		// with this OID is replaced in place and keeps its criticality, so repeated calls leave
		// one nonce; otherwise a non-critical one is appended.
		nonce=new byte[20];
		if(rdm==null)
			rdm=new SecureRandom();
		rdm.nextBytes(nonce);

		OctetStringExtension ext=new OctetStringExtension(nonce,0,nonce.length);

		for (int i = 0; i < exts.size(); i++) {
			if(exts.getExtension(i).getExtensionOID().equals("1.3.6.1.5.5.7.48.1.2")){
				FullExtensionObject nonceext = new FullExtensionObject("1.3.6.1.5.5.7.48.1.2", exts.getExtension(i).IsCritical(), ext);
				exts.set(i, nonceext);
				return;
			}
		}

		FullExtensionObject nonceext = new FullExtensionObject("1.3.6.1.5.5.7.48.1.2", false, ext);
		exts.add(nonceext);
		
	}

	/**获取随机数*/
	public byte[] getNonce(){
		// Returns a copy, or an empty array when no nonce was set.
		if(nonce==null)
			return new byte[0];
		
		byte[] octs=new byte[nonce.length];
		System.arraycopy(nonce, 0, octs, 0, nonce.length);
		return octs;
	}	
		
	/**附加一个请求签名的证书*/
	public void AddCert(X509PubKeyCertificate cert){
		certs.add(cert);
	}
	
	private TBSRequest toTBSRequest(X509Name reqname){
		// Fields follow TBSRequest order: requestor name under [1] only when given, then the
		// request list, then extensions under [2] only when any exist.
		DERSequence seq = new DERSequence();
		if(null != reqname){
			seq.add(new DERTaggedObject(true, 1, new GeneralName(reqname)));
		}
		seq.add(new Requests(new DERSequence(reqcertidvec)));
		if(exts.size()!=0)
			seq.add(new DERTaggedObject(true, 2, exts.ToX509Extensions()));
		return new TBSRequest(seq);
	}
	
	/**编码一个未签名ocsp请求*/	
	public byte [] encode()
	{
		if(reqcertidvec.size()==0)
			return null;
		DERSequence seq = new DERSequence(toTBSRequest(null));
		ocspReq = new OCSPRequest(seq);
		return DEROutputStream.DEREncode(ocspReq);
	}
	/**
	 * @param signer 签名的模块
	 * @param cert 签名的证书,它将被加入到签名证书列表的最后一个
	 * @param algo 采用何种签名方法。
	 * */
	public byte[] sign(Signable signer,X509PubKeyCertificate cert,Algorithm algo) 
	throws SignFailException
	{
		if(reqcertidvec.size()==0)
			return null;
		long ku;
		try {
			// Null with no requests is returned before any key usage check; the signer certificate
			// needs nonRepudiation or digitalSignature.
			ku = cert.getKeyUsage();
		} catch (DecodeException e1) {
			throw new SignFailException(SignFailException.BADCERT,"decode keyusage fail");
		}
		// nonRepudiation | digitalSignature
		if((ku & (X509PubKeyCertificate.nonRepudiation | X509PubKeyCertificate.digitalSignature)) == 0){
			throw new SignFailException(SignFailException.BADCERT,"bad keyusage value");
		}
		// The signed bytes are the DER TBSRequest with the signer's subject as requestor name; the
		// same TBSRequest is built again below for the final request.
		TBSRequest tbs=toTBSRequest(cert.cert.getSubject());
		byte[] tbsocts=DEROutputStream.DEREncode(tbs);
		byte[] signature=signer.sign(cert,algo,tbsocts);
			
		DERSequence seq=new DERSequence();
		try {
			seq.add(Algorithm.ToSignAlgorithmIdentifier(algo));
		} catch (BadAlgorithmException e) {
			throw new SignFailException(SignFailException.BADALGORITHM,"encode sign algorithm fail");
		}

		// Bit string with zero unused bits, followed by the certificate list under explicit tag
		// [0].
		seq.add(new DERBitString(signature,0 ));
		seq.add(new DERTaggedObject(true, 0, toCertificates(cert)));
		Signature s=new Signature(seq);
		
		seq=new DERSequence(toTBSRequest(cert.cert.getSubject()));
		seq.add(new DERTaggedObject(true, 0, s));
		ocspReq = new OCSPRequest(seq);
		return DEROutputStream.DEREncode(ocspReq);
	}
	
	private Certificates toCertificates(X509PubKeyCertificate cert){
		DERSequence seq=new DERSequence();
		// Certificates come in the order added, with the signer certificate last.
		for(int i=0;i<certs.size();i++)
			seq.add(((X509PubKeyCertificate)certs.get(i)).cert);
		
			seq.add(cert.cert);
		
		return new Certificates(seq);
	}
	
	OCSPRequest toOCSPRequest(){
		return this.ocspReq;
	}
}
