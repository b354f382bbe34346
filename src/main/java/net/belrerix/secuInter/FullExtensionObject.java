package net.belrerix.secuInter;

import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.x509.X509Extension;

public class FullExtensionObject {
	private String extoid;
	private boolean critical;
	
	//扩展项的原始编码
	private byte[] extval;
	
	/**
	 * 用给定的扩展项内容生成扩展项
	 * @param extoid 扩展项OID字符串
	 * @param critical 扩展项是否关键
	 * @param extobj 扩展项的内容对象
	 * @throws IllegalArgumentException 扩展项OID字符串不合法
	 */
	public FullExtensionObject(String extoid, boolean critical, ExtensionObject extobj) {
		try {
			// The object is built only to check the OID. Any parse error becomes
			// IllegalArgumentException.
			new DERObjectIdentifier(extoid);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("bad oid");
		}
		
		this.extoid = extoid;
		this.critical = critical; 
		// The encoded bytes are stored as returned, with no copy.
		this.extval = extobj.encode();
	}
	
	/**
	 * 用给定的扩展项内容生成扩展项
	 * @param extoid 扩展项OID字符串
	 * @param critical 扩展项是否关键
	 * @param extvalue 扩展项的原始内容(DER编码)
	 * @throws IllegalArgumentException 扩展项OID字符串不合法
	 */
	public FullExtensionObject(String extoid, boolean critical, byte[] extvalue) {
		try {
			new DERObjectIdentifier(extoid);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("bad oid");
		}		
		
		this.extoid = extoid;
		this.critical = critical; 
		// The copy keeps later changes to the caller's array out of this extension. A null value
		// throws NullPointerException.
		this.extval = new byte[extvalue.length];
		System.arraycopy(extvalue, 0, this.extval, 0, extvalue.length);
	}

	/**
	 * Unlike the public constructors, this one does not check the OID.
	 */
	FullExtensionObject(X509Extension ext) {
		this.extoid = ext.getExtIdString();
		this.critical = ext.isCritical();
		this.extval = ext.getValue().getOctets();
	}
	
	/**
	 * 获取扩展项的OID字符串
	 * @return 扩展项OID字符串
	 */
	public String getExtensionOID() {
		return extoid;
	}
	
	/**
	 * 获取扩展项是否关键
	 * @return 扩展项是否关键
	 */
	public boolean IsCritical() {
		return critical;
	}
	
	/**
	 * 获取扩展项的原始内容(DER编码)
	 * @return 扩展项的原始内容
	 */
	public byte[] getExtensionValue() {
		return extval;
	}
	
	X509Extension ToX509Extension() {
		// The stored bytes become the extension's OCTET STRING value.
		return new X509Extension(extoid, critical,
				new DEROctetString(extval));
	}
}
