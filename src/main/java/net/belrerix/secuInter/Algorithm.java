/*
 * Holds an algorithm as an OID string plus a parameter object, and converts between that form and
 * ASN.1 AlgorithmIdentifier values. Built from an AlgorithmIdentifier, it accepts absent, NULL or
 * octet-string parameters for any OID, and structured parameters only for the DSA parameter set p,
 * q, g. Two package-level helpers map a signature OID either to an encodable identifier or to the
 * digest Algorithm it implies. Both reject every OID outside a fixed list.
 */
package net.belrerix.secuInter;

import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERNull;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.DSAParameter;
import net.belrerix.secuInter.parameter.DSSParameter;
import net.belrerix.secuInter.parameter.NULLParameter;
import net.belrerix.secuInter.parameter.OctetsParameter;

/**
 * 算法。本类直接存储算法名称的OID表示及算法参数。
 *
 */
public class Algorithm {

	private String oid;
	/**
	 * Never null: every constructor and setParameter replace a null parameter with a
	 * NULLParameter, so getParameter always returns an object.
	 */
	private AlgorithmParameter param;
	
	public Algorithm(String oid,AlgorithmParameter param){
		this.oid = oid;
		if(param==null)
			this.param = new NULLParameter();
		else
			this.param = param;
	}
	
	public Algorithm(String oid){
		this.oid = oid;
		this.param = new NULLParameter();
	}
	
	
	/**
	 * 由AlgorithmIdentifier形成算法。
	 * @param algo 算法标识。
	 * @throws BadAlgorithmException 算法标识为空或参数不受支持。
	 */
	public Algorithm(AlgorithmIdentifier algo) throws BadAlgorithmException{
		if(algo==null)
			throw new BadAlgorithmException("null AlgorithmIdentifier");


		if(algo.getObjectId()==null)
			throw new BadAlgorithmException("null AlgorithmIdentifier OID");
		
		oid = algo.getObjectId().getId();
		
		DEREncodable derparam = algo.getParameters();
		
		// The checks run in this order, so an absent parameter, a NULL parameter or an octet
		// string is accepted for any OID before the OID itself is examined.
		if(derparam==null)
			param = new NULLParameter();
		else if(derparam instanceof DERNull)
			param = new NULLParameter();
		else if(derparam instanceof ASN1OctetString)
			param = new OctetsParameter(((ASN1OctetString)derparam).getOctets());
		else if(oid.equals("1.2.840.10040.4.1")){
			if(derparam instanceof DSAParameter){
				DSAParameter derdsaparam = (DSAParameter)derparam;
				param = new DSSParameter(derdsaparam.getP(),derdsaparam.getQ(),derdsaparam.getG());
			}
			else if(derparam instanceof ASN1Sequence){
				DSAParameter derdsaparam = new DSAParameter((ASN1Sequence)derparam);
				param = new DSSParameter(derdsaparam.getP(),derdsaparam.getQ(),derdsaparam.getG());
			}
			else
				throw new BadAlgorithmException("bad DSA Param");
		}
		else
			throw new BadAlgorithmException("unsuported AlgorithmIdentifier");		

		
	}
	
	public String getId(){
		return oid;
	}
	
	public AlgorithmParameter getParameter(){
		return param;
	}
	
	public void setParameter(AlgorithmParameter param){
		if(param==null)
			this.param = new NULLParameter();
		else
			this.param = param;
	}
	
	/**
	 * The stored parameter is ignored here; the OID alone decides the encoding.
	 */
	static AlgorithmIdentifier ToSignAlgorithmIdentifier(Algorithm algo) throws BadAlgorithmException{
		
		String oid = algo.getId();

		// The seven OIDs that ToJCEAlgo maps to RSA signatures are encoded with an explicit DER
		// NULL parameter.
		if(oid.equals("1.2.840.113549.1.1.2") ||
				oid.equals("1.2.840.113549.1.1.4") ||
				oid.equals("1.2.840.113549.1.1.5") ||
				oid.equals("1.2.840.113549.1.1.14") ||
				oid.equals("1.2.840.113549.1.1.11") ||
				oid.equals("1.2.840.113549.1.1.12") ||
				oid.equals("1.2.840.113549.1.1.13")){
			return new AlgorithmIdentifier(new DERObjectIdentifier(oid),new DERNull());
		}
		else if(oid.equals("1.2.840.10040.4.3") ||
				oid.equals("1.2.840.10045.4.1"))
			return new AlgorithmIdentifier(new DERObjectIdentifier(oid));
		else
			throw new BadAlgorithmException("unsupported sign algorithm");
			
	}
	
	/**
	 * Returns the shared MessageDigest constant for the digest that a signature OID implies. Both
	 * the DSA and ECDSA OIDs give SHA1, and SSLRSASign is rejected here although DTCSP.getMD
	 * accepts it.
	 */
	static Algorithm 
	SignAlgorithmToHashAlgorithm(Algorithm signalgo) throws BadAlgorithmException{
		
		String oid = signalgo.getId();
		
		if(oid.equals("1.2.840.113549.1.1.2"))
			return MessageDigest.MD2;
		else if(oid.equals("1.2.840.113549.1.1.4"))
			return MessageDigest.MD5;
		else if(oid.equals("1.2.840.113549.1.1.5") ||
				oid.equals("1.2.840.10040.4.3") ||
				oid.equals("1.2.840.10045.4.1"))
			return MessageDigest.SHA1;
		else if(oid.equals("1.2.840.113549.1.1.14"))
			return MessageDigest.SHA224;
		else if(oid.equals("1.2.840.113549.1.1.11"))
			return MessageDigest.SHA256;
		else if(oid.equals("1.2.840.113549.1.1.12"))
			return MessageDigest.SHA384;
		else if(oid.equals("1.2.840.113549.1.1.13"))
			return MessageDigest.SHA512;
		else
			throw new BadAlgorithmException("unsupported sign algorithm");
	}

}
