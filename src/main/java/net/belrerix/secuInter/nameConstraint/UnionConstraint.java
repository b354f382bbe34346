package net.belrerix.secuInter.nameConstraint;

import java.util.ArrayList;

import net.belrerix.asn1.x509.GeneralName;
import net.belrerix.asn1.x509.X509Name;
import net.belrerix.secuInter.PKIXNameConstraint;

/**
 * A name passes when any member accepts it.
 */
public class UnionConstraint extends PKIXNameConstraint{
	private ArrayList constraintset;
	public UnionConstraint() {
		super();
		constraintset = new ArrayList();
	}
	/**
	 * @return true if there is no constraint in this set
	 */
	public boolean IsEmpty(){
		return constraintset.size()==0;
	}
	public void add(PKIXNameConstraint constraint){
		constraintset.add(constraint);
	}
	/**
	 * The precedence is 1, then -2, then 0, and otherwise -1: a name outside a member of its own
	 * type is outside the set, though members of other types don't apply. An empty set returns -1.
	 */
	public int match(GeneralName name) {
		int[]rv=new int[constraintset.size()];
		for(int i=0;i<constraintset.size();++i){
			rv[i]=((PKIXNameConstraint)constraintset.get(i)).match(name);	
		}
		for(int i=0;i<rv.length;++i){
			if(rv[i]==1){
				return 1;
			}
		}
		for(int i=0;i<rv.length;++i){
			if(rv[i]==-2){
				return -2;
			}
		}
		for(int i=0;i<rv.length;++i){
			if(rv[i]==0){
				return 0;
			}
		}
		return -1;
		
	}
	/**
	 * The precedence is the same as for GeneralName.
	 */
	public int match(X509Name name) {
		int[]rv=new int[constraintset.size()];
		for(int i=0;i<constraintset.size();++i){
			rv[i]=((PKIXNameConstraint)constraintset.get(i)).match(name);	
		}
		for(int i=0;i<rv.length;++i){
			if(rv[i]==1){
				return 1;
			}
		}
		for(int i=0;i<rv.length;++i){
			if(rv[i]==-2){
				return -2;
			}
		}
		for(int i=0;i<rv.length;++i){
			if(rv[i]==0){
				return 0;
			}
		}
		return -1;
	}
	
}
