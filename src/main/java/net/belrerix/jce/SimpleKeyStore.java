/*
 * Wraps a java.security.KeyStore loaded from a file so callers can add, look up and remove key and
 * certificate entries, and converts entries to and from PKCS#7 certificate bundles and PKCS#12 PFX
 * bytes. An open overload loads the store and records the file name, store type, provider name and
 * optional password in instance fields. The other methods then act on that loaded store, and
 * close() writes it back to the same file only when a password was given, then drops it. exportPFX
 * builds the PFX structure by hand with the bundled ASN.1 and crypto classes. importPFX parses a
 * PFX, checks its MAC, decrypts its contents through the private decrypt helper and stores the
 * recovered RSA key with a chain it assembles.
 */
package net.belrerix.jce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.DERBMPString;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DEROutputStream;
import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.DERSet;
import net.belrerix.asn1.cms.AlgorithmIdentifiers;
import net.belrerix.asn1.cms.Attribute;
import net.belrerix.asn1.cms.Attributes;
import net.belrerix.asn1.cms.CertificateChoices;
import net.belrerix.asn1.cms.CertificateSet;
import net.belrerix.asn1.cms.ContentInfo;
import net.belrerix.asn1.cms.EncryptedContentInfo;
import net.belrerix.asn1.cms.EncryptedData;
import net.belrerix.asn1.cms.SignedData;
import net.belrerix.asn1.cms.SignerInfos;
import net.belrerix.asn1.pkcs.AuthenticatedSafe;
import net.belrerix.asn1.pkcs.CertBag;
import net.belrerix.asn1.pkcs.EncryptedPrivateKeyInfo;
import net.belrerix.asn1.pkcs.MacData;
import net.belrerix.asn1.pkcs.PKCS12PBEParams;
import net.belrerix.asn1.pkcs.Pfx;
import net.belrerix.asn1.pkcs.PrivateKeyInfo;
import net.belrerix.asn1.pkcs.RSAPrivateKeyStructure;
import net.belrerix.asn1.pkcs.SafeBag;
import net.belrerix.asn1.pkcs.SafeContents;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.DigestInfo;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.crypto.BlockCipher;
import net.belrerix.crypto.CipherParameters;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.Mac;
import net.belrerix.crypto.PBEParametersGenerator;
import net.belrerix.crypto.StreamCipher;
import net.belrerix.crypto.digests.MD5Digest;
import net.belrerix.crypto.digests.SHA1Digest;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.engines.DESedeEngine;
import net.belrerix.crypto.engines.RC2Engine;
import net.belrerix.crypto.engines.RC4Engine;
import net.belrerix.crypto.generators.PKCS12ParametersGenerator;
import net.belrerix.crypto.macs.HMac;
import net.belrerix.crypto.modes.CBCBlockCipher;
import net.belrerix.crypto.paddings.PaddedBufferedBlockCipher;
import net.belrerix.crypto.params.KeyParameter;
import net.belrerix.crypto.params.ParametersWithIV;

/**
 * 简化的密钥库管理。该密钥库是基于Java Keystore的。<br>
 * 
 * 可用的open方法：<br>
 * open()<br>
 * open(String storepassword)<br>
 * open(String filename, String storepassword)<br>
 * open(String filename, String storepassword, String provider, String storetype)<br>
 * open(String filename, String storepassword, Provider provider, String storetype)<br>
 * 
 * 每个实例同一时间只管理一个密钥库，应先调用close()关闭一个密钥库后，再open()另一个密钥库。<br>
 * 
 * Thread safety:线程不安全
 */
public class SimpleKeyStore {

    /**
     * The store every other method works on; it is null before the first open() and again after
     * close(), so calls made in those states reach a null reference.
     */
    protected KeyStore keystore;
    /**
     * Filled from the loaded store's provider in the default-type overloads, or from the caller's
     * argument in the provider overloads; getProviderName() simply returns it.
     */
    protected String providername;
    protected String keystoretype;
    /**
     * Non-null only when an open() overload was given a password; close() uses it both as the
     * store password and as the signal to save, then overwrites its characters with zeros and
     * nulls it.
     */
    private char[] storepassword;
    /**
     * Path read by open() and reused by close() as the file it overwrites when saving.
     */
    protected String filename;

/**
 * 打开密钥库。<br>
 * 
 * <br>试图访问~\.keystore文件，如果不存在，则抛FileNotFoundException。<br>
 *
 * @exception KeyStoreException
 * @exception IOException
 * @exception FileNotFoundException
 * @exception NoSuchAlgorithmException
 * @exception CertificateException
 */
    public void open() throws KeyStoreException, IOException,
        NoSuchAlgorithmException, CertificateException {
        // No password is given here, so storepassword stays null and close() will not write this
        // store back.
        storepassword = null;
        // The store type comes from KeyStore.getDefaultType(), i.e. the JDK's keystore.type
        // security property.
        keystoretype = KeyStore.getDefaultType();
        keystore = KeyStore.getInstance(keystoretype);
        // Builds the path as the user.home system property, then the platform separator, then
        // ".keystore"; String.valueOf turns a missing property into the text "null" rather than
        // throwing.
        filename = new StringBuffer(
            String.valueOf(System.getProperty("user.home"))).append(File.separator)
                .append(".keystore").toString();
        File f = new File(filename);
        // Without a password there is nothing to protect a new store with, so a missing file is an
        // error here rather than an empty store.
        if(! f.exists()) throw new FileNotFoundException(filename);

        FileInputStream fis = new FileInputStream(f);
        try {
            // Loading with a null password reads the entries without checking the store's
            // integrity, as the KeyStore.load contract allows.
            keystore.load(fis, storepassword);
        }
        finally {
            // The stream is closed even when load throws, e.g. on a corrupt file.
            fis.close();
        }
        // The provider name is taken from the instance that getInstance actually chose, since the
        // caller named none.
        providername = keystore.getProvider().getName();
    }

/**
 * 打开密钥库。<br>
 * 
 * <br>试图访问~\.keystore文件，如果不存在且密码为null，则抛FileNotFoundException。<br>
 *
 * @param storepass 密钥库密码
 * @exception KeyStoreException
 * @exception IOException
 * @exception FileNotFoundException
 * @exception NoSuchAlgorithmException
 * @exception CertificateException
 */
    public void open(String storepass) throws KeyStoreException, IOException,
        NoSuchAlgorithmException, CertificateException {
        // The password is kept as a char array so that close() can zero it later.
        if(storepass==null) storepassword = null;
        else storepassword = storepass.toCharArray();
        keystoretype = KeyStore.getDefaultType();
        keystore = KeyStore.getInstance(keystoretype);
        filename = new StringBuffer(
            String.valueOf(System.getProperty("user.home"))).append(File.separator)
                .append(".keystore").toString();
        File f = new File(filename);
        // With a password, a missing file yields a new empty store instead of an error, and
        // close() will later create the file.
        if(! f.exists()) {
        	if(storepass==null) throw new FileNotFoundException(filename);
            // load(null, null) initialises an empty store, which KeyStore requires before any
            // entry can be set.
            keystore.load(null, null);
            providername = keystore.getProvider().getName();
        }
        else {
            FileInputStream fis = new FileInputStream(f);
            try {
                // A wrong password normally makes load throw an IOException, which propagates to
                // the caller.
                keystore.load(fis, storepassword);
            }
            finally {
                fis.close();
            }
            providername = keystore.getProvider().getName();
        }
    }

/**
 * 打开密钥库。<br>
 *
 * @param filename 密钥库文件名
 * @param storepass 密钥库密码
 * @exception KeyStoreException
 * @exception IOException
 * @exception FileNotFoundException
 * @exception NoSuchAlgorithmException
 * @exception CertificateException
 */
    public void open(String filename, String storepass) throws
        KeyStoreException, IOException, NoSuchAlgorithmException,
        CertificateException {
        if(storepass==null) storepassword = null;
        else storepassword = storepass.toCharArray();
        keystoretype = KeyStore.getDefaultType();
        keystore = KeyStore.getInstance(keystoretype);
        // Same flow as open(String), but with a caller-chosen file; the existence check and the
        // later save in close() both use this path.
        this.filename = filename;
        File f = new File(filename);
        if(! f.exists()) {
        	if(storepass==null) throw new FileNotFoundException(filename);
            keystore.load(null, null);
            providername = keystore.getProvider().getName();
        }
        else {
            FileInputStream fis = new FileInputStream(f);
            try {
                keystore.load(fis, storepassword);
            }
            finally {
                fis.close();
            }
            providername = keystore.getProvider().getName();
        }
    }

/**
 * 打开密钥库。<br>
 *
 * @param filename 密钥库文件名
 * @param storepass 密钥库密码
 * @param provider 要使用的JCE提供者
 * @param storetype 密钥库类型
 * @exception KeyStoreException
 * @exception IOException
 * @exception FileNotFoundException
 * @exception NoSuchAlgorithmException
 * @exception CertificateException
 * @exception NoSuchProviderException
 */
    public void open(String filename, String storepass, String provider,
        String storetype) throws KeyStoreException,
            IOException, NoSuchAlgorithmException, CertificateException,
                NoSuchProviderException {
        if(storepass==null) storepassword = null;
        else storepassword = storepass.toCharArray();
        // Type and provider name are stored before getInstance, so if it throws
        // NoSuchProviderException or KeyStoreException these fields already hold the requested
        // values.
        keystoretype = storetype;
        providername = provider;
        keystore = KeyStore.getInstance(keystoretype, providername);
        this.filename = filename;
        File f = new File(filename);
        if(! f.exists()) {
        	if(storepass==null) throw new FileNotFoundException(filename);
            // Unlike the default-type overloads, providername needs no refresh here because it was
            // set from the argument.
            keystore.load(null, null);
        }
        else {
            FileInputStream fis = new FileInputStream(f);
            try {
                keystore.load(fis, storepassword);
            }
            finally {
                fis.close();
            }
        }
    }

/**
 * 打开密钥库。<br>
 *
 * @param filename 密钥库文件名
 * @param storepass 密钥库密码
 * @param provider 要使用的JCE提供者
 * @param storetype 密钥库类型
 * @exception KeyStoreException
 * @exception IOException
 * @exception FileNotFoundException
 * @exception NoSuchAlgorithmException
 * @exception CertificateException
 * @exception NoSuchProviderException
 */
    public void open(String filename, String storepass, Provider provider,
        String storetype) throws KeyStoreException,
            IOException, NoSuchAlgorithmException, CertificateException,
                NoSuchProviderException {
        if(storepass==null) storepassword = null;
        else storepassword = storepass.toCharArray();
        keystoretype = storetype;
        // provider must be non-null; its name is recorded for getProviderName(), while the
        // Provider object itself goes to getInstance, so it need not be registered with Security.
        providername = provider.getName();
        keystore = KeyStore.getInstance(keystoretype, provider);
        this.filename = filename;
        File f = new File(filename);
        if(! f.exists()) {
        	if(storepass==null) throw new FileNotFoundException(filename);
            keystore.load(null, null);
        }
        else {
            FileInputStream fis = new FileInputStream(f);
            try {
                keystore.load(fis, storepassword);
            }
            finally {
                fis.close();
            }
        }
    }

/**
 * 获取底层的keystore实例，仅供高级调用。
 * 
 * @return KeyStore实例
 */
    public KeyStore getKeyStore() {
        // Returns the live instance, so changes made through it are saved by close() like any
        // other change.
        return keystore;
    }

/**
 * 获取密钥库提供者的名称。
 *
 * @return 密钥库提供者的名称
 */
    public String getProviderName() {
        return providername;
    }

/**
 * 获取密钥库类型。
 *
 * @return 密钥库类型
 */
    public String getProviderType() {
        // Despite the method name, this returns the keystore type, not the provider.
        return keystoretype;
    }

/**
 * 关闭密钥库；若打开时提供了密码，则保存密钥库的更改。
 *
 * @exception KeyStoreException
 * @exception IOException
 * @exception NoSuchAlgorithmException
 * @exception CertificateException
 */
    public void close() throws KeyStoreException, IOException,
        NoSuchAlgorithmException, CertificateException {
        // Stores opened without a password are treated as read-only: nothing is written and the
        // file is left untouched.
        if(storepassword!=null) {
            // FileOutputStream truncates the file before store() writes, so the whole store is
            // rewritten on each save.
            FileOutputStream fos = new FileOutputStream(filename);
            try {
                keystore.store(fos, storepassword);
            }
            finally {
                fos.close();
            }
            // Zeroes the password characters so they do not linger in memory after the store is
            // written.
            for(int i=0; i<storepassword.length; i++) storepassword[i] = 0;
            storepassword = null;
        }
        // Dropping the reference marks the instance as closed; another open() may follow.
        keystore = null;
    }

/**
 * 添加密钥对和证书链到密钥库中。
 *
 * @param alias 用来指示新条目的字符串别名
 * @param k 密钥
 * @param password 密钥的密码
 * @param chain 证书链
 * @exception KeyStoreException
 */
    public void add(String alias, Key k, String password, Certificate[]
        chain) throws KeyStoreException {
        // password must be non-null, because toCharArray() on null throws NullPointerException
        // before the entry is set; an existing entry under the same alias is replaced, per
        // KeyStore.setKeyEntry.
        keystore.setKeyEntry(alias, k, password.toCharArray(), chain);
    }

/**
 * 添加证书到密钥库中。
 *
 * @param alias 用来指示新条目的字符串别名
 * @param cert 证书
 * @exception KeyStoreException
 */
    public void add(String alias, Certificate cert)
        throws KeyStoreException {
        // Per the KeyStore contract, setCertificateEntry throws KeyStoreException if alias already
        // names a key entry.
        keystore.setCertificateEntry(alias, cert);
    }

/**
 * 删除密钥库中的条目。
 * 
 * @param alias 要删除的条目的别名
 * @exception KeyStoreException
 */
    public void remove(String alias) throws KeyStoreException {
        keystore.deleteEntry(alias);
    }

/**
 * 删除密钥库中的证书条目。
 * 
 * @param cert 要删除的条目的所用的证书
 * @exception KeyStoreException
 */
    public void remove(Certificate cert) throws KeyStoreException {
        // getCertificateAlias returns the first alias whose certificate equals cert, so only one
        // matching entry is removed; an unknown certificate is silently ignored.
        String alias = keystore.getCertificateAlias(cert);
        if(alias!=null) keystore.deleteEntry(alias);
    }

/**
 * 测试密钥库中的某一项是否有私钥。
 *
 * @param alias 要检测的条目的别名
 */
    public boolean hasPrivateKey(String alias) {
        try {
            // KeyStoreException arises only when the store is not loaded; this overload reports
            // that case as false rather than throwing.
            return keystore.isKeyEntry(alias);
        }
        catch(KeyStoreException e) {
            return false;
        }
    }

/**
 * 测试密钥库中的某一项是否有私钥。
 *
 * @param cert 要检测的条目的所用的证书
 */
    public boolean hasPrivateKey(Certificate cert) {
        try {
            // Resolves the certificate to an alias first; a certificate that is not in the store
            // gives false.
            String alias = keystore.getCertificateAlias(cert);
            if(alias==null) return false;
            else return keystore.isKeyEntry(alias);
        }
        catch(KeyStoreException e) {
            return false;
        }
    }

/**
 * 获取现在密钥库的一份别名列表的拷贝。
 *
 * @return 密钥库的别名列表的拷贝
 * @exception KeyStoreException
 * @exception NullPointerException
 */
    public Enumeration aliases() throws KeyStoreException {
        return keystore.aliases();
    }

/**
 * 获取现在密钥库的一份别名数组的拷贝。
 *
 * @return 密钥库的别名数组的拷贝
 * @exception KeyStoreException
 */
    public String[] aliasArray() throws KeyStoreException {
        // Drains the enumeration into a list; an empty store gives a zero-length array, never
        // null.
        Enumeration e = keystore.aliases();
        ArrayList list = new ArrayList();
        while(e.hasMoreElements()) list.add(e.nextElement());
        return (String[])list.toArray(new String[0]);
    }

/**
 * 获取现在密钥库的一份证书列表的拷贝。
 *
 * @return 密钥库的证书列表的拷贝
 * @exception KeyStoreException
 * @exception NullPointerException
 */
    public Iterator cetificates() throws KeyStoreException {
        // Collects into a fresh list, so the returned iterator is unaffected by later changes to
        // the store; aliases for which getCertificate returns null are skipped.
        Collection c = new ArrayList();
        Enumeration e = keystore.aliases();
        while(e.hasMoreElements()) {
            String alias = (String)e.nextElement();
            Certificate cert = keystore.getCertificate(alias);
            if(cert!=null) c.add(cert);
        }
        return c.iterator();
    }

/**
 * 获取指定别名的证书。
 *
 * @param alias 密钥库条目的别名
 * @return 指定别名的证书
 * @exception NullPointerException
 */
    public Certificate getCertificate(String alias) {
        try {
            // For a key entry this is the first certificate of its chain; a missing alias or an
            // unloaded store yields null.
            return keystore.getCertificate(alias);
        }
        catch(KeyStoreException e) {
            return null;
        }
    }

/**
 * 获取证书的别名。
 * 
 * @param cert 证书
 * @return 指定证书的别名
 * @exception NullPointerException
 */
    public String getAlias(Certificate cert) {
        try {
            return keystore.getCertificateAlias(cert);
        }
        catch(KeyStoreException e) {
            return null;
        }
    }

/**
 * 获取指定别名的证书链。
 * 
 * @param alias 密钥库条目的别名
 * @return 指定别名的证书链，如果密钥库没有指定别名的证书链或者指定别名的条目包含的
 * 是一个证书而不是密钥，则返回空数组
 * @exception NullPointerException
 */
    public Certificate[] getCertificateChain(String alias) {
        try {
            Certificate[]ret = keystore.getCertificateChain(alias);
            // Both the "no chain" case (a certificate-only entry or an unknown alias) and an
            // unloaded store become an empty array, so callers can test the length instead of
            // checking for null.
            if(ret!=null) return ret; else return new Certificate[0];
        }
        catch(KeyStoreException e) {
            return new Certificate[0];
        }
    }

/**
 * 获取指定证书的证书链。
 * 
 * @param cert 密钥库中某一证书
 * @return 指定别名的证书链，如果密钥库没有指定别名的证书链或者指定别名的条目包含的
 * 是一个证书而不是密钥，则返回空数组
 * @exception NullPointerException
 */
    public Certificate[] getCertificateChain(Certificate cert) {
        try {
            String alias = keystore.getCertificateAlias(cert);
            if(alias==null) return new Certificate[0];
            Certificate[]ret = keystore.getCertificateChain(alias);
            if(ret!=null) return ret; else return new Certificate[0];
        }
        catch(KeyStoreException e) {
            return new Certificate[0];
        }
    }

/**
 * 获取指定别名的私钥。
 * 
 * @param alias 密钥库条目的别名
 * @param password 密钥的密码
 * @exception NullPointerException
 */
    public Key getPrivateKey(String alias, String password) {
        try {
            // Catches every Exception, so a wrong password (UnrecoverableKeyException), a null
            // password or a null keystore (NullPointerException) all give null, indistinguishable
            // from a missing alias.
            return keystore.getKey(alias, password.toCharArray());
        }
        catch(Exception e) {
            return null;
        }
    }

/**
 * 获取指定证书的私钥。
 * 
 * @param cert 密钥库中某一证书
 * @param password 密钥的密码
 * @exception NullPointerException
 */
    public Key getPrivateKey(Certificate cert, String password) {
        try {
            String alias = keystore.getCertificateAlias(cert);
            if(alias==null) return null;
            return keystore.getKey(alias, password.toCharArray());
        }
        catch(Exception e) {
            return null;
        }
    }

/**
 * 获取指定别名的证书链。
 * 
 * @param alias 密钥库条目的别名
 * @return 指定别名的PKCS#7证书链，如果没有指定别名的证书链，则返回长度为0的字节数组
 */
    public byte[] exportP7b(String alias) {
        // For a key entry the whole chain is exported; an empty array from getCertificateChain
        // means a certificate-only entry or no entry, which selects the single-certificate branch
        // below.
        Certificate[] chain = getCertificateChain(alias);
        ASN1EncodableVector v = new ASN1EncodableVector();
        if(chain.length!=0) {
            for(int i=0; i<chain.length; i++) {
                // Each chain element must be an X509Certificate; this cast is outside the try
                // block below, so other certificate types propagate a ClassCastException.
                X509CertificateStructure x509 =
                    CertUtil.X509Certificate_to_X509CertificateStructure(
                        (X509Certificate)chain[i]);
                // Certificates that CertUtil does not convert (it returns null) are left out
                // rather than failing the export.
                if(x509!=null) v.add(new CertificateChoices(x509));
            }

            // If none converted, an empty array signals failure just as for an unknown alias.
            if(v.size()==0) return new byte[0];
        }
        else {
            Certificate cert = getCertificate(alias);
            if(cert==null) return new byte[0];

            X509CertificateStructure x509 =
                CertUtil.X509Certificate_to_X509CertificateStructure(
                    (X509Certificate)cert);
            if(x509==null) return new byte[0];
            v.add(new CertificateChoices(x509));
        }

        // Builds a SignedData with no digest algorithms, no encapsulated content and no signers,
        // whose only payload is the certificate set; this certs-only form is how PKCS#7 carries a
        // bare chain.
        SignedData signeddata = new SignedData(
            new AlgorithmIdentifiers(new DERSet()),
            new ContentInfo(new DERObjectIdentifier(
                "1.2.840.113549.1.7.1"), null),
            new CertificateSet(new DERSet(v)), null, new SignerInfos(
                new DERSet()));
        // The outer ContentInfo labels it with the signedData content type, giving the usual .p7b
        // layout.
        ContentInfo ci = new ContentInfo(new DERObjectIdentifier(
            "1.2.840.113549.1.7.2"), signeddata);
        try {
            ByteArrayOutputStream b1Out = new ByteArrayOutputStream();
            DEROutputStream d1Out = new DEROutputStream(b1Out);
            // Any encoding error is reported as an empty array, the same as the other failure
            // cases.
            d1Out.writeObject(ci);
            return b1Out.toByteArray();
        }
        catch(Exception e) {
            return new byte[0];
        }
    }

/**
 * 获取指定证书的证书链。
 * 
 * @param cert 密钥库中某一证书
 * @return 指定证书的PKCS#7证书链，如果没有指定证书的证书链，则返回长度为0的字节数组
 */
    public byte[] exportP7b(Certificate cert) {
        // Alias lookup finds the first matching entry, so with duplicate certificates the chain of
        // that entry is exported.
        String alias = getAlias(cert);
        if(alias==null) return new byte[0];
        return exportP7b(alias);
    }

/**
 * 获取指定别名的PFX格式数据。<br>
 *
 * @param alias 要导出的条目的别名
 * @param password 密钥的密码
 * @param pfxpassword 要生成的PFX文件密码（保护文件的）
 * @param rnd 随机数发生器
 * @return PFX格式数据
 * @exception PFXException
 */
    public byte[] exportPFX(String alias, String password,
        String pfxpassword, SecureRandom rnd) throws PFXException {
        // Checked first, so an alias that is missing or holds only a certificate gives a clear
        // PFXException before any work is done.
        if(hasPrivateKey(alias)==false) {
            throw new PFXException("no Private Key");
        }
        Certificate cert = getCertificate(alias);
        Certificate[] chain = getCertificateChain(alias);
        // A wrong key password makes getPrivateKey return null; getEncoded below then throws
        // NullPointerException, which the catch turns into a PFXException carrying that
        // exception's message.
        Key privKey = getPrivateKey(alias, password);
        try {
            ContentInfo[] ci = new ContentInfo[2];
    
            byte[]b = privKey.getEncoded(); //PrivateKeyInfo
            // A null rnd means a fresh SecureRandom; the same generator supplies the key salt, the
            // certificate salt and the MAC salt below.
            if(rnd==null) rnd = new SecureRandom();
            byte[]privKeySalt = new byte[8];
            rnd.nextBytes(privKeySalt);
            // One iteration count is shared by all three password derivations (key encryption,
            // certificate encryption, MAC) and is written into each parameter block so a reader
            // can repeat them.
            int itercount = 2000;
    
            PBEParametersGenerator generator =
                new PKCS12ParametersGenerator(new SHA1Digest());
            // PKCS12PasswordToBytes turns the password into the null-terminated
            // two-bytes-per-character form that the PKCS#12 key derivation expects.
            generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(
                pfxpassword), privKeySalt, itercount);
    
            // Asks the PKCS#12 generator for a 192-bit key and a 64-bit IV, the sizes three-key
            // DESede in CBC mode needs; decrypt() derives the same sizes for this algorithm
            // identifier.
            ParametersWithIV params = (ParametersWithIV)
                generator.generateDerivedParameters(192,64);
            BlockCipher desedecbc =
                new CBCBlockCipher(new DESedeEngine());
            PaddedBufferedBlockCipher c =
                new PaddedBufferedBlockCipher(desedecbc);
            c.init(true, params);
    
            int encprivkeylen;
            // The output buffer allows for block padding: a length that is already a multiple of 8
            // gains a whole extra block, otherwise it rounds up. For example, 1216 bytes become
            // 1224, and 1217 bytes also become 1224.
            if(b.length%8==0) encprivkeylen = b.length+8;
            else encprivkeylen = ((b.length/8)+1)*8;
            byte[]encprivkey = new byte[encprivkeylen];
    
            // processBytes emits the full blocks and doFinal adds the padded final block, so
            // enclen ends equal to encprivkeylen.
            int enclen = c.processBytes(
                b, 0, b.length, encprivkey, 0);
            enclen += c.doFinal(encprivkey, enclen);
            for(int i=0; i<b.length; i++) b[i] = 0; //clear private key
            // Salt and iteration count go into the algorithm parameters so that an importer can
            // derive the same key and IV again.
            PKCS12PBEParams desedeparam =
                new PKCS12PBEParams(privKeySalt,itercount);
            AlgorithmIdentifier encPrivKeyAlgo = new AlgorithmIdentifier(
                new DERObjectIdentifier("1.2.840.113549.1.12.1.3"),
                    desedeparam);
    
            EncryptedPrivateKeyInfo encPrivKeyInfo =
                new EncryptedPrivateKeyInfo(encPrivKeyAlgo, encprivkey);
            // A fixed four-byte local key identifier; the same Attribute object is attached to the
            // key bag and to the main certificate bag, which is how importPFX later pairs them.
            byte[] localIDocts = new byte[4];
            localIDocts[0] = 0x01;
            localIDocts[1] = 0;
            localIDocts[2] = 0;
            localIDocts[3] = 0;
            Attribute localID = new Attribute(
                new DERObjectIdentifier("1.2.840.113549.1.9.21"),
                    new DERSet(new DEROctetString(localIDocts)));
            SafeBag privkeyBag = new SafeBag(
                new DERObjectIdentifier("1.2.840.113549.1.12.10.1.2"),
                    encPrivKeyInfo, new Attributes(new DERSet(localID)));
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(privkeyBag);
            // The key's SafeContents is a sequence of one bag; it is DER-encoded and wrapped as
            // plain data in ci[0], since the key inside is already encrypted.
            DERSequence privKeyContents = new DERSequence(v);
    
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DEROutputStream asnOut = new DEROutputStream(bOut);
            asnOut.writeObject(privKeyContents);
            b = bOut.toByteArray();
            asnOut.close();
            ci[0] =
                new ContentInfo(
                    new DERObjectIdentifier("1.2.840.113549.1.7.1"),
                        new DEROctetString(b));
    
            byte[]certocts = cert.getEncoded();
            // The main certificate's bag carries the alias as a BMPString friendly name alongside
            // the shared local ID.
            Attribute friendName = new Attribute(
                new DERObjectIdentifier("1.2.840.113549.1.9.20"),
                    new DERSet(new DERBMPString(alias)));
            v = new ASN1EncodableVector();
            v.add(localID);
            v.add(friendName);
            CertBag certBagValue =
                new CertBag(
                    new DERObjectIdentifier("1.2.840.113549.1.9.22.1"),
                        new DEROctetString(certocts));
            SafeBag certBag = new SafeBag(
                new DERObjectIdentifier("1.2.840.113549.1.12.10.1.3"),
                    certBagValue.getDERObject(), new Attributes(
                        new DERSet(v)));
            v = new ASN1EncodableVector();
            v.add(certBag);
    
            byte[]cert2octs = null;
            // Adds the other chain members as certificate bags without attributes; the byte
            // comparison against the main certificate keeps it from being stored twice when the
            // chain starts with it.
            for(int i=0; i<chain.length; i++) {
                cert2octs = chain[i].getEncoded();
                if(!Arrays.equals(certocts, cert2octs)) {
                    certBagValue = new CertBag(
                        new DERObjectIdentifier("1.2.840.113549.1.9.22.1"),
                            new DEROctetString(cert2octs));
                    certBag = new SafeBag(
                        new DERObjectIdentifier("1.2.840.113549.1.12.10.1.3"),
                            certBagValue);
                    v.add(certBag);
                }
            }
            DERSequence certContents = new DERSequence(v);
    
            bOut = new ByteArrayOutputStream();
            asnOut = new DEROutputStream(bOut);
            asnOut.writeObject(certContents);
            b = bOut.toByteArray();
            asnOut.close();
    
            // A separate salt makes the certificate key and IV differ from the private key's, even
            // though the password and iteration count are the same.
            byte[]certSalt = new byte[8];
            rnd.nextBytes(certSalt);
    
            generator = new PKCS12ParametersGenerator(new SHA1Digest());
            generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(
                pfxpassword), certSalt, itercount);
            // A 40-bit key with a 64-bit IV for RC2-CBC, matching the algorithm identifier written
            // below and the 40-bit RC2 branch of decrypt().
            params = (ParametersWithIV)
                generator.generateDerivedParameters(40,64);
            BlockCipher rc2cbc =
                new CBCBlockCipher(new RC2Engine());
            c = new PaddedBufferedBlockCipher(rc2cbc);
            c.init(true, params);
    
            int enccertlen;
            // Same padding rule as for the key; for example, 2000 bytes of certificate contents
            // become a 2008-byte buffer.
            if(b.length%8==0) enccertlen=b.length+8;
            else enccertlen=((b.length/8)+1)*8;
            byte[]enccert = new byte[enccertlen];
    
            enclen = c.processBytes(
                b, 0, b.length, enccert, 0);
            enclen += c.doFinal(enccert, enclen);
    
            PKCS12PBEParams rc2param =
                new PKCS12PBEParams(certSalt,itercount);
            AlgorithmIdentifier encCertAlgo = new AlgorithmIdentifier(
                new DERObjectIdentifier("1.2.840.113549.1.12.1.6"),
                    rc2param);
    
            // The encrypted certificates go into an EncryptedData ContentInfo, unlike ci[0], which
            // is plain data.
            EncryptedData encData = new EncryptedData(
                new EncryptedContentInfo(
                    new DERObjectIdentifier(
                        "1.2.840.113549.1.7.1"), encCertAlgo,
                            new DEROctetString(enccert)), null);
            ci[1] = new ContentInfo(
                new DERObjectIdentifier("1.2.840.113549.1.7.6"),
                    encData);
    
            // Key contents come first, then the certificates; importPFX processes whatever
            // ContentInfos it finds, in their order.
            AuthenticatedSafe authSafe = new AuthenticatedSafe(ci);
    
            bOut = new ByteArrayOutputStream();
            asnOut = new DEROutputStream(bOut);
            asnOut.writeObject(authSafe);
            b = bOut.toByteArray();
            asnOut.close();
    
            // The DER bytes of the AuthenticatedSafe are wrapped again as data; these exact bytes
            // are what the MAC covers.
            ContentInfo authSafeContentInfo = new ContentInfo(
                new DERObjectIdentifier(
                    "1.2.840.113549.1.7.1"),
                        new DEROctetString(b));
    
            byte[]macSalt = new byte[20];
            rnd.nextBytes(macSalt);
    
            generator = new PKCS12ParametersGenerator(new SHA1Digest());
            generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(
                pfxpassword), macSalt, itercount);
            // generateDerivedMacParameters derives with the PKCS#12 MAC purpose, so this key
            // differs from the encryption keys; 160 bits matches the SHA-1 output that the HMAC
            // uses here.
            CipherParameters key = generator.generateDerivedMacParameters(160);
            byte[]keyocts = ((KeyParameter)key).getKey();
    
            Digest sha1 = new SHA1Digest();
            Mac macengine = new HMac(sha1);
            macengine.init(new KeyParameter(keyocts));
            // The HMAC runs over b, which at this point still holds the AuthenticatedSafe encoding
            // from above.
            macengine.update(b, 0, b.length);
            byte[]hmac = new byte[macengine.getMacSize()];
            macengine.doFinal(hmac, 0);
            for(int i=0; i<keyocts.length; i++) keyocts[i] = 0; //clear mac key
            // The MAC value is recorded in a DigestInfo with the SHA-1 identifier, which importPFX
            // reads to choose its HMAC digest.
            DigestInfo mac = new DigestInfo(
                new AlgorithmIdentifier("1.3.14.3.2.26"), hmac);
            MacData macData = new MacData(mac, macSalt, itercount);
    
            // The final Pfx is the authenticated safe plus the MacData; its DER encoding is the
            // returned byte array.
            Pfx pfx = new Pfx(authSafeContentInfo, macData);
    
            bOut = new ByteArrayOutputStream();
            asnOut = new DEROutputStream(bOut);
            asnOut.writeObject(pfx);
            b = bOut.toByteArray();
            asnOut.close();
            return b;
        }
        catch(Exception ex) {
            // Every failure collapses into a PFXException carrying only the message text; the
            // original exception is not chained.
            throw new PFXException(ex.getMessage());
        }
    }

/**
 * 获取指定别名的PFX格式数据。<br>
 * 
 * <br>等价于exportPFX(alias, password, pfxpassword, null)<br>
 *
 * @param alias 要导出的条目的别名
 * @param password 密钥的密码
 * @param pfxpassword 要生成的PFX文件密码（保护文件的）
 * @return PFX格式数据
 * @exception PFXException
 */
    public byte[] exportPFX(String alias, String password,
        String pfxpassword) throws PFXException {
        // Passing null makes the four-argument overload create its own SecureRandom.
        return exportPFX(alias, password, pfxpassword, null);
    }

/**
 * 获取指定证书的PFX格式数据。<br>
 * 
 * <br>等价于exportPFX(cert, password, pfxpassword, null)<br>
 *
 * @param cert 要获取PFX格式数据的证书
 * @param password 密钥的密码
 * @param pfxpassword 要生成的PFX文件密码（保护文件的）
 * @return PFX格式数据
 * @exception PFXException
 */
    public byte[] exportPFX(Certificate cert, String password,
        String pfxpassword) throws PFXException {
        return exportPFX(cert, password, pfxpassword, null);
    }

/**
 * 获取指定证书的PFX格式数据。<br>
 *
 * @param cert 要获取PFX格式数据的证书
 * @param password 密钥的密码
 * @param pfxpassword 要生成的PFX文件密码（保护文件的）
 * @param rnd 随机数发生器
 * @return PFX格式数据
 * @exception PFXException
 */
    public byte[] exportPFX(Certificate cert, String password,
        String pfxpassword, SecureRandom rnd) throws PFXException {
        // Resolves cert to its first matching alias, so a certificate that is not in the store
        // fails here rather than inside exportPFX.
        String alias = getAlias(cert);
        if(alias==null) {
            throw new PFXException("no such certificate in Keystore");
        }
        return exportPFX(alias, password, pfxpassword, rnd);
    }

/**
 * 从PFX数据流中导入密钥和证书。<br>
 *
 * @param pfxstream PFX格式数据流
 * @param pfxpassword PFX格式数据流的密码
 * @param alias 保存到密钥库中的条目的别名
 * @param password 密钥的密码
 * @return 是否成功导入
 */
    public boolean importPFX(InputStream pfxstream, String pfxpassword,
        String alias, String password) {
        // The key, the certificates and the local IDs gathered while walking the bags are paired
        // only after the walk; ok and mycert record the result of that pairing.
        PrivateKey privKey = null;
        ArrayList certs = new ArrayList();
        Certificate mycert = null;
        boolean ok = false;
        String signalgo = "";
    
        try {
            ASN1InputStream asnins = new ASN1InputStream(pfxstream);
            // The outer object must be an ASN.1 SEQUENCE; anything else throws ClassCastException,
            // which the outer catch turns into false.
            ASN1Sequence seq = (ASN1Sequence)asnins.readObject();
            Pfx pfx = new Pfx(seq);
            ContentInfo ci = pfx.getAuthSafe();
            // Only PFX data whose authSafe is plain data is accepted; other content types are
            // rejected.
            if(ci.getContentType().getId().equals(
                "1.2.840.113549.1.7.1")==false) return false;
            ASN1OctetString octs = (ASN1OctetString)ci.getContent();
    
            MacData macData = pfx.getMacData();
            // Data without a MAC is refused, so the password is always checked against the MAC
            // before anything is decrypted.
            if(macData==null) return false;
    
            int macitercount;
            // A missing iteration count falls back to 1, the default that PKCS#12 defines for
            // MacData.
            if(macData.getIterationCount()==null) macitercount = 1;
            else macitercount = macData.getIterationCount().intValue();
            String hashid = macData.getMac().getAlgorithmId().getObjectId().getId();
            HMac mac;
            // Each supported digest checks the stored MAC length against that digest's output
            // size, rejecting malformed data before anything is computed.
            if(hashid.equals("1.3.14.3.2.26")) { //SHA1
                mac = new HMac(new SHA1Digest());
                if(macData.getMac().getDigest().length!=20) return false;
            }
            else if(hashid.equals("1.2.840.113549.2.5")) { //MD5
                mac = new HMac(new MD5Digest());
                if(macData.getMac().getDigest().length!=16) return false;
            }
            else if(hashid.equals("2.16.840.1.101.3.4.2.1")) { //SHA256
                mac = new HMac(new SHA256Digest());
                if(macData.getMac().getDigest().length!=32) return false;
            }
            else if(hashid.equals("2.16.840.1.101.3.4.2.3")) { //SHA512
                mac = new HMac(new SHA512Digest());
                if(macData.getMac().getDigest().length!=64) return false;
            }
            else return false;
    
            // Key derivation uses the same digest as the HMAC, and the key length is the MAC
            // length in bits: 20 bytes give 160 bits for SHA-1, and 32 bytes give 256 bits for
            // SHA-256.
            PKCS12ParametersGenerator generator =
                new PKCS12ParametersGenerator(mac.getUnderlyingDigest());
            generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(
                pfxpassword), macData.getSalt(), macitercount);
            CipherParameters mackey = generator.generateDerivedMacParameters(
                macData.getMac().getDigest().length*8);
            byte[]keyocts = ((KeyParameter)mackey).getKey();
            KeyParameter key = new KeyParameter(keyocts);
            mac.init(key);
            // The MAC is computed over the octet-string content of the authSafe, mirroring
            // exportPFX.
            mac.update(octs.getOctets(), 0, octs.getOctets().length);
            byte[]hmac = new byte[mac.getMacSize()];
            mac.doFinal(hmac, 0);
            for(int i=0; i<keyocts.length; i++) keyocts[i] = 0; //clear mac key
    
            // A mismatch usually means a wrong pfxpassword; nothing has been decrypted or stored
            // yet at this point.
            if(!Arrays.equals(hmac, macData.getMac().getDigest())) return false;
    
            ByteArrayInputStream bin = new ByteArrayInputStream(
                octs.getOctets());
            asnins = new ASN1InputStream(bin);
            seq = (ASN1Sequence)asnins.readObject();
            asnins.close();
    
            AuthenticatedSafe authSafe = new AuthenticatedSafe(seq);
            ContentInfo[] cis = authSafe.getContentInfo();
    
            SafeBag safeBag = null;
            byte[]privkeyLocalID = null;
            byte[][]certkeyLocalID = null;
            // Walks each ContentInfo: plain-data ones are searched for the shrouded key bag,
            // encryptedData ones are decrypted and searched for certificate bags, and other
            // content types are ignored.
            for(int i=0; i<cis.length; i++) {
                if(cis[i].getContentType().getId().equals(
                    "1.2.840.113549.1.7.1")==true) {
                    octs = (ASN1OctetString)cis[i].getContent();
                    bin = new ByteArrayInputStream(
                        octs.getOctets());
                    asnins = new ASN1InputStream(bin);
                    seq = (ASN1Sequence)asnins.readObject();
                    asnins.close();
    
                    SafeContents safect = new SafeContents(seq);
                    SafeBag[] safebages = safect.getSafeBag();
                    for(int j=0; j<safebages.length; j++) {
                        safeBag = safebages[j];
                        // Bags without attributes are skipped entirely, including any key bag,
                        // because the key must carry a local ID to be paired with its certificate.
                        if(safeBag.getBagAttributes()==null) continue;
                        Attribute[] attrs = safeBag.getBagAttributes().getAttribute();
                        Attribute attr = null;
                        int k = 0;
                        // Takes the first local-ID attribute; if its value set is absent or does
                        // not hold exactly one value, the whole import fails.
                        for(k=0; k<attrs.length; k++) {
                            attr = attrs[k];
                            if(attr.getAttrType().getId().equals(
                                "1.2.840.113549.1.9.21")==false) continue;
                            ASN1Set attrvalue = attr.getAttrValues();
                            if(attrvalue==null||attrvalue.size()!=1) return false;
                            ASN1OctetString octs2 =
                                (ASN1OctetString)attrvalue.getObjectAt(0);
                            privkeyLocalID = octs2.getOctets();
                            break;
                        }
                        // privkeyLocalID keeps its value from earlier bags, so this check fails
                        // only while no bag has yet supplied a local ID.
                        if(privkeyLocalID==null) return false;
    
                        if(safeBag.getBagId().getId().equals(
                            "1.2.840.113549.1.12.10.1.2")==true) { //pkcs8ShroudedKeyBag
                            // The value of a shrouded key bag is an EncryptedPrivateKeyInfo; its
                            // algorithm identifier carries the PKCS#12 PBE salt and iteration
                            // count that decrypt() reads.
                            seq = (ASN1Sequence)safeBag.getBagValue();
                            EncryptedPrivateKeyInfo encprivkey =
                                new EncryptedPrivateKeyInfo(seq);
    
                            AlgorithmIdentifier algo = encprivkey.getEncryptionAlgorithm();
                            byte[]cipher = encprivkey.getEncryptedData();
                            // A buffer the size of the ciphertext is enough, since padded block
                            // decryption and RC4 never produce more bytes than they consume.
                            byte[]plaintext = new byte[cipher.length];
                            int plainlen = decrypt(
                                pfxpassword, algo, cipher, plaintext);
                            // decrypt() returns 0 for unknown algorithms, bad parameters and bad
                            // padding, so each of these ends the import.
                            if(plainlen==0) return false;
    
                            bin = new ByteArrayInputStream(
                                plaintext, 0, plainlen);
                            asnins = new ASN1InputStream(bin);
                            seq = (ASN1Sequence)asnins.readObject();
                            asnins.close();
                            // Wipes the decrypted key bytes once they have been parsed.
                            for(int k1=0; k1<plainlen; k1++) plaintext[k1] = 0;
    
                            PrivateKeyInfo privKeyInfo = new PrivateKeyInfo(seq);
                            algo = privKeyInfo.getAlgorithmId();
                            // Only RSA keys are supported; any other key algorithm makes the
                            // import fail.
                            if(algo.getObjectId().getId().equals("1.2.840.113549.1.1.1")==false) {
                                return false;
                            }
                            seq = (ASN1Sequence)privKeyInfo.getPrivateKey().getInnerObject();
                            RSAPrivateKeyStructure rsaPrivKey = new RSAPrivateKeyStructure(seq);
                            // Uses the CRT form with all eight components; KeyFactory "RSA" from
                            // the installed providers turns it into a PrivateKey.
                            RSAPrivateCrtKeySpec rsaPrivKeySpec = new RSAPrivateCrtKeySpec(
                                rsaPrivKey.getModulus(),
                                rsaPrivKey.getPublicExponent(),
                                rsaPrivKey.getPrivateExponent(),
                                rsaPrivKey.getPrime1(),
                                rsaPrivKey.getPrime2(),
                                rsaPrivKey.getExponent1(),
                                rsaPrivKey.getExponent2(),
                                rsaPrivKey.getCoefficient());
                            KeyFactory kf = KeyFactory.getInstance("RSA");
                            privKey = kf.generatePrivate(rsaPrivKeySpec);
                            if(privKey==null) return false;
                            // Records the signature algorithm that is later used to test whether
                            // the key matches a certificate.
                            signalgo = "SHA1withRSA";
                            // Stops at the first key bag; later bags in the same contents are not
                            // read.
                            break;
                        }
                    }
    
                    // Reaching this point with no key yet, because neither this data contents nor
                    // an earlier one held a usable key bag, rejects the file.
                    if(privKey==null) return false;
                }
                else if(cis[i].getContentType().getId().equals(
                    "1.2.840.113549.1.7.6")==true) {
                    seq = (ASN1Sequence)cis[i].getContent();
                    EncryptedData encdata = new EncryptedData(seq);
                    AlgorithmIdentifier algo = encdata.getEncryptedContentInfo(
                        ).getContentEncryptionAlgorithm();
                    byte[]cipher =
                        encdata.getEncryptedContentInfo().getEncryptedContent(
                            ).getOctets();
                    byte[]plaintext = new byte[cipher.length];
                    int plainlen = decrypt(
                        pfxpassword, algo, cipher, plaintext);
                    if(plainlen==0) return false;
                    bin = new ByteArrayInputStream(plaintext, 0, plainlen);
                    asnins = new ASN1InputStream(bin);
                    seq = (ASN1Sequence)asnins.readObject();
                    asnins.close();
                    // Empty certificate contents fail the import.
                    if(seq.size()==0) return false;
                    SafeContents safect = new SafeContents(seq);
                    SafeBag[] safebages = safect.getSafeBag();
                    // One slot per bag; m counts only the accepted certificate bags, so
                    // certkeyLocalID[m] lines up with the certificate just added to certs.
                    certkeyLocalID = new byte[seq.size()][];
                    CertBag certBag;
                    for(int j=0, m=0; j<safebages.length; j++) {
                        safeBag = safebages[j];
                        // Non-certificate bags and certificate bags of other than X.509 type are
                        // skipped without using a slot.
                        if(safeBag.getBagId().getId().equals(
                            "1.2.840.113549.1.12.10.1.3")==false) continue;
                        seq = (ASN1Sequence)safeBag.getBagValue();
                        certBag = new CertBag(seq);
                        if(certBag.getCertId().getId().equals(
                            "1.2.840.113549.1.9.22.1")==false) continue;
                        ASN1OctetString octs2 =
                            (ASN1OctetString)certBag.getCertValue();
    
                        // CertificateFactory "X509" from the installed providers parses the DER
                        // bytes.
                        CertificateFactory cf =
                            CertificateFactory.getInstance("X509");
                        bin = new ByteArrayInputStream(octs2.getOctets());
                        Certificate cert =
                            cf.generateCertificate(bin);
                        certs.add(cert);
    
                        // A certificate with no attributes, an empty attribute set or no
                        // well-formed local ID gets an empty ID, which matches the key only if the
                        // key's ID is also empty.
                        if(safeBag.getBagAttributes()==null) {
                            certkeyLocalID[m] = new byte[0];
                            m++;
                        }
                        else {
                            Attribute[] attrs = safeBag.getBagAttributes().getAttribute();
                            Attribute attr = null;
                            if(attrs.length==0) {
                                certkeyLocalID[m] = new byte[0];
                                m++;
                                continue;
                            }
                            boolean haslocalid = false;
                            for(int k=0; k<attrs.length; k++) {
                                attr = attrs[k];
                                if(attr.getAttrType().getId().equals(
                                    "1.2.840.113549.1.9.21")==false) continue;
                                ASN1Set attrvalue = attr.getAttrValues();
                                // Unlike in the key bag, a malformed local ID here only skips that
                                // attribute.
                                if(attrvalue==null||attrvalue.size()!=1) continue;
                                ASN1OctetString octs3 =
                                    (ASN1OctetString)attrvalue.getObjectAt(0);
                                certkeyLocalID[m] = octs3.getOctets();
                                haslocalid = true;
                                break;
                            }
                            if(!haslocalid) certkeyLocalID[m] = new byte[0];
                            m++;
                        }
                    }
                }
            }
    
            // Picks the first certificate whose local ID equals the key's, then checks the pairing
            // with a signature before accepting it.
            for(int k=0; k<certs.size(); k++) {
                if(Arrays.equals(
                    certkeyLocalID[k], privkeyLocalID)==true) {
                    // A fixed five-byte message; its content does not matter, only that the same
                    // bytes are signed and verified.
                    byte[]test = new byte[5];
                    test[0] = 'N';
                    test[1] = 'E';
                    test[2] = 'T';
                    test[3] = 'C';
                    test[4] = 'A';
                    X509Certificate x509 = (X509Certificate)certs.get(k);
    
                    // check that the private key matches the certificate's public key
                    Signature sign = Signature.getInstance(signalgo);
                    sign.initSign(privKey);
                    sign.update(test);
                    byte[]signvalue = sign.sign();
                    sign = Signature.getInstance(signalgo);
                    sign.initVerify(x509.getPublicKey());
                    sign.update(test);
                    // A failed verification means the local IDs matched but the key does not fit
                    // that certificate's public key, so the file is rejected.
                    if(sign.verify(signvalue)==false) return false;
                    mycert = (Certificate)certs.get(k);
                    ok = true;
                    break;
                }
            }
            // Without a matched certificate there is no chain to store the key with.
            if(ok==false) return false;
    
            // The chain starts with the matched certificate, and issuers are appended in order
            // towards the root.
            ArrayList certs2 = new ArrayList();
            certs2.add(mycert);
            int certcount = certs.size();
    
            // With a single certificate, the chain is just that end certificate.
            if(certcount>1) {
                boolean found = false;
                boolean verified = false;
                X509Certificate cert1 = null;
                X509Certificate cert2 = null;
    
                // build the chain upwards until a self-signed certificate or no issuer is found
                cert1 = (X509Certificate)certs2.get(0);
                while(true) {
                    found = false;
                    verified = false;
                    try {
                        // A certificate that verifies against itself is treated as the root and
                        // ends the walk; an exception counts as not self-signed.
                        verified = CertUtil.verifyX509CertNotCheckValidity(cert1, cert1);
                    }
                    catch(Exception ex2) {}
                    if(verified==true) break;
    
                    found = false;
                    // Scans every parsed certificate for one where
                    // verifyX509CertNotCheckValidity(cert1, candidate) returns true, appends the
                    // first such one and continues from it; a candidate that throws is skipped.
                    for(int j=0; j<certcount; j++) {
                        cert2 = (X509Certificate)certs.get(j);
                        try {
                            verified = false;
                            verified = CertUtil.verifyX509CertNotCheckValidity(cert1, cert2);
                        }
                        catch(Exception ex3) {
                            continue;
                        }
                        if(verified==true) {
                            certs2.add(cert2);
                            found = true;
                            break;
                        }
                    }
                    // When no issuer is found the walk stops, and the partial chain is stored as
                    // it is.
                    if(found==false) break;
                    cert1 = cert2;
                }
            }
    
            Certificate[] chain = (Certificate[])certs2.toArray(new Certificate[0]);
            // The entry is written under the caller's alias, protected by password; it reaches the
            // file only when close() saves.
            add(alias, privKey, password, chain);
            return true;
        }
        catch(Exception ex) {
            // Every failure, from malformed ASN.1 to a missing provider algorithm, is reported as
            // false with no detail.
            return false;
        }
    }

    /**
     * Decrypts PKCS#12 password-based ciphertext into plaintext and returns the count of valid
     * bytes, or 0 on failure; plaintext must be at least as long as cipher. The key and IV come
     * from the PKCS#12 SHA-1 generator using the salt and iterations in algo's parameters, and the
     * algorithm identifier picks the cipher and key size.
     */
    private int decrypt(String password, AlgorithmIdentifier algo, byte[]
        cipher, byte[]plaintext) {
        PKCS12PBEParams param;
        try {
            // Parameters that do not parse as a PKCS12PBEParams sequence make the method return 0
            // instead of throwing.
            param = new PKCS12PBEParams((ASN1Sequence)algo.getParameters());
        }
        catch(Exception e) {
            return 0;
        }
        int itercount = param.getIterations().intValue();
        byte[]salt = param.getSalt();
        PBEParametersGenerator generator =
            new PKCS12ParametersGenerator(new SHA1Digest());
        generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(
            password), salt, itercount);
        // Three-key DESede is derived with 192 bits for the first identifier and 128 bits for the
        // second, each with a 64-bit IV; exportPFX uses the 192-bit one.
        if(algo.getObjectId().getId().equals("1.2.840.113549.1.12.1.3")==true ||
            algo.getObjectId().getId().equals("1.2.840.113549.1.12.1.4")==true) { // 192-bit/128-bit TripleDES-CBC
            ParametersWithIV params;
            if(algo.getObjectId().getId().equals("1.2.840.113549.1.12.1.3")==true) {
                params = (ParametersWithIV)
                    generator.generateDerivedParameters(192,64);
            }
            else {
                params = (ParametersWithIV)
                    generator.generateDerivedParameters(128,64);
            }
            BlockCipher desedecbc =
                new CBCBlockCipher(new DESedeEngine());
            PaddedBufferedBlockCipher c =
                new PaddedBufferedBlockCipher(desedecbc);
            c.init(false, params);
            int plainlen = c.processBytes(
                cipher, 0, cipher.length, plaintext, 0);
            try {
                // doFinal strips the padding; a wrong password usually leaves invalid padding, so
                // the exception it throws becomes 0.
                plainlen += c.doFinal(plaintext, plainlen);
                return plainlen;
            }
            catch(Exception ex) {
                return 0;
            }
        }
        else if(algo.getObjectId().getId().equals(
            "1.2.840.113549.1.12.1.1")==true ||
                algo.getObjectId().getId().equals(
                    "1.2.840.113549.1.12.1.2")==true) { // 128-bit/40-bit RC4
            CipherParameters cipherparam;
            if(algo.getObjectId().getId().equals("1.2.840.113549.1.12.1.1")) { // 128-bit RC4
                // RC4 takes no IV, so only a key of 128 or 40 bits is derived.
                cipherparam = generator.generateDerivedParameters(128);
            }
            else {
                cipherparam = generator.generateDerivedParameters(40);
            }
            StreamCipher rc4 = new RC4Engine();
            rc4.init(false, cipherparam);
            rc4.processBytes(cipher, 0, cipher.length, plaintext, 0);
            // A stream cipher's output is as long as its input and has no padding to check, so a
            // wrong password is not detected here; it shows up later as an ASN.1 parse error in
            // the caller.
            return cipher.length;
        }
        else if(algo.getObjectId().getId().equals(
            "1.2.840.113549.1.12.1.5")==true ||
                algo.getObjectId().getId().equals(
                    "1.2.840.113549.1.12.1.6")==true) { // 128-bit/40-bit RC2-CBC
            ParametersWithIV params;
            // RC2-CBC gets a 128-bit key for the first identifier and a 40-bit key for the second,
            // both with a 64-bit IV; exportPFX encrypts certificates with the 40-bit variant.
            if(algo.getObjectId().getId().equals("1.2.840.113549.1.12.1.5")) { // 128-bit RC2-CBC
                params = (ParametersWithIV)
                    generator.generateDerivedParameters(128,64);
            }
            else {
                params = (ParametersWithIV)
                    generator.generateDerivedParameters(40,64);
            }
            BlockCipher rc2cbc =
                new CBCBlockCipher(new RC2Engine());
            PaddedBufferedBlockCipher c =
                new PaddedBufferedBlockCipher(rc2cbc);
            c.init(false, params);
            int plainlen = c.processBytes(
                cipher, 0, cipher.length, plaintext, 0);
            try {
                // As in the DESede branch, a padding error on the final block turns into a return
                // value of 0.
                plainlen += c.doFinal(plaintext, plainlen);
                return plainlen;
            }
            catch(Exception ex) {
                return 0;
            }
        }
        else return 0;
    }

}
