/*
 * Reads an X.509 certificate from a fixed path and prints each non-critical extension value. Three
 * listed extensions are decoded by getString, which strips two DER tag-length headers using
 * getStringLength; the rest are decoded raw as UTF-8.
 */
package net.belrerix.secuInter.test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

public class Untitled1 {

	public static int addOne(int a) throws Exception{
		a = a+1;
		return a;
	}
	
//	获取的是包括类型的编码或更长的字符串，需要调用两次
	public static String getString(byte[] ids)throws Exception{
		// The outer header wraps the extension value, so b0 starts at the inner tag. Input needs
		// at least two bytes, because getStringLength reads index 1.
		int byteLength = getStringLength(ids);
		byte[] b0 = new byte[ids.length-byteLength];
		for(int j = 0;j < ids.length-byteLength;j++){
			b0[j] = ids[j+byteLength];
		}
		String charSet = "UTF-8";
		// An inner tag byte of 0x04 selects GBK; any other tag decodes as UTF-8.
		if(b0[0]==0x04){
			charSet="GBK";
		}
		else{
			charSet="UTF-8";
		}
		int byteLength1 = getStringLength(b0);
		byte[] b1 = new byte[b0.length-byteLength1];
		for(int j = 0;j < b0.length-byteLength1;j++){
			b1[j] = b0[j+byteLength1];
		}
		return new String(b1,charSet);
	}
	
	// 计算TLV头部（标签加长度字节）的长度
	public static int getStringLength(byte[] idsByte)
	{
		int[] bits =new int[8];
		for(int z=0;z<8;z++)
	        {
	            // Masking with a single bit discards the sign extension of the byte, so each
	            // bits[z] ends up as 0 or 1.
	            char bit=1;
	            bit<<=(z);
	            bit&=idsByte[1];
	            bit>>=z;
	            bits[z]=bit;
	        }
	
		// In the short form the header is a tag byte plus one length byte. When bit 7 of the
		// length byte is set, its low seven bits count the extra length bytes that follow.
		int byteLength =2;
		if(bits[7]==1)
		{
			// Example: length byte 0x82 sets bits 7 and 1, giving 2 + 2 = 4 header bytes, while
			// 0x30 leaves bit 7 clear and stays at 2.
			byteLength =2+bits[0]+bits[1]*2+bits[2]*4+bits[3]*8+bits[4]*16+bits[5]*32+bits[6]*64;
		}
		
		return byteLength;
	}
	
	
	public static void main(String[] args) {
		
		new Untitled1();
		
		try {
			
			test();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void test() throws Exception{
		int count = 1;
		count = addOne(count);
		InputStream inStrm = new FileInputStream("c:/temp/6.cer");
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert;
		try {
			cert = (X509Certificate) cf.generateCertificate(inStrm);
		} finally {
			inStrm.close();
		}
		String criticalValue = "";
		Set critSet = cert.getCriticalExtensionOIDs();
		if (critSet != null && !critSet.isEmpty()) {
			Iterator i = critSet.iterator();
			while (i.hasNext()) {
				String oid = (String) i.next();
				// Each pass overwrites criticalValue, so only the last critical extension is kept.
				criticalValue = new String(cert.getExtensionValue(oid), "gbk" );
			}
		}
		critSet = cert.getNonCriticalExtensionOIDs();
		if (critSet != null && !critSet.isEmpty()) {
			Iterator i = critSet.iterator();
			while (i.hasNext()) {
				String oid = (String) i.next();
				String value = "";
				if(oid.equalsIgnoreCase("1.3.6.1.4.1.18760.1.12.4")
						||oid.equalsIgnoreCase("1.3.6.1.4.1.18760.1.12.3")
						||oid.equalsIgnoreCase("1.3.6.1.4.1.18760.1.12.2")){
						byte[] b = cert.getExtensionValue(oid);
						// Values of four bytes or fewer skip getString and print as an empty
						// string.
						if(b.length>4){
							value = getString(b);
						}
						System.out.println("getNonCriticalExtensionOIDs="+oid+"+++value+++"+value);
				}else {
					// Decoded as-is, with the DER header bytes included in the text.
					value = new String(cert.getExtensionValue(oid), "UTF-8" );
					System.out.println("getNonCriticalExtensionOIDs="+oid+"+++value+++"+value);
				}
			}
			System.out.println("okkkk");
		}
		
		
	}

}
