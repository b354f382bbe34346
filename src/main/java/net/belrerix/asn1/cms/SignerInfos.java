/*
 * Collects signer records in a vector and exposes them as a set encoding, an array, a count and
 * the highest version number. The parsed input set is returned as is until add invalidates it.
 */
package net.belrerix.asn1.cms;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1Set;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DERSet;

public class SignerInfos implements DEREncodable {
    private ASN1EncodableVector v;

    /**
     * Holds the input set or the last built set, and add resets it to null so getDERObject
     * rebuilds it from v.
     */
    private ASN1Set set = null;

    /**
     * Every element becomes a SignerInfo up front. The casts in getSignerInfoArray and maxVersion
     * depend on v holding only that type.
     */
    public SignerInfos(ASN1Set obj) {
        v = new ASN1EncodableVector();
        set = obj;
        for (int i = 0; i < obj.size(); i++) {
            if (obj.getObjectAt(i) instanceof SignerInfo
                    || obj.getObjectAt(i) instanceof ASN1Sequence)
            {
                if (obj.getObjectAt(i) instanceof SignerInfo)
                    v.add(obj.getObjectAt(i));
                else
                    v.add(new SignerInfo((ASN1Sequence) obj.getObjectAt(i)));
            }
            else
                throw new IllegalArgumentException("bad Set");
        }
    }
    public SignerInfos() {
        v = new ASN1EncodableVector();
    }
    public void add(SignerInfo signerInfo) {
        v.add(signerInfo);
        set = null;
    }

    public DERObject getDERObject() {
        if(set == null)
            set = new DERSet(v);
        return set;
    }
    public static SignerInfos getInstance(ASN1TaggedObject obj,
            boolean explicit) {
        return new SignerInfos(ASN1Set.getInstance(obj, explicit));
    }
    public SignerInfo[] getSignerInfoArray() {
        SignerInfo[] ret = new SignerInfo[v.size()];
        for (int i = 0; i < v.size(); i++) {
                ret[i] = (SignerInfo) v.get(i);
        }
        return ret;
    }
    /**
     * Returns 0 for an empty collection. For example, versions 1 and 3 give 3.
     */
    int maxVersion()
    {
    	int ret = 0;
    	for(int i = 0; i < v.size(); i ++)
    	{
    		SignerInfo si = (SignerInfo) v.get(i);
    		if(ret < si.getVersion().getValue().intValue())
    			ret = si.getVersion().getValue().intValue();
    	}
    	return ret;
    }
    public int size()
    {
        return v.size();
    }
}
