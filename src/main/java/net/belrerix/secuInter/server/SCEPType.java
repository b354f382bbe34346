/*
 * Integer SCEP codes: pkiStatus values, failInfo reasons and message types. The groups reuse
 * values, for example SUCCESS and badAlg are both 0, so context decides meaning.
 */
package net.belrerix.secuInter.server;

public interface SCEPType {
	public final static int SUCCESS=0;
	public final static int FAILURE=2;
	public final static int PENDING=3;

	public final static int badAlg=0;
	public final static int badMessageCheck=1;
	public final static int badRequest=2;
	public final static int badTime=3;
	public final static int badCertId=4;
	
	public final static int CertRep=3;
	public final static int GetCRL=22;
	public final static int GetCert=21;
	public final static int GetCertInitial=20;
	public final static int PKCSReq=19;
}
