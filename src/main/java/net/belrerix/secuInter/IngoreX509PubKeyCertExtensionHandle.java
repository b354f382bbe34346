/*
 * Accepts only the extension whose OID equals the one given at construction, returning 1; any
 * other returns -1.
 */
package net.belrerix.secuInter;

public class IngoreX509PubKeyCertExtensionHandle implements
		X509PubKeyCertExtensionHandle {
	private String oid;
	
	public IngoreX509PubKeyCertExtensionHandle(String oid) {
		this.oid = oid; 
	}
	public void setCert(X509PubKeyCertificate cert) {
	}

	public int ProcExtension(FullExtensionObject ext) {
		if(ext.getExtensionOID().equals(oid))
			return 1;
		else
			return -1;
	}

}
