/*
 * Collects certificates and CRLs and encodes them as a CMS SignedData that has no content and no
 * signers, wrapped in an outer ContentInfo. addCert and addCRL append to two lists and can skip an
 * entry whose DER encoding equals one already held. encode reads the lists in insertion order and
 * can be called any number of times.
 */
package net.belrerix.secuInter.server;

import java.util.ArrayList;
import java.util.Arrays;

import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.cms.AlgorithmIdentifiers;
import net.belrerix.asn1.cms.CertificateSet;
import net.belrerix.asn1.cms.ContentInfo;
import net.belrerix.asn1.cms.RevocationInfoChoices;
import net.belrerix.asn1.cms.SignedData;
import net.belrerix.asn1.cms.SignerInfos;
import net.belrerix.asn1.x509.CertificateList;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.secuInter.X509CRL;
import net.belrerix.secuInter.X509PubKeyCertificate;

/**
 * 退化SignedData结构
 */
public class DegeneratedSignedData
{
	/**
	 * These lists hold X509PubKeyCertificate and X509CRL objects in the order added; encode casts
	 * each element to that type.
	 */
	ArrayList certs = new ArrayList();
	ArrayList crls = new ArrayList();
	
	/**
	 * 添加CRL
	 * @param crl CRL对象
	 * @param duplicate true：不查证重复性；false：查证重复性（如果出现重复则丢弃）
	 */
	public void addCRL(X509CRL crl,boolean duplicate)
	{
		if(duplicate)
		{
			crls.add(crl);
			return;
		}
		
		// The duplicate test compares DER encodings byte for byte against every stored CRL, so
		// each add re-encodes every entry already held.
		byte[] crlocts1 = crl.getEncodeValue();
		for(int i = 0; i < crls.size(); i++)
		{
			byte[] crlocts2 = ((X509CRL)crls.get(i)).getEncodeValue();
			if(Arrays.equals(crlocts1,crlocts2))
			{
				return;
			}
		}
		crls.add(crl);
	}
	
	/**
	 * 添加证书
	 * @param cert 证书对象
	 * @param duplicate true：不查证重复性；false：查证重复性（如果出现重复则丢弃）
	 */
	public void addCert(X509PubKeyCertificate cert,boolean duplicate)
	{
		if(duplicate)
		{
			certs.add(cert);
			return;
		}
		
		byte[] certocts1 = cert.getEncodeValue();
		for(int i = 0; i < certs.size(); i++)
		{
			byte[] certocts2 = ((X509PubKeyCertificate)certs.get(i)).getEncodeValue();
			if(Arrays.equals(certocts1,certocts2))
			{
				return;
			}
		}
		certs.add(cert);
	}
	
	/**
	 * 对DegeneratedSignedData编码
	 * @return 返回编码后的字节数组
	 */
	public byte[] encode()
	{
		// The digest algorithms and signer infos stay empty and the inner ContentInfo gets no
		// content, so only the certificate and CRL sets carry data.
		AlgorithmIdentifiers digestAlgorithms = new AlgorithmIdentifiers();
		ContentInfo contentInfo = new ContentInfo(
		        new DERObjectIdentifier("1.2.840.113549.1.7.1"), null);
		// certificates and revs stay null when their list is empty, instead of becoming empty
		// sets.
		CertificateSet certificates = null;
		int i;
		if(certs.size() > 0)
		{
			certificates = new CertificateSet();
			for(i = 0; i < certs.size(); i++)
			{
				X509CertificateStructure cert = ((X509PubKeyCertificate)certs.get(i)).getX509CertificateStructure();
				certificates.add(cert);
			}
		}
		RevocationInfoChoices revs = null;
		if(crls.size() > 0)
		{
			revs = new RevocationInfoChoices();
			for(i = 0; i < crls.size(); i++)
			{
				CertificateList crl = ((X509CRL)crls.get(i)).getCertificateList();
				revs.add(crl);
			}
		}
		SignerInfos signerInfos = new SignerInfos();
		SignedData signeddata = new SignedData(digestAlgorithms,contentInfo,certificates,revs,signerInfos);
		// The SignedData is wrapped in a second ContentInfo with a different type OID, and the
		// whole structure is DER-encoded.
		ContentInfo contentInfo2 = new ContentInfo(
		        new DERObjectIdentifier("1.2.840.113549.1.7.2"), signeddata);
		return DEROutputStream.DEREncode(contentInfo2);
	}

}
