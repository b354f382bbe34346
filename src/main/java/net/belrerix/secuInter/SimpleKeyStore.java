/*
 * Wraps a JKS keystore file. A constructor records the file name and store password, open builds
 * the in-memory KeyStore from that file or starts an empty one, and the query, import and delete
 * methods then work on that object, so open must run before them; close writes the whole store
 * back over the file. genKeyStore, genCertReq, importCertToKeyStore and importChainToCacerts
 * instead run the external keytool command directly on files, passing passwords through
 * environment variables. A store opened before such a call does not see its changes, and closing
 * that store afterwards overwrites them.
 */
package net.belrerix.secuInter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * 提供托管对象证书与密钥的简单力实现。 <BR>
 * <BR>
 * <B>注意：</B> 使用java实现的JKS安全问题不是该软件的责任。：）
 * 
 */

public class SimpleKeyStore extends net.belrerix.jce.SimpleKeyStore {

	/**
	 * The char copy of storePwd is used both to load and save the file and, turned back into a
	 * String, as keytool's STOREPASS.
	 */
	public SimpleKeyStore (String keystorefilename, String storePwd) {
		filename = keystorefilename;
		this.storePwd = storePwd.toCharArray();
		keystoretype = "JKS";
	}

	/**
	 * Takes the file name from the keystorefile property and the password from keypassword; main
	 * sets both before calling this constructor.
	 */
	public SimpleKeyStore () {
		PropertyFile prop = new PropertyFile ();
		filename = prop.getProperty("keystorefile");
		storePwd = prop.getProperty("keypassword").toCharArray ();
		keystoretype = "JKS";
	}

	/**
	 * Visits every alias and keeps the certificate of each entry that has one; a key entry gives
	 * the first certificate of its chain and an entry without a certificate gives null, which is
	 * skipped. The iterator runs over a list built at call time, so later changes to the store do
	 * not show in it.
	 */
	public Iterator cetificates () throws KeyStoreException {
		ArrayList arraylist = new ArrayList ();
		Enumeration enumeration = keystore.aliases ();
		while (enumeration.hasMoreElements ()) {
			String alias = (String) enumeration.nextElement ();
			Certificate certificate = keystore.getCertificate (alias);
			if (certificate != null) {
				arraylist.add (certificate);
			}
		}
		return arraylist.iterator ();
	}

	/**
	 * Writes the whole in-memory store over the file using storePwd; the KeyStore object stays
	 * usable and can be saved again.
	 */
	public void close () throws KeyStoreException, IOException,
			NoSuchAlgorithmException, CertificateException {
		FileOutputStream fileoutputstream = new FileOutputStream (filename);
		keystore.store (fileoutputstream, storePwd);
		fileoutputstream.close ();
	}

	/**
	 * Finds the alias of the entry matching the certificate; an unknown certificate is silently
	 * ignored, whereas delCert(String) passes the alias straight to deleteEntry.
	 */
	public void delCert (Certificate certificate) throws KeyStoreException {
		String alias = keystore.getCertificateAlias (certificate);
		if (alias != null) {
			keystore.deleteEntry (alias);
		}
	}

	public void delCert (String alias) throws KeyStoreException {
		keystore.deleteEntry (alias);
	}

	/**
	 * Runs keytool -certreq for the key under alias servername, writing a SHA256withRSA request to
	 * serverreq.csr in the working directory; password unlocks that private key. Every failure,
	 * including a nonzero exit code, ends in the catch below and is only printed, so callers get
	 * no signal.
	 */
	public void genCertReq (String servername, String password) {
		
		String[] cmd;
		String keystorefile = filename;
		try {
			cmd = new String[] { "keytool", "-certreq", "-alias", servername,
					"-sigalg", "SHA256withRSA", "-file", "serverreq.csr", "-keypass:env", "KEYPASS",
					"-keystore", keystorefile, "-storepass:env",
					"STOREPASS" };
			Process ps;
			// the passwords go to keytool in its environment, not in its arguments
			ProcessBuilder pb = new ProcessBuilder (cmd);
			pb.environment ().put ("KEYPASS", password);
			pb.environment ().put ("STOREPASS", new String(storePwd));
					ps = pb.start ();
					ps.waitFor ();
					ps.destroy ();
					// The process has finished by now, so exitValue is still readable after
					// destroy; a nonzero code becomes an IOException so the catch reports it.
					if (ps.exitValue () != 0)
						throw new IOException ("keytool failed");
		
			
			
			
			System.out.println ("2. CertReq 产生. luserver.csr ");
		} catch (Exception e) {
			System.out.println ("genCertReq is wrong!");
		}
		
	}

	/**
	 * Runs keytool -genkey to create a 2048-bit RSA key pair with a self-signed certificate under
	 * alias servername in the keystore file, using a fixed subject name. The key is protected with
	 * password and the store with storePwd; errors are only printed.
	 */
	public void genKeyStore (String servername, String password) {
		
		String[] cmd;
		String keystorefile = filename;
		String keystorePassword=new String(storePwd);
		try {
			cmd = new String[] { "keytool", "-genkey", "-alias", servername,
					"-keyalg", "RSA", "-keysize", "2048", "-keypass:env", "KEYPASS",
					"-storepass:env", "STOREPASS", "-dname",
					"cn=localhost, ou=tech, o=exampleorg, l=Guangzhou, st=GuangDong, c=CN", "-keystore",
					keystorefile };
			
			
			Process ps;
			ProcessBuilder pb = new ProcessBuilder (cmd);
			pb.environment ().put ("KEYPASS", password);
			pb.environment ().put ("STOREPASS", keystorePassword);
					ps = pb.start ();
					ps.waitFor ();
					ps.destroy ();
					if (ps.exitValue () != 0)
						throw new IOException ("keytool failed");
			
			System.out.println ("1. KeyStore 产生. alias is " + servername
					+ " ,and file is " + keystorefile);
		} catch (Exception e) {
			System.out.println ("genKeyStore is wrong!");
		}
	}

	/**
	 * Returns null both when no entry matches and when the KeyStore throws, for example because it
	 * was never loaded.
	 */
	public String getAlias (Certificate certificate) {
		try {
			return keystore.getCertificateAlias (certificate);
		} catch (KeyStoreException keystoreexception) {
			return null;
		}
	}

	public Enumeration getAliases () throws KeyStoreException {
		return keystore.aliases ();
	}

	public Certificate getCertificate (String alias) {
		try {
			return keystore.getCertificate (alias);
		} catch (KeyStoreException keystoreexception) {
			return null;
		}
	}

	/**
	 * Resolves the certificate to its alias, then returns that entry's chain. Trusted-certificate
	 * entries have no chain, so they, unknown certificates and store errors all yield an empty
	 * array, never null.
	 */
	public Certificate[] getCertificateChain (Certificate certificate) {
		Certificate certificates[] = null;
		try {
			String alias = keystore.getCertificateAlias (certificate);
			if (alias != null) {
				certificates = keystore.getCertificateChain (alias);
				if (certificates != null) {
					return certificates;
				}
			}
			certificates = new Certificate[0];
		} catch (KeyStoreException keystoreexception) {
			certificates = new Certificate[0];
		}
		return certificates;
	}

	/**
	 * Same contract as the certificate overload: an empty array stands for no chain, an unknown
	 * alias or an error.
	 */
	public Certificate[] getCertificateChain (String alias) {
		Certificate certificates[] = null;
		try {
			certificates = keystore.getCertificateChain (alias);
			if (certificates != null) {
				return certificates;
			}
			certificates = new Certificate[0];
		} catch (KeyStoreException keystoreexception) {
			certificates = new Certificate[0];
		}
		return certificates;
	}

	public KeyStore getKeyStore () {
		return keystore;
	}

	/**
	 * Recovers the key for the entry holding the certificate; a wrong password, an unknown
	 * certificate or a certificate-only entry all give null, so null does not say why.
	 */
	public Key getPrivateKey (Certificate certificate, String password) {
		try {
			String alias = keystore.getCertificateAlias (certificate);
			if (alias != null) {
				return keystore.getKey (alias, password.toCharArray ());
			}

		} catch (Exception exception) {
         return null;
		}
			return null;
	}

	/**
	 * Any exception from getKey, such as a wrong password, is turned into null.
	 */
	public Key getPrivateKey (String alias, String password) {
		try {
			return keystore.getKey (alias, password.toCharArray ());
		} catch (Exception exception) {
         return null;
		}
	}

	/**
	 * Returns the stored array itself, so a caller that changes it also changes the password used
	 * later by close and by the keytool methods.
	 */
	public char[] getStorePassword () {
		return storePwd;
	}

	/**
	 * True only for key entries; trusted-certificate entries, unknown certificates and store
	 * errors give false.
	 */
	public boolean hasPrivateKey (Certificate certificate) {
		try {
			String alias = keystore.getCertificateAlias (certificate);
			if (alias != null) {
				return keystore.isKeyEntry (alias);
			}
		} catch (KeyStoreException keystoreexception) {
		
		}
		return false;
	}

	public boolean hasPrivateKey (String alias) {
		try {
			return keystore.isKeyEntry (alias);
		} catch (KeyStoreException keystoreexception) {
		}
		return false;
	}

	/**
	 * Adds or replaces a trusted-certificate entry in memory only; close must run to persist it.
	 */
	public void importCert (String alias, Certificate certificate)
			throws KeyStoreException {
			keystore.setCertificateEntry (alias, certificate);
		
	}

	/**
	 * Stores a key entry protected by passwd with the given chain, again only in memory until
	 * close.
	 */
	public void importCert (String alias, Key key, String passwd,
			Certificate chain[]) throws KeyStoreException {
			keystore.setKeyEntry (alias, key, passwd.toCharArray (),
					chain);
		
	}
	/**
	 * Runs keytool -import with -noprompt to add the certificate file strServerCEr under alias
	 * straight into the keystore file; errors are only printed.
	 */
	public void importCertToKeyStore (String alias,String strServerCEr) {
		
		String[] cmd;
		String keystorefile = filename;
		try {
			cmd = new String[] { "keytool", "-import", "-v", "-trustcacerts", "-noprompt", "-storepass:env", "STOREPASS",
					"-alias", alias, "-file", strServerCEr,
					"-keystore", keystorefile };
		
					Process ps;
					ProcessBuilder pb = new ProcessBuilder (cmd);
					pb.environment ().put ("STOREPASS", new String(storePwd));
					ps = pb.start ();
					ps.waitFor ();
					ps.destroy ();
					if (ps.exitValue () != 0)
						throw new IOException ("keytool failed");
		
		} catch (Exception e) {
			System.out.println ("importCertToKeyStore is wrong!");
		}

	}
	
	
	/**
	 * Imports roots1.cer and then roots2.cer from the working directory into the running JRE's
	 * cacerts under two fixed aliases, using strCacertPs as that store's password. The first exit
	 * code is kept in rc so that both imports run before a failure of either is reported.
	 */
	public void importChainToCacerts (String strCacertPs) {
		
		String[] cmd;
		
		try {
			String jrehome= System.getProperty("java.home");
			String keystorefile=jrehome+"/lib/security/cacerts";
			cmd = new String[] { "keytool", "-import", "-v", "-trustcacerts", "-noprompt", "-storepass:env", "STOREPASS",
					"-alias", "BELRERIX_TEST_ROOT", "-file",
					"roots1.cer", "-keystore", keystorefile };
			
			
			
			Process ps;
			ProcessBuilder pb = new ProcessBuilder (cmd);
			pb.environment ().put ("STOREPASS", strCacertPs);
			ps = pb.start ();
			ps.waitFor ();
			ps.destroy ();
			int rc = ps.exitValue ();
			
			cmd = new String[] { "keytool", "-import", "-v", "-trustcacerts", "-noprompt", "-storepass:env", "STOREPASS",
			"-alias", "BELRERIX_TEST_Server_CA", "-file",
			"roots2.cer", "-keystore", keystorefile };
	
			// pb.command replaces the argument list but keeps the environment, so the STOREPASS
			// set above is reused.
			ps = pb.command (cmd).start ();
			ps.waitFor ();
			ps.destroy ();
			if (rc != 0 || ps.exitValue () != 0)
				throw new IOException ("keytool failed");
			System.out.println ("3. 安装证书链文件 到cacerts ");
		} catch (Exception e) {
			System.out.println ("importChainToCacerts is wrong! or is ready gen!");
		}

	}
	
	
	/**
	 * Demo sequence: it reads test.cer, opens the store, imports the certificate as alias test,
	 * reads it back, deletes it and checks hasPrivateKey, then imports sample.pfx, and close saves
	 * the store.
	 */
	public static void main (String args[]) throws Exception {
		//将密码放在配置文件中。
		PropertyFile test = new PropertyFile ();
		test.setProperty ("keystorefile", "tomcat_server");
		test.setProperty ("keypassword", "123456");
		
		
		try {
		CertificateFactory certF =
            CertificateFactory.getInstance("X.509");
		
		//读入待导入证书
		FileInputStream fis = new FileInputStream ("test.cer");
        Certificate testcert = certF.generateCertificate(fis);
        fis.close();
        System.out.println ("read 证书 is ok ! \n");
		SimpleKeyStore keystore = new SimpleKeyStore ();
		keystore.open ();
		//导入证书
		keystore.importCert ("test", testcert);
		System.out.println ("import cert  test is ok ! \n");
		//读取证书
        keystore.getCertificate("test");
		 System.out.println ("get 证书 test is ok!\n");
		//删除证书示例：
		
        keystore.delCert("test");
        System.out.println ("del 证书  test is ok ! \n");
		//私钥判断 
        boolean isTrue=keystore.hasPrivateKey("test");
        
         // Prints false here, because the test entry was deleted just before.
         System.out.println ("私钥判断 证书  demo is  "+isTrue+"\n");
        
		//导入pfx证书
		FileInputStream fis1 = new FileInputStream ("sample.pfx");
		
		keystore.importPFX (fis1, "123456", "server","123456");
		fis1.close ();
		System.out.println ("2:导入pfx证书 sample.pfx  is ok!");
		keystore.close ();
		
		} catch (KeyStoreException e1) {
			System.out.println ("wrong" + e1.getMessage ());
		}catch (Exception e) {
			System.out.println ("test is wrong!" + e.getMessage ());
		}
		
		
	}

	/**
	 * Creates a KeyStore of keystoretype and fills it. A missing file is created with length zero,
	 * and a zero-length file likewise starts an empty store via load(null, null); otherwise the
	 * file is parsed with storePwd, and a wrong password makes load throw IOException.
	 * providername records the provider that supplied the type.
	 */
	public void open () throws KeyStoreException, IOException,
			NoSuchAlgorithmException, CertificateException {
//		存在则取出，否则新建。
		
		keystore = KeyStore.getInstance (keystoretype);
		File file = new File (filename);
		if (!file.exists ()) {
			file.createNewFile ();
			keystore.load (null, null);
		} else if(file.length()<=0){
			keystore.load (null, null);	
		}else {
			FileInputStream fileinputstream = new FileInputStream (file);
			keystore.load (fileinputstream, storePwd);
			fileinputstream.close ();
		}
		providername = keystore.getProvider ().getName ();
	}

	/**
	 * The store password, set by a constructor and used by open, close and the keytool methods.
	 */
	private char storePwd[];

}
