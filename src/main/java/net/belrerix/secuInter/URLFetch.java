/*
 * Downloads raw bytes from an http, https, file or ldap URL and turns them into certificate or CRL
 * objects. The public getX509PubKeyCert and getX509CRL call getData, which picks a fetcher by the
 * URL's scheme prefix and returns a list of byte arrays: one for http, https and file, and one per
 * binary attribute value for LDAP. Each array is then parsed on its own. Text starting with '-' or
 * 'M' goes to the string constructors; anything else is read as ASN.1 and tried against several
 * structures in turn. Results from all arrays are merged, and fetch or parse failures become null
 * rather than exceptions.
 */
package net.belrerix.secuInter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.belrerix.asn1.ASN1InputStream;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.x509.CertificatePair;
import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.jce.SimplePKCS7SignedData;

/**
 * Has only static helpers and keeps no state, so its methods can be called in any order.
 */
final public class   URLFetch
{
    /**
     *  获取URL对应的数据
     *  @param url    数据源URL：可以是HTTP协议，FILE协议，LDAP协议
     *  @return       数据
     */
    static   ArrayList getData(String url, String ldaphost, int port)
    {
        // The http, https and file branches fill this list; the ldap branch returns the list built
        // by getDataFromLDAP.
        ArrayList   list = new ArrayList();
        if (url.length() < 7)
            return null;
        String      head = url.substring(0, 7);
        byte[]      data;
        
        if (head.equalsIgnoreCase("http://"))
        {
            data = getDataFromHTTP(url);
            if ( null == data )
                return   null;
            list.add(data);
            return   list;
        }
        
        if (head.equalsIgnoreCase("ldap://"))
        {
            String  ldapurl = url;
            
            if (url.length() > 8 && url.charAt(7) == '/')
                if ( null != ldaphost )
                {
                    ldapurl = head;
                    ldapurl += ldaphost;
                    // Port 0 means no port is written into the URL.
                    if (port != 0)
                    {
                        ldapurl += ":";
                        ldapurl += Integer.toString(port);
                    }
                    ldapurl += url.substring(7);
                }
            
            return   getDataFromLDAP(ldapurl);
        }
        
        if (head.equalsIgnoreCase("file://"))
        {
            data = getDataFromFILE(url);
            if ( null == data )
                return   null;
            list.add(data);
            return   list;
        }
        
        if (url.length() < 8)
            return null;
        head = url.substring(0, 8);
        if (head.equalsIgnoreCase("https://"))
        {
            // https uses the same fetcher; HttpsURLConnection is a subclass of HttpURLConnection,
            // so the cast in getDataFromHTTP holds.
            data = getDataFromHTTP(url);
            if ( null == data )
                return   null;
            list.add(data);
            return   list;
        }
        
        // Any other scheme, such as ftp, yields null.
        return null;
    }
    
    // 从http协议中获取数据
    static   byte[]  getDataFromHTTP(String httpurl)
    {
        // Returns the body, or null for a non-200 status, a missing Content-Type or Content-Length
        // header, a length of zero or less, or any exception. A non-numeric Content-Length makes
        // parseInt throw, which also ends in null.
        try
        {
            URL                 url = new URL(httpurl);
            HttpURLConnection   conn;
            
            conn = (HttpURLConnection)(url.openConnection());
            conn.setRequestMethod("GET");
            
            // 开启链接，发送请求
            conn.connect();
            
            // 检查返回的状态
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                conn.disconnect();
                return  null;
            }
            
            // 检查返回的内容
            String  contentType = conn.getHeaderField("Content-Type");
            if ( null == contentType )
            {
                conn.disconnect();
                return  null;
            }
            // 检查Content-Length
            String  nLenStr = conn.getHeaderField("Content-Length");
            if ( null == nLenStr )
            {
                conn.disconnect();
                return  null;
            }
            int     nLen = Integer.parseInt(nLenStr);
            if ( nLen <= 0 )
            {
                conn.disconnect();
                return  null;
            }
            
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            // Reads one byte at a time, stopping after Content-Length bytes or at end of stream. A
            // body shorter than announced returns the shorter array, and bytes past the announced
            // length are not read.
            for ( int i = 0, ic ; i < nLen && -1 != ( ic = bis.read() ); ++ i )
                bOut.write(ic);
            
            bis.close();
            conn.disconnect();
            
            return  bOut.toByteArray();
        }
        catch ( Exception e )
        {
            return    null;
        }
    }
    
    // 从file协议中获取数据
    static   byte[]  getDataFromFILE(String fileurl)
    {
        // Reads the whole stream to its end. A missing file or a bad URL gives null, and an empty
        // file gives a zero-length array, which the parsers later reject.
        try
        {
            URL url = new URL(fileurl);
            
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            
            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            for ( int ic ; -1 != ( ic = bis.read() );  )
                bOut.write(ic);
            bis.close();
            return    bOut.toByteArray();
        }
        catch (Exception e)
        {
            return    null;
        }
    }
    
    // 从LDAP目录中获取数据
    static   ArrayList getDataFromLDAP(String ldapurl)
    {
        try
        {
            // No initial context factory is named. Passing a full ldap URL to search lets JNDI
            // resolve it through its URL context handling, with referrals followed automatically.
            Hashtable   env = new Hashtable();
            
            // 支持Referral
            env.put("java.naming.referral", "follow");
            
            // 初始化DirContext
            DirContext  ctx = new InitialDirContext(env);
            
            // 搜索
            NamingEnumeration   results = ctx.search(ldapurl, (String) null, (SearchControls) null);
            
            //处理返回信息
            ArrayList   list = new ArrayList();

            // 收集搜索结果中所有二进制属性值
            while (results.hasMore())
            {
                // Each attribute of each entry is scanned. Only values the provider delivers as
                // byte arrays are kept; string values are dropped.
                SearchResult    result = (SearchResult)results.next();
                Attributes      attrs  = result.getAttributes();
                NamingEnumeration   attrEnum;
                attrEnum = attrs.getAll();
                while (attrEnum.hasMore())
                {
                    Attribute   attr = (Attribute)attrEnum.next();
                    Object      value;
                    // Multi-valued attributes contribute every binary value, one list element
                    // each.
                    for ( int k = 0; k < attr.size(); ++ k )
                    {
                        value = attr.get(k);
                        if (value instanceof byte[])
                        {
                            list.add(value);
                        }
                    }
                }
            }

            // When nothing matches, the list is empty rather than null, so callers return an empty
            // array.
            return  list;
        }
        catch (Exception e)
        {
            // Any naming or connection error gives null.
            return    null;
        }
    }
    /**
     *  从 URL 对应的数据中获取证书
     *  @param    url    数据源URL：可以是HTTP协议，FILE协议，LDAP协议
     * @return 成功返回证书数组，失败返回null
     */
    public static X509PubKeyCertificate[]   getX509PubKeyCert(String url)
    {
        // Passes no LDAP host and port 0, so an ldap URL is used exactly as written.
        return  getX509PubKeyCert(url, null, 0);
    }
    /*
     *  从 URL 对应的数据中获取证书
     *  @param    url    数据源URL：可以是HTTP协议，FILE协议，LDAP协议
     *  @param    ldaphost  LDAP服务器地址
     *  @param    port  LDAP服务器端口号
     * @return 成功返回证书数组，失败返回null
     */
    public static X509PubKeyCertificate[]   getX509PubKeyCert(String url, String ldaphost, int port)
    {
        // Null means the fetch failed and is passed up. An empty list yields an empty array
        // instead.
        ArrayList   list = getData(url, ldaphost, port);
        if ( null == list )
            return  null;
        
        ArrayList   ret = new ArrayList();
        
        for ( int i = 0; i < list.size(); ++ i )
        {
            // A blob that cannot be parsed gives null, and ListAdd skips it, so one bad LDAP value
            // does not drop certificates from the others.
            ArrayList   certlist = getX509PubKeyCert((byte[])list.get(i));
            ListAdd(ret, certlist);
        }
        
        // The typed zero-length array makes toArray return X509PubKeyCertificate[], so the cast
        // succeeds.
        return  (X509PubKeyCertificate[])ret.toArray(new X509PubKeyCertificate[0]);
    }
    
    // 从数据中获取证书列表
    private static   ArrayList  getX509PubKeyCert(byte[] data)
    {
        if ( null == data )
            return  null;
        
        ArrayList   list = new ArrayList();
        X509PubKeyCertificate   cert;
        
        if ( data.length < 1 )
            return  null;
        
        // A DER SEQUENCE starts with byte 0x30, which is neither '-' nor 'M', so binary input
        // never takes this branch.
        if ( data[0] == '-' || data[0] == 'M')  // "Base64" or "-----BEGIN"
        {
            try
            {
                // The bytes are decoded as UTF-8. A parse failure returns null with no fallback to
                // ASN.1.
                String      str = new String(data, "UTF8");
                
                cert = new X509PubKeyCertificate(str);
                list.add(cert);
                return  list;
            }
            catch ( Exception e )
            {
                return  null;
            }
        }
        
        // ASN.1
        try
        {
            ByteArrayInputStream    bIn = new ByteArrayInputStream(data);
            ASN1InputStream         asnIn = new ASN1InputStream(bIn);
            // Only the first ASN.1 object is read; any trailing bytes are ignored.
            DERObject               obj   = asnIn.readObject();
            
            // X509Certificate: SEQUENCE
            if ( ! ( obj instanceof ASN1Sequence ) )
            {
                return  null;
            }
            
            // Three formats are tried in order: a single certificate, PKCS#7 signed data, then a
            // certificate pair. Each failure falls through to the next.
            try
            {
                // 首先尝试X.509证书
                X509CertificateStructure    x509cert = new X509CertificateStructure((ASN1Sequence)obj);
                cert = new X509PubKeyCertificate(x509cert);
                list.add(cert);
                return  list;
            }
            catch (Exception e1)
            {
                // The reset below rewinds bIn to offset 0 (its default mark), so the PKCS#7 parser
                // sees the whole blob and not what readObject left over.
                try
                {
                    // 然后尝试PKCS#7格式证书
                    bIn.reset();
                    asnIn = new ASN1InputStream(bIn);
                    SimplePKCS7SignedData   sign = new SimplePKCS7SignedData(asnIn);
                    Certificate[]           certs = sign.getCertificates();
                    
                    // A certificate that fails conversion is skipped, so the list may be shorter
                    // than certs, or empty.
                    if ( certs == null )
                        return  null;
                    
                    for ( int i = 0; i < certs.length; ++ i )
                    {
                        try
                        {
                            cert = new X509PubKeyCertificate((X509Certificate)certs[i]);
                            list.add(cert);
                        } catch ( Exception e2 ) {}
                    }
                    
                    return  list;
                }
                catch (Exception e2)
                {
                    // 尝试交叉证书
                    CertificatePair cp = new CertificatePair((ASN1Sequence)obj);
                    // The pair is built from the already parsed SEQUENCE, not the stream. Each
                    // half is added only when present, issuedByThisCA first. A constructor failure
                    // reaches the outer catch and gives null.
                    if (cp.getIssuedByThisCA() != null)
                    {
                        cert = new X509PubKeyCertificate(cp.getIssuedByThisCA());
                        list.add(cert);
                    }
                    if (cp.getIssuedToThisCA() != null)
                    {
                        cert = new X509PubKeyCertificate(cp.getIssuedToThisCA());
                        list.add(cert);
                    }
                    return list;
                }
            }
        }
        catch ( Exception e )
        {
            return  null;
        }
    }
    
    /**
     * Appends in order. A null list is ignored, which is how parse failures are dropped from the
     * merged result.
     */
    private static void ListAdd( ArrayList ret, ArrayList list )
    {
        if ( null == list )
            return;
        
        for ( int i = 0; i < list.size(); ++ i )
            ret.add(list.get(i));
    }
    
    /**
     *  从 URL 对应的数据中获取证书吊销列表
     *  @param    url    数据源URL：可以是HTTP协议，FILE协议，LDAP协议
     * @return 成功返回CRL数组，失败返回null
     */
    public static X509CRL[] getX509CRL(String url)
    {
        // Uses the URL as written, with no LDAP host override.
        return  getX509CRL(url, null, 0);
    }
    /**
     *  从 URL 对应的数据中获取证书吊销列表
     *  @param    url    数据源URL：可以是HTTP协议，FILE协议，LDAP协议
     *  @param    ldaphost  LDAP服务器地址
     *  @param    port  LDAP服务器端口号
     * @return 成功返回CRL数组，失败返回null
     */
    public static X509CRL[] getX509CRL(String url, String ldaphost, int port)
    {
        // Null means the fetch failed. Blobs that fail to parse are skipped through ListAdd.
        ArrayList   list = getData(url, ldaphost, port);
        if ( null == list )
            return  null;
        
        ArrayList   ret = new ArrayList();
        
        for ( int i = 0; i < list.size(); ++ i )
        {
            ArrayList   crllist = getX509CRL((byte[])list.get(i));
            ListAdd(ret, crllist);
        }
        
        return  (X509CRL[])ret.toArray(new X509CRL[0]);
    }
    
    /**
     * Same format test as for certificates, but only two ASN.1 forms are tried.
     */
    private static   ArrayList  getX509CRL(byte[] data)
    {
        if ( null == data )
            return  null;
        
        ArrayList   list = new ArrayList();
        X509CRL     crl;

        if ( data.length < 1 )
            return  null;
        
        // Binary DER begins with 0x30 and cannot match either character.
        if ( data[0] == '-' || data[0] == 'M' ) // "Base64" or "-----BEGIN"
        {
            try
            {
                String      str = new String(data, "UTF8");
                
                crl = new X509CRL(str);
                list.add(crl);
                return  list;
            }
            catch (Exception e)
            {
                return  null;
            }
        }
        
        // ASN.1
        try
        {
            ByteArrayInputStream    bIn = new ByteArrayInputStream(data);
            ASN1InputStream         asnIn = new ASN1InputStream(bIn);
            DERObject               obj   = asnIn.readObject();
            
            // X509CRL: SEQUENCE
            if ( ! ( obj instanceof ASN1Sequence ) )
            {
                return  null;
            }
            
            // Unlike a certificate, the CRL is built from a fresh stream over the whole blob, not
            // from obj.
            try
            {
                // 首先尝试X.509 CRL
            	bIn.reset();
                asnIn = new ASN1InputStream(bIn);
                crl   = new X509CRL(asnIn);
                list.add(crl);
                return list;
            }
            catch (Exception e)
            {
                // 然后尝试PKCS#7格式CRL
                bIn.reset();
                // After the rewind, the blob is reparsed as PKCS#7. If that also throws, the outer
                // catch returns null.
                asnIn = new ASN1InputStream(bIn);
                SimplePKCS7SignedData   sign = new SimplePKCS7SignedData(asnIn);
                java.security.cert.X509CRL[] crls = sign.getCRLs();
                
                // Individual CRLs that fail conversion are skipped, so the result may be empty.
                if ( crls == null )
                    return  null;
                
                for ( int i = 0; i < crls.length; ++ i )
                {
                    try
                    {
                        crl = new X509CRL(crls[i]);
                        list.add(crl);
                    } catch ( Exception e2 ) {}
                }
                
                return  list;
            }
        }
        catch ( Exception e )
        {
            return  null;
        }
    }
}
