/*
 * Checks an X.509 certificate chain in two stages: a basic validator bound to the trust anchor
 * does the path checks, then revocation status is checked for the certificates chosen by the low
 * byte of a flag word, through CRLs, OCSP responses or both. CRLs, delta CRLs and OCSP responses
 * come from the caller, or are fetched from certificate addresses when flag bits allow, and they
 * pile up in instance lists. Each finding becomes an Info record that getStatus sorts and judges.
 * Signers of CRLs and responses are checked by nested validators that copy this material and share
 * the list of verified certificates.
 */
package net.belrerix.secuInter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.secuInter.parameter.NULLParameter;

/**
 * X509PubKeyCertPathValidator类实现X509v3证书路径的校验功能
 * 该类借助BasicX509PubKeyCertPathValidator类校验证书路径，并且扩充了X509v3证书路径的吊销状态检查
 */
public class X509PubKeyCertPathValidator
{
    /**
     * 验证证书路径时不验证证书路径中证书的吊销状态
     */
    public static final long                 NOVERIFYREVOCATION       = 0x0000000000000000L;

    /**
     * 验证证书路径时只验证路径中最终证书的吊销状态
     */
    public static final long                 VERIFYEECERTREVOCATION   = 0x0000000000000001L;

    /**
     * 验证证书路径时验证整条证书路径的所有证书的吊销状态
     */
    public static final long                 VERIFYALLCERTREVOCATION  = 0x00000000000000FFL;

    /**
     * 吊销状态检查过程中使用CRL
     */
    public static final long                 USECRL                   = 0x0000000000000100L;

    /**
     * 吊销状态检查过程中使用OCSP
     */
    public static final long                 USEOCSP                  = 0x0000000000000200L;

    /**
     * 吊销状态检查过程中如果需要读取CRL，则允许从CRL Distribution Point读取
     */
    public static final long                 GETCRL                   = 0x0000000000010000L;

    /**
     * 吊销状态检查过程中如果需要读取CRL，则允许从DeltaCRL Distribution Point读取
     */
    public static final long                 GETDELTACRL              = 0x0000000000020000L;

    /**
     * 吊销状态检查过程中如果需要读取OCSPResponse，则允许从OCSP中读取
     */
    public static final long                 GETOCSP                  = 0x0000000000040000L;

    /**
     * 吊销状态检查过程中如果需要建立CRL的验证签名路径（间接CRL），则允许通过AIA方式从目录中读取证书路径
     */
    public static final long                 GETCRLPATH               = 0x0000000000080000L;

    /**
     * Chain under validation. The constructor checks its trust anchor and its non-empty
     * certificate array. Index 0 is the certificate issued by the trust anchor, and the last index
     * is the end certificate.
     */
    private X509PubKeyCertPath               path;

    /**
     * Extra certificates handed to the path builder when CRL issuer paths are built; they are also
     * copied into nested validators.
     */
    private ArrayList                        otherCerts               = new ArrayList();
    /**
     * Complete (non-delta) CRLs supplied by addCRLs or fetched by getCRL and getdCRL; fetched ones
     * stay here for later certificates and later verify calls.
     */
    private ArrayList                        crls                     = new ArrayList();
    /**
     * Delta CRLs, kept apart from complete CRLs so that CRLRel can pair each one with the complete
     * CRLs it matches.
     */
    private ArrayList                        dcrls                    = new ArrayList();
    /**
     * OCSP responses usable for status lookups: addOCSPResponse admits successful, verified ones,
     * ProcOCSPResps drops those produced after the allowed time, and getOCSPResponse appends
     * fetched ones.
     */
    private ArrayList                        ocspresps                = new ArrayList();
    /**
     * Certificates of CRL issuers and OCSP signers whose own paths have been accepted. A
     * certificate in this list is skipped by the revocation loop and is trusted directly as an
     * OCSP signer. copyInfo hands this same list object to nested validators, so their additions
     * are seen here.
     */
    private ArrayList                        verifycerts              = new ArrayList();
    /**
     * Directory host and port passed to URL fetching of CRLs and, when GETCRLPATH is set, to the
     * CRL path builder; a null host keeps the builder from being given directory settings.
     */
    private String                           ldaphost;
    private int                              ldapport;

    /**
     * Optional responder certificate and its key parameter, attached to each fetched OCSP response
     * before it is verified; copyInfo does not pass these on.
     */
    private X509PubKeyCertificate            vacert;
    private AlgorithmParameter               vaparam;

    /**
     * Fallback OCSP address, used only when a certificate carries no usable OCSP address of its
     * own.
     */
    private String                           ocspurl;

    /**
     * Allowed clock tolerance in seconds. It is added to the check time for OCSP cut-offs and
     * passed to getCertStatus, and it stays 0 unless setAccuracy receives a positive value.
     */
    private int                              second                   = 0;

    /**
     * Runs the basic path checks and holds the check time, policy settings and public key
     * parameters that the revocation code reads.
     */
    private BasicX509PubKeyCertPathValidator validator;

    /**
     * Nonce source for OCSP requests, created lazily in verifyRevocation when USEOCSP is set and
     * shared with nested validators by copyInfo.
     */
    private SecureRandom                     rdm;

    /**
     * Public key parameters of the path certificates, taken from the basic validator after a
     * successful basic check; getIssuerParameter reads entry i-1 as the issuer parameter of
     * certificate i.
     */
    private AlgorithmParameter[]             public_key_parameters;

    /**
     * 证书路径验证成功
     */
    public static final int                  CERTPATH_VERIFYSUCCESS   = 0;
    /**
     * 证书路径验证失败，原因：名字不匹配
     */
    public static final int                  CERTPATH_NAMEMISMATCH    = 1;
    /**
     * 证书路径验证失败，原因：验证证书签名失败
     */
    public static final int                  CERTPATH_VERIFYSIGNATUREFAIL = 2;
    /**
     * 证书路径验证失败，原因：不在有效期内
     */
    public static final int                  CERTPATH_NOTINVALIDITY   = 3;
    /**
     * 证书路径验证失败，原因：违反策略约束
     */
    public static final int                  CERTPATH_BREAKPOLICYCONSTRAINT = 4;
    /**
     * 证书路径验证失败，原因：违反名字空间约束
     */
    public static final int                  CERTPATH_BREAKNAMECONSTRAINT = 5;
    /**
     * 证书路径验证失败，原因：违反基本约束
     */
    public static final int                  CERTPATH_BREAKBASICCONSTRAINT = 6;
    /**
     * 证书路径验证失败，原因：违反KeyUsage约束
     */
    public static final int                  CERTPATH_BREAKKEYUSAGECONSTRAINT = 7;
    /**
     * 证书路径验证失败，原因：解码有错
     */
    public static final int                  CERTPATH_DECODEERROR     = 8;
    /**
     * 证书路径验证失败，原因：处理其它扩展失败
     */
    public static final int                  CERTPATH_PROCOTHEREXTENSIONFAIL = 9;

    /**
     * 吊销验证不成功，原因没有吊销状态信息
     */
    public static final int                  CERTPATH_NOREVOCTIONINFO = 0x00000100;

    /**
     * 验证有撤销记录数据证书
     */
    public static final int                  CERTPATH_REVOKED         = 0x00000200;

    /**
     * 验证证书被挂起
     */
    public static final int                  CERTPATH_CERTHOLD        = 0x00000300;

    /**
     * 验证吊销状态代码不确定(verify other extension return undetermined)
     */
    public static final int                  CERTPATH_UNDETERMINED    = 0x00000400;

    /**
     * Flag word of the current revocation check, kept so that nested validators for CRL issuers
     * and OCSP signers can derive their own flags from its method and fetch bits.
     */
    private long                             verifyFlag;

    /**
     * Source kind of the last revoked or on-hold finding, copied from Info.revtype by getStatus.
     */
    private int                              revinfotype;

    /**
     * Together with the two fields below, records the CRL, delta CRL and OCSP response behind the
     * last revoked or on-hold finding; each full verify call clears them first, and only getStatus
     * sets them.
     */
    private X509CRL                          relCRL;

    private X509CRL                          reldCRL;

    private OCSPResponse                     relOCSPResp;

    /**
     * Index of the certificate whose revocation check failed, or -1; every verifyRevocation call
     * resets it first.
     */
    private int                              revindex                 = -1;

    /**
     * X509PubKeyCertPathValidator类构造函数
     * 
     * @param path
     *            要验证的证书路径
     */
    public X509PubKeyCertPathValidator(final X509PubKeyCertPath path)
    {
        // A null path is rejected at once, before getTrustAnchor would be called on it.
        if (path == null) {
            throw new NullPointerException();
        }

        if (path.getTrustAnchor() == null) {
            throw new IllegalArgumentException("ta is null");
        }

        if (path.getCertPath() == null || path.getCertPath().length == 0) {
            throw new IllegalArgumentException("no certpath");
        }

        // The basic validator is bound to the trust anchor here, but the chain itself reaches it
        // only in verify, so the setters below can adjust it before then.
        validator = new BasicX509PubKeyCertPathValidator(path.getTrustAnchor(), false);
        this.path = path;
    }

    /**
     * 设置initial-policy-mapping-inhibit初始状态标志
     * 
     * @param enable
     *            initial-policy-mapping-inhibit初始状态标志
     * @return 是否设置成功，true：成功，false：失败
     */
    public boolean setInitialPolicyMappingInhibit(boolean enable)
    {
        // The policy setters, V1/V2 CA certificates and extension handles configure only this
        // instance's basic validator; nested validators built for CRL issuers and OCSP signers
        // receive none of them.
        return validator.setInitialPolicyMappingInhibit(enable);
    }

    /**
     * 设置initial-explicit-policy初始状态标志
     * 
     * @param enable
     *            initial-explicit-policy初始状态标志
     * @return 是否设置成功，true：成功，false：失败
     */
    public boolean setInitialExplicitPolicy(boolean enable)
    {
        return validator.setInitialExplicitPolicy(enable);
    }

    /**
     * 设置initial-any-policy-inhibit初始状态标志
     * 
     * @param enable
     *            initial-any-policy-inhibit初始状态标志
     * @return 是否设置成功，true：成功，false：失败
     */
    public boolean setInitialAnyPolicyInhibit(boolean enable)
    {
        return validator.setInitialAnyPolicyInhibit(enable);
    }

    /**
     * 添加V1、V2版本的CA证书
     * 
     * @param cacert
     *            V1或V2版本的CA证书
     * @return 添加是否成功，true：成功，false：失败
     */
    public boolean addV1V2CACerts(X509PubKeyCertificate cacert)
    {
        return validator.addV1V2CACerts(cacert);
    }

    /**
     * 设置用户初始策略集
     * 
     * @param policyid
     *            添加到用户初始策略集中的策略OID
     * @return 设置是否成功
     */
    public boolean addUserInitialPolicySet(String policyid)
    {
        return validator.addUserInitialPolicySet(policyid);
    }

    /**
     * 用户设置自己的指定时间
     * 
     * @param date
     *            用户设置的指定日期
     * @return 是否设置成功
     */
    public boolean setCheckTime(Date date)
    {
        // The check time set here is read when OCSP responses are added or fetched, by CRL checks
        // and status lookups, and it is passed to nested validators, so it should be set before
        // addOCSPResponse is called.
        return validator.setCheckTime(date);
    }

    /**
     * 增加附加的扩展处理类
     * 
     * @param extension
     *            由用户提供了该扩展的具体处理类的对象
     * @return 增加是否成功，true：成功，false：失败
     */
    public boolean addExtensionHandle(final X509PubKeyCertExtensionHandle extension)
    {
        return validator.addExtensionHandle(extension);
    }

    /**
     * Passes the basic validator's explicit policy indicator through unchanged.
     */
    public boolean getExplicit_policy_indicator()
    {
        return validator.getExplicit_policy_indicator();
    }

    /**
     * 验证证书路径是否有效
     * 
     * @param verifyFlag
     *            证书路径有效性验证的方式及验证范围选项
     * @param ri
     *            吊销状态信息
     * @param ui
     *            不确定状态信息
     * @return 路径证书是否有效，0：有效，非0：失败
     */
    public int verify(long verifyFlag, RevocationInfo ri, UndeterminedInfo ui)
    {
        // Uses X509CRL.ALLREASON as the concerned reasons, so a revocation for any reason counts.
        // The two shorter overloads do the same and pass null for the info holders they omit.
        return verify(verifyFlag, X509CRL.ALLREASON, ri, ui);
    }

    /**
     * 验证证书路径是否有效
     * 
     * @param verifyFlag
     *            证书路径有效性验证的方式及验证范围选项
     * @param ri
     *            吊销状态信息
     * @return 路径证书是否有效，0：有效，非0：失败
     */
    public int verify(long verifyFlag, RevocationInfo ri)
    {
        return verify(verifyFlag, X509CRL.ALLREASON, ri, null);
    }

    /**
     * 验证证书路径是否有效
     * 
     * @param verifyFlag
     *            证书路径有效性验证的方式及验证范围选项
     * @return 路径证书是否有效，0：有效，非0：失败
     */
    public int verify(long verifyFlag)
    {
        return verify(verifyFlag, X509CRL.ALLREASON, null, null);
    }

    /**
     * 验证证书路径是否有效
     * 
     * @param verifyFlag
     *            证书路径有效性验证的方式及验证范围选项
     * @param concernedReason
     *            关心的吊销原因代码，只有吊销记录具备关心的原因时，才认为有吊销信息
     * @param ri
     *            吊销状态信息
     * @param ui
     *            不确定状态信息
     * @return 路径证书是否有效，0：有效，非0：失败
     */
    public int verify(long verifyFlag, long concernedReason, RevocationInfo ri, UndeterminedInfo ui)
    {
        // The references to the CRL, delta CRL and OCSP response behind a finding are cleared
        // first, so that a result from an earlier call is not reported for this one.
        relCRL = null;
        reldCRL = null;
        relOCSPResp = null;
        // Basic path validation runs before any revocation work. On failure the basic validator's
        // error code is returned negated, and no revocation status is checked.
        if (!validator.verify(path.getCertPath())) {
            return -validator.getErrorCode();
        }

        // The parameters must be captured before verifyRevocation, because getIssuerParameter
        // reads them for every certificate after the first.
        public_key_parameters = validator.getAllPubKeyParameters();
        return verifyRevocation(verifyFlag, concernedReason, ri, ui);
    }

    /**
     * 获取策略树
     * 
     * @return 策略树，可能为null
     */
    public PolicyTree getPolicyTree()
    {
        return validator.getPolicyTree();
    }

    /**
     * 添加其余证书，用来配合建立证书路径及构建CRL路径等使用
     * 
     * @param cert
     *            证书
     */
    public void addOtherCerts(X509PubKeyCertificate cert)
    {
        // A null certificate is ignored; duplicates are kept.
        if (cert != null) {
            otherCerts.add(cert);
        }
    }

    /**
     * 添加CRL，用来配合CRL验证
     * 
     * @param crl
     *            CRL
     */
    public void addCRLs(X509CRL crl)
    {
        if (crl != null) {
            // isDeltaCRL decides whether each CRL goes to the delta list or the complete list, and
            // that in turn decides how CRLRel pairs it.
            if (crl.isDeltaCRL()) {
                dcrls.add(crl);
            }
            else {
                crls.add(crl);
            }
        }
    }

    /**
     * Prepares a nested validator. The certificates, CRLs, delta CRLs and OCSP responses of v are
     * appended one by one to this instance's own lists, so anything this instance fetches later
     * stays here. The LDAP address, OCSP address and nonce source are taken over as they are.
     */
    private void copyInfo(X509PubKeyCertPathValidator v)
    {
        for (int i = 0; i < v.otherCerts.size(); i++) {
            otherCerts.add(v.otherCerts.get(i));
        }

        for (int i = 0; i < v.crls.size(); i++) {
            crls.add(v.crls.get(i));
        }

        for (int i = 0; i < v.dcrls.size(); i++) {
            dcrls.add(v.dcrls.get(i));
        }

        for (int i = 0; i < v.ocspresps.size(); i++) {
            ocspresps.add(v.ocspresps.get(i));
        }

        // The list is assigned, not copied, so both validators use one list: a signer accepted in
        // a nested run is then skipped or trusted by the outer validator and its siblings.
        verifycerts = v.verifycerts;

        ldaphost = v.ldaphost;
        ldapport = v.ldapport;

        ocspurl = v.ocspurl;

        rdm = v.rdm;
    }

    /**
     * 设置到目录的地址
     * 
     * @param ldaphost
     *            目录服务器的IP地址或域名
     * @param ldapport
     *            目录服务器的端口号
     */
    public void setLdapInfo(String ldaphost, int ldapport)
    {
        this.ldaphost = ldaphost;
        this.ldapport = ldapport;
    }

    /**
     * 把已有的OCSPResponse传给校验对象
     * 
     * @param resp
     *            OCSPResponse
     */
    public void addOCSPResponse(OCSPResponse resp)
    {
        // A null response is ignored.
        if (resp == null)
            return;
        if (resp.getStatus() == OCSPResponse.SUCCESSFUL) {
            // Only responses whose status is SUCCESSFUL are verified here, against the basic
            // validator's check time as it stands now.
            int rv = resp.verify(validator.getCheckTime(), false, null);
            // VERIFY_BADPRODUCEDAT is accepted as well as success, and ProcOCSPResps later removes
            // responses produced after check time plus accuracy. Any other result drops the
            // response silently.
            if (rv == OCSPResponse.VERIFY_SUCCESS || rv == OCSPResponse.VERIFY_BADPRODUCEDAT) {
                ocspresps.add(resp);
            }
        }
    }

    /**
     * 设置签名检测的VA
     * 
     * @param vacert
     *            VA证书
     * @param vaparam
     *            VA公钥参数
     */
    public void setVACert(X509PubKeyCertificate vacert, AlgorithmParameter vaparam)
    {
        this.vacert = vacert;
        // A null parameter is replaced by a NULLParameter object, so responses are given a
        // parameter object rather than null.
        if (vaparam == null) {
            this.vaparam = new NULLParameter();
        }
        else {
            this.vaparam = vaparam;
        }
    }

    /**
     * 设置签名检测的VA
     * 
     * @param vacert
     *            VA证书
     */
    public void setVACert(X509PubKeyCertificate vacert)
    {
        this.vacert = vacert;
        this.vaparam = new NULLParameter();
    }

    /**
     * 设置OCSP提取地址
     * 
     * @param ocspurl
     *            OCSP提取地址
     */
    public void setOCSPURL(String ocspurl)
    {
        this.ocspurl = ocspurl;
    }

    /**
     * 由用户指定验证时间允许的误差，单位是秒，缺省是0
     * 
     * @param second
     *            允许的误差
     */
    public void setAccuracy(int second)
    {
        // Zero and negative values are ignored and leave the previous tolerance in place; for
        // example, setAccuracy(-5) on a new instance keeps 0.
        if (second > 0) {
            this.second = second;
        }
    }

    /**
     * 获取验证时间允许的误差值
     * 
     * @return 允许的误差值
     */
    public int getAccuracy()
    {
        return second;
    }

    /**
     * 得到吊销验证未通过的证书索引
     * 
     * @return 证书索引
     */
    public int getRevIndex()
    {
        // Holds the chain index set when verifyRevocation returns a failure; after a successful or
        // skipped revocation check it is -1.
        return revindex;
    }

    /**
     * One revocation finding for a certificate: its kind (good, revoked, on hold, undetermined),
     * whether it came from a CRL or from OCSP, the source objects, and the thisUpdate time that
     * getStatus sorts by.
     */
    private class Info
    {
        private static final int  REVINFO_TYPE_GOOD    = 0;
        private static final int  REVINFO_TYPE_REVOKE  = 1;
        private static final int  REVINFO_TYPE_CERTHOLD   = 2;
        private static final int  REVINFO_TYPE_UNDETERMIN = 3;
        private static final int  REVINFO_REVTYPE_CRL     = 0;
        private static final int  REVINFO_REVTYPE_OCSP    = 1;
        private int               type;
        private int               revtype;
        private RevocationInfo    rinfo;
        private UndeterminedInfo  uinfo;
        private OCSPResponse      resp;
        private X509CRL           crl;
        private X509CRL           dcrl;
        private Date              thisUpdate;
        private Info(OCSPResponse resp, RevocationInfo rinfo, Date thisUpdate)
        {
            this.resp = resp;
            this.rinfo = rinfo;
            this.revtype = REVINFO_REVTYPE_OCSP;
            this.thisUpdate = thisUpdate;
            // A revocation that carries the certificateHold reason becomes an on-hold finding; any
            // other reason, or no reason, counts as revoked.
            if (rinfo.hasReason && rinfo.getReasonCode() == X509CRL.CERTIFICATE_HOLD) {
                this.type = REVINFO_TYPE_CERTHOLD;
            }
            else {
                this.type = REVINFO_TYPE_REVOKE;
            }
        }

        /**
         * Used only for findings with reason OTHERCERTUNDETERSTATUS. It leaves thisUpdate null,
         * which InfoComparator handles before any date comparison.
         */
        private Info(UndeterminedInfo uinfo)
        {
            this.uinfo = uinfo;
            this.type = REVINFO_TYPE_UNDETERMIN;
        }

        /**
         * Undetermined finding from a CRL check, dated with the CRL entry's thisUpdate so that it
         * sorts among the other dated findings.
         */
        private Info(UndeterminedInfo uinfo, Date thisUpdate)
        {
            this.uinfo = uinfo;
            this.thisUpdate = thisUpdate;
            this.type = REVINFO_TYPE_UNDETERMIN;
        }

        /**
         * Good finding: only the date is kept, because getStatus needs no source for it.
         */
        private Info(Date thisUpdate)
        {
            this.thisUpdate = thisUpdate;
            this.type = REVINFO_TYPE_GOOD;
        }

        /**
         * Takes the CRL pair and date from the CRLInfo being scanned. revtype marks the finding as
         * CRL-based, so getRelCRL and getReldCRL can report it.
         */
        private Info(CRLInfo crlinfo, RevocationInfo rinfo)
        {
            this.rinfo = rinfo;
            this.revtype = REVINFO_REVTYPE_CRL;
            this.crl = crlinfo.crl;
            this.dcrl = crlinfo.dcrl;
            this.thisUpdate = crlinfo.thisUpdate;
            if (rinfo.hasReason && rinfo.getReasonCode() == X509CRL.CERTIFICATE_HOLD) {
                this.type = REVINFO_TYPE_CERTHOLD;
            }
            else {
                this.type = REVINFO_TYPE_REVOKE;
            }
        }

    }

    /**
     * Orders findings for getStatus: undetermined findings with reason OTHERCERTUNDETERSTATUS go
     * last, and all others ascend by thisUpdate. Example: findings dated T2 and T1 plus one
     * OTHERCERTUNDETERSTATUS sort as T1, T2, then the undetermined one.
     */
    private class InfoComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            if (!(o1 instanceof Info)) {
                throw new IllegalArgumentException("type error");
            }

            if (!(o2 instanceof Info)) {
                throw new IllegalArgumentException("type error");
            }

            Info info1 = (Info) o1;
            Info info2 = (Info) o2;
            // These findings have no date, so they must be handled before thisUpdate is compared;
            // two of them compare as equal.
            if (info1.type == Info.REVINFO_TYPE_UNDETERMIN
                    && info1.uinfo.reason == UndeterminedInfo.OTHERCERTUNDETERSTATUS) {
                if (info2.type == Info.REVINFO_TYPE_UNDETERMIN
                        && info2.uinfo.reason == UndeterminedInfo.OTHERCERTUNDETERSTATUS) {
                    return 0;
                }
                return 1;
            }
            if (info2.type == Info.REVINFO_TYPE_UNDETERMIN
                    && info2.uinfo.reason == UndeterminedInfo.OTHERCERTUNDETERSTATUS) {
                return -1;
            }
            // Findings with equal thisUpdate compare as 0, and Collections.sort is stable, so such
            // findings keep the order in which they were added.
            return info1.thisUpdate.compareTo(info2.thisUpdate);
        }

    }

    /**
     * A complete CRL, optionally paired with one delta CRL, and a date: the delta's thisUpdate
     * when a delta is paired, otherwise the complete CRL's.
     */
    private class CRLInfo
    {
        private X509CRL crl;
        private X509CRL dcrl;
        private Date    thisUpdate;
    }

    /**
     * Pairs complete CRLs with matching delta CRLs. crllist and dcrllist are parallel: entry i of
     * dcrllist lists the deltas for which crllist entry i reports dCRLIsMatch.
     */
    private class CRLRel
    {
        ArrayList crllist  = new ArrayList();

        ArrayList dcrllist = new ArrayList();

        /**
         * Loads the stored complete CRLs first and then pairs each stored delta. The order matters
         * because adddcrl matches only against complete CRLs already in crllist.
         */
        private void init()
        {
            for (int i = 0; i < crls.size(); i++) {
                crllist.add(crls.get(i));
                dcrllist.add(new ArrayList());
            }

            for (int i = 0; i < dcrls.size(); i++) {
                adddcrl((X509CRL) dcrls.get(i));
            }
        }

        /**
         * A delta is appended to the list of every complete CRL it matches, so one delta may be
         * paired with several CRLs or with none.
         */
        private void adddcrl(X509CRL dcrl)
        {
            for (int i = 0; i < crllist.size(); i++) {
                X509CRL crl = (X509CRL) crllist.get(i);
                ArrayList list = (ArrayList) dcrllist.get(i);
                if (crl.dCRLIsMatch(dcrl)) {
                    list.add(dcrl);
                }
            }
        }

        /**
         * A newly fetched complete CRL gets its own delta list, built from all deltas stored in
         * the validator at this moment.
         */
        private void addcrl(X509CRL crl)
        {
            crllist.add(crl);
            ArrayList list = new ArrayList();
            for (int i = 0; i < dcrls.size(); i++) {
                X509CRL dcrl = (X509CRL) dcrls.get(i);
                if (crl.dCRLIsMatch(dcrl)) {
                    list.add(dcrl);
                }
            }
            dcrllist.add(list);
        }

        /**
         * Flattens the pairs into CRLInfo entries, one for each complete CRL alone and one for
         * each matching delta, sorted by date. Example: CRL A dated T1 with deltas dated T3 and T2
         * yields (A, T1), then (A with delta T2, T2), then (A with delta T3, T3).
         */
        private ArrayList ToList()
        {
            ArrayList retlist = new ArrayList();
            for (int i = 0; i < crllist.size(); i++) {
                X509CRL crl = (X509CRL) crllist.get(i);
                ArrayList list = (ArrayList) dcrllist.get(i);

                CRLInfo info = new CRLInfo();
                info.thisUpdate = crl.getThisUpdate();
                info.crl = crl;
                info.dcrl = null;
                retlist.add(info);

                for (int j = 0; j < list.size(); j++) {
                    X509CRL dcrl = (X509CRL) list.get(j);
                    info = new CRLInfo();
                    info.thisUpdate = dcrl.getThisUpdate();
                    info.crl = crl;
                    info.dcrl = dcrl;
                    retlist.add(info);
                }
            }

            Collections.sort(retlist, new CRLInfoComparator());
            return retlist;
        }

        private class CRLInfoComparator implements Comparator
        {
            public int compare(Object o1, Object o2)
            {
                if (!(o1 instanceof CRLInfo)) {
                    throw new IllegalArgumentException("type error");
                }

                if (!(o2 instanceof CRLInfo)) {
                    throw new IllegalArgumentException("type error");
                }

                CRLInfo info1 = (CRLInfo) o1;
                CRLInfo info2 = (CRLInfo) o2;
                return info1.thisUpdate.compareTo(info2.thisUpdate);
            }
        }
    }

    /**
     * 验证吊销状态
     */
    public int verifyRevocation(long verifyFlag, long concernedreason, RevocationInfo ri,
            UndeterminedInfo ui)
    {
        revindex = -1;
        // The low byte is the revocation level. 0 skips the check, 0xFF checks every certificate,
        // and any other value n checks the last n certificates of the chain.
        int verifyLevel = (int) (verifyFlag & 0xFF);
        if (verifyLevel == NOVERIFYREVOCATION) {
            return CERTPATH_VERIFYSUCCESS;
        }

        // A zero reason set is rejected only when revocation is actually checked, because level 0
        // has already returned above.
        if (concernedreason == 0) {
            throw new IllegalArgumentException("bad concerned Reason");
        }

        // Bits outside X509CRL.ALLREASON are dropped from the concerned reasons.
        concernedreason &= X509CRL.ALLREASON;

        this.verifyFlag = verifyFlag;

        // The second byte selects the methods USECRL and USEOCSP. If neither is set, every checked
        // certificate that is not yet verified ends with CERTPATH_NOREVOCTIONINFO.
        int verifyMethod = (int) (verifyFlag & 0xFF00);
        boolean getcrl = ((verifyFlag & GETCRL) != 0);
        boolean getdcrl = ((verifyFlag & GETDELTACRL) != 0);
        boolean getocsp = ((verifyFlag & GETOCSP) != 0);
        boolean getcrlpath = ((verifyFlag & GETCRLPATH) != 0);
        boolean hasOcspStatus;
        boolean hascrlStatus;
        // Stored responses produced too late are removed before any lookup. The nonce source is
        // created here because every OCSP fetch in this call uses it.
        if ((verifyMethod & USEOCSP) != 0) {
            ProcOCSPResps();
            // 初始化随机数发生器
            if (rdm == null) {
                rdm = new SecureRandom();
            }
        }

        CRLRel rel = new CRLRel();
        // Stored CRLs are paired only when CRLs are in use; otherwise the relation stays empty.
        if ((verifyMethod & USECRL) != 0) {
            rel.init();
        }

        // 循环验证每个证书
        ArrayList infoList = new ArrayList();
        // Certificates are checked from the one issued by the trust anchor toward the end
        // certificate, and the first failure stops the loop.
        for (int i = 0; i < path.getCertPath().length; i++) {
            hasOcspStatus = false;
            hascrlStatus = false;
            // Findings are gathered afresh for each certificate, and its OCSP and CRL findings end
            // up in one list.
            infoList.clear();
            if (needVerify(i, path.getCertPath().length, verifyLevel)) {
                // A certificate already proven good as a CRL issuer or OCSP signer, in this
                // validation or a nested one, is not checked again.
                if (isVerify(path.getCertPath()[i])) {
                    continue;
                }

                // 使用OCSP验证吊销状态
                if ((verifyMethod & USEOCSP) != 0) {
                    hasOcspStatus = verifyOCSP(path, i, concernedreason, getocsp, infoList);
                }

                // 使用CRL验证吊销状态
                if ((verifyMethod & USECRL) != 0) {
                    hascrlStatus = verifyCRL(path, i, concernedreason, getcrl, getdcrl, getcrlpath,
                            infoList, rel);
                }

                // 都没有取到吊销状态信息
                if (hasOcspStatus == false && hascrlStatus == false) {
                    // Neither method yielded any finding for this certificate, not even an
                    // undetermined one.
                    revindex = i;
                    return CERTPATH_NOREVOCTIONINFO;
                }

                int status = getStatus(infoList, concernedreason, ri, ui);
                if (status != CERTPATH_VERIFYSUCCESS) {
                    revindex = i;
                    return status;
                }
            }
        }

        return CERTPATH_VERIFYSUCCESS;
    }

    /**
     * Decides one certificate's status from its findings. A revoked finding anywhere wins.
     * Otherwise findings are visited in date order, and the first good finding, the first on-hold
     * finding, or enough undetermined reason coverage decides. Undetermined findings with other
     * reasons only update ui.
     */
    private int getStatus(ArrayList infoList, long concernedreason, RevocationInfo ri,
            UndeterminedInfo ui)
    {
        // 按时间大小排序
        Collections.sort(infoList, new InfoComparator());

        // 判别撤销记录
        Info info;
        for (int i = 0; i < infoList.size(); i++) {
            info = (Info) infoList.get(i);
            // Revocation is searched first across all findings, so a revoked entry outweighs any
            // good entry whatever their dates.
            if (info.type == Info.REVINFO_TYPE_REVOKE) {
                if (ri != null) {
                    ri.Copy(info.rinfo);
                }
                this.revinfotype = info.revtype;
                this.relCRL = info.crl;
                this.reldCRL = info.dcrl;
                this.relOCSPResp = info.resp;
                return CERTPATH_REVOKED;
            }
        }

        // 判别挂起记录
        boolean found = false;
        long reasonMask = 0;
        for (int i = 0; i < infoList.size(); i++) {
            info = (Info) infoList.get(i);

            // 如果发现正常的吊销状态信息，认为这是合格的
            if (info.type == Info.REVINFO_TYPE_GOOD) {
                // Because the list is sorted, a good finding dated before an on-hold finding
                // returns success, while an on-hold finding dated earlier returns
                // CERTPATH_CERTHOLD.
                return CERTPATH_VERIFYSUCCESS;
            }

            if (info.type == Info.REVINFO_TYPE_UNDETERMIN) {
                if (ui != null) {
                    ui.Copy(info.uinfo);
                }

                // 获取到不确定的原因
                if (info.uinfo.reason == UndeterminedInfo.NOENOUGHTREASON) {
                    // Partial reason coverage from several CRLs is OR-ed together. Example: with
                    // concerned reasons 0b0110, one finding covering 0b0010 and a later one
                    // covering 0b0100 give 0b0110, which returns success.
                    reasonMask |= info.uinfo.reasonmask;
                    // 累计不确定的原因，覆盖全部关心的原因时认为合格
                    if (ui != null) {
                        ui.Copy(info.uinfo);
                        ui.reasonmask = reasonMask;
                    }

                    if ((reasonMask & concernedreason) == concernedreason) {
                        return CERTPATH_VERIFYSUCCESS;
                    }
                    found = true;
                    continue;
                }
            }

            if (info.type == Info.REVINFO_TYPE_CERTHOLD) {
                if (ri != null) {
                    ri.Copy(info.rinfo);
                }
                this.revinfotype = info.revtype;
                this.relCRL = info.crl;
                this.reldCRL = info.dcrl;
                this.relOCSPResp = info.resp;
                return CERTPATH_CERTHOLD;
            }
        }

        // Only partial-coverage findings set found, so undetermined findings with other reasons
        // lead to CERTPATH_NOREVOCTIONINFO unless a partial one was also present.
        if (found) {
            return CERTPATH_UNDETERMINED;
        }

        return CERTPATH_NOREVOCTIONINFO;
    }

    /**
     * Optionally fetches the CRLs and delta CRLs named in the certificate, then evaluates all CRLs
     * known so far, including those fetched for earlier certificates.
     */
    private boolean verifyCRL(X509PubKeyCertPath path, int certindex, long concernedreason,
            boolean getcrl, boolean getdcrl, boolean getcrlpath, ArrayList infoList, CRLRel rel)
    {
        // 如果需要，到URL服务器上获取CRL
        if (getcrl) {
            getCRL(path.getCertPath()[certindex], rel);
        }
        if (getdcrl) {
            getdCRL(path.getCertPath()[certindex], rel);
        }

        return getCRLStatus(path, certindex, concernedreason, getcrlpath, infoList, rel);
    }

    /**
     * Scans the CRL entries in date order. For each result, the CRL and its paired delta must
     * verify under one signer: first the path issuer if its key usage allows CRL signing,
     * otherwise any certificate from getCRLPath. Good, on-hold and undetermined findings are
     * collected and the scan continues, while a verified revocation ends the scan. Returns whether
     * any finding was added.
     */
    private boolean getCRLStatus(X509PubKeyCertPath path, int certindex, long concernedreason,
            boolean getcrlpath, ArrayList infoList, CRLRel rel)
    {
        // 获取证书的颁发方证书
        X509PubKeyCertificate issuerCert = getIssuer(path, certindex);
        AlgorithmParameter param = getIssuerParameter(path, certindex);
        // 判断颁发方证书是否允许签发CRL
        boolean isCrlIssuer = false;
        try {
            // If key usage cannot be read, the exception is swallowed and the issuer is not tried
            // directly, which leaves only the built CRL paths.
            long ku = issuerCert.getKeyUsage();
            if ((ku & X509PubKeyCertificate.cRLSign) != 0) {
                isCrlIssuer = true;
            }
        }
        catch (Exception e) {
        }

        // 获取需要验证证书
        X509PubKeyCertificate cert = path.getCertPath()[certindex];

        ArrayList crlInfoList = rel.ToList();

        boolean found = false;
        // One builder serves every CRL entry for this certificate; getCRLPath loads its
        // certificates on first use.
        X509PubKeyCertPathBuilder builder = new X509PubKeyCertPathBuilder();
        builder.addTrustAnchor(path.getTrustAnchor());
        if (getcrlpath && ldaphost != null) {
            builder.setLdapInfo(ldaphost, ldapport);
        }

        for (int i = 0; i < crlInfoList.size(); i++) {
            CRLInfo info = (CRLInfo) crlInfoList.get(i);

            RevocationInfo revInfo = new RevocationInfo();
            UndeterminedInfo otherInfo = new UndeterminedInfo();
            // checkCert gives the status of cert according to this CRL and its paired delta, for
            // the concerned reasons at the check time, filling revInfo or otherInfo.
            int rv = info.crl.checkCert(cert, concernedreason, validator.getCheckTime(), info.dcrl,
                    revInfo, otherInfo);
            if (rv == X509CRL.UNREVOKED) {
                // 颁发方证书可签发CRL时，先用颁发方证书验证CRL的签名
                if (isCrlIssuer && !cert.equals(issuerCert)) {
                    // Reached only when the issuer may sign CRLs and is not the checked
                    // certificate. Any signature failure here falls through to the candidates from
                    // getCRLPath.
                    rv = info.crl.verifySignature(issuerCert, param);
                    if (rv == X509CRL.VERIFY_SUCCESS) {
                        if (info.dcrl == null) {
                            infoList.add(new Info(info.thisUpdate));
                            found = true;
                            continue;
                        }
                        else {
                            if (info.dcrl.verifySignature(issuerCert, param) == X509CRL.VERIFY_SUCCESS) {
                                infoList.add(new Info(info.thisUpdate));
                                found = true;
                                continue;
                            }
                        }
                    }
                }

                // 获取到可验证本CRL的证书列表
                ArrayList crlIssuerCerts = new ArrayList();
                ArrayList crlIssuerParams = new ArrayList();

                // Candidate CRL signers are collected afresh for each entry. Each candidate has
                // already passed a nested full revocation check, unless it is a trust anchor.
                getCRLPath(path, certindex, builder, info.crl, getcrlpath, crlIssuerCerts,
                        crlIssuerParams);

                for (int j = 0; j < crlIssuerCerts.size(); j++) {
                    X509PubKeyCertificate crlIssuerCert = (X509PubKeyCertificate) crlIssuerCerts.get(j);
                    AlgorithmParameter crlIssuerParam = (AlgorithmParameter) crlIssuerParams.get(j);

                    // The checked certificate is never accepted as signer of a CRL used for its
                    // own status.
                    if (cert.equals(crlIssuerCert)) {
                        continue;
                    }

                    rv = info.crl.verifySignature(crlIssuerCert, crlIssuerParam);
                    if (rv == X509CRL.VERIFY_SUCCESS) {
                        if (info.dcrl == null) {
                            infoList.add(new Info(info.thisUpdate));
                            found = true;
                            // This break leaves only the signer loop, and the scan moves on to the
                            // next CRL entry.
                            break;
                        }
                        else {
                            if (info.dcrl.verifySignature(crlIssuerCert, crlIssuerParam) == X509CRL.VERIFY_SUCCESS) {
                                infoList.add(new Info(info.thisUpdate));
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            else if (rv == X509CRL.REVOKED) {
                // 颁发方证书可签发CRL时，先用颁发方证书验证CRL的签名
                if (isCrlIssuer && !cert.equals(issuerCert)) {
                    if (info.crl.verifySignature(issuerCert, param) == X509CRL.VERIFY_SUCCESS) {
                        if (info.dcrl == null) {
                            infoList.add(new Info(info, revInfo));
                            found = true;
                            // This break leaves the scan over CRL entries, so a verified
                            // revocation ends the CRL search for this certificate.
                            break;
                        }
                        else {
                            if (info.dcrl.verifySignature(issuerCert, param) == X509CRL.VERIFY_SUCCESS) {
                                infoList.add(new Info(info, revInfo));
                                found = true;
                                break;
                            }
                        }
                    }
                }

                // 获取到可验证本CRL的证书列表
                ArrayList crlIssuerCerts = new ArrayList();
                ArrayList crlIssuerParams = new ArrayList();

                getCRLPath(path, certindex, builder, info.crl, getcrlpath, crlIssuerCerts,
                        crlIssuerParams);

                for (int j = 0; j < crlIssuerCerts.size(); j++) {
                    X509PubKeyCertificate crlIssuerCert = (X509PubKeyCertificate) crlIssuerCerts.get(j);
                    AlgorithmParameter crlIssuerParam = (AlgorithmParameter) crlIssuerParams.get(j);

                    if (cert.equals(crlIssuerCert)) {
                        continue;
                    }

                    if (info.crl.verifySignature(crlIssuerCert, crlIssuerParam) == X509CRL.VERIFY_SUCCESS) {
                        if (info.dcrl == null) {
                            infoList.add(new Info(info, revInfo));
                            found = true;
                            // Returns at once, ending the CRL search just as the break above does.
                            return found;
                        }
                        else {
                            if (info.dcrl.verifySignature(crlIssuerCert, crlIssuerParam) == X509CRL.VERIFY_SUCCESS) {
                                infoList.add(new Info(info, revInfo));
                                found = true;
                                return found;
                            }
                        }
                    }
                }
            }
            else if (rv == X509CRL.CERTHOLD) {
                // 颁发方证书可签发CRL时，先用颁发方证书验证CRL的签名
                if (isCrlIssuer && !cert.equals(issuerCert)) {
                    // The delta is verified only after the CRL itself has verified, and a missing
                    // delta needs no check.
                    if (info.crl.verifySignature(issuerCert, param) == X509CRL.VERIFY_SUCCESS
                            && (info.dcrl == null || info.dcrl.verifySignature(issuerCert, param) == X509CRL.VERIFY_SUCCESS)) {
                        infoList.add(new Info(info, revInfo));
                        found = true;
                        continue;
                    }
                }

                // 获取到可验证本CRL的证书列表
                ArrayList crlIssuerCerts = new ArrayList();
                ArrayList crlIssuerParams = new ArrayList();

                getCRLPath(path, certindex, builder, info.crl, getcrlpath, crlIssuerCerts,
                        crlIssuerParams);

                // j is kept after the loop. Reaching the end means no candidate verified the pair,
                // and the entry is then skipped without a finding.
                int j = 0;
                for (j = 0; j < crlIssuerCerts.size(); j++) {
                    X509PubKeyCertificate crlIssuerCert = (X509PubKeyCertificate) crlIssuerCerts.get(j);
                    AlgorithmParameter crlIssuerParam = (AlgorithmParameter) crlIssuerParams.get(j);

                    if (cert.equals(crlIssuerCert)) {
                        continue;
                    }

                    if (info.crl.verifySignature(crlIssuerCert, crlIssuerParam) == X509CRL.VERIFY_SUCCESS
                            && (info.dcrl == null || info.dcrl.verifySignature(crlIssuerCert, crlIssuerParam) == X509CRL.VERIFY_SUCCESS)) {
                        break;
                    }
                }

                if (j == crlIssuerCerts.size()) {
                    continue;
                }

                infoList.add(new Info(info, revInfo));
                found = true;
            }
            // 作为不确定状态返回
            else if (rv == X509CRL.UNDETERMINED) {
                if (isCrlIssuer && !cert.equals(issuerCert)) {
                    if ((info.crl.verifySignature(issuerCert, param) == X509CRL.VERIFY_SUCCESS)
                            && (info.dcrl == null || (info.dcrl.verifySignature(issuerCert, param) == X509CRL.VERIFY_SUCCESS))) {
                        // Undetermined results are recorded with the entry's date once a signer
                        // has verified them, so that getStatus can combine their reason masks.
                        infoList.add(new Info(otherInfo, info.thisUpdate));
                        found = true;
                        continue;
                    }
                }

                // 获取到可验证本CRL的证书列表
                ArrayList crlIssuerCerts = new ArrayList();
                ArrayList crlIssuerParams = new ArrayList();

                getCRLPath(path, certindex, builder, info.crl, getcrlpath, crlIssuerCerts,
                        crlIssuerParams);

                int j = 0;
                for (j = 0; j < crlIssuerCerts.size(); j++) {
                    X509PubKeyCertificate crlIssuerCert = (X509PubKeyCertificate) crlIssuerCerts.get(j);
                    AlgorithmParameter crlIssuerParam = (AlgorithmParameter) crlIssuerParams.get(j);

                    if (cert.equals(crlIssuerCert)) {
                        continue;
                    }

                    if ((info.crl.verifySignature(crlIssuerCert, crlIssuerParam) == X509CRL.VERIFY_SUCCESS)
                            && (info.dcrl == null || info.dcrl.verifySignature(crlIssuerCert, crlIssuerParam) == X509CRL.VERIFY_SUCCESS)) {
                        break;
                    }
                }

                if (j == crlIssuerCerts.size()) {
                    continue;
                }

                infoList.add(new Info(otherInfo, info.thisUpdate));
                found = true;
            }
        }

        return found;
    }

    /**
     * Collects certificates and parameters that may verify crl. Builder paths with no certificates
     * contribute the trust anchor directly. Other paths contribute their last certificate,
     * provided its key usage includes CRL signing and its whole path passes a nested revocation
     * check.
     */
    private void getCRLPath(X509PubKeyCertPath path, int certindex,
            X509PubKeyCertPathBuilder builder, X509CRL crl, boolean getcrlpath,
            ArrayList crlIssuerCerts, ArrayList crlIssuerParams)
    {
        // The builder is seeded only while it holds no certificates, so the other certificates and
        // the chain itself are added once per builder.
        if (builder.getUseCerts().length == 0) {
            for (int i = 0; i < otherCerts.size(); i++) {
                builder.addCACert((X509PubKeyCertificate) otherCerts.get(i));
            }
            for (int i = 0; i < path.getCertPath().length; i++) {
                builder.addCACert(path.getCertPath()[i]);
            }
        }

        // A null result or no paths leaves both lists unchanged.
        X509PubKeyCertPath[] crlpath = builder.build(crl, getcrlpath);
        if (crlpath == null || crlpath.length == 0) {
            return;
        }

        for (int i = 0; i < crlpath.length; i++) {
            // 信任锚作为颁发者
            if (crlpath[i].getCertPath().length == 0) {
                // An empty certificate array means the trust anchor itself issued the CRL; it is
                // accepted without further checks.
                crlIssuerCerts.add(crlpath[i].getTrustAnchor().getCert());
                crlIssuerParams.add(crlpath[i].getTrustAnchor().getPublicKeyParameter());
            }
            // 查看颁发者证书是否允许签发CRL
            else {
                X509PubKeyCertificate cert = crlpath[i]
                        .getCertPath()[crlpath[i].getCertPath().length - 1];
                try {
                    // The path is rejected if its key usage cannot be read or lacks the CRL-sign
                    // bit.
                    long ku = cert.getKeyUsage();
                    if ((ku & X509PubKeyCertificate.cRLSign) == 0L) {
                        continue;
                    }
                }
                catch (Exception e) {
                    continue;
                }

                // 如果该路径和目前这证书路径不相同，验证通过后，记录
                if (!crlpath[i].equals(path)) {
                    // 验证该证书状态
                    long valVerifyFlag = (verifyFlag & (~VERIFYALLCERTREVOCATION))
                            | VERIFYALLCERTREVOCATION;
                    // The nested check covers every certificate of the CRL issuer path. It keeps
                    // the same method and fetch bits, check time and tolerance, and works on
                    // copies of this instance's material. A path equal to the chain under
                    // validation is not validated here and contributes no candidate.
                    X509PubKeyCertPathValidator val = new X509PubKeyCertPathValidator(crlpath[i]);
                    // 先设定时间，以方便对证书作超时判断
                    val.setCheckTime(validator.getCheckTime());
                    // 设定允许的时间误差
                    val.setAccuracy(second);
                    // 把其余的证书和CRL传过去验证
                    val.copyInfo(this);
                    // 验证，关心全部吊销原因
                    int valstatus = val.verify(valVerifyFlag);

                    // 在经过状态验证后，把结果记录下来
                    if (valstatus == CERTPATH_VERIFYSUCCESS) {
                        // The accepted issuer is also put into the shared verifycerts list, so the
                        // revocation loop skips it if it appears in a chain.
                        crlIssuerCerts.add(cert);
                        crlIssuerParams.add(val.validator.getPubKeyParameters());
                        verifycerts.add(cert);
                    }
                }
            }
        }
    }

    /**
     * Fetches each CRL distribution point of cert, sorts the results into complete and delta CRLs,
     * stores them for later use and adds them to rel. Any exception quietly ends the remaining
     * fetches and keeps what was already stored.
     */
    private void getCRL(X509PubKeyCertificate cert, CRLRel rel)
    {
        try {
            String[] urls = cert.getCRLURL();

            if (urls == null) {
                return;
            }

            X509CRL[] crls;
            for (int i = 0; i < urls.length; i++) {
                crls = URLFetch.getX509CRL(urls[i], ldaphost, ldapport);
                if (crls == null) {
                    continue;
                }

                for (int j = 0; j < crls.length; j++) {
                    if (crls[j].isDeltaCRL()) {
                        // The stored list is updated before rel, because addcrl pairs new complete
                        // CRLs against the stored delta list.
                        dcrls.add(crls[j]);
                        rel.adddcrl(crls[j]);
                    }
                    else {
                        this.crls.add(crls[j]);
                        rel.addcrl(crls[j]);
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Works like getCRL but uses the delta CRL addresses; a complete CRL served there is still
     * stored as complete.
     */
    private void getdCRL(X509PubKeyCertificate cert, CRLRel rel)
    {
        try {
            String[] urls = cert.getdeltaCRLURL();

            if (urls == null) {
                return;
            }

            X509CRL[] crls;
            for (int i = 0; i < urls.length; i++) {
                crls = URLFetch.getX509CRL(urls[i], ldaphost, ldapport);
                if (crls == null) {
                    continue;
                }

                for (int j = 0; j < crls.length; j++) {
                    if (crls[j].isDeltaCRL()) {
                        dcrls.add(crls[j]);
                        rel.adddcrl(crls[j]);
                    }
                    else {
                        this.crls.add(crls[j]);
                        rel.addcrl(crls[j]);
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Optionally requests fresh responses for this certificate, then evaluates every stored
     * response, including ones fetched for other certificates.
     */
    private boolean verifyOCSP(X509PubKeyCertPath path, int certindex, long concernedreason,
            boolean getocsp, ArrayList revInfos)
    {
        // 获取证书的颁发方证书
        X509PubKeyCertificate issuerCert = getIssuer(path, certindex);
        AlgorithmParameter param = getIssuerParameter(path, certindex);

        if (getocsp) {
            getOCSPResponse(issuerCert, path.getCertPath()[certindex], param);
        }

        return getOCSPStatus(path, certindex, concernedreason, revInfos);
    }

    /**
     * The certificate at index 0 is issued by the trust anchor, and each later one by its
     * predecessor in the chain.
     */
    private X509PubKeyCertificate getIssuer(X509PubKeyCertPath path, int certindex)
    {
        if (certindex == 0) {
            return path.getTrustAnchor().getCert();
        }
        else {
            return path.getCertPath()[certindex - 1];
        }
    }

    /**
     * Index 0 uses the trust anchor's parameter. Later indexes read the array filled by verify, so
     * verify must run before this is called.
     */
    private AlgorithmParameter getIssuerParameter(X509PubKeyCertPath path, int certindex)
    {
        if (certindex == 0) {
            return path.getTrustAnchor().getPublicKeyParameter();
        }
        else {
            return this.public_key_parameters[certindex - 1];
        }
    }

    /**
     * Example: with 4 certificates and level 2, indexes 2 and 3 are checked; level 1 checks only
     * index 3, and any level at or above the count checks all of them.
     */
    private boolean needVerify(int certindex, int certcount, int verifyLevel)
    {
        if (verifyLevel == VERIFYALLCERTREVOCATION) {
            return true;
        }

        if (certindex >= certcount - verifyLevel) {
            return true;
        }

        return false;
    }

    /**
     * Tests membership with equals over the shared verifycerts list.
     */
    private boolean isVerify(X509PubKeyCertificate cert)
    {
        X509PubKeyCertificate vcert;
        for (int i = 0; i < verifycerts.size(); i++) {
            vcert = (X509PubKeyCertificate) verifycerts.get(i);
            if (vcert.equals(cert)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps only responses produced before check time plus tolerance. Example: a check time of
     * 10:00:00 and accuracy 30 give a cutoff of 10:00:30, so a response produced at 10:00:45 is
     * removed.
     */
    private void ProcOCSPResps()
    {
        Date t = new Date(validator.getCheckTime().getTime() + second * 1000L);

        ArrayList list = new ArrayList();
        for (int i = 0; i < ocspresps.size(); i++) {
            OCSPResponse resp = (OCSPResponse) ocspresps.get(i);

            if (resp.getProducedAt().before(t)) {
                list.add(resp);
            }
        }

        ocspresps.clear();
        for (int i = 0; i < list.size(); i++) {
            ocspresps.add(list.get(i));
        }
    }

    /**
     * Sends one OCSP request per address for cert and stores each response for which verify
     * returns VERIFY_SUCCESS or VERIFY_NONONCE. A BadCertException or BadURLException for one
     * address moves on to the next.
     */
    private void getOCSPResponse(X509PubKeyCertificate issuerCert, X509PubKeyCertificate cert,
            AlgorithmParameter param)
    {
        // 查看证书是否包括有OCSP Extension
        String[] ocspUrls = null;

        try {
            // A DecodeException leaves the address list null, which then falls back just as an
            // empty list does.
            ocspUrls = cert.getOCSPURL();
        }
        catch (DecodeException e) {
        }
        if (ocspUrls == null || ocspUrls.length == 0) {
            // The configured address is the only fallback; with neither address available, no
            // request is sent.
            if (ocspurl != null) {
                ocspUrls = new String[1];
                ocspUrls[0] = ocspurl;
            }
            else {
                ocspUrls = new String[0];
            }
        }

        // 验证时间加上允许的误差
        Date t = new Date(validator.getCheckTime().getTime() + second * 1000L);

        OCSPResponse resp;
        int rv;
        for (int i = 0; i < ocspUrls.length; i++) {
            OCSPRequestGenerator req = new OCSPRequestGenerator();
            req.setHashAlgorithm(MessageDigest.SHA1);

            try {
                req.AddCert(issuerCert, cert, param);

                // rdm is non-null here, because verifyRevocation creates it whenever USEOCSP is
                // set, and that is the only case in which this method runs.
                req.SetNonce(rdm);

                // 把OCSP请求发送到OCSP服务器上，如果获取不了OCSP响应则继续进行
                resp = OCSP.getOCSPResponse(ocspUrls[i], true, req);

                if (vacert != null) {
                    resp.setVACert(this.vacert, this.vaparam);
                }
                resp.setIssuerCert(issuerCert, param);

                // The response is verified against check time plus tolerance and the nonce of this
                // request.
                rv = resp.verify(t, true, req.getNonce());
                if (rv == OCSPResponse.VERIFY_SUCCESS) {
                    ocspresps.add(resp);
                }
                else if (rv == OCSPResponse.VERIFY_NONONCE) {
                    ocspresps.add(resp);
                }
            }
            catch (BadCertException e) {
            }
            catch (BadURLException e) {
            }
        }
    }

    /**
     * Turns each stored response about cert into findings. A response is trusted directly when
     * getAuthType returns 0 or 1, or when the signer has the ocsp-nocheck extension or is already
     * verified. Otherwise the signer is put in cert's position in the chain and validated by a
     * nested validator, including the signer's own revocation status.
     */
    private boolean getOCSPStatus(X509PubKeyCertPath path, int certindex, long concernedreason,
            ArrayList revInfos)
    {
        // 获取证书的颁发方证书
        X509PubKeyCertificate issuerCert = getIssuer(path, certindex);
        X509PubKeyCertificate cert = path.getCertPath()[certindex];

        boolean found = false;
        for (int i = 0; i < ocspresps.size(); i++) {
            OCSPResponse resp = (OCSPResponse) ocspresps.get(i);

            // A response signed by the checked certificate itself is not used for that
            // certificate.
            if (cert.equals(resp.getSignCert())) {
                continue;
            }

            RevocationInfo revinfo = new RevocationInfo();
            // getCertStatus looks up cert by issuer and serial number at the check time with the
            // tolerance, and fills revinfo on revocation.
            int rv = resp.getCertStatus(issuerCert, cert.getSerialNumber(), validator
                    .getCheckTime(), second, revinfo);

            int authType = resp.getAuthType();
            if (rv == OCSPResponse.GOOD) {
                // 签名方无需再验证，或者签名证书已验证过
                if (authType == 0
                        || authType == 1
                        || isOcspNocheck(resp.getSignCert()) || isVerify(resp.getSignCert())) {
                    revInfos.add(new Info(resp.getThisUpdate(issuerCert, cert.getSerialNumber())));
                    found = true;
                    // With authType 2 the trusted signer is remembered, so later lookups and the
                    // revocation loop treat it as verified.
                    if (authType == 2) {
                        verifycerts.add(resp.getSignCert());
                    }
                }
                else {
                    // 验证该证书状态
                    long valVerifyFlag = (verifyFlag & (~VERIFYALLCERTREVOCATION))
                            | VERIFYEECERTREVOCATION;
                    // The signer path reuses the chain up to certindex and puts the signer where
                    // cert was, so the signer is checked under cert's issuer. A path equal to the
                    // chain under validation is skipped.
                    X509PubKeyCertPath signerPath = getCertPath(path, certindex, resp.getSignCert());
                    if (signerPath.equals(path)) {
                        continue;
                    }

                    // Only the signer's own revocation is checked, because the level is replaced
                    // by VERIFYEECERTREVOCATION. Method and fetch bits, check time, tolerance and
                    // copied material carry over.
                    X509PubKeyCertPathValidator val = new X509PubKeyCertPathValidator(signerPath);
                    // 先设定时间，以方便对证书作超时判断
                    val.setCheckTime(validator.getCheckTime());

                    // 设定允许的时间误差
                    val.setAccuracy(second);

                    // 把其余的证书和CRL传过去验证
                    val.copyInfo(this);

                    // 验证，关心全部吊销原因
                    int valstatus = val.verify(valVerifyFlag);

                    // 在经过状态验证后，把结果记录下来
                    if (valstatus == CERTPATH_VERIFYSUCCESS) {
                        revInfos
                                .add(new Info(resp.getThisUpdate(issuerCert, cert.getSerialNumber())));
                        verifycerts.add(resp.getSignCert());
                        found = true;
                    }
                    else if (valstatus == CERTPATH_REVOKED || valstatus == CERTPATH_CERTHOLD) {
                        // If the signer is revoked or on hold, the response is ignored and adds no
                        // finding.
                        continue;
                    }
                    else {
                        // Any other failure of the signer's path records an undetermined finding,
                        // which sorts last in getStatus and still counts as found information.
                        UndeterminedInfo uinfo = new UndeterminedInfo();
                        uinfo.reason = UndeterminedInfo.OTHERCERTUNDETERSTATUS;
                        revInfos.add(new Info(uinfo));
                        found = true;
                    }
                }
            }
            // 判断是否在规定信息内
            else if (rv == OCSPResponse.REVOKED) {
                // 如果取原因有错，就给忽略
                long reasonCode = 0;
                // A reason code of -1 skips the whole response.
                if (revinfo.hasReason) {
                    reasonCode = revinfo.getReasonCode();
                    if (reasonCode == -1L) {
                        continue;
                    }
                }

                // 签名方无需再验证，或者签名证书已验证过
                if (authType == 0
                        || authType == 1
                        || isOcspNocheck(resp.getSignCert()) || isVerify(resp.getSignCert())) {
                    if (!revinfo.hasReason) {
                        revInfos.add(new Info(resp, revinfo, resp.getThisUpdate(issuerCert, cert
                                .getSerialNumber())));
                    }
                    else if ((reasonCode & concernedreason) == 0) {
                        // A revocation whose reason shares no bit with the concerned reasons is
                        // recorded as good, while a revocation without a reason counts as revoked.
                        revInfos.add(new Info(resp.getThisUpdate(issuerCert, cert.getSerialNumber())));
                    }
                    else {
                        revInfos.add(new Info(resp, revinfo, resp.getThisUpdate(issuerCert, cert
                                .getSerialNumber())));
                    }
                    if (authType == 2) {
                        verifycerts.add(resp.getSignCert());
                    }
                    found = true;
                }
                // 验证OCSP签名证书的有效性
                else {
                    // 验证该证书状态
                    long valVerifyFlag = (verifyFlag & (~VERIFYALLCERTREVOCATION))
                            | VERIFYEECERTREVOCATION;
                    X509PubKeyCertPath signerPath = getCertPath(path, certindex, resp.getSignCert());
                    if (signerPath.equals(path)) {
                        continue;
                    }

                    X509PubKeyCertPathValidator val = new X509PubKeyCertPathValidator(signerPath);
                    // 先设定时间，以方便对证书作超时判断
                    val.setCheckTime(validator.getCheckTime());

                    // 设定允许的时间误差
                    val.setAccuracy(second);

                    // 把其余的证书和CRL传过去验证
                    val.copyInfo(this);

                    // 验证，关心全部吊销原因
                    int valstatus = val.verify(valVerifyFlag);

                    // 在经过状态验证后，把结果记录下来
                    if (valstatus == CERTPATH_VERIFYSUCCESS) {
                        // 没有吊销原因
                        if (!revinfo.hasReason) {
                            revInfos.add(new Info(resp, revinfo, resp.getThisUpdate(issuerCert,
                                    cert.getSerialNumber())));
                        }
                        // 吊销原因不在关心范围内，视为正常
                        else if ((reasonCode & concernedreason) == 0) {
                            revInfos.add(new Info(resp.getThisUpdate(issuerCert, cert
                                    .getSerialNumber())));
                        }
                        // 吊销原因在关心范围内，记录吊销信息
                        else {
                            revInfos.add(new Info(resp, revinfo, resp.getThisUpdate(issuerCert, cert
                                    .getSerialNumber())));
                        }

                        verifycerts.add(resp.getSignCert());
                        found = true;
                    }
                    else if (valstatus == CERTPATH_REVOKED || valstatus == CERTPATH_CERTHOLD) {
                        continue;
                    }
                    else {
                        UndeterminedInfo uinfo = new UndeterminedInfo();
                        uinfo.reason = UndeterminedInfo.OTHERCERTUNDETERSTATUS;
                        revInfos.add(new Info(uinfo));
                        found = true;
                    }
                }
            }
        }

        return found;
    }

    /**
     * Reads the extensions of the certificate's to-be-signed part. Returns false when there are no
     * extensions, and true only when the ocsp-nocheck extension is present.
     */
    private boolean isOcspNocheck(X509PubKeyCertificate cert)
    {
        if (cert.cert.getTBSCertificate().getExtensions() == null) {
            return false;
        }

        if (cert.cert.getTBSCertificate().getExtensions().getExtension(
                new DERObjectIdentifier(OID.ocsp_nocheck)) == null) {
            return false;
        }

        return true;
    }

    /**
     * Example: certindex 2 gives [c0, c1, signer] under the same trust anchor.
     */
    private X509PubKeyCertPath getCertPath(X509PubKeyCertPath path, int certindex,
            X509PubKeyCertificate cert)
    {
        X509PubKeyCertificate[] certs = new X509PubKeyCertificate[certindex + 1];

        for (int i = 0; i < certindex; i++) {
            certs[i] = path.getCertPath()[i];
        }

        certs[certindex] = cert;
        return new X509PubKeyCertPath(path.getTrustAnchor(), certs);
    }

    /**
     * These package-level accessors report the source of the finding behind the last
     * CERTPATH_REVOKED or CERTPATH_CERTHOLD result.
     */
    int getRevInfoType()
    {
        return revinfotype;
    }

    X509CRL getRelCRL()
    {
        return relCRL;
    }

    X509CRL getReldCRL()
    {
        return reldCRL;
    }

    OCSPResponse getRelOCSPResp()
    {
        return relOCSPResp;
    }
}
