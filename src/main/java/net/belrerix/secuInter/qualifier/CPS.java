/*
 * Decodes a CPS policy qualifier. The constructor checks that the qualifier id equals OID.qt_cps
 * and that the value is a DERIA5String, then keeps that string for getValue.
 */
package net.belrerix.secuInter.qualifier;

import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERIA5String;
import net.belrerix.asn1.x509.PolicyQualifierInfo;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.OID;
import net.belrerix.secuInter.PolicyQualifier;

/**
 * CPS策略限定符
 */
public class CPS extends PolicyQualifier {

    private String value;

    /**
     * 构造函数
     * @param qualifier PolicyQualifierInfo实例
     * @throws DecodeException
     */
    public CPS(PolicyQualifierInfo qualifier) throws DecodeException
    {
        if(qualifier == null)
        {
            throw new DecodeException("null object");
        }
        // Any other qualifier id throws DecodeException, and so does a value of any type other
        // than DERIA5String.
        if(!qualifier.getPolicyQualifierId().getId().equals(OID.qt_cps))
        {
            throw new DecodeException("not cps");
        }
        DEREncodable obj = qualifier.getQualifier();
        if(!(obj instanceof DERIA5String))
        {
            throw new DecodeException("bad cps");
        }
        value = ((DERIA5String)obj).getString();
    }
    /**
     * Returns the constant, not the id read in the constructor, which was already matched against
     * it.
     */
    public String getId() {
        return OID.qt_cps;
    }

    /**
     * 获取CPS URI
     * @return 返回CPS URI
     */
    public String getValue() {
        return value;
    }
}
