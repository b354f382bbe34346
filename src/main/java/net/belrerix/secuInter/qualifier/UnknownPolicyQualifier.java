/*
 * Holds a policy qualifier of any type by keeping only its qualifier OID string. The qualifier
 * value is never read, and getId returns the stored OID.
 */
package net.belrerix.secuInter.qualifier;

import net.belrerix.asn1.x509.PolicyQualifierInfo;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.PolicyQualifier;

/**
 * 未知类型策略限定符
 */
public class UnknownPolicyQualifier extends PolicyQualifier
{
    String  oid;
    
    /**
     * 构造函数
     * @param qualifier PolicyQualifierInfo实例
     * @throws DecodeException
     */
    public UnknownPolicyQualifier(PolicyQualifierInfo qualifier) throws DecodeException
    {
        if(qualifier == null)
        {
            throw new DecodeException("null object");
        }
        oid = qualifier.getPolicyQualifierId().getId();
    }
    public String getId() {
        return oid;
    }
}
