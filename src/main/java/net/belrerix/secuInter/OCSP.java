/*
 * Fetches and checks OCSP responses for certificates. The static getOCSPResponse that takes a byte
 * array sends an encoded request to a responder over HTTP GET or POST and parses the reply. On a
 * null request, a rejected HTTP reply or any I/O or parse failure, it returns a fallback response
 * built from one zero byte instead of throwing. An instance wraps an OCSPRequestGenerator and
 * keeps the issuer, the optional vacert, the accuracy window, the encoded request and the last
 * response. Calls must run in order: setIssuerCert, then optionally setHashAlgorithm, then
 * addCert, the optional setNonce and signRequest, getOCSPResponse, verifyResponse and finally
 * getCertStatus. The getOneCertResponse overloads run this sequence for one certificate.
 */
package net.belrerix.secuInter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ocsp.OCSPRequest;
import net.belrerix.asn1.ocsp.Request;
import net.belrerix.asn1.x509.BasicConstraints;
import net.belrerix.util.encoders.Base64;

/**
 * ocsp
 */

public class OCSP {
	/**
	 * GET is chosen in two cases: when the URL's last path segment already decodes to a matching
	 * single-certificate request (see cmpreq), the URL is used unchanged; when usepost is false,
	 * the request is appended to the URL. Otherwise the raw DER is POSTed. The chosen method is
	 * stored in the response's useget field.
	 */
	static OCSPResponse getOCSPResponse(String httpurl,boolean usepost,byte[] reqocts) 
	throws BadURLException
	{
		// One zero byte, the body of every fallback response returned on failure.
		byte []tempocts=new byte[1];
		if(reqocts==null)
			return new OCSPResponse(new ByteArrayInputStream(tempocts));
		
		byte[] der;
		boolean useget=false;		
		// Throws BadURLException before any network access if the URL is shorter than eight
		// characters or is not http or https.
		der=getOCSPReqFromURL(httpurl);
		useget=cmpreq(der,reqocts);
		
		URL url=null;
		String trueurl=httpurl;
		try
		{
			if(!usepost && !useget)
			{
				String path_info = Base64.encodeToString(reqocts,0,reqocts.length,3);
				trueurl = httpurl + "/" + URLEncoder.encode(path_info,"UTF-8");
				useget=true;
			}
			url = new URL(trueurl);
		}
		catch (Exception e)
		{
			// Only failures while building the URL become BadURLException; network errors later
			// end in the fallback response.
			throw new BadURLException("bad url");
		}
		try 
		{
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			if(useget)
			{
				conn.setRequestMethod("GET");
				conn.connect();
			}
			else
			{
				conn.setRequestMethod("POST");
				// The body is the raw DER request under the OCSP request media type; the output
				// stream is closed before the response code is read.
				conn.setRequestProperty("Content-Type","application/ocsp-request");				
				conn.setDoOutput(true);
				conn.connect();
				OutputStream osw=conn.getOutputStream();
				BufferedOutputStream bouts = new BufferedOutputStream(osw);
				bouts.write(reqocts);
				
				bouts.flush();
				osw.close();
			}
			// Each rejected reply below disconnects and returns the fallback response rather than
			// throwing: a non-200 status, a missing or text/html Content-Type, or a missing or
			// non-positive Content-Length.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{		
				conn.disconnect();
				return new OCSPResponse(new ByteArrayInputStream(tempocts));
			}
			String contentType = conn.getHeaderField("Content-Type");
			if(contentType==null || contentType.trim().toLowerCase().equals("text/html"))
			{
				conn.disconnect();
				return new OCSPResponse(new ByteArrayInputStream(tempocts));
			}			
			String nLenStr = conn.getHeaderField("Content-Length");
			if(nLenStr==null)
			{
				conn.disconnect();
				return new OCSPResponse(new ByteArrayInputStream(tempocts));
			}						
			int nLen = Integer.parseInt(nLenStr);
			if(nLen<=0)
			{
				conn.disconnect();
				return new OCSPResponse(new ByteArrayInputStream(tempocts));
			}
			byte []octs;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			int ic, i = 0;
			// Reads at most nLen bytes and stops early at end of stream, so a short body is parsed
			// as it is and bytes past the declared length are ignored.
			while(i < nLen && -1 != (ic = bis.read()))
			{
				baos.write(ic);
				i++;
			}
			bis.close();
			conn.disconnect();
			octs = baos.toByteArray();
			
			ByteArrayInputStream bais=new ByteArrayInputStream(octs);
			ASN1InputStream asni=new ASN1InputStream(bais);
			OCSPResponse ret = new OCSPResponse(asni);			
			asni.close();
			ret.useget=useget;
			return ret;
		}
		catch (Exception ex)
		{
			return new OCSPResponse(new ByteArrayInputStream(tempocts));
		}
	}
	
	/**
	 * Returns true only when both arguments parse as OCSP requests with exactly one entry each,
	 * req2 is unsigned and has request extensions, and the CertIDs agree on hash algorithm OID,
	 * issuer key hash, issuer name hash and serial number. An empty req1 or any parse or cast
	 * failure gives false.
	 */
	private static boolean cmpreq(byte[] req1,byte[] req2)
	{
		if(req1.length==0)
			return false;
		try
		{ 	
			ByteArrayInputStream bIn1 = new ByteArrayInputStream(req1);
			ASN1InputStream asnIn1= new ASN1InputStream(bIn1);	
			OCSPRequest ocspreq1=new OCSPRequest((ASN1Sequence)asnIn1.readObject());
			
			ByteArrayInputStream bIn2 = new ByteArrayInputStream(req2);
			ASN1InputStream asnIn2= new ASN1InputStream(bIn2);	
			OCSPRequest ocspreq2=new OCSPRequest((ASN1Sequence)asnIn2.readObject());

			Request[] certid1=ocspreq1.getTbsRequest().getRequestList().getRequest();
			if(certid1.length!=1)
				return false;
			
			Request[] certid2=ocspreq2.getTbsRequest().getRequestList().getRequest();
			if(certid2.length!=1)
				return false;
			
			if(ocspreq2.getOptionalSignature()!=null)
				return false;
			
			if(ocspreq2.getTbsRequest().getRequestExtensions()==null)
				return false;
			
			if(!certid1[0].getReqCert().getHashAlgorithm().getObjectId().equals(certid2[0].getReqCert().getHashAlgorithm().getObjectId()))
				return false;
			if(!certid1[0].getReqCert().getIssuerKeyHash().equals(certid2[0].getReqCert().getIssuerKeyHash()))
				return false;

			if(!certid1[0].getReqCert().getIssuerNameHash().equals(certid2[0].getReqCert().getIssuerNameHash()))
				return false;
			
			if(certid1[0].getReqCert().getSerialNumber().equals(certid2[0].getReqCert().getSerialNumber()))
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * encode returns null when no certificate was added, which leads to the fallback response.
	 */
	public static OCSPResponse getOCSPResponse(String httpurl,boolean usepost,OCSPRequestGenerator req) 
	throws BadURLException
	{
		byte[] reqocts=req.encode();
		return getOCSPResponse(httpurl,usepost,reqocts);
	}

	public static OCSPResponse getOCSPResponse(String httpurl,boolean usepost,OCSPRequestGenerator req,Signable signer,X509PubKeyCertificate cert,Algorithm algo) 
	throws BadURLException,SignFailException
	{
		byte[] reqocts=req.sign(signer,cert,algo);
		return getOCSPResponse(httpurl,usepost,reqocts);
	}
	
	private static byte[] getOCSPReqFromURL(String httpurl) 
	throws BadURLException
	{	
		if(httpurl.length()<=7)
			throw new BadURLException("url too short");
		String head=httpurl.substring(0,7);
		if(!head.equalsIgnoreCase("http://"))
		{
			head=httpurl.substring(0,8);
			if(!head.equalsIgnoreCase("https://"))
				throw new BadURLException("url not support");
		}
		
		String tail=httpurl.substring(httpurl.lastIndexOf('/')+1);
		try
		{
			tail=URLDecoder.decode(tail,"UTF-8");				
			byte []der=new byte[Base64.getDecodedLength(tail.length())];
			int rv=Base64.decode(tail,der,0,2);
			if(rv!=-1)
				return der;
			else
				return new byte[0];
		}
		catch(Exception e)
		{
			return new byte[0];
		}
	}
	
	private OCSPRequestGenerator req = new OCSPRequestGenerator();
	
	/**
	 * Set only by getOCSPResponse; verifyResponse and getCertStatus return -3 while it is null.
	 */
	private OCSPResponse resp;
	private X509PubKeyCertificate vacert;
	private AlgorithmParameter vaparam;
	private X509PubKeyCertificate issuercert;
	private AlgorithmParameter issuerparam;
	
	/**
	 * Accuracy window in seconds, kept non-negative by setAccuracy and applied as a time offset
	 * when verifying and when looking up status.
	 */
	private int second;
	
	/**
	 * Filled by signRequest, or else by getOCSPResponse with the unsigned encoding; once non-empty
	 * it is reused by later calls.
	 */
	private  byte[] reqocts;
		
	public void setVACert(X509PubKeyCertificate vacert,AlgorithmParameter vaparam)
	{
		this.vacert=vacert;
		this.vaparam=vaparam;
	}
	public void setVACert(X509PubKeyCertificate vacert) {
		this.setVACert(vacert, null);
	}
	
	/**
	 * Accepts an issuer only once; a second call throws even with the same certificate. Version 3
	 * certificates need the keyCertSign bit and CA basic constraints; older versions are not
	 * checked.
	 */
	public void setIssuerCert(X509PubKeyCertificate cert, AlgorithmParameter param) throws BadCertException
	{
		if(issuercert != null)
			throw new BadCertException("issuer cert exist");
		try {
			if(cert.getVersion() == X509PubKeyCertificate.V3){
				long ku = cert.getKeyUsage();
				// keyCertSign
				if((ku & X509PubKeyCertificate.keyCertSign) == 0){
					throw new BadCertException("no keyCertSign");
				}
				BasicConstraints bc = cert.getBasicConstraints();
				if(null == bc || !bc.isCA()){
					throw new BadCertException("issuer not ca cert");
				}
			}
		} catch (DecodeException e) {
			throw new BadCertException("decode error");
		}
		this.issuercert = cert;
		this.issuerparam = param;
	}
	
	public void setIssuerCert(X509PubKeyCertificate cert) throws BadCertException {
		setIssuerCert(cert, null);
	}
	
	/**
	 * Affects only certificates added later, because each CertID is hashed when addCert runs.
	 * Returns false and keeps the earlier algorithm if algo is rejected.
	 */
	public boolean setHashAlgorithm(Algorithm algo)
	{
		return req.setHashAlgorithm(algo);
	}
	
	/**
	 * Requires setIssuerCert first. The generator then checks that cert names the issuer and
	 * verifies its signature with issuerparam before adding a CertID.
	 */
	public void addCert(X509PubKeyCertificate cert) throws BadCertException{
		
		if(null == issuercert)
			throw new BadCertException("isser cert not set");
		req.AddCert(issuercert, cert, issuerparam);
	}
	
	/**
	 * Stores the absolute value, so -300 and 300 both give a 300-second window.
	 */
	public void setAccuracy(int sec) {
		if(sec<0)
			second=-sec;
		else
			second=sec;
	}
	
	public void setNonce(SecureRandom rdm) {
		req.SetNonce(rdm);
	}

	public void signRequest(Signable signer,X509PubKeyCertificate cert,Algorithm algo)
	throws SignFailException
	{
		reqocts=req.sign(signer, cert, algo);
	}
	
	public OCSPResponse getOCSPResponse(String httpurl,boolean usepost)
	throws BadURLException
	{
		if(reqocts==null || reqocts.length==0)
			reqocts= req.encode();
		
		resp=OCSP.getOCSPResponse(httpurl,usepost, reqocts);
		// Non-successful responses come back without vacert or the issuer attached.
		if(resp.getStatus()!=OCSPResponse.SUCCESSFUL)
			return resp;
		
		if(vacert!=null)
			resp.setVACert(vacert,vaparam);
		resp.setIssuerCert(issuercert, issuerparam);
		return resp;	
	}
	
	public  int verifyResponse() 
	{
		if(resp==null)
			return -3;
		
		// Verification time is shifted forward by the window: with second = 300 it uses now plus
		// 300000 ms. The nonce is an empty array if setNonce was never called.
		Date t=new Date(new Date().getTime()+second*1000L);
		return resp.verify(t, true, req.getNonce());
	}
	
	public X509PubKeyCertificate getResponseSignCert()
	{
		if(resp==null)
			return null;
		return resp.getSignCert();
	}
	
	/**
	 * Returns -3 when there is no response, when cert's issuer name differs from the issuer's
	 * subject, or when its signature does not verify under the issuer key (verify must give
	 * exactly 1). Otherwise the response decides, using the current time and the window.
	 */
	public int getCertStatus(X509PubKeyCertificate cert,RevocationInfo revinfo) 	
	{
		if(resp==null)
			return -3;
		
		if(!issuercert.cert.getSubject().equals(cert.cert.getIssuer()))
			return -3;
		
		int rv=X509PubKeyCertificate.verify(cert.cert.getTBSCertificate(), cert.cert.getSignatureAlgorithm(), 
				cert.cert.getSignature().toDERBitString().getBytes(), issuercert.cert.getSubjectPublicKeyInfo(), issuerparam);
		if(rv!=1)
			return -3;
		return resp.getCertStatus(issuercert,cert.getSerialNumber(), new Date(), second, revinfo);
	}

	/**
	 * Skips the name and signature checks and looks up the serial directly.
	 */
	int getCertStatus(BigInteger sn,RevocationInfo revinfo) 	
	{
		if(resp==null)
			return -3;
		
		return resp.getCertStatus(issuercert,sn, new Date(), second, revinfo);
	}

	/**
	 * Uses SHA1 CertIDs and a 300-second window, signs with signCert under a fixed signature
	 * algorithm OID and asks for POST. Only VERIFY_SUCCESS or VERIFY_NONONCE lets it go on to the
	 * status lookup; other results give -1.
	 */
	public static int getOneCertResponse(
			String httpurl,
			X509PubKeyCertificate issuercert,
			X509PubKeyCertificate cert,
			X509PubKeyCertificate vacert,
			Signable signer,
			X509PubKeyCertificate signCert,
			boolean usenonce,
			SecureRandom rdm,
			RevocationInfo revinfo)
	throws BadURLException,
	BadCertException,
	SignFailException
	{
		OCSP ocsp=new OCSP();
		ocsp.setAccuracy(300);
		ocsp.setHashAlgorithm(MessageDigest.SHA1);
		ocsp.setIssuerCert(issuercert, null);
		if(vacert!=null)
			ocsp.setVACert(vacert, null);
		ocsp.addCert(cert);
		if(usenonce)
			ocsp.setNonce(rdm);
		
		ocsp.signRequest(signer, signCert, new Algorithm("1.2.840.113549.1.1.5"));
		ocsp.getOCSPResponse(httpurl,true);
		int rv=ocsp.verifyResponse();
		if(rv!=OCSPResponse.VERIFY_SUCCESS && rv!=OCSPResponse.VERIFY_NONONCE)
			return -1;

		return ocsp.getCertStatus(cert.getSerialNumber(), revinfo);
	}

	/**
	 * Unsigned variant with caller-chosen hash and key parameters. Only VERIFY_SUCCESS lets it go
	 * on, so VERIFY_NONONCE also gives -1.
	 */
	public static int getOneCertResponse(String httpurl,
	                                     Algorithm algo,
		    	                         X509PubKeyCertificate issuercert,
		    	                         AlgorithmParameter issuerparam,
		    	                         X509PubKeyCertificate cert,
		    	                         X509PubKeyCertificate vacert,
		    	                         AlgorithmParameter vaparam,
				                         boolean usenonce,
				                         SecureRandom rdm,
				                         RevocationInfo revinfo)
	throws BadURLException,
	BadCertException
	{
		OCSP ocsp=new OCSP();
		ocsp.setAccuracy(300);
		ocsp.setHashAlgorithm(algo);
		ocsp.setIssuerCert(issuercert, issuerparam);
		if(vacert!=null)
			ocsp.setVACert(vacert, vaparam);
		ocsp.addCert(cert);
		if(usenonce)
			ocsp.setNonce(rdm);
		
		ocsp.getOCSPResponse(httpurl,true);
		int rv=ocsp.verifyResponse();
		if(rv!=OCSPResponse.VERIFY_SUCCESS)
			return -1;

		return ocsp.getCertStatus(cert.getSerialNumber(), revinfo);
	}
	
	/**
	 * SHA1, no key parameters and a fresh SecureRandom for the nonce.
	 */
	public static int getOneCertResponse(
			String httpurl,
			X509PubKeyCertificate issuercert,
			X509PubKeyCertificate cert,
			X509PubKeyCertificate vacert,
			boolean usenonce,
			RevocationInfo revinfo)
	throws BadURLException,
	BadCertException
	{
		return getOneCertResponse(httpurl,
				                  MessageDigest.SHA1,
				                  issuercert,
				                  null,
				                  cert,
				                  vacert,
				                  null,
				                  usenonce,
				                  new SecureRandom(),
				                  revinfo);
	}
	
	public static int getOneCertResponse(
			String httpurl,
			X509PubKeyCertificate issuercert,
			X509PubKeyCertificate cert,
			X509PubKeyCertificate vacert,
			boolean usenonce,
			SecureRandom rdm,
			RevocationInfo revinfo)
	throws BadURLException,
	BadCertException
	{
		return getOneCertResponse(httpurl,
				                  MessageDigest.SHA1,
				                  issuercert,
				                  null,
				                  cert,
				                  vacert,
				                  null,
				                  usenonce,
				                  rdm,
				                  revinfo);
	}
	
	/**
	 * Passes a null RevocationInfo to the status lookup.
	 */
	public static int getOneCertResponse(
			String httpurl,
			X509PubKeyCertificate issuercert,
			X509PubKeyCertificate cert,
			X509PubKeyCertificate vacert,
			boolean usenonce,
			SecureRandom rdm)
	throws BadURLException,
	BadCertException
	{
		return getOneCertResponse(httpurl,
				                  MessageDigest.SHA1,
				                  issuercert,
				                  null,
				                  cert,
				                  vacert,
				                  null,
				                  usenonce,
				                  rdm,
				                  null);
	}
	
	public static int getOneCertResponse(
			String httpurl,
			X509PubKeyCertificate issuercert,
			X509PubKeyCertificate cert,
			X509PubKeyCertificate vacert,
			boolean usenonce)
	throws BadURLException,
	BadCertException
	{
		return getOneCertResponse(httpurl,
				                  MessageDigest.SHA1,
				                  issuercert,
				                  null,
				                  cert,
				                  vacert,
				                  null,
				                  usenonce,
				                  new SecureRandom(),
				                  null);
	}
}
