/*
 * Handles each HTTP exchange by its operation query parameter. A PKIOperation message, taken from
 * the POST body or the message parameter, goes through SCEPRequestProcessor; answer then picks the
 * reply by message type, and gen builds the signed response. Certificates and CRLs are DER
 * structures put together by issue and crl and signed by sign with the CA key. The issued map, the
 * pending map and the serial counter carry state from one request to the next, so a poll or a
 * GetCert finds only what an earlier request left there. start must run before getPort or stop,
 * which use the server it creates.
 */
package net.belrerix.secuInter.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERBitString;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERNull;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.pkcs.CertificationRequest;
import net.belrerix.asn1.pkcs.CertificationRequestInfo;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.Time;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.jce.KeyStoreSignAndDecrypt;
import net.belrerix.jce.SimpleKeyStore;
import net.belrerix.secuInter.Algorithm;
import net.belrerix.secuInter.X509CRL;
import net.belrerix.secuInter.X509PubKeyCertificate;

/**
	SCEP server example: answers GetCACaps, GetCACert and PKIOperation over HTTP on localhost,
	with the CA certificate and key of a keystore.
	A PKCSReq whose challenge password is the server's one is issued at once, one whose challenge
	password is "pending" stays pending until the client polls (GetCertInitial) and is issued then,
	any other is refused (badRequest). GetCert answers a certificate issued here by its serial
	number, GetCRL an empty CRL of the CA.
	<br>Usage: SCEPServerExample keystore storepass keypass alias challenge port [caps]
	<br>caps: the GetCACaps answer, comma separated (default AES,DES3,SHA-256,POSTPKIOperation).
*/
public class SCEPServerExample implements HttpHandler{

	/**
	 * The well-known sha256WithRSAEncryption OID, used both inside each signed structure and in
	 * the wrapper around it.
	 */
	private static final String SHA256RSA="1.2.840.113549.1.1.11";

	private X509PubKeyCertificate		caCert;
	private KeyStoreSignAndDecrypt		ca;
	private String				challenge;
	private String				caps;
	private SecureRandom			rdm=new SecureRandom();
	private SCEPResponseGenerator		gen=new SCEPResponseGenerator();
	private HashMap				issued=new HashMap();	//serial number -> certificate
	private HashMap				pending=new HashMap();	//transaction id -> request
	/**
	 * Starts at the startup time in milliseconds and is pre-incremented for each certificate, so
	 * serials rise and the first one is the startup time plus one.
	 */
	private long				serial=System.currentTimeMillis();
	private HttpServer			server;

	public SCEPServerExample(String keystore,String storepass,String keypass,String alias,String challenge,String caps) throws Exception
	{
		SimpleKeyStore ks=new SimpleKeyStore();
		ks.open(keystore,storepass);
		X509Certificate cert=(X509Certificate)ks.getCertificate(alias);
		if(cert==null)
			throw new IllegalArgumentException("no certificate under alias "+alias);
		caCert=new X509PubKeyCertificate(cert);
		ca=new KeyStoreSignAndDecrypt(keystore,storepass,keypass);
		this.challenge=challenge;
		// GetCACaps wants one capability per line: "AES,DES3" becomes "AES" and "DES3" on two
		// lines.
		this.caps=caps.replace(',','\n');
	}

	/**
		Serve on 127.0.0.1 at port (0: a free one).
	*/
	public void start(int port) throws IOException
	{
		// Bound to the loopback address only; a backlog of 0 leaves the queue length to the system
		// default.
		server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),port),0);
		// The root context matches every path, so the /scep that main prints works, as would any
		// other path.
		server.createContext("/",this);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException
	{
		try{
			// A missing query or operation gives null, which matches no branch and ends in the 404
			// reply.
			String op=param(ex,"operation");
			if("GetCACaps".equals(op))
				reply(ex,200,"text/plain",caps.getBytes("US-ASCII"));
			else if("GetCACert".equals(op))
				reply(ex,200,"application/x-x509-ca-cert",caCert.getEncodeValue());
			else if("PKIOperation".equals(op))
			{
				byte[] resp;
				try{
					SCEPRequestProcessor req;
					if(ex.getRequestMethod().equals("POST"))
						req=new SCEPRequestProcessor(ex.getRequestBody(),caCert,ca);
					else
						req=new SCEPRequestProcessor(param(ex,"message"),caCert,ca);
					resp=answer(req);
				}catch(SCEPReqProcException e)
				{
					System.out.println("bad request: "+e.getMessage());
					// A request too broken for a signed reply gets a plain 400; any other gets a
					// signed SCEP error built from the exception.
					if(!e.canGenerateResp())
					{
						reply(ex,400,"text/plain",e.getMessage().getBytes("UTF-8"));
						return;
					}
					resp=gen.generatorErrorResp(caCert,ca,e,rdm);
				}
				reply(ex,200,"application/x-pki-message",resp);
			}
			else
				reply(ex,404,"text/plain","unknown operation".getBytes("US-ASCII"));
		}catch(Exception e)
		{
			e.printStackTrace();
			// Any other failure, including one while building a response, becomes a 500 with the
			// exception's text.
			reply(ex,500,"text/plain",String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private byte[] answer(SCEPRequestProcessor req) throws Exception
	{
		String transId=req.gettransactionID();
		if(req.getMessageType()==SCEPType.PKCSReq)
		{
			SCEPPKCS10 p10=req.getPKCS10CertReq();
			String pwd=p10.getChallengePassword();
			System.out.println("PKCSReq "+transId+" from "+p10.getSubjectName(true,null));
			// A request whose verify fails, or whose password is neither the challenge nor
			// "pending", falls through to badRequest; a null password matches neither.
			if(p10.verify()&&challenge.equals(pwd))
				return success(req,issue(p10),null);
			if(p10.verify()&&"pending".equals(pwd))
			{
				// Keyed by transaction id: a second pending request with the same id replaces the
				// first.
				pending.put(transId,p10);
				return gen.generatorPendingResp(caCert,ca,req,rdm);
			}
			return gen.generatorErrorResp(caCert,ca,SCEPType.badRequest,req,rdm);
		}
		if(req.getMessageType()==SCEPType.GetCertInitial)
		{
			System.out.println("GetCertInitial "+transId+" for "+req.getPKCSGetCertInitial().getSubject().ToString(true,null));
			// Removed on the first poll, so the certificate is issued then, and a repeated poll
			// with the same id gets badCertId.
			SCEPPKCS10 p10=(SCEPPKCS10)pending.remove(transId);
			if(p10==null)
				return gen.generatorErrorResp(caCert,ca,SCEPType.badCertId,req,rdm);
			return success(req,issue(p10),null);
		}
		if(req.getMessageType()==SCEPType.GetCert)
		{
			System.out.println("GetCert "+req.getPKCSGetCert().getSerialNumber());
			// Looks up only certificates that issue has made since this object was created.
			X509PubKeyCertificate cert=(X509PubKeyCertificate)issued.get(req.getPKCSGetCert().getSerialNumber());
			if(cert==null)
				return gen.generatorErrorResp(caCert,ca,SCEPType.badCertId,req,rdm);
			return success(req,cert,null);
		}
		//GetCRL: the other types are refused by SCEPRequestProcessor
		System.out.println("GetCRL "+req.getPKCSGetCRL().getIssuer().ToString(true,null));
		// Only a CRL request that names this CA's subject as issuer gets the CRL.
		if(!req.getPKCSGetCRL().getIssuer().equals(caCert.getX509CertificateStructure().getSubject()))
			return gen.generatorErrorResp(caCert,ca,SCEPType.badCertId,req,rdm);
		return success(req,null,crl());
	}

	private byte[] success(SCEPRequestProcessor req,X509PubKeyCertificate cert,X509CRL crl) throws Exception
	{
		// The degenerate SignedData carries just the certificate or just the CRL, whichever is
		// non-null.
		DegeneratedSignedData content=new DegeneratedSignedData();
		if(cert!=null)
			content.addCert(cert,true);
		if(crl!=null)
			content.addCRL(crl,true);
		return gen.generatorSuccessResp(caCert,ca,req,content,req.getencCert(),rdm);
	}

	/**
		A certificate of the CA for the subject and public key of the request, valid for a year.
	*/
	private X509PubKeyCertificate issue(SCEPPKCS10 p10) throws Exception
	{
		// The request is parsed again from its encoding to reach its subject name and
		// SubjectPublicKeyInfo, which go into the certificate unchanged.
		ASN1InputStream in=new ASN1InputStream(new ByteArrayInputStream(p10.getEncodeValue()));
		CertificationRequestInfo info=new CertificationRequest((ASN1Sequence)in.readObject()).getCertificationRequestInfo();
		BigInteger sn=BigInteger.valueOf(++serial);
		long now=System.currentTimeMillis();
		ASN1EncodableVector validity=new ASN1EncodableVector();
		validity.add(new Time(new Date(now)));
		// The L keeps the product in long: 365*24*3600*1000 is 31,536,000,000, beyond the int
		// range.
		validity.add(new Time(new Date(now+365L*24*3600*1000)));
		// Fields go in TBSCertificate order: serial, signature algorithm, issuer, validity,
		// subject, public key. With no version field, the certificate reads as version 1.
		ASN1EncodableVector tbs=new ASN1EncodableVector();
		tbs.add(new DERInteger(sn));
		tbs.add(signAlgorithm());
		tbs.add(caCert.getX509CertificateStructure().getSubject());
		tbs.add(new DERSequence(validity));
		tbs.add(info.getSubject());
		tbs.add(info.getSubjectPublicKeyInfo());
		X509PubKeyCertificate cert=new X509PubKeyCertificate(new X509CertificateStructure(sign(tbs)));
		// Recorded under its serial so a later GetCert can return it.
		issued.put(sn,cert);
		return cert;
	}

	/**
		An empty CRL of the CA, next update in a day.
	*/
	private X509CRL crl() throws Exception
	{
		long now=System.currentTimeMillis();
		// TBSCertList fields in order: signature algorithm, issuer, thisUpdate, nextUpdate; no
		// revoked entries are added.
		ASN1EncodableVector tbs=new ASN1EncodableVector();
		tbs.add(signAlgorithm());
		tbs.add(caCert.getX509CertificateStructure().getSubject());
		tbs.add(new Time(new Date(now)));
		tbs.add(new Time(new Date(now+24L*3600*1000)));
		// Encoded and then parsed back, because X509CRL is built from a stream.
		return new X509CRL(new ByteArrayInputStream(DEROutputStream.DEREncode(sign(tbs))));
	}

	private AlgorithmIdentifier signAlgorithm()
	{
		return new AlgorithmIdentifier(new DERObjectIdentifier(SHA256RSA),new DERNull());
	}

	//SEQUENCE { tbs, signatureAlgorithm, signature }, signed with the CA key
	private DERSequence sign(ASN1EncodableVector tbs) throws Exception
	{
		// The DER encoding of this sequence is what gets signed, so the same object is then placed
		// in the outer sequence.
		DERSequence tbsseq=new DERSequence(tbs);
		byte[] signature=ca.sign(caCert,new Algorithm(SHA256RSA),DEROutputStream.DEREncode(tbsseq));
		ASN1EncodableVector v=new ASN1EncodableVector();
		v.add(tbsseq);
		v.add(signAlgorithm());
		v.add(new DERBitString(signature));
		return new DERSequence(v);
	}

	private static String param(HttpExchange ex,String name) throws IOException
	{
		String query=ex.getRequestURI().getRawQuery();
		if(query==null)
			return null;
		String[] pairs=query.split("&");
		for(int i=0;i<pairs.length;i++)
		{
			// Scans the raw pairs and decodes only the matching value; the first pair with that
			// name wins, and pairs with no '=' or an empty name are skipped.
			int eq=pairs[i].indexOf('=');
			if(eq>0&&pairs[i].substring(0,eq).equals(name))
				return URLDecoder.decode(pairs[i].substring(eq+1),"UTF-8");
		}
		return null;
	}

	private static void reply(HttpExchange ex,int status,String type,byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type",type);
		// The length is fixed from body.length, and the single write that follows fills it
		// exactly.
		ex.sendResponseHeaders(status,body.length);
		OutputStream out=ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception
	{
		if(args.length<6)
		{
			System.out.println("Usage: SCEPServerExample keystore storepass keypass alias challenge port [caps]");
			return;
		}
		SCEPServerExample example=new SCEPServerExample(args[0],args[1],args[2],args[3],args[4],
			args.length>6?args[6]:"AES,DES3,SHA-256,POSTPKIOperation");
		example.start(Integer.parseInt(args[5]));
		// getPort reports the real port, which matters when port 0 was given to ask for a free
		// one.
		System.out.println("SCEP server on http://127.0.0.1:"+example.getPort()+"/scep");
	}
}
