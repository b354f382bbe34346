/*
 * Parses a DER-encoded OCSP response, from a stream or from an already decoded structure, and
 * keeps its status, its encoding and the inner basic response. Callers register a responder
 * certificate or an issuer certificate with setVACert or setIssuerCert before calling verify.
 * verify then calls findSignCert, which picks the signing certificate and its parameters from
 * those fields or from certificates embedded in the response, and records how the signer was
 * authorised in authType. getCertStatus and the date getters find one single response by hashing
 * an issuer's name and key and comparing serial numbers. Most public methods first check that
 * status is SUCCESSFUL and otherwise return a sentinel.
 */
package net.belrerix.secuInter;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.ocsp.BasicOCSPResponse;
import net.belrerix.asn1.ocsp.CertID;
import net.belrerix.asn1.ocsp.ResponderID;
import net.belrerix.asn1.ocsp.RevokedInfo;
import net.belrerix.asn1.ocsp.SingleResponse;
import net.belrerix.asn1.x509.BasicConstraints;
import net.belrerix.asn1.x509.Time;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.asn1.x509.X509Extension;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.parameter.NULLParameter;

/**
 * OCSP响应数据操作
 */

public class OCSPResponse {
    
    /**
     * Values of the response status field; DECODEERROR is local and marks a response that could
     * not be parsed, or whose successful status lacked a usable basic response.
     */
    public static final int SUCCESSFUL=0;
    public static final int MALFORMEDREQUEST=1;
    public static final int INTERNALERROR=2;
    public static final int TRYLATER=3;
    public static final int SIGREQUIRED=5;
    public static final int UNAUTHORIZED=6;
    public static final int DECODEERROR=-1;
    
    /**
     * Results of verify: negatives are failures, VERIFY_FAIL is a signature mismatch, 1 is full
     * success, and 2 and 3 report a nonce condition found after the signature passed.
     */
    public static final int VERIFY_UNKNOWNCRITICALEXTENSION=-8;
    public static final int VERIFY_BADPRODUCEDAT=-7;
    public static final int VERIFY_UNAUTHCERT=-6;
    public static final int VERIFY_BADNONCE=-5;
    public static final int VERIFY_BADVERSION=-4;
    public static final int VERIFY_BADSTATUS=-3;
    public static final int VERIFY_UNSUPPORTEDALGORITHM=-2;
    public static final int VERIFY_NOCERT=-1;
    public static final int VERIFY_WITHNONCE=3;
    public static final int VERIFY_NONONCE=2;
    public static final int VERIFY_SUCCESS=1;
    public static final int VERIFY_FAIL=0;

    /**
     * Results of getCertStatus: 0 to 2 come from the single response's status, and negatives are
     * local lookup or time failures.
     */
    public static final int GOOD=0;
    public static final int REVOKED=1;
    public static final int UNKNOWN=2;
    public static final int BADSTATUS=-1;
    public static final int BADTIME=-2;
    public static final int NOTFOUND=-3;
    
    /**
     * A value of SUCCESSFUL implies that basicresp and respdata are both set, because every later
     * parse failure resets it to DECODEERROR.
     */
    private int status;
    private byte[] respdata;
    private BasicOCSPResponse basicresp;
    
    private X509PubKeyCertificate vacert;
    private AlgorithmParameter vaparam;
    
    private X509PubKeyCertificate issuercert;
    private AlgorithmParameter issuerparam;
    
    private X509PubKeyCertificate signcert;
    private AlgorithmParameter signparam;
    
    /**
     * How findSignCert authorised the signer: 0 is the registered VA certificate, 1 is the issuer
     * or an embedded certificate that passed checkIssuer, and 2 is an embedded delegated responder
     * signed by the issuer; -1 means no signer has been chosen yet.
     */
    private int authType=-1;
    
    /**
     * Package-visible switch read by verify: when set, a supplied nonce is never compared, and a
     * response that carries a nonce yields VERIFY_WITHNONCE.
     */
    boolean useget=false;
    
    public OCSPResponse(InputStream is){
	ASN1InputStream asn1In=new ASN1InputStream(is);
	try{
	    // Exactly one ASN.1 object is read; anything but a SEQUENCE is a decode error.
	    DERObject obj=asn1In.readObject();//resp
	    if (!(obj instanceof ASN1Sequence)){
		status=DECODEERROR;
		return;
	    }
	    net.belrerix.asn1.ocsp.OCSPResponse resp=new net.belrerix.asn1.ocsp.OCSPResponse((ASN1Sequence)obj);
	    status=resp.getResponseStatus().getValue().intValue();
	    // A non-successful status is kept as the result and nothing more is parsed, so basicresp
	    // stays null.
	    if (status !=SUCCESSFUL){
		return ;
	    }
	    if (status==SUCCESSFUL && resp.getResponseBytes()==null){//有状态有串，没有返回对象
		status=DECODEERROR;
		return ;
	    }
	    // Only the one response type whose OID is compared here is parsed as a BasicOCSPResponse;
	    // any other type is treated as a decode error.
	    if (!resp.getResponseBytes().getResponseType().getId().equals("1.3.6.1.5.5.7.48.1.1")){
		status=DECODEERROR;
		return ;
	    }
	    obj=resp.getResponseBytes().getResponse().getInnerObject();
	    if (!(obj instanceof ASN1Sequence)){
		status=DECODEERROR;
		return ;
	    }
	    this.basicresp=new BasicOCSPResponse((ASN1Sequence)obj);
	    // The whole outer response, not only the basic response, is encoded for getEncodeValue.
	    this.respdata=DEROutputStream.DEREncode(resp);
	}catch (Exception e){
	    // Any failure, even after a SUCCESSFUL status was read, downgrades the status so that the
	    // other methods treat the object as unusable.
	    status=DECODEERROR;
	}
    }
    
    /**
     * Applies the same checks as the stream constructor to a response already decoded elsewhere in
     * the package.
     */
    OCSPResponse(net.belrerix.asn1.ocsp.OCSPResponse resp){
	try{
	    status=resp.getResponseStatus().getValue().intValue();
	    if (status !=SUCCESSFUL){
		return ;
	    }
	    if (status==SUCCESSFUL && resp.getResponseBytes()==null){//有状态有串，没有返回对象
		status=DECODEERROR;
		return ;
	    }
	    if (!resp.getResponseBytes().getResponseType().getId().equals("1.3.6.1.5.5.7.48.1.1")){
		status=DECODEERROR;
		return ;
	    }
	    DERObject obj=resp.getResponseBytes().getResponse().getInnerObject();
	    if (!(obj instanceof ASN1Sequence)){
		status=DECODEERROR;
		return ;
	    }
	    this.basicresp=new BasicOCSPResponse((ASN1Sequence)obj);
	    this.respdata=DEROutputStream.DEREncode(resp);
	}catch (Exception e){
	    status=DECODEERROR;
	}
    }
    
    public int getStatus(){
	return status;
    }
    
    /**
     * Returns an empty array rather than null when the response is unusable.
     */
    public byte[] getEncodeValue(){
	if (status !=SUCCESSFUL){
	    return new byte[0];
	}
	return respdata;
    }
    
    public Algorithm getSignatureAlgorithm() throws BadAlgorithmException{
	if (status !=SUCCESSFUL){
	    throw new BadAlgorithmException("no signature algorithm");
	}
	return new Algorithm(this.basicresp.getSignatureAlgorithm());
    }
    
    /**
     * findSignCert tries this certificate first; a null parameter is stored as NULLParameter, so
     * verify later takes the parameters from the signature algorithm.
     */
    public boolean setVACert(X509PubKeyCertificate vacert,AlgorithmParameter vaparam){
	if (status !=SUCCESSFUL){
	    return false;
	}
	this.vacert=vacert;
	if (vaparam==null){
	    this.vaparam=new NULLParameter();
	}else{
	    this.vaparam=vaparam;
	}
	return true;
    }
    
    public boolean setVACert(X509PubKeyCertificate vacert){
	return setVACert(vacert,null);
    }
    
    /**
     * The certificate is stored only if it passes checkIssuer, so a rejected certificate leaves
     * any earlier issuer in place.
     */
    public boolean setIssuerCert(X509PubKeyCertificate cert,AlgorithmParameter param){
	if (status !=SUCCESSFUL){
	    return false;
	}
	if (!checkIssuer(cert)){
	    return false;
	}
	this.issuercert=cert;
	if (param==null){
	    this.issuerparam=new NULLParameter();
	}else{
	    this.issuerparam=param;
	}
	return true;
    }
    
    public boolean setIssuerCert(X509PubKeyCertificate cert){
	return setIssuerCert(cert,null);
    }
    
    /**
     * A V3 certificate without basic constraints, or any certificate whose constraints deny CA, is
     * rejected, while older certificates without the extension pass. The certificate must also
     * match the issuer hashes of all single responses, not just one.
     */
    private boolean checkIssuer(X509PubKeyCertificate cert){
	try{
	    BasicConstraints bc=cert.getBasicConstraints();
	    // The exception is thrown only to reach the catch, which turns it and any decoding error
	    // into false.
	    if ((bc==null && cert.getVersion()==X509PubKeyCertificate.V3) || (bc!=null && !bc.isCA())){
		throw new BadCertException("issuer not ca cert");
	    }
	}catch (Exception e){
	    return false;
	}
	SingleResponse[] resps=this.basicresp.getResponseData().getResponses().getResponset();
	for (int i=0;i<resps.length;i++){
	    if (!matchIssuer(cert,resps[i].getCertID())){
		return false;
	    }
	}
	return true;
    }
    
    /**
     * Both CertID hashes are recomputed with the CertID's own hash algorithm, over the DER of the
     * certificate's subject name and over its public key bytes; for a SHA-1 CertID, both 20-byte
     * results must equal the stored octets.
     */
    private boolean matchIssuer(X509PubKeyCertificate cert,CertID certid){
	try{
	    Algorithm algo=new Algorithm(certid.getHashAlgorithm());
	    byte[] issuername=DEROutputStream.DEREncode(cert.cert.getSubject());
	    byte[] issuernamehash=MessageDigest.Hash(algo,issuername,0,issuername.length);
	    if (!java.util.Arrays.equals(issuernamehash,certid.getIssuerNameHash().getOctets())){
		return false;
	    }
	    byte[] issuerpubkey=cert.cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
	    byte[] issuerpubkeyhash=MessageDigest.Hash(algo,issuerpubkey,0,issuerpubkey.length);
	    return java.util.Arrays.equals(issuerpubkeyhash,certid.getIssuerKeyHash().getOctets());
	}catch (Exception e){
	    return false;
	}
    }
    
    /**
     * Type 1 compares the subject name with the responder name, and type 2 compares a SHA-1 hash
     * of the public key bytes with the key id; any other type never matches.
     */
    private boolean matchResponderID(X509PubKeyCertificate cert,ResponderID id){
	if (id.getType()==1){
	    X509Name name=id.getName();
	    return cert.cert.getSubject().equals(name);
	}else if(id.getType()==2){
	    try{
		byte[] pubkey=cert.cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		byte[] pubkeyhash=MessageDigest.Hash(MessageDigest.SHA1,pubkey,0,pubkey.length);
		return java.util.Arrays.equals(pubkeyhash,id.getKeyId().getOctets());
	    }catch (Exception e){
		return false;
	    }
	}
	return false;
    }
    
    /**
     * Returns 1 when a signer is chosen, 0 when no candidate matches the responder id, and -1 when
     * an embedded certificate matches but fails authorisation. Candidates are tried in order: VA
     * certificate, issuer, then embedded certificates, and the first embedded match decides.
     */
    private int findSignCert(){
	ResponderID id=this.basicresp.getResponseData().getResponderID();
	if (this.vacert!=null && matchResponderID(this.vacert,id)){
	    this.signcert=this.vacert;
	    this.signparam=this.vaparam;
	    this.authType=0;
	    return 1;
	}
	if (this.issuercert!=null && matchResponderID(this.issuercert,id)){
	    this.signcert=this.issuercert;
	    this.signparam=this.issuerparam;
	    this.authType=1;
	    return 1;
	}
	// Embedded certificates are consulted only when neither registered certificate matches the
	// responder id.
	X509CertificateStructure[] certs=this.basicresp.getCert().getCert();
	for (int i=0;i<certs.length;i++){
	    X509PubKeyCertificate cert=new X509PubKeyCertificate(certs[i]);
	    if (matchResponderID(cert,id)){
		// With an issuer registered, an embedded match must be a delegated responder issued by it.
		// Its parameters start as the issuer's and are replaced by the key's own parameters when
		// its algorithm identifier carries any.
		if (this.issuercert!=null){
		    if (!checkrespondercert(cert)){
			return -1;
		    }
		    this.signcert=cert;
		    this.signparam=this.issuerparam;
		    try{
			Algorithm algo=new Algorithm(cert.cert.getSubjectPublicKeyInfo().getAlgorithmId());
			if (!(algo.getParameter() instanceof NULLParameter)){
			    this.signparam=algo.getParameter();
			}else if (!this.signcert.cert.getSubjectPublicKeyInfo().getAlgorithmId().getObjectId().equals(cert.cert.getSubjectPublicKeyInfo().getAlgorithmId().getObjectId())){
			    this.signparam=new NULLParameter();
			}
		    }catch (Exception e){
			return -1;
		    }
		    this.authType=2;
		    return 1;
		}else{
		    // Without a registered issuer, the embedded certificate is accepted only if it could
		    // itself be the issuer: a CA matching every single response's issuer hashes.
		    if (checkIssuer(cert)){
			this.signcert=cert;
			try{
			    Algorithm algo=new Algorithm(cert.cert.getSubjectPublicKeyInfo().getAlgorithmId());
			    this.signparam=algo.getParameter();
			}catch (Exception e){
			    return -1;
			}
			this.authType=1;
			return 1;
		    }else{
			return -1;
		    }
                }
	    }
	}
	return 0;
    }
    
    /**
     * The delegated responder must list the fixed extended key usage OID and allow
     * digitalSignature or nonRepudiation. It must be issued under the registered issuer's subject
     * name, a V3 issuer must allow keyCertSign, and the issuer's key with issuerparam must verify
     * its signature.
     */
    private boolean checkrespondercert(X509PubKeyCertificate cert){
	try{
	    String[] oids=cert.getExtendedKeyUsage();
	    int i=0;
	    for (i=0;i<oids.length;i++){
		if (oids[i].equals("1.3.6.1.5.5.7.3.9")){
		    break;
		}
	    }
	    // The loop leaves i equal to the length only when no entry matched.
	    if (i==oids.length){
		return false;
	    }
	    long ku=cert.getKeyUsage();
	    if ((ku & X509PubKeyCertificate.digitalSignature)==0 && (ku & X509PubKeyCertificate.nonRepudiation)==0){
		return false;
	    }
	    if (!this.issuercert.cert.getSubject().equals(cert.cert.getIssuer())){
		return false;
	    }
	    try{
		if (this.issuercert.getVersion()==X509PubKeyCertificate.V3){
		    ku=this.issuercert.getKeyUsage();
		    if ((ku & X509PubKeyCertificate.keyCertSign)==0){
			return false;
		    }
		}
	    }catch (DecodeException e){
		return false;
	    }
	    int rv=X509PubKeyCertificate.verify(cert.cert.getTBSCertificate(),cert.cert.getSignatureAlgorithm(),cert.cert.getSignature().toDERBitString().getBytes(),this.issuercert.cert.getSubjectPublicKeyInfo(),this.issuerparam);
	    // Only a result of exactly 1 is accepted; 0 and -1 both reject.
	    if (rv!=1){
		return false;
	    }
	    return true;
	}catch (Exception e){
	    return false;
	}
    }
    
    /**
     * Checks run in order and the first failure is returned: status, version, critical extensions,
     * signer selection, signature, the optional nonce, then whether checktime falls before
     * producedAt. checktime must not be null.
     */
    public int verify(Date checktime,boolean checknonce,byte[] nonce){
	if (status !=SUCCESSFUL){
	    return VERIFY_BADSTATUS;
	}
	// Only a responseData version of 0 is accepted.
	if (this.basicresp.getResponseData().getVersion().getValue().signum()!=0){
	    return VERIFY_BADVERSION;
	}
	if (!checkCriticalExtension()){
	    return VERIFY_UNKNOWNCRITICALEXTENSION;
	}
	int rv=findSignCert();
	if (rv==0){
	    return VERIFY_NOCERT;
	}else if (rv==-1){
	    return VERIFY_UNAUTHCERT;
	}
	byte[] tbsign=DEROutputStream.DEREncode(this.basicresp.getResponseData());
	byte[] signature=this.basicresp.getSignature().toDERBitString().getBytes();
	try{
	    Algorithm algo=getSignatureAlgorithm();
	    // When the signer has no parameters of its own, the signature algorithm's parameters are
	    // used and stored in signparam; otherwise the two must be equal, or the check fails before
	    // any verification.
	    if (this.signparam==null || (this.signparam instanceof NULLParameter)){
		this.signparam=algo.getParameter();
	    }else{
		if (!this.signparam.equals(algo.getParameter())){
		    return VERIFY_FAIL;
		}
	    }
	    rv=X509PubKeyCertificate.verify(tbsign, algo, signature, this.signcert.cert.getSubjectPublicKeyInfo(), this.signparam);
	    // A verifier result of -1 means the algorithm is unsupported; 0 triggers a second attempt
	    // over a digest made with the signature's hash algorithm, and only a failure there is
	    // reported as VERIFY_FAIL.
	    if (rv==-1){
		return VERIFY_UNSUPPORTEDALGORITHM;
	    }else if (rv==0){
		Algorithm hashalgo=Algorithm.SignAlgorithmToHashAlgorithm(algo);
		byte[] tbs=MessageDigest.Hash(hashalgo,tbsign,0,tbsign.length);
		rv=X509PubKeyCertificate.verify(tbs, algo, signature, this.signcert.cert.getSubjectPublicKeyInfo(), this.signparam);
		if (rv!=1){
		    return VERIFY_FAIL;
		}
	    }
	}catch (BadAlgorithmException be){
	    return VERIFY_UNSUPPORTEDALGORITHM;
	}
	// With no request nonce, any response nonce gives VERIFY_WITHNONCE. With a request nonce and
	// useget, a response nonce gives VERIFY_WITHNONCE. Without useget, a missing response nonce
	// gives VERIFY_NONONCE and a different one gives VERIFY_BADNONCE.
	if (checknonce){
	    try{
		byte[] respnonce=getnonce();//获取响应中的nonce
		if (nonce==null || nonce.length==0){// 请求时传入nonce
		    if (respnonce.length!=0){// 响应消息中的nonce为空
			return VERIFY_WITHNONCE;
		    }
		}else{// 请求时不需要nonce
		    if (useget){// 请求时不需要nonce
			if (respnonce.length!=0){// 响应消息应该没有nonce
			    if (checktime.before(getProducedAt())){
				return VERIFY_BADPRODUCEDAT;
			    }
			    return VERIFY_WITHNONCE;
			}
		    }else{
			if (respnonce.length==0){// 响应消息中的nonce为空
			    if (checktime.before(getProducedAt())){
				return VERIFY_BADPRODUCEDAT;
			    }
			    return VERIFY_NONONCE;
			}else{
			    if (!java.util.Arrays.equals(nonce,respnonce)){
				return VERIFY_BADNONCE;
			    }
			}
		    }
		}
	    }catch (Exception e){
		// A malformed nonce extension counts as VERIFY_BADNONCE only when a request nonce would
		// have been compared; otherwise it yields VERIFY_WITHNONCE.
		if (nonce!=null && nonce.length!=0 && !useget){
		    return VERIFY_BADNONCE;
		}else{
		    return VERIFY_WITHNONCE;
		}
	    }
	}
	if (checktime.before(getProducedAt())){
	    return VERIFY_BADPRODUCEDAT;
	}
	return VERIFY_SUCCESS;
    }
    
    /**
     * Returns an empty array when there are no extensions or no nonce extension, returns the
     * octets when the value is an OCTET STRING, and throws otherwise.
     */
    private byte[] getnonce() throws Exception{
	if (this.basicresp.getResponseData().getExtensions()==null){
	    return new byte[0];
	}
	X509Extension ext=this.basicresp.getResponseData().getExtensions().getExtension(new DERObjectIdentifier("1.3.6.1.5.5.7.48.1.2"));
	if (ext==null){
	    return new byte[0];
	}
	DERObject obj=ext.getObject();
	if (obj instanceof ASN1OctetString){
	    return ((ASN1OctetString)obj).getOctets();
	}else{
	    throw new DecodeException("decode error");
	}
    }
    
    /**
     * Finds the single response for this issuer and serial number, then allows a clock skew of sec
     * seconds either way. With sec=300, a thisUpdate 4 minutes after checktime passes but one 6
     * minutes after gives BADTIME, and the same margin applies past nextUpdate. A negative sec is
     * used as its magnitude.
     */
    public int getCertStatus(X509PubKeyCertificate issuer,BigInteger sn,Date checktime,int sec,RevocationInfo revinfo){
	if (this.status !=SUCCESSFUL){
	    return BADSTATUS;
	}
	SingleResponse resp=getSingleResponse(issuer,sn);
	if (resp==null){
	    return NOTFOUND;
	}
	if (sec<0){
	    sec=-sec;
	}
	Date before=new Date(checktime.getTime()-sec*1000L);
	Date after=new Date(checktime.getTime()+sec*1000L);
	Date thisupdate=new Time(resp.getThisUpdate()).getDate();
	if (after.before(thisupdate)){
	    return BADTIME;
	}
	if (resp.getNextUpdate()!=null){
	    Date nextupdate=new Time(resp.getNextUpdate()).getDate();
	    if (before.after(nextupdate)){
		return BADTIME;
	    }
	}
	// The decoded status is returned unchanged; revinfo is filled only for REVOKED and only when
	// the caller provides it.
	int rv=resp.getCertStatus().getStatus();
	if (rv==REVOKED && revinfo!=null){
	    RevokedInfo info=resp.getCertStatus().getRevokedInfo();
	    revinfo.date=new Time(info.getRevocationTime()).getDate();
	    if (info.getRevocationReason()==null){
		revinfo.hasReason=false;
	    }else{
		revinfo.hasReason=true;
		revinfo.reason=X509CRL.ConVReasonCode(info.getRevocationReason().getValue().longValue());
	    }
	}
	return rv;
    }
    
    /**
     * Null until verify has selected a signer.
     */
    X509PubKeyCertificate getSignCert(){
	return this.signcert;
    }
    
    /**
     * Returns null unless status is SUCCESSFUL; verify calls it only after that check has passed.
     */
    public Date getProducedAt(){
	if (this.status !=SUCCESSFUL){
	    return null;
	}
	return new Time(this.basicresp.getResponseData().getProducedAt()).getDate();
    }
    
    public Date getThisUpdate(X509PubKeyCertificate issuer,BigInteger sn){
	if (this.status !=SUCCESSFUL){
	    return null;
	}
	SingleResponse resp=getSingleResponse(issuer,sn);
	if (resp==null){
	    return null;
	}
	return new Time(resp.getThisUpdate()).getDate();
    }
    
    public Date getNextUpdate(X509PubKeyCertificate issuer,BigInteger sn){
	if (this.status !=SUCCESSFUL){
	    return null;
	}
	SingleResponse resp=getSingleResponse(issuer,sn);
	if (resp==null){
	    return null;
	}
	if (resp.getNextUpdate()==null){
	    return null;
	}
	return new Time(resp.getNextUpdate()).getDate();
    }
    
    /**
     * The first single response whose CertID matches is returned, or null when none does.
     */
    private SingleResponse getSingleResponse(X509PubKeyCertificate cert, BigInteger sn){
	SingleResponse[] resps=this.basicresp.getResponseData().getResponses().getResponset();
	for (int i=0;i<resps.length;i++){
	    if (matchCertID(cert,sn,resps[i].getCertID())){
		return resps[i];
	    }
	}
	return null;
    }
    
    /**
     * Uses the same hash comparison as matchIssuer, plus an exact match of the serial number.
     */
    private boolean matchCertID(X509PubKeyCertificate cert, BigInteger sn, CertID certid){
	try{
	    Algorithm algo=new Algorithm(certid.getHashAlgorithm());
	    byte[] issuername=DEROutputStream.DEREncode(cert.cert.getSubject());
	    byte[] issuernamehash=MessageDigest.Hash(algo,issuername,0,issuername.length);
	    if (!java.util.Arrays.equals(issuernamehash,certid.getIssuerNameHash().getOctets())){
		return false;
	    }
	    byte[] issuerpubkey=cert.cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
	    byte[] issuerpubkeyhash=MessageDigest.Hash(algo,issuerpubkey,0,issuerpubkey.length);
	    if (!java.util.Arrays.equals(issuerpubkeyhash,certid.getIssuerKeyHash().getOctets())){
		return false;
	    }
	    return certid.getSerialNumber().getValue().equals(sn);
	}catch (Exception e){
	    return false;
	}
    }
    
    /**
     * Any critical responseData extension other than the one getnonce reads fails the check, as
     * does any critical extension on a single response.
     */
    private boolean checkCriticalExtension(){
	if (this.basicresp.getResponseData().getExtensions()!=null){
	    ASN1EncodableVector v=this.basicresp.getResponseData().getExtensions().getExtensions();
	    for (int i=0;i<v.size();i++)
	    {
		X509Extension ext=(X509Extension)v.get(i);
		if (ext.isCritical() && !ext.getExtId().getId().equals("1.3.6.1.5.5.7.48.1.2")){
		    return false;
		}
	    }
	}
	SingleResponse[] resps=this.basicresp.getResponseData().getResponses().getResponset();
	for (int j=0;j<resps.length;j++)
	{
	    if (resps[j].getExtensions()!=null){
		ASN1EncodableVector v=resps[j].getExtensions().getExtensions();
		for (int i=0;i<v.size();i++)
		{
		    X509Extension ext=(X509Extension)v.get(i);
		    if (ext.isCritical()){
			return false;
		    }
		}
	    }
	}
	return true;
    }
    
    /**
     * Returns -1 until findSignCert has chosen a signer; see the authType field.
     */
    public int getAuthType(){
	return this.authType;
    }

}
