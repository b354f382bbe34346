package net.belrerix.secuInter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import net.belrerix.asn1.ASN1BitString;
import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERIA5String;
import net.belrerix.asn1.DERInteger;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERObjectIdentifier;
import net.belrerix.asn1.DERString;
import net.belrerix.asn1.x509.AlgorithmIdentifier;
import net.belrerix.asn1.x509.AttributeTypeAndValue;
import net.belrerix.asn1.x509.BasicConstraints;
import net.belrerix.asn1.x509.CertificatePolicies;
import net.belrerix.asn1.x509.DirectoryString;
import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.GeneralNames;
import net.belrerix.asn1.x509.GeneralSubtree;
import net.belrerix.asn1.x509.NameConstraints;
import net.belrerix.asn1.x509.PolicyConstraints;
import net.belrerix.asn1.x509.PolicyInformation;
import net.belrerix.asn1.x509.PolicyMapping;
import net.belrerix.asn1.x509.PolicyMappings;
import net.belrerix.asn1.x509.PolicyQualifierInfo;
import net.belrerix.asn1.x509.RelativeDistinguishedName;
import net.belrerix.asn1.x509.SubjectPublicKeyInfo;
import net.belrerix.asn1.x509.X509Extension;
import net.belrerix.asn1.x509.X509Extensions;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.nameConstraint.AllConstraint;
import net.belrerix.secuInter.nameConstraint.EmptyConstraint;
import net.belrerix.secuInter.nameConstraint.InterSectionConstraint;
import net.belrerix.secuInter.nameConstraint.UnionConstraint;
import net.belrerix.secuInter.parameter.NULLParameter;

public class BasicX509PubKeyCertPathValidator {
      private boolean initial_policy_mapping_inhibit;

      private boolean initial_explicit_policy;

      private boolean initial_any_policy_inhibit;

      private Date checktime = new Date();

      private ArrayList user_initial_policy_set = new ArrayList();

      private ArrayList certexthandles = new ArrayList();

      private InterSectionConstraint permitted_subtrees = new InterSectionConstraint();

      private UnionConstraint excluded_subtrees = new UnionConstraint();

      private PolicyTree valid_policy_tree;

      private int explicit_policy;

      private int inhibit_anyPolicy;

      private int policy_mapping;

      private AlgorithmIdentifier working_public_key_algorithm;

      private SubjectPublicKeyInfo working_public_key;

      private AlgorithmParameter working_public_key_parameters;

      private X509Name working_issuer_name;

      private int max_path_length;

      private String errinfo;

      private TrustAnchor ta;

      private ArrayList v1v2cacerts = new ArrayList();

      private ArrayList proc_exts = new ArrayList();

      private int errcode = 0;

      private ArrayList public_key_parameters = new ArrayList();
      
      public static final int NAMEMISMATCH = -1;
      
      public static final int VERIFYSIGNATUREFAIL = -2;
      
      public static final int NOTINVALIDITY = -3;
      
      public static final int BREAKPOLICYCONSTRAINT = -4;
      
      public static final int BREAKNAMECONSTRAINT = -5;
      
      public static final int BREAKBASICCONSTRAINT = -6;
      
      public static final int BREAKKEYUSAGECONSTRAINT = -7;
      
      public static final int DECODEERROR = -8;
      
      public static final int PROCOTHEREXTENSIONFAIL = -9;
      
      public int getErrorCode(){
    		return this.errcode;
       }

      public boolean getExplicit_policy_indicator() {
            if (this.explicit_policy > 0)
                  return false;
            else
                  return true;
      }

      private boolean isInProc;

      // 以TrustAnchor来构造验证器,initial_explicit_policy参数对应于initial-explicit-policy
      public BasicX509PubKeyCertPathValidator(TrustAnchor ta,
            boolean initial_explicit_policy) {
            this.ta = ta;
            this.isInProc = false;
            this.initial_explicit_policy = initial_explicit_policy;
      }

      // 以TrustAnchor来构造验证器,initial_explicit_policy参数对应于initial-explicit-policy,policyId是用户期望的证书策略
      public BasicX509PubKeyCertPathValidator(TrustAnchor ta,
            boolean initial_explicit_policy, String policyId) {
            this.ta = ta;
            this.isInProc = false;
            this.addUserInitialPolicySet(policyId);
            this.initial_explicit_policy = initial_explicit_policy;
      }

      // 以TrustAnchor来构造验证器,initial_explicit_policy参数对应于initial-explicit-policy,policyIds是用户期望的证书策略集合
      public BasicX509PubKeyCertPathValidator(TrustAnchor ta,
            boolean initial_explicit_policy, Collection policyIds) {
            this.ta = ta;
            this.isInProc = false;
            Iterator it = policyIds.iterator();
            while (it.hasNext()) {
                  String policyId = (String) it.next();
                  this.addUserInitialPolicySet(policyId);
            }
            this.initial_explicit_policy = initial_explicit_policy;
      }

      // 设置初始的initial_policy_mapping_inhibit值
      public boolean setInitialPolicyMappingInhibit(
            boolean initial_policy_mapping_inhibit) {
            if (this.isInProc)
                  return false;
            this.initial_policy_mapping_inhibit = initial_policy_mapping_inhibit;
            return true;
      }

      // 设置初始的initial_explicit_policy值
      public boolean setInitialExplicitPolicy(boolean initial_explicit_policy) {
            if (this.isInProc)
                  return false;
            this.initial_explicit_policy = initial_explicit_policy;
            return true;
      }

      // 设置初始的initial_any_policy_inhibit值
      public boolean setInitialAnyPolicyInhibit(boolean initial_any_policy_inhibit) {
            if (this.isInProc)
                  return false;
            this.initial_any_policy_inhibit = initial_any_policy_inhibit;
            return true;
      }

      // 增加可信的V1或V2证书
      public boolean addV1V2CACerts(X509PubKeyCertificate cert) {
            if (this.isInProc)
                  return false;
            if (cert.getVersion() != X509PubKeyCertificate.V1 && cert.getVersion() != X509PubKeyCertificate.V2)
                  return false;
            this.v1v2cacerts.add(cert);
            return true;
      }

      // 增加user_initial_policy_set的值
      public boolean addUserInitialPolicySet(String policyId) {
            if (this.isInProc)
                  return false;
            try {
                  new DERObjectIdentifier(policyId);
            } catch (Exception e) {
                  return false;
            }
            this.user_initial_policy_set.add(policyId);
            return true;
      }

      // 设置验证时间，默认为当前系统时间
      public boolean setCheckTime(Date t) {
            if (this.isInProc)
                  return false;
            this.checktime = t;
            return true;
      }

      public Date getCheckTime() {
            return this.checktime;
      }

      // 增加CERTEXTENSIONHANDLE
      public boolean addExtensionHandle(X509PubKeyCertExtensionHandle handle) {
            if (this.isInProc)
                  return false;
            this.certexthandles.add(handle);
            return true;
      }

      // 清空
      void reset() {
            this.isInProc = false;
            this.checktime = new Date();
            this.user_initial_policy_set.clear();
            this.certexthandles.clear();
            this.initial_policy_mapping_inhibit = false;
            this.initial_explicit_policy = false;
            this.initial_any_policy_inhibit = false;
            this.certexthandles.clear();
            this.permitted_subtrees = new InterSectionConstraint();
            this.excluded_subtrees = new UnionConstraint();
            this.valid_policy_tree.deleteAll();
            this.explicit_policy = 0;
            this.inhibit_anyPolicy = 0;
            this.policy_mapping = 0;
            this.working_public_key_algorithm = null;
            this.working_public_key = null;
            this.working_public_key_parameters = null;
            this.working_issuer_name = null;
            max_path_length = 0;
            errinfo = "";
            errcode = 0;
      }

      // 验证证书书序(并不构建路径)
      public boolean verify(X509PubKeyCertificate[] certs) {
            if (certs == null || certs.length == 0)
                  return true;
            init(certs.length);
            int i = 0;
            while (i < (certs.length - 1)) {
                  boolean self_issued = certs[i].isSelfIssuedCert();
                  if (!this.BasicCertProc(self_issued, certs[i], i, false))
                        return false;
                  if (!this.PrepareForNextCert(self_issued, certs[i], i))
                        return false;
                  i++;
            }
            boolean self_issued = certs[i].isSelfIssuedCert();
            if (!this.BasicCertProc(self_issued, certs[i], i, true)) {
                  return false;
            }
            // 计算authorities_constrained_policy_tree开始
            return this.Wrapup(certs[i], i);
      }

      // 路径成功通过验证后得到路径有效策略树
      public PolicyTree getPolicyTree() {
            if (!this.isInProc)
                  return null;
            return this.valid_policy_tree;
      }

      public String getErrorInfo() {
            if (!this.isInProc)
                  return "";
            return this.errinfo;
      }

      public AlgorithmParameter getPubKeyParameters() {
            if (!this.isInProc)
                  return null;
            return this.working_public_key_parameters;
      }

      public AlgorithmParameter[] getAllPubKeyParameters() {
            return (AlgorithmParameter[]) public_key_parameters
                  .toArray(new AlgorithmParameter[0]);
      }

      private void init(int path_length) {
            this.isInProc = true;
            this.valid_policy_tree = new PolicyTree();
            valid_policy_tree.root = valid_policy_tree.NewNode(0, null,
                  OID.anyPolicy, new ArrayList(), OID.anyPolicy);
            this.permitted_subtrees = new InterSectionConstraint();
            this.permitted_subtrees.add(new AllConstraint(PKIXNameConstraint.ALLTYPE));
            this.excluded_subtrees = new UnionConstraint();
            this.excluded_subtrees.add(new EmptyConstraint(PKIXNameConstraint.ALLTYPE));
            this.public_key_parameters.clear();
            if (this.initial_explicit_policy)
                  this.explicit_policy = 0;
            else
                  this.explicit_policy = path_length + 1;
            if (this.initial_any_policy_inhibit)
                  this.inhibit_anyPolicy = 0;
            else
                  this.inhibit_anyPolicy = path_length + 1;
            if (this.initial_policy_mapping_inhibit)
                  this.policy_mapping = 0;
            else
                  this.policy_mapping = path_length + 1;
            this.working_public_key_algorithm = this.ta.getCert().cert
                  .getSubjectPublicKeyInfo().getAlgorithmId();
            this.working_public_key = this.ta.getCert().cert
                  .getSubjectPublicKeyInfo();
            this.working_public_key_parameters = this.ta
                  .getPublicKeyParameter();
            this.working_issuer_name = this.ta.getCert().cert.getSubject();
            this.max_path_length = path_length;
            this.errinfo = "";
            this.errcode = 0;
            if (this.user_initial_policy_set.size() == 0)
                  this.user_initial_policy_set.add(OID.anyPolicy);
      }

      // 参考RFC3280 6.1.3
      boolean BasicCertProc(boolean self_issued, X509PubKeyCertificate cert,
            int i, boolean finish) {
    	  proc_exts.clear();
          if (!this.verifyBasicInfo(cert, i))
                return false;
          boolean self_issued_in_middle = (self_issued && (!finish));
          if (!self_issued_in_middle) {
            if (!this.verifyNameConstraint(cert, i))
                  return false;
          }
          if (!this.procCertPolicy(self_issued_in_middle, cert, i))
                return false;
          if (this.explicit_policy <= 0 && valid_policy_tree.IsNull()) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "没有合适的证书策略扩展").toString();
                this.errcode = BREAKPOLICYCONSTRAINT;
                return false;
          }         
          return true;
      }

      private boolean verifyBasicInfo(X509PubKeyCertificate cert, int i) {
          Date before = cert.cert.getStartDate().getDate();
          Date after = cert.cert.getEndDate().getDate();
          if (this.checktime.before(before)) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "还未生效:").append("验证时间为").append(this.checktime)
                      .append("证书的有效期开始时间为").append(before).toString();
                this.errcode = NOTINVALIDITY;
                return false;
          }
          if (this.checktime.after(after)) {
                this.errinfo = new StringBuffer("证书").append(i).append("已过期:")
                      .append("验证时间为").append(this.checktime).append("证书的有效期结束时间为").append(
                            after).toString();
                this.errcode = NOTINVALIDITY;
                return false;
          }
          // 验证NAME
          if (!X509NameEqual(this.working_issuer_name, cert.cert.getIssuer())) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "的颁发者名不符").toString();
                this.errcode = NAMEMISMATCH;
                return false;
          }
          // 验证签名
          int rv = X509PubKeyCertificate.verify(cert.cert.getTBSCertificate(),
                cert.cert.getSignatureAlgorithm(), cert.cert.getSignature()
                      .getBytes(), this.working_public_key,
                this.working_public_key_parameters);
          if (rv != 1) {
                if (rv == -1) {
                      this.errinfo = new StringBuffer("不能验证证书").append(i).append(
                            "的签名，原因是算法不支持").toString();
                      this.errcode = VERIFYSIGNATUREFAIL;
                } else {
                      this.errinfo = new StringBuffer("验证证书").append(i).append(
                            "的签名失败").toString();
                      this.errcode = VERIFYSIGNATUREFAIL;
                }
                return false;
          }
          return true;
      }

      private boolean verifyNameConstraint(X509PubKeyCertificate cert, int i) {
          X509Name name = cert.cert.getSubject();
          GeneralNames subjaltname = null;
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          X509Extension ext = null;
          if (exts != null)
                ext = exts.getExtension(new DERObjectIdentifier(
                      OID.subjectAltName));
          if (ext != null) {
                DERObject obj = ext.getObject();
                if (obj == null || !(obj instanceof ASN1Sequence)) {
                      this.errinfo = new StringBuffer("证书").append(i).append(
                            "的主体备用名解码错误").toString();
                      this.errcode = DECODEERROR;
                      return false;
                }
                try {
                      subjaltname = new GeneralNames(
                            (ASN1Sequence) obj);
                } catch (Exception e) {
                      this.errinfo = new StringBuffer("证书").append(i).append(
                            "的主体备用名解码错误").toString();
                      this.errcode = DECODEERROR;
                      return false;
                }
          }
          int rv = permitted_subtrees.match(name, subjaltname);
          if (rv == PKIXNameConstraint.NOTMATCH || rv == PKIXNameConstraint.UNPROCESSABLE) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "的主体名或主体备用名不在名字约束的允许子树中,或允许子树不能处理").toString();
                this.errcode = BREAKNAMECONSTRAINT;
                return false;
          }
          // the DN or any one alternative name in an excluded subtree (or unprocessable) breaks it
          rv = excluded_subtrees.match(name);
          GeneralName[] altnames = subjaltname == null
                ? new GeneralName[0] : subjaltname.getNames();
          for (int k = 0; k < altnames.length && rv != PKIXNameConstraint.FULLMATCH && rv != PKIXNameConstraint.UNPROCESSABLE; k++)
                rv = excluded_subtrees.match(altnames[k]);
          if (!(rv == PKIXNameConstraint.FULLMATCH || rv == PKIXNameConstraint.UNPROCESSABLE)) {
                this.proc_exts.add(OID.subjectAltName);
                return true;
          }
          this.errinfo = new StringBuffer("证书").append(i).append(
                "的主体名或主体备用名在名字约束的拒绝子树中,或拒绝子树不能处理").toString();
          this.errcode = BREAKNAMECONSTRAINT;
		  return false;
      }

      // 参考RFC3280 6.1.3
      boolean procCertPolicy(boolean self_issued_in_middle,
            X509PubKeyCertificate cert, int i) {
          if (valid_policy_tree.IsNull()) {
                this.proc_exts.add(OID.certificatePolicies);
                return true;
          }
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null) {
                this.valid_policy_tree.deleteAll();
                return true;
          }
          X509Extension ext = exts.getExtension(new DERObjectIdentifier(
                OID.certificatePolicies));
          if (ext == null) {
                this.valid_policy_tree.deleteAll();
                return true;
          }
          DERObject obj = ext.getObject();
          if (obj == null || !(obj instanceof ASN1Sequence)) {
                this.errinfo = new StringBuffer("证书").append(i).append("的证书策略解码错误")
                      .toString();
                this.errcode = DECODEERROR;
                return false;
          }
          CertificatePolicies certpolicies = null;
          try {
                certpolicies = new CertificatePolicies((ASN1Sequence) obj);
          } catch (Exception e) {
                this.errinfo = new StringBuffer("证书").append(i).append("的证书策略解码错误")
                      .toString();
                this.errcode = DECODEERROR;
                return false;
          }
          PolicyInformation[] policyinfo = certpolicies.getPolicyInformation();
          ArrayList qualifierSetSet = new ArrayList();
          int j;
          for (j = 0; j < policyinfo.length; j++) {
                String policyId = policyinfo[j].getCertPolicyId().getId();
                ArrayList qualifierSet = new ArrayList();
                // 取得qualifierSet
                if (policyinfo[j].getPolicyQualifiers() != null) {
                      PolicyQualifierInfo[] infos = policyinfo[j]
                            .getPolicyQualifiers().getPolicyQualifierInfo();
                      int k = 0;
                      while (k < infos.length) {
                            try {
                                  PolicyQualifier qualifier = PolicyQualifier
                                        .getInstance(infos[k]);
                                  qualifierSet.add(qualifier);
                            } catch (Exception e) {
                                  this.errinfo = new StringBuffer("证书").append(i)
                                        .append(
                                              "的证书策略中的PolicyQualifierInfo解码错误")
                                        .toString();
                                  this.errcode = DECODEERROR;
                                  return false;
                            }
                            k++;
                      }
                }
                qualifierSetSet.add(qualifierSet);
                // 取得第i-1级的所有节点
                ArrayList list = valid_policy_tree.getLevel(i);
                if (!policyId.equals(OID.anyPolicy)) {
                      // 如果存在第i-1节点的符合policyId的节点
                      boolean found = false;
                      int k = 0;
                      while (k < list.size()) {
                            PolicyTree.Node node = (PolicyTree.Node) list
                                  .get(k);
                            if (node.IsExpectedPolicy(policyId)) {
                                  // 新建一个节点
                                  this.valid_policy_tree.NewNode(i + 1, node,
                                        policyId, qualifierSet, policyId);
                                  found = true;
                            }
                            k++;
                      }
                      // 如果不存在符合policyId的节点
                      if (!found) {
                            k = 0;
                            // 找到所有的期望值为anyPolicy的节点
                            while (k < list.size()) {
                                  PolicyTree.Node node = (PolicyTree.Node) list
                                        .get(k);
                                  if (node.IsExpectedPolicy(OID.anyPolicy)) {
                                        valid_policy_tree.NewNode(i + 1, node,
                                              policyId, qualifierSet, policyId);
                                  }
                                  k++;
                            }
                      }
                }
          }
          j = 0;
          while (j < policyinfo.length) {
                String policyId = policyinfo[j].getCertPolicyId().getId();
                // 取得第i-1级的所有节点
                ArrayList list = valid_policy_tree.getLevel(i);
                if (!policyId.equals(OID.anyPolicy)){
                	j++;
                	continue;
                }
                if (this.inhibit_anyPolicy > 0 || self_issued_in_middle) {
                      int k = 0;
                      while (k < list.size()) {
                            PolicyTree.Node node = (PolicyTree.Node) list
                                  .get(k);
                            ArrayList expectedPolicy = node.getExpectedPolicy();
                            int l = 0;
                            while (l < expectedPolicy.size()) {
                                  String expectedPolicyOid = (String) expectedPolicy
                                        .get(l);
                                  // 如果此级的所有孩子节点中没有节点的有效策略和期望策略与expectedPolicy相同
                                  if (!node.IsInChild(expectedPolicyOid))
                                        valid_policy_tree
                                              .NewNode(
                                                    i + 1,
                                                    node,
                                                    expectedPolicyOid,
                                                    (ArrayList) qualifierSetSet
                                                          .get(j),
                                                    expectedPolicyOid);
                                  l++;
                            }
                            k++;
                      }
                }
                break;
          }
          // 删除所有在某级上没有孩子节点的节点
          this.valid_policy_tree.deleteNode(i);
          this.proc_exts.add(OID.certificatePolicies);
          return true;
      }

      // 参考RFC3280 6.1.4
      boolean PrepareForNextCert(boolean self_issued,
            X509PubKeyCertificate cert, int i) {
    	 if (!this.ProcPolicyMapping(self_issued, cert, i))
                return false;
//    	 (a)
         this.working_issuer_name = cert.cert.getSubject();
         // (b)
         this.working_public_key = cert.cert.getSubjectPublicKeyInfo();
         try{
        	 Algorithm algo = new Algorithm(this.working_public_key.getAlgorithmId());
	         if(!(algo.getParameter() instanceof NULLParameter))
	        	 this.working_public_key_parameters = algo.getParameter();
	         else{
	        	 if(!this.working_public_key_algorithm.getObjectId().equals(this.working_public_key.getAlgorithmId().getObjectId()))
	        		 this.working_public_key_parameters = new NULLParameter();	        		 
	         }
	         this.public_key_parameters.add(this.working_public_key_parameters);
         }
         catch(Exception e){
        	 this.errinfo = new StringBuffer("证书").append(i).append("的公钥算法解码错误或不支持").toString();
        	 this.errcode = DECODEERROR;
        	 return false;
         }
         this.working_public_key_algorithm = this.working_public_key
               .getAlgorithmId();
         if (!this.ProcNameConstraintExt(cert, i))
               return false;
         if (!self_issued) {
               if (this.explicit_policy != 0)
                     this.explicit_policy--;
               if (this.policy_mapping != 0)
                     this.policy_mapping--;
               if (this.inhibit_anyPolicy != 0)
                     this.inhibit_anyPolicy--;
         }
         if (!this.ProcPolicyConstraints(cert, i))
               return false;
         if (!this.ProcInhibitAnyPolicy(cert, i))
               return false;
         if (!this.ProcBasicConstraints(self_issued, cert, i))
               return false;
         if (!this.ProcKeyUsage(cert, i))
               return false;
         if (!this.ProcAllOtherExtension(cert, i, false))
               return false;
         return true;
      }

      // 参考RFC3280 6.1.4
      boolean ProcPolicyMapping(boolean self_issued,
            X509PubKeyCertificate cert, int i) {
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null){
                return true;
          }
          X509Extension ext = exts.getExtension(new DERObjectIdentifier(
                OID.policyMappings));
          if (ext == null){
                return true;
          }          
          DERObject obj = ext.getObject();
          if (obj == null || !(obj instanceof ASN1Sequence)) {
                this.errinfo = new StringBuffer("证书").append(i).append("的证书策略映射解码错误")
                      .toString();
                this.errcode = DECODEERROR;
                return false;
          }
          PolicyMappings mappings = null;
          try{
        	  mappings = new PolicyMappings((ASN1Sequence)obj);
          }
          catch(Exception e){
              this.errinfo = new StringBuffer("证书").append(i).append("的证书策略解码错误")
                      .toString();
              this.errcode = DECODEERROR;
              return false;
          }
          PolicyMapping[] policymap = mappings.getPolicyMapping();
          // 如果映射中包含anyPolicy，返回错误
          int j = 0;
          while (j < policymap.length) {
                if (policymap[j].getIssuerDomainPolicy().getId().equals(
                      OID.anyPolicy)) {
                      this.errinfo = new StringBuffer("证书").append(i).append(
                            "的证书策略的IssuerDomainPolicy包含anyPolicy").toString();
                      this.errcode = BREAKPOLICYCONSTRAINT;
                      return false;
                }
                if (policymap[j].getSubjectDomainPolicy().getId().equals(
                      OID.anyPolicy)) {
                      this.errinfo = new StringBuffer("证书").append(i).append(
                            "的证书策略的SubjectDomainPolicy包含anyPolicy").toString();
                      this.errcode = BREAKPOLICYCONSTRAINT;
                      return false;
                }
                j++;
          }
          ArrayList issuerPolicyIdList = new ArrayList();
          ArrayList subjectPolicyIdList = new ArrayList();
          // 取得issuerDomainPolicyId和policyId的对应关系
          j = 0;
          while (j < policymap.length) {
                String issuerPolicyId = policymap[j].getIssuerDomainPolicy()
                      .getId();
                String subjectPolicyId = policymap[j].getSubjectDomainPolicy()
                      .getId();
                // 如果issuerPolicyId第一次出现
                int rv = StringInList(issuerPolicyIdList, issuerPolicyId);
                ArrayList templist;
                if (rv == -1) {
                      templist = new ArrayList();
                      templist.add(subjectPolicyId);
                      issuerPolicyIdList.add(issuerPolicyId);
                      subjectPolicyIdList.add(templist);
                      j++;
                      continue;
                }
                // 如果issuerPolicyId不是第一次出现，直接添加subjectPolicyId
                templist = (ArrayList) (subjectPolicyIdList.get(rv));
                rv = StringInList(templist, subjectPolicyId);
                if (rv == -1)
                      templist.add(subjectPolicyId);
                j++;
          }
          ArrayList list = new ArrayList();
          int k = 0;
          // 取得i+1级的所有节点
          while (!this.valid_policy_tree.IsNull() && k < this.valid_policy_tree.getLevel(i + 1).size()) {
                list.add(this.valid_policy_tree.getLevel(i + 1).get(k));
                k++;
          }
          j = 0;
          boolean found;
          while (j < issuerPolicyIdList.size()) {
                String issuerPolicyId = (String) issuerPolicyIdList.get(j);
                String subjectPolicyid = policymap[j].getSubjectDomainPolicy()
                      .getId();
                if (this.policy_mapping > 0) {
                      found = false;
                      k = 0;
                      // 如果节点的有效策略与issuerPolicyId相同，改变期望值
                      while (k < list.size()) {
                            PolicyTree.Node node = (PolicyTree.Node) list
                                  .get(k);
                            if (node.getPolicyId().equals(issuerPolicyId)) {
                                  node
                                        .setExpectedPolicy((ArrayList) subjectPolicyIdList
                                              .get(j));
                                  found = true;
                            }
                            k++;
                      }
                      // 如果不存在节点其有效策略符合issuerPolicyId
                      if (!found) {
                            k = 0;
                            // 找到所有有效策略为anyPolicy的节点
                            while (k < list.size()) {
                                  PolicyTree.Node node = (PolicyTree.Node) list
                                        .get(k);
                                  if (node.getPolicyId().equals(OID.anyPolicy)) {
                                        this.valid_policy_tree
                                              .NewNode(
                                                    i + 1,
                                                    node.parent,
                                                    issuerPolicyId,
                                                    node.getQualifier(),
                                                    (ArrayList) subjectPolicyIdList
                                                          .get(j));
                                  }
                                  k++;
                            }
                      }
                } else if (this.policy_mapping == 0) {
                      k = 0;
                      // 对于i+1级上有效策略为issuerPolicyId的节点，将其删除
                      while (k < list.size()) {
                            PolicyTree.Node node = (PolicyTree.Node) list
                                  .get(k);
                            if (node.getPolicyId().equals(issuerPolicyId))
                                  valid_policy_tree.deleteNode(i + 1, node);
                            k++;
                      }
                      valid_policy_tree.deleteNode(i);
                }
                j++;
          }
          this.proc_exts.add(OID.policyMappings);
          return true;
      }

      boolean ProcNameConstraintExt(X509PubKeyCertificate cert,
            int i) {
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null){
                return true;
          }
          X509Extension ext = exts.getExtension(new DERObjectIdentifier(
                OID.nameConstraints));
          if (ext == null){
                return true;
          }
          DERObject obj = ext.getObject();
          if (obj == null || !(obj instanceof ASN1Sequence)) {
                this.errinfo = new StringBuffer("证书").append(i).append("的名字约束解码错误")
                      .toString();
                this.errcode = DECODEERROR;
                return false;
          }
          NameConstraints cons = null;
          UnionConstraint permittedUnion = new UnionConstraint();
          UnionConstraint excludedUnion = new UnionConstraint();
          try{
                cons = new NameConstraints((ASN1Sequence)obj);
                if (cons.getPermittedSubtrees() != null) {
                      GeneralSubtree[] subtree = cons.getPermittedSubtrees().getSubtree();
                      int j = 0;
                      while (j < subtree.length) {
                    	  PKIXNameConstraint con = PKIXNameConstraint.getInstance(subtree[j]);
                    	  permittedUnion.add(con);
                            j++;
                      }
                }
                if (cons.getExcludedSubtrees() != null) {
                      GeneralSubtree[] subtree = cons.getExcludedSubtrees().getSubtree();
                      int j = 0;
                      while (j < subtree.length) {
                      	  PKIXNameConstraint con = PKIXNameConstraint.getInstance(subtree[j]);
                    	  excludedUnion.add(con);
                      	  j++;
                      }
                }
          }catch(Exception e){
                this.errinfo = new StringBuffer("证书").append(i).append("的名字约束解码错误").toString();
                this.errcode = DECODEERROR;
                return false;
          }
          if(!permittedUnion.IsEmpty())
          	this.permitted_subtrees.add(permittedUnion);
          if(!excludedUnion.IsEmpty())
          	this.excluded_subtrees.add(excludedUnion);
          this.proc_exts.add(OID.nameConstraints);
          return true;
      }

      int StringInList(ArrayList list, String oid) {
            int i = 0;
            while (i < list.size()) {
                  if (oid.equals(list.get(i)))
                        return i;
                  i++;
            }
            return -1;
      }

      // 参考RFC3280 6.1.4
      private boolean ProcPolicyConstraints(X509PubKeyCertificate cert,
            int i) {
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null)
                return true;
          X509Extension ext = exts.getExtension(new DERObjectIdentifier(
                OID.policyConstraints));
          if (ext == null)
                return true;
          DERObject obj = ext.getObject();
          if (obj == null || !(obj instanceof ASN1Sequence)) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "的策略约束解码错误").toString();
                this.errcode = DECODEERROR;
                return false;
          }
          PolicyConstraints cons = null;
          try{
          	  cons = new PolicyConstraints((ASN1Sequence)obj);
          }catch(Exception e){
              this.errinfo = new StringBuffer("证书").append(i).append(
          	   "的策略约束解码错误").toString();
              this.errcode = DECODEERROR;
              return false;
          }
          if (cons.getRequireExplicitPolicy() != null) {
              int value = cons.getRequireExplicitPolicy().getValue().intValue();
    	      if(value < 0){
    	          this.errinfo = new StringBuffer("证书").append(i).append(
    	            "的策略约束解码错误,requireExplicitPolicy有误或不能处理").toString();
    	          this.errcode = DECODEERROR;
    	          return false;
              }
    	      if(value < this.explicit_policy)
    	          this.explicit_policy = value;
          }
          if (cons.getInhibitPolicyMapping() != null) {
              int value = cons.getInhibitPolicyMapping().getValue().intValue();
    	      if(value < 0){
    	    	  this.errinfo = new StringBuffer("证书").append(i).append(
    	            "的策略约束解码错误,inhibitPolicyMapping有误或不能处理").toString();
            	  this.errcode = DECODEERROR;
            	  return false;
              }
    	      if(value < this.policy_mapping)
    	          this.policy_mapping = value;
          }
          this.proc_exts.add(OID.policyConstraints);
          return true;
      }

      // 参考RFC3280 6.1.4
      private boolean ProcInhibitAnyPolicy(X509PubKeyCertificate cert, int i) {
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null)
                return true;
          X509Extension ext = exts.getExtension(new DERObjectIdentifier(
                OID.inhibitAnyPolicy));
          if (ext == null)
                return true;
          DERObject obj = ext.getObject();
          if (obj == null || !(obj instanceof DERInteger)) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "的禁止AnyPolicy解码错误").toString();
                this.errcode = DECODEERROR;
                return false;
          }
          int value = ((DERInteger) obj).getValue().intValue();
          if (value < 0) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "的禁止AnyPolicy解码错误或不能处理").toString();
                this.errcode = DECODEERROR;
                return false;
          }
          if (value < this.inhibit_anyPolicy)
                this.inhibit_anyPolicy = value;
          this.proc_exts.add(OID.inhibitAnyPolicy);
          return true;
      }

      // 参考RFC3280 6.1.4
      boolean ProcBasicConstraints(boolean self_issued,
            X509PubKeyCertificate cert, int i) {
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null) {
                if (cert.getVersion() == X509PubKeyCertificate.V3) {
                      this.errinfo = new StringBuffer("证书").append(i).append(
                            "的是V3版本的且没有基本限制").toString();
                      this.errcode = BREAKBASICCONSTRAINT;
                      return false;
                }
                if (!IsInv1v2cacerts(cert)) {
                      this.errinfo = new StringBuffer("证书").append(i).append(
                            "的不是V3版本的且不是CA证书").toString();
                      this.errcode = BREAKBASICCONSTRAINT;
                      return false;
                }
                return true;
          }
          X509Extension ext = exts.getExtension(new DERObjectIdentifier(
                OID.basicConstraints));
          // 没有baicConstraints
          if (ext == null) {
                this.errinfo = new StringBuffer("证书").append(i).append("没有基本限制")
                      .toString();
                this.errcode = BREAKBASICCONSTRAINT;
                return false;
          }
          DERObject obj = ext.getObject();
          if (obj == null || !(obj instanceof ASN1Sequence)) {
                this.errinfo = new StringBuffer("证书").append(i).append("的证书基本限制解码错误")
                      .toString();
                this.errcode = DECODEERROR;
                return false;
          }
          BasicConstraints bc = null;
          try {
        	  bc = new BasicConstraints((ASN1Sequence)obj);
          }
          catch(Exception e){
              this.errinfo = new StringBuffer("证书").append(i).append("的证书基本限制解码错误")
              	.toString();
              this.errcode = DECODEERROR;
              return false;
          }
          if (!bc.isCA()) {
              this.errinfo = new StringBuffer("证书").append(i).append("不是CA证书")
              	.toString();
              this.errcode = BREAKBASICCONSTRAINT;
              return false;
          }
    	  if(!self_issued){
        	  if(this.max_path_length <= 0){
    	        this.errinfo = new StringBuffer("证书").append(i).append(
        	    "违背了路径的约束").toString();
              	this.errcode = BREAKBASICCONSTRAINT;
              	return false;
              }
              this.max_path_length--;
          }
          if (bc.getPathLenConstraint() != null){
              int value = bc.getPathLenConstraint().intValue();
    	      if(value < 0){
    	        this.errinfo = new StringBuffer("证书").append(i).append(
    	          "的证书基本限制解码错误，PathLenConstraint出错或不能处理").toString();
                this.errcode = DECODEERROR;
                return false;
              }
    	      if(value < this.max_path_length)
                this.max_path_length = value;
          }
          this.proc_exts.add(OID.basicConstraints);
          return true;
      }

      // 参考RFC3280 6.1.4
      private boolean ProcKeyUsage(X509PubKeyCertificate cert, int i) {
          try {
                long ku = cert.getKeyUsage();
                if ((ku & X509PubKeyCertificate.keyCertSign) == 0L) {
                  this.errinfo = new StringBuffer("证书").append(i).append(
                      	"的证书密钥用法没有设置证书签名位")
                      	.toString();
                  this.errcode = BREAKKEYUSAGECONSTRAINT;
                  return false;
                }
          } catch (Exception e) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "的证书密钥用法解码错误或不能处理").toString();
                this.errcode = DECODEERROR;
                return false;
          }
          this.proc_exts.add(OID.keyUsage);
          return true;
      }

      private boolean ProcAllOtherExtension(X509PubKeyCertificate cert,
            int i, boolean isdecodeexts) {
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null)
                return true;
          ASN1EncodableVector v = exts.getExtensions();
          int j;
          for (j = 0; j < this.certexthandles.size(); j++) {
                X509PubKeyCertExtensionHandle handle = (X509PubKeyCertExtensionHandle) this.certexthandles
                      .get(j);
                handle.setCert(cert);
          }
          for (j = 0; j < v.size(); j++) {
                X509Extension ext = (X509Extension) v.get(j);
                if (ext.isCritical()) {
                      if (!this.ProcOtherExtension(cert, i, ext)) {
                            return false;
                      }
                }
          }

          if (isdecodeexts) {
                if (!this.ProcOtherKnownExtension(cert, i))
                      return false;
          }
          for (j = 0; j < v.size(); j++) {
                X509Extension ext = (X509Extension) v.get(j);
                if (ext.isCritical()) {
                      FullExtensionObject fext = new FullExtensionObject(ext);
                      if (!this.IsInproc_exts(fext)) {
                            this.errinfo = new StringBuffer("不能处理证书").append(
                                  i).append("的关键扩展").append(
                                  fext.getExtensionOID()).toString();
                            this.errcode = PROCOTHEREXTENSIONFAIL;
                            return false;
                      }
                }
          }
          this.proc_exts.add(OID.authorityKeyIdentifier);
          this.proc_exts.add(OID.subjectKeyIdentifier);
          for (j = 0; j < v.size(); j++) {
                X509Extension ext = (X509Extension) v.get(j);
                if (!ext.isCritical()) {
                      if (!this.ProcOtherExtension(cert, i, ext)) {
                            return false;
                      }
                }
          }
          return true;
      }

      private boolean ProcOtherExtension(X509PubKeyCertificate cert,
            int i, X509Extension ext) {
          FullExtensionObject fext = new FullExtensionObject(ext);
          if (this.IsInproc_exts(fext))
                return true;
          int j = 0;
          while (j < this.certexthandles.size()) {
                X509PubKeyCertExtensionHandle handle = (X509PubKeyCertExtensionHandle) this.certexthandles
                      .get(j);
                int rv = handle.ProcExtension(fext);
                if (rv == 1) {
                      this.proc_exts.add(fext.getExtensionOID());
                      return true;
                }
                if (rv == 0) {
                      this.errinfo = new StringBuffer("处理证书").append(i).append(
                            "的扩展").append(fext.getExtensionOID()).append("失败")
                            .toString();
                      this.errcode = PROCOTHEREXTENSIONFAIL;
                      return false;
                }
                j++;
          }
          if (!fext.IsCritical()) {
                this.proc_exts.add(fext.getExtensionOID());
                return true;
          }
          return true;
      }

      private boolean IsInproc_exts(FullExtensionObject ext) {
            int i = 0;
            while (i < this.proc_exts.size()) {
                  String oid = (String) this.proc_exts.get(i);
                  if (oid.equals(ext.getExtensionOID()))
                        return true;
                  i++;
            }
            return false;
      }

      // 参考RFC3280 6.1.5
      private boolean Wrapup(X509PubKeyCertificate cert, int i) {
          // 第一步

          if (this.explicit_policy != 0)
        	  this.explicit_policy--;
          if (!this.ProcPolicyConstraintsInWrapup(cert, i))
        	  return false;
          // (g)
          this.working_public_key = cert.cert.getSubjectPublicKeyInfo();

          try{
         	 Algorithm algo = new Algorithm(this.working_public_key.getAlgorithmId());
 	         if(!(algo.getParameter() instanceof NULLParameter))
 	        	 this.working_public_key_parameters = algo.getParameter();
 	         else{
 	        	 if(!this.working_public_key_algorithm.getObjectId().equals(this.working_public_key.getAlgorithmId().getObjectId()))
 	        		 this.working_public_key_parameters = new NULLParameter();	        		 
 	         }
 	         this.public_key_parameters.add(this.working_public_key_parameters);
          }
          catch(Exception e){
         	 this.errinfo = new StringBuffer("证书").append(i).append("的公钥算法解码错误或不支持").toString();
         	 this.errcode = DECODEERROR;
         	 return false;
          }
          this.working_public_key_algorithm = this.working_public_key
                .getAlgorithmId();

          // (h)
          if (!this.ProcAllOtherExtension(cert, i, true))
                return false;
          this.valid_policy_tree.Final(this.user_initial_policy_set);
          if (this.explicit_policy <= 0 && valid_policy_tree.IsNull()) {
                this.errinfo = "没有合适的策略";
                this.errcode = BREAKPOLICYCONSTRAINT;
                return false;
          }
          return true;
      }

      private boolean ProcPolicyConstraintsInWrapup(X509PubKeyCertificate cert, int i) {
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null)
                return true;
          X509Extension ext = exts.getExtension(new DERObjectIdentifier(
                OID.policyConstraints));
          if (ext == null)
                return true;
          DERObject obj = ext.getObject();
          if (obj == null || !(obj instanceof ASN1Sequence)) {
                this.errinfo = new StringBuffer("证书").append(i).append(
                      "的策略约束解码错误").toString();
                this.errcode = DECODEERROR;
                return false;
          }
          PolicyConstraints cons = null;
          try{
        	  cons = new PolicyConstraints((ASN1Sequence)obj);
          }catch(Exception e){
              this.errinfo = new StringBuffer("证书").append(i).append(
      	  	  "的策略约束解码错误").toString();
              this.errcode = DECODEERROR;
              return false;
          }
        		  
          if (cons.getRequireExplicitPolicy() != null) {
              int value = cons.getRequireExplicitPolicy().getValue().intValue();
    	      if(value < 0){
        	      this.errinfo = new StringBuffer("证书").append(i).append(
        	      	"的策略约束解码错误,requireExplicitPolicy有误或不能处理").toString();
                this.errcode = DECODEERROR;
                return false;
    	      }
    	      if (value == 0)
                this.explicit_policy = 0;
          }
          this.proc_exts.add(OID.policyConstraints);
          return true;
      }

      // 参考RFC3280 6.1.5
      private boolean ProcOtherKnownExtension(X509PubKeyCertificate cert, int i) {
          X509Extensions exts = cert.cert.getTBSCertificate().getExtensions();
          if (exts == null)
                return true;
          ASN1EncodableVector v = exts.getExtensions();

          int j = 0;
          while (j < v.size()) {
                X509Extension ext = (X509Extension) v.get(j);
                if (ext.isCritical()) {
                      try {
                            if (ext.getExtId().getId().equals(OID.keyUsage)) {
                                  DERObject obj = ext.getObject();
                                  if (obj != null && obj instanceof ASN1BitString) {
                                        this.proc_exts.add(OID.keyUsage);
                                        j++;
                                        continue;
                                  }
                                  this.errinfo = new StringBuffer("证书").append(i)
                                        .append("的密钥用法解码错误").toString();
                                  this.errcode = DECODEERROR;
                                  return false;
                            } else if (ext.getExtId().getId().equals(OID.basicConstraints)) {
                                  DERObject obj = ext.getObject();
                                  if (obj != null && obj instanceof ASN1Sequence) {
                                	  new BasicConstraints((ASN1Sequence)obj);
                                      this.proc_exts.add(OID.basicConstraints);
                                      j++;
                                      continue;
                                  }
                                  this.errinfo = new StringBuffer("证书").append(i).append(
                                        "的基本限制解码错误").toString();
                                  this.errcode = DECODEERROR;
                                  return false;
                            } else if (ext.getExtId().getId().equals(OID.policyMappings)) {
                                  DERObject obj = ext.getObject();
                                  if (obj != null && obj instanceof ASN1Sequence) {
                                	  new PolicyMappings((ASN1Sequence)obj);
                                      this.proc_exts.add(OID.policyMappings);
                                      j++;
                                      continue;
                                  }
                                  this.errinfo = new StringBuffer("证书").append(i).append(
                                        "的策略映射解码错误").toString();
                                  this.errcode = DECODEERROR;
                                  return false;
                            } else if (ext.getExtId().getId().equals(OID.nameConstraints)) {
                                  DERObject obj = ext.getObject();
                                  if (obj != null && obj instanceof ASN1Sequence) {
                                	  new NameConstraints((ASN1Sequence)obj);
                                      this.proc_exts.add(OID.nameConstraints);
                                      j++;
                                      continue;
                                  }
                                  this.errinfo = new StringBuffer("证书").append(i).append(
                                        "的名字约束解码错误").toString();
                                  this.errcode = DECODEERROR;
                                  return false;
                            } else if (ext.getExtId().getId().equals(OID.inhibitAnyPolicy)) {
                                  DERObject obj = ext.getObject();
                                  if (obj != null && obj instanceof DERInteger) {
                                        this.proc_exts.add(OID.inhibitAnyPolicy);
                                        j++;
                                        continue;
                                  }
                                  this.errinfo = new StringBuffer("证书").append(i).append(
                                        "的禁止AnyPolicy解码错误").toString();
                                  this.errcode = DECODEERROR;
                                  return false;
                            }
                      } catch (Exception e) {
                            this.errinfo = new StringBuffer("证书").append(i).append(
                                  "的扩展").append(ext.getExtId().getId()).append(
                                  "解码错误").toString();
                            this.errcode = DECODEERROR;
                            return false;
                      }
                }
                j++;
          }
          return true;
      }

      static boolean X509NameEqual(X509Name name1, X509Name name2) {
          if (name1.equals(name2))
                return true;
          if (name1.getRDNs().size() != name2.getRDNs().size())
                return false;
          int i = 0;
          while (i < name1.getRDNs().size()) {
                RelativeDistinguishedName rdn1 = (RelativeDistinguishedName) name1
                      .getRDNs().get(i);
                RelativeDistinguishedName rdn2 = (RelativeDistinguishedName) name2
                      .getRDNs().get(i);
                if (rdn1.getItems().size() != rdn2.getItems().size())
                      return false;
                int j = 0;
                while (j < rdn1.getItems().size()) {
                      AttributeTypeAndValue a1 = (AttributeTypeAndValue) rdn1
                            .getItems().get(j);
                      AttributeTypeAndValue a2 = (AttributeTypeAndValue) rdn2
                            .getItems().get(j);
                      if (!AttributeTypeAndValueEqual(a1, a2))
                            return false;
                      j++;
                }
                i++;
          }
          return true;
      }

      public static boolean AttributeTypeAndValueEqual(AttributeTypeAndValue av1,
              AttributeTypeAndValue av2) {
            try {
                  if (!av1.getType().equals(av2.getType()))
                        return false;
                  DEREncodable v1 = av1.getValue();
                  DEREncodable v2 = av2.getValue();
                  if (av1.getType().getId().equals(OID.emailAddress)) {
                        if (!(v1 instanceof DERIA5String) || !(v2 instanceof DERIA5String))
                              return false;
                        return EmailEqual(((DERIA5String) v1).getString(), ((DERIA5String) v2)
                              .getString());
                  }

                  if (!(v1 instanceof DERString))
                        return false;
                  if (!(v2 instanceof DERString))
                        return false;
                  String s1 = ToLDAPStringPreparationString(new DirectoryString(
                        (DERString) v1).getString(), true, false, false);
                  String s2 = ToLDAPStringPreparationString(new DirectoryString(
                        (DERString) v2).getString(), true, false, false);
                  if (s1 == null || s2 == null)
                        return false;

                  return s1.equals(s2);
            } catch (Exception e) {
                  return false;
            }
      }

      static boolean EmailEqual(String e1, String e2) {
            int idx1 = e1.indexOf('@');
            if (idx1 == -1)
                  return false;
            int idx2 = e2.indexOf('@');
            if (idx2 == -1)
                  return false;
            String host1 = e1.substring(idx1 + 1).toLowerCase();
            String host2 = e2.substring(idx2 + 1).toLowerCase();
            if (!host1.equals(host2))
                  return false;
            String local1 = e1.substring(0, idx1);
            String local2 = e2.substring(0, idx2);

            return local1.equals(local2);
      }

      private boolean IsInv1v2cacerts(X509PubKeyCertificate cert) {
            byte[] cert1 = cert.getEncodeValue();
            byte[] cert2;
            int i = 0;
            while (i < this.v1v2cacerts.size()) {
                  cert2 = ((X509PubKeyCertificate) this.v1v2cacerts.get(i))
                        .getEncodeValue();
                  if (Arrays.equals(cert1, cert2))
                        return true;
                  i++;
            }
            return false;
      }

	static String ToLDAPStringPreparationString(String str,
			boolean caseignore, boolean numberstring, boolean telephoneNumber) {

		// 1. Transcode
		// 1.1 Map
		StringBuffer buf = new StringBuffer();
		int i = 0;
		while (i < str.length()) {
			char ch = str.charAt(i);
			/*
			 * D.近乎无作用的特定字符 .等效于B.1直至B.3 66个无作用的特定字符
			 */
			if (ch == '\u00AD' || ch == '\u1806' || ch == '\u034f'
					|| (ch >= '\u180b' && ch <= '\u180d')
					|| (ch >= '\ufe00' && ch <= '\ufe0f') || ch == '\ufffc') {
				i++;
				continue;
			}
			/*
			 * E.映射到空格字符
			 */
			if (ch == '\t' || ch == '\n' || ch == '\u000b' || ch == '\u000c'
					|| ch == '\r' || ch == '\u0085' || ch == '\u00a0'
					|| ch == '\u1680' || ch >= '\u2000' && ch <= '\u200a'
					|| ch >= '\u2028' && ch <= '\u2029' || ch == '\u202F'
					|| ch == '\u205F' || ch == '\u3000') {
				buf.append((char) 0x20);
				i++;
				continue;
			}
			/*
			 * B.1. 以下字符通常支撑无作用的运算 D.近幾乎無作用的特定字元 .等效於 B.1 至 B.3 66 個無作用的特定字元
			 */
			if (ch >= '\u0000' && ch <= '\b' || ch >= '\u000e'
					&& ch <= '\u001f' || ch >= '\u007f' && ch <= '\u0084'
					|| ch >= '\u0086' && ch <= '\u009f' || ch == '\u06dd'
					|| ch == '\u070f' || ch == '\u180e'
					|| ch >= '\u200c' && ch <= '\u200f'
					|| ch >= '\u202a' && ch <= '\u202e'
					|| ch >= '\u2060' && ch <= '\u2063'
					|| ch >= '\u206a' && ch <= '\u206f'
					|| ch == 0xfeff
					|| ch >= '\ufff9' && ch <= '\ufffb' || ch == '\u200b') {
				i++;
				continue;
			} else {
				buf.append(ch);
			}
			i++;
		}

		String mapstr = buf.toString();
		// 2. Normalize
		// 其不依赖于下面步骤的任何情形都不加判断
		// 3. Prohibit
		// A.1
		// 不加考虑
		// A.2
		// 不加考虑其实
		// A.3
		/*
		 * This document has not yet assigned any code points to the private use
		 * area. Implementations are free to attach any semantics they wish for
		 * these values, bilaterally or within some sphere of control. On the
		 * open Internet, however, there would be no mutually agreed upon
		 * semantics and these code points must be prohibited.
		 */
		// 不加考虑
		// A.4 不加考虑
		// A.5 不加考虑
		// A.6 不加考虑
		// A.7 不加考虑
		// A.8 不加考虑
		// 4. Check bidi
		// 5. 如果不是caseExactMatch,转换为小写
		if (caseignore) {
			buf = new StringBuffer();
			i = 0;
			while (i < mapstr.length()) {
				char ch = mapstr.charAt(i);
				if (ch >= 'A' && ch <= 'Z') {
					buf.append((char) (ch - 'A' + 'a'));
				} else {
					buf.append(ch);
				}
				i++;
			}
			mapstr = buf.toString();
		}

		if (telephoneNumber) {
			/*
			 * 3. "Remove all space characters" translates each all of the
			 * following character to the empty encoding: ..., SPACE,...
			 */
			buf = new StringBuffer();
			i = 0;
			while (i < mapstr.length()) {
				char ch = mapstr.charAt(i);
				/*
				 * However, the following characters, which are not SPACE,
				 * directly associated with presentation markup, and appropriate
				 * for removal from telephone numbers, are mapped to SPACE: ...,
				 * U+002D(-), U+058A(..), U+2010(..), U+2011(..), .....,
				 * U+FE63(..), U+FF0D(-),...
				 */
				if (ch == ' ' || ch == '-' || ch == '\u058A' || ch == '\u2010'
						|| ch == '\u2011' || ch == '\u2212' || ch == '\ufe63'
						|| ch == '\uff0d') {
					i++;
					continue;
				} else {
					buf.append(ch);
				}
				i++;
			}
			mapstr = buf.toString();
			return mapstr;
		}
		if (numberstring) {
			/*
			 * 3. "Remove all space characters" translates each all of the
			 * following character to the empty encoding: ..., SPACE,...
			 */
			buf = new StringBuffer();
			i = 0;
			while (i < mapstr.length()) {
				char ch = mapstr.charAt(i);
				// B.1
				if (ch == ' ') {
					i++;
					continue;
				} else {
					buf.append(ch);
				}
				i++;
			}
			mapstr = buf.toString();
			return mapstr;
		}

		if (caseignore) {
			// 3.Insignificant space handing
			// (a) Remove Trains
			i = 0;
			buf = new StringBuffer();
			while (i < mapstr.length()) {
				char ch = mapstr.charAt(i);
				if (ch != ' ') {
					break;
				}
				i++;
			}
			if (i == mapstr.length()) {
				return "";
			}
			mapstr = mapstr.substring(i);
			i = mapstr.length() - 1;
			while (i >= 0) {
				char ch = mapstr.charAt(i);
				if (ch != ' ') {
					break;
				}
				i--;
			}
			mapstr = mapstr.substring(0, i + 1);
			buf.append((char) 0x20);
			i = 0;
			while (i < mapstr.length()) {
				char ch = mapstr.charAt(i);
				// (b)
				if (ch == ' ') {
					buf.append((char) 0x20);
					buf.append((char) 0x20);
					int j = i + 1;
					while (j < mapstr.length()) {
						ch = mapstr.charAt(j);
						if (ch != ' ') {
							buf.append(ch);
							break;
						}
						j++;
					}
					i = j;
				} else {
					buf.append(ch);
				}
				i++;
			}
			buf.append((char) 0x20);
			mapstr = buf.toString();
			return mapstr;
		}
		return mapstr;
	}
}
