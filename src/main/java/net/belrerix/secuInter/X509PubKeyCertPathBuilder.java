/*
 * Builds certification paths from a target certificate or CRL up to configured trust anchors. The
 * outer class collects anchors, CA certificates, limits and LDAP settings, and feeds them into a
 * Graph that is created on the first build and reused afterwards. The graph holds certificates as
 * vertices, with edges from each certificate to the vertices whose subject matches its issuer
 * name. It marks vertices whose signature verifies under an anchor and can fetch more issuers over
 * LDAP or issuer URLs, one level per round. A breadth-first search then runs from the target's
 * issuers to marked vertices. Certificates unsuited to the current kind of build are set aside and
 * added on a later build of the other kind.
 */
package net.belrerix.secuInter;

import java.util.ArrayList;
import java.util.LinkedList;

import net.belrerix.asn1.x509.BasicConstraints;
import net.belrerix.asn1.x509.X509Name;

public class X509PubKeyCertPathBuilder 
{
	/**
	 * Limits how many certificates a returned path holds, target included; 0 means no limit.
	 */
	private int maxPathLen = 10;
	/**
	 * A value of 0 equals NOLIMIT and removes the cap on the number of returned paths.
	 */
	private int maxPathCount = 7;
	/**
	 * The graph keeps this same list, so anchors added later are seen by later builds. Vertices
	 * already in the graph keep whatever anchor was found when they were inserted.
	 */
	private ArrayList tas = new ArrayList();
	/**
	 * These are offered to the graph again on every build; isInVertexs drops the repeats.
	 */
	private ArrayList caCerts = new ArrayList();
	/**
	 * Holds the result of getUseCerts from the last build; it stays null until a build runs.
	 */
	private ArrayList useCerts;
	private String ldaphost;
	private int ldapport;
	/**
	 * The graph reads this through the outer instance on each addCert and build, so changing it
	 * affects later builds.
	 */
	private boolean permitBetweenTAs = false;
	/**
	 * This graph is created lazily and reused, so vertices, fetched issuers and set-aside
	 * certificates build up across calls.
	 */
	private Graph g;
	public static final int NOLIMIT = 0;
	
	/**
	 * These settings are used only by builds called with online true. A null host makes
	 * getCACertLDAPURL return null, so the lookup by issuer name is skipped.
	 */
	public void setLdapInfo(String ldaphost, int ldapport)
	{
		this.ldaphost = ldaphost;
		this.ldapport = ldapport;
	}
	
	/**
	 *  是否允许信任锚之间签发信任锚，默认为不允许
	 *  允许时证书完全相同才视为信任锚，否则按TrustAnchor.match判断
	 */
	public void permitBetweenTAs(boolean f)
	{
		this.permitBetweenTAs = f;
	}
	
	/**
	 * 设置构造路径的长度，长度=0不限制。
	 */
	public boolean setMaxPathLen(int pathLen)
	{
		// A rejected value leaves the previous limit unchanged.
		if(pathLen < 0)return false;
		this.maxPathLen = pathLen;
		return true;
	}
	
	/**
	 * 设置构造路径的数量，默认7条，数量=0不限制。
	 */
	public boolean setMaxPathCount(int pathCount) 
	{
		if(pathCount < 0)return false;
		this.maxPathCount = pathCount;
		return true;
	}
	
	public void addTrustAnchor(TrustAnchor ta)
	{
		if(ta != null)
			this.tas.add(ta);
	}
	
	
	/*
	 * 是否为CA证书
	 */
	private static boolean isCACert(X509PubKeyCertificate cert)
	{
		// Null is rejected outright.
		if(cert == null)return false;
		int version = cert.getVersion();
		// V1 and V2 certificates are accepted with no extension checks.
		if(version == X509PubKeyCertificate.V1 || version == X509PubKeyCertificate.V2)return true;
		try
		{
			BasicConstraints bc = cert.getBasicConstraints();
			long kusage = cert.getKeyUsage();
			// The key usage must share at least one bit with the mask 0x60. If there is no CA
			// basic constraint, cRLSign alone still admits the certificate. Any decode failure
			// rejects it.
			if((kusage & 0x60L) == 0)return false;
			if(bc == null || !bc.isCA())
			{
				if((kusage & X509PubKeyCertificate.cRLSign) == 0)return false;
			}
		}
		catch(DecodeException e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false, without storing anything, for null or for certificates that isCACert rejects.
	 */
	public boolean addCACert(X509PubKeyCertificate cert)
	{
		if(!isCACert(cert))return false;
		this.caCerts.add(cert);
		return true;
	}
	
	/*
	 * 核验证书
	 */
	public X509PubKeyCertPath[] build(X509PubKeyCertificate cert, boolean online)
	{
		// With no anchors no path can end, so this returns before any graph is created.
		if(tas.size() == 0)return new X509PubKeyCertPath[0];
		if(g == null)g = new Graph(this.tas);
		//保存外部CA证书
		for(int i = 0 ; i < this.caCerts.size() ; i++)
		{
			X509PubKeyCertificate caCert = (X509PubKeyCertificate)caCerts.get(i);
			// With cacert true, certificates that are not CA with keyCertSign are set aside in
			// otherCRLCerts instead of becoming vertices.
			g.addCert(caCert, true);
		}
		// Brings in certificates that an earlier CRL build set aside as CA certificates.
		g.addOtherCACerts();
		// The graph outlives this call, so the online flag has to be reset explicitly. Otherwise
		// an earlier setOnlineInfo would keep fetching active.
		if(online)g.setOnlineInfo(ldaphost, ldapport);
		else g.online = false;
		X509PubKeyCertPath[] paths = g.build(cert, maxPathLen, maxPathCount);
		// The result also includes the CRL-signing certificates set aside during this build.
		this.useCerts = g.getUseCerts(true);
		return paths;
	}
	
	/*
	 * 核验CRL
	 */
	public X509PubKeyCertPath[] build(X509CRL crl, boolean online)
	{
		if(tas.size() == 0)return new X509PubKeyCertPath[0];
		if(g == null)g = new Graph(this.tas);
		//保存外部CRLIssuer证书
		for(int i = 0 ; i < this.caCerts.size() ; i++)
		{
			X509PubKeyCertificate caCert = (X509PubKeyCertificate)caCerts.get(i);
			// With cacert false, only certificates that have cRLSign become vertices. CA signers
			// are set aside for the next certificate build.
			g.addCert(caCert, false);
		}
		g.addOtherCRLCerts();
		if(online)g.setOnlineInfo(ldaphost, ldapport);
		else g.online = false;
		X509PubKeyCertPath[] paths = g.build(crl, maxPathLen, maxPathCount);
		this.useCerts = g.getUseCerts(false);
		return paths;
	}
	
	/*
	 * 已使用过的证书，包括签发信任锚、外部导入、在线查找的证书
	 */
	public X509PubKeyCertificate[] getUseCerts()
	{
		// Returns an empty array before the first build.
		if(this.useCerts == null)return new X509PubKeyCertificate[0];
		return (X509PubKeyCertificate[])this.useCerts.toArray(new X509PubKeyCertificate[0]);
	}
	 
	
	/*
	 * 证书是否为信任锚
	 */
	private static boolean isTrustAnchor(X509PubKeyCertificate cert, TrustAnchor ta, boolean permitBetweenTAs)
	{
		if(cert == null || ta == null || ta.getCert() == null)return false;
		if(permitBetweenTAs)
		{
			return ta.getCert().equals(cert);
		}
		else
		{
			return ta.match(cert);
		}
	}
	
	/*
	 * CRL是否由信任锚签发
	 */
	public static boolean isIssuer(X509CRL crl, TrustAnchor ta)
	{
		// The CRL counts only if its issuer name equals the anchor subject and its signature
		// verifies under the anchor's key. Only a return value of 1 from verify counts as success.
		if(!BasicX509PubKeyCertPathValidator.X509NameEqual(crl.getCertificateList().getIssuer(), ta.cert.cert.getSubject()))
			return false;
		int rv = X509PubKeyCertificate.verify(crl.getCertificateList().getTBSCertList(), crl.getCertificateList().getSignatureAlgorithm(), crl.getCertificateList().getSignature().toDERBitString().getBytes(), ta.getCert().cert.getSubjectPublicKeyInfo(), ta.getPublicKeyParameter());
		if(rv != 1)
			return false;
		return true;
	}
	
	private static boolean isInTrustAnchors(X509PubKeyCertificate cert, ArrayList tas, boolean permitBetweenTAs)
	{
		// Returns at the first anchor that matches.
		for(int i = 0 ; i < tas.size() ; i++)
		{
			TrustAnchor ta = (TrustAnchor)tas.get(i);
			if(isTrustAnchor(cert, ta, permitBetweenTAs))return true;
		}
		return false;
	}
	
	/*
	 * 管理证书的图类
	 */
	private class Graph
	{	
		/**
		 * Runs from a certificate's vertex (subjectIndex) to a vertex whose subject name equals
		 * its issuer (index); both are positions in vertexs.
		 */
		private class Edge
		{
			public int subjectIndex;
			public int index;
			public Edge(int subjectIndex, int index)
			{
				this.subjectIndex = subjectIndex;
				this.index = index;
			}
		}
		
		/**
		 * ta is set when the certificate's signature verifies under an anchor. The breadth-first
		 * searches end a path at such vertices.
		 */
		private class Vertex
		{
			public int index;
			public X509PubKeyCertificate cert;
			public TrustAnchor ta;
			public ArrayList edges;
			public Vertex(int index, X509PubKeyCertificate cert)
			{
				edges = new ArrayList();
				this.index = index;
				this.cert = cert;
				this.ta = null;
			}
		}
		
		/**
		 * Each vertex's index equals its position here, because insert appends at the current size
		 * and nothing removes vertices.
		 */
		private ArrayList vertexs = new ArrayList();
		private ArrayList tas;
		private boolean online = false;
		private String ldaphost;
		private int ldapport;
		/**
		 * Holds the URLs already fetched in the current online build, so each one is fetched at
		 * most once.
		 */
		private ArrayList useurls = new ArrayList();
		/**
		 * Certificates set aside during a CRL build because they sign certificates but not CRLs.
		 */
		private ArrayList otherCACerts = new ArrayList();
		/**
		 * Certificates set aside during a certificate build because they sign CRLs but are not CA
		 * certificate signers.
		 */
		private ArrayList otherCRLCerts = new ArrayList();
		
		public Graph(ArrayList tas)
		{
			this.tas = tas;
		}
		
		private ArrayList getUseCerts(boolean cacert)
		{
			// Every vertex is listed first, then the set-aside list that matches the kind of
			// build.
			ArrayList list = new ArrayList();
			for(int i = 0 ; i < vertexs.size() ; i++)
			{
				Vertex v = (Vertex)vertexs.get(i);
				list.add(v.cert);
			}
			if(cacert)
			{
				for(int i = 0 ; i < otherCRLCerts.size() ; i++)
				{
					list.add(otherCRLCerts.get(i));
				}
			}
			else
			{
				for(int i = 0 ; i < otherCACerts.size() ; i++)
				{
					list.add(otherCACerts.get(i));
				}
			}
			return list;
		}
		
		public void setOnlineInfo(String ldaphost, int ldapport)
		{
			this.online = true;
			this.ldaphost = ldaphost;
			this.ldapport = ldapport;
		}
		
		private void addOtherCACerts()
		{
			for(int i = 0 ; i < otherCACerts.size() ; i++)
			{
				X509PubKeyCertificate cert = (X509PubKeyCertificate)otherCACerts.get(i);
				// Set-aside certificates skip the key-usage sorting and go straight into the
				// graph.
				addCert(cert);
			}
			// Cleared so the next build does not process them again.
			otherCACerts.clear();
		}
		
		private void addOtherCRLCerts()
		{
			for(int i = 0 ; i < otherCRLCerts.size() ; i++)
			{
				X509PubKeyCertificate cert = (X509PubKeyCertificate)otherCRLCerts.get(i);
				addCert(cert);
			}
			otherCRLCerts.clear();
		}
		
		private void addCert(X509PubKeyCertificate cert)
		{
			if(cert == null)return;
			// Anchors are filtered first, so they never become vertices.
			if(X509PubKeyCertPathBuilder.isInTrustAnchors(cert, tas, X509PubKeyCertPathBuilder.this.permitBetweenTAs))
				return;//去除TA
			if(isInVertexs(cert))
				return;//去除重复
			// Inserting wires up the name edges first. The anchor check that follows only marks
			// v.ta; its result is not used.
			Vertex v = insert(cert);
			if(!this.isIssuer(v, this.tas)) return;
		}
		
		/*
		 * 外部导入证书，用于校验
		 */
		public void addCert(X509PubKeyCertificate cert, boolean cacert) 
		{
			if(cert == null)return;
			boolean isca = true;
			// For non-V3 certificates isca stays true and ku stays -1, which has every bit set, so
			// they pass both filters below.
			long ku = -1;
			int version = cert.getVersion();
			try 
			{
				if(version == X509PubKeyCertificate.V3)
				{
					BasicConstraints bc = cert.getBasicConstraints();
					ku = cert.getKeyUsage();
					isca = bc == null ? false:bc.isCA();
				}
			}
			catch(DecodeException e)
			{
				return;
			}
			
			if(cacert)
			{
				// Example: a V3 certificate whose basic constraint is not CA but which has cRLSign
				// goes to otherCRLCerts and is not added now.
				if(!isca || (ku & X509PubKeyCertificate.keyCertSign) == 0)
				{
					
					if((ku & X509PubKeyCertificate.cRLSign) != 0)
					{
						otherCRLCerts.add(cert);
					}
					return;
				}
			}
			else
			{
				// Without cRLSign the certificate is not added. It is kept for certificate builds
				// only if it is a CA with keyCertSign.
				if((ku & X509PubKeyCertificate.cRLSign) == 0)
				{
					if(isca && (ku & X509PubKeyCertificate.keyCertSign) != 0)
					{
						otherCACerts.add(cert);
					}
					return; //键用途没有，或者键用途和CA标识不一致，认为不是用于CRLIssuer证书
				}
			}
			addCert(cert);
		}
		
		private boolean isInVertexs(X509PubKeyCertificate cert)
		{
			for(int i = 0 ; i < this.vertexs.size() ; i++)
			{
				Vertex v = (Vertex)this.vertexs.get(i);
				// Duplicates are detected with the certificate's equals method.
				if(v.cert.equals(cert))
					return true;
			}
			return false;
		}
		
		private boolean isInUseURLs(String url)
		{
			// A null URL counts as already used, so callers skip it.
			if(url == null)return true;
			for(int i = 0 ; i < this.useurls.size() ; i++)
			{
				String s = (String)useurls.get(i);
				if(s.equals(url))
					return true;
			}
			return false;
		}
		
		/*
		 * 插入一个节点
		 */
		private Vertex insert(X509PubKeyCertificate cert)
		{
			// size is the index the new vertex will get.
			int size = this.vertexs.size();
			// Adds edges from existing certificates that the new one may have issued.
			for(int i = 0 ; i < vertexs.size() ; i++)
			{
				Vertex v = (Vertex)vertexs.get(i);
				if(BasicX509PubKeyCertPathValidator.X509NameEqual(cert.cert.getSubject(),v.cert.cert.getIssuer()))
				{
					//添加关系 
					v.edges.add(new Edge(v.index, size));
				}
			}
			Vertex newv = new Vertex(size, cert);
			// Adds edges from the new certificate to its possible issuers. A self-issued
			// certificate gets no loop, because it is not yet in vertexs.
			for(int i = 0 ; i < vertexs.size() ; i++)
			{
				Vertex v = (Vertex)vertexs.get(i);
				if(BasicX509PubKeyCertPathValidator.X509NameEqual(cert.cert.getIssuer(), v.cert.cert.getSubject()))
				{
					//添加关系 
					newv.edges.add(new Edge(newv.index, v.index));
				}
			}
			vertexs.add(newv);
			return newv;
		}
		
		/**
		 * 图中的节点是否由该信任锚签发，是则记录该信任锚
		 */
		private boolean isIssuer(Vertex v, TrustAnchor ta) 
		{
			if(!BasicX509PubKeyCertPathValidator.X509NameEqual(v.cert.cert.getIssuer(),ta.cert.cert.getSubject()))
				return false;
			int rv = X509PubKeyCertificate.verify(v.cert.cert.getTBSCertificate(), v.cert.cert.getSignatureAlgorithm(), v.cert.cert.getSignature().getBytes(), ta.getCert().cert.getSubjectPublicKeyInfo(), ta.getPublicKeyParameter());
			if(rv != 1)
				return false;
			// Because isIssuer(v, tas) stops at the first success, v.ta is the first anchor in
			// list order that verifies.
			v.ta = ta;
			return true;
		}
		
		/**
		 * Checks whether an anchor issued the target directly, by name match and signature; the
		 * graph is not touched.
		 */
		private boolean isIssuer(X509PubKeyCertificate cert, TrustAnchor ta) 
		{
			if(!BasicX509PubKeyCertPathValidator.X509NameEqual(cert.cert.getIssuer(),ta.cert.cert.getSubject()))
				return false;
			int rv = X509PubKeyCertificate.verify(cert.cert.getTBSCertificate(), cert.cert.getSignatureAlgorithm(), cert.cert.getSignature().getBytes(), ta.getCert().cert.getSubjectPublicKeyInfo(), ta.getPublicKeyParameter());
			if(rv != 1)
				return false;
			return true;
		}
		
		/**
		 * 证书是否可能为CRL的签发者（主体与CRL签发者一致且具有CRL签名用途）
		 */
		private boolean isIssuer(X509CRL crl, X509PubKeyCertificate cert) 
		{
			if(!BasicX509PubKeyCertPathValidator.X509NameEqual(cert.cert.getSubject(),crl.getCertificateList().getIssuer()))
				return false;
			
			// Non-V3 certificates qualify on the name match alone. For V3 a missing cRLSign bit or
			// a key-usage failure rejects the certificate.
			if(cert.getVersion() == X509PubKeyCertificate.V3)
			{
				try
				{
					long ku = cert.getKeyUsage();
					if((ku & X509PubKeyCertificate.cRLSign) == 0)
					{
						return false;
					}
				}
				catch(Exception e)
				{
					return false;
				}
			}
			return true;
		}
		
		/*
		 * 图中的某一个节点是否由数组中的某一信任锚签发
		 */
		private boolean isIssuer(Vertex v, ArrayList tas)
		{
			for(int i = 0 ; i < tas.size() ; i++)
			{
				TrustAnchor ta = (TrustAnchor)tas.get(i);
				if(this.isIssuer(v, ta))return true;
			}
			return false;
		}
		
		/*
		 * 逐级查找签发证书，图中已签发了一个树，这里将所有的父辈也查找出来
		 */
		public void getCert(int level, String ldaphost, int ldapport, boolean cacert)
		{
			// [low, high) covers the vertices added in the previous round; each round fetches
			// their issuers. A level of 0 means no round limit. Example: level 2 runs at most two
			// rounds. The loop also stops once a round adds no vertex.
			int low = 0;
			int high = this.vertexs.size();
			int count = 0;
			while(true)
			{
				if(level != 0)
				{
					if(count++ >= level)break;
				}
				ArrayList certList = new ArrayList();
				getIssuerCert(low, high, certList, ldaphost, ldapport);
				for(int i = 0 ; i < certList.size() ; i++)
				{
					// Fetched certificates pass through the key-usage sorting, so some are only
					// set aside.
					addCert((X509PubKeyCertificate)certList.get(i), cacert);
				}
				if(this.vertexs.size() == high)break;
				low = high;
				high = this.vertexs.size();
			}
		}
		
		/*
		 * 从ldap或URL获取图中[low, high)节点的签发者证书，放入certList
		 */
		private void getIssuerCert(int low, int high, ArrayList certList, String ldaphost, int ldapport)
		{
			ArrayList list = null;
			for(int i = low ; i < high ; i++)
			{
				Vertex v = (Vertex)vertexs.get(i);
				list = getIssuerCert(v.cert, ldaphost, ldapport);
				if(list != null)
				{
					for(int j = 0 ; j < list.size() ; j++)
					{
						certList.add(list.get(j));
					}
				}
			}
		}
		
		/**
		 * 从ldap或URL取证书
		 */
		private ArrayList getIssuerCert(X509PubKeyCertificate cert, String ldaphost, int ldapport)
		{
			ArrayList list = new ArrayList();
			try
			{
				// First tries a directory lookup by issuer name, then the certificate's own issuer
				// URLs. Each URL fetched is recorded so later rounds skip it.
				String url = X509PubKeyCertPathBuilder.getCACertLDAPURL(ldaphost, ldapport, cert.cert.getIssuer());
				if(url != null && !isInUseURLs(url))
				{
					X509PubKeyCertificate[] certs = URLFetch.getX509PubKeyCert(url);
					addCert(list, certs);
					useurls.add(url);
				}
				String[] urls = cert.getCAIssuerURL();
				if(urls == null)return list;
				for(int i = 0 ; i < urls.length ; i++)
				{
					if(isInUseURLs(urls[i]))continue;
					X509PubKeyCertificate[] certs = URLFetch.getX509PubKeyCert(urls[i], ldaphost, ldapport);
					addCert(list, certs);
					useurls.add(urls[i]);
				}
				return list;
			}
			catch(Exception e)
			{
				return list;
			}
		}
		
		/**
		 * 从ldap或URL取证书
		 */
		private ArrayList getIssuerCert(X509CRL crl, String ldaphost, int ldapport)
		{
			ArrayList list = new ArrayList();
			try
			{
				// Works like the certificate version, but uses the CRL's issuer name and the CRL's
				// own issuer URLs.
				String url = X509PubKeyCertPathBuilder.getCACertLDAPURL(ldaphost, ldapport, crl.getCertificateList().getIssuer());
				if(url != null && !isInUseURLs(url))
				{
					X509PubKeyCertificate[] certs = URLFetch.getX509PubKeyCert(url);
					addCert(list, certs);
					useurls.add(url);
				}
				String[] urls = crl.getCAIssuerURL();
				if(urls == null)return list;
				for(int i = 0 ; i < urls.length ; i++)
				{
					if(isInUseURLs(urls[i]))continue;
					X509PubKeyCertificate[] certs = URLFetch.getX509PubKeyCert(urls[i], ldaphost, ldapport);
					addCert(list, certs);
					useurls.add(urls[i]);
				}
				return list;
			}
			catch(Exception e)
			{
				return list;
			}
		}
		
		private void addCert(ArrayList list, X509PubKeyCertificate[] certs)
		{
			if(certs != null)
			{
				for(int i = 0 ; i < certs.length ; i++)
				{
					// Null entries in a fetched array are dropped.
					if(certs[i] != null)list.add(certs[i]);
				}
			}
		}
		
		/**
		 * 返回证书的所有路径
		 */
		public X509PubKeyCertPath[] build(X509PubKeyCertificate cert, int maxPathLen, int maxPathCount)
		{
			// A target that is itself an anchor gets no paths.
			if(isInTrustAnchors(cert, this.tas, permitBetweenTAs))
				return new X509PubKeyCertPath[0];
			if(online)
			{
				// Cleared so this build can fetch every URL again.
				useurls.clear();
				ArrayList list = getIssuerCert(cert, ldaphost, ldapport);
				if(list != null)
				{
					for(int i = 0 ; i < list.size() ; i++)
					{
						addCert((X509PubKeyCertificate)list.get(i), true);
					}
				}
				// The target's own issuers were fetched just above, so one level fewer remains.
				// Example: maxPathLen 3 allows 2 more rounds. A limit of 0 stays 0, which means no
				// round limit.
				int level = maxPathLen;
				if(maxPathLen > 0)
					level--;
				getCert(level, this.ldaphost, this.ldapport, true);
			}
			
			//查找直接签发该证书的信任锚
			ArrayList certPathList = new ArrayList();
			// Anchors that sign the target directly give paths of one certificate.
			for(int i = 0 ; i < this.tas.size() ; i++)
			{
				TrustAnchor ta = (TrustAnchor)tas.get(i);
				if(ta == null)continue;
				if(this.isIssuer(cert, ta))
				{
					X509PubKeyCertificate[] certs = new X509PubKeyCertificate[1];
					certs[0]=cert;
					X509PubKeyCertPath certPath = new X509PubKeyCertPath(ta, certs);
					certPathList.add(certPath);
				}
			}
			//图中没有由信任锚签发的节点
			if(!this.existTASubject())return (X509PubKeyCertPath[])certPathList.toArray(new X509PubKeyCertPath[0]);
			if(maxPathCount != NOLIMIT)
			{
				// The budget shrinks by the direct paths. Example: a limit of 7 with 2 direct
				// paths leaves 5 for the search.
				maxPathCount-=certPathList.size(); //本层写入的个数
				if(maxPathCount <= 0)return (X509PubKeyCertPath[])certPathList.toArray(new X509PubKeyCertPath[0]);
			}
			
			ArrayList bfsPathList = this.bfsBuild(cert, maxPathLen, maxPathCount);
			addCertPathList(certPathList, bfsPathList);
			return (X509PubKeyCertPath[])certPathList.toArray(new X509PubKeyCertPath[0]);
		}
		
		private void addCertPathList(ArrayList certPathList, ArrayList partCertPathList)
		{
			if(partCertPathList == null)return;
			for(int i = 0 ; i < partCertPathList.size() ; i++)
			{
				certPathList.add(partCertPathList.get(i));
			}
		}
		
		/**
		 * 返回证书的所有路径 for CRL
		 */
		public X509PubKeyCertPath[] build(X509CRL crl, int maxPathLen, int maxPathCount)
		{
			
			ArrayList certPathList = new ArrayList();
			int count = 0;
			//查找直接签发该CRL的信任锚
			for(int i = 0 ; i < this.tas.size() ; i++)
			{
				TrustAnchor ta = (TrustAnchor)tas.get(i);
				// Anchors that sign the CRL directly give paths with no certificates.
				if(X509PubKeyCertPathBuilder.isIssuer(crl,ta))
				{
					X509PubKeyCertificate[] certs = new X509PubKeyCertificate[0];
					X509PubKeyCertPath certPath = new X509PubKeyCertPath(ta, certs);
					certPathList.add(certPath);
					count++;
				}
			}
			if(maxPathCount != NOLIMIT && count >= maxPathCount)
				return (X509PubKeyCertPath[])certPathList.toArray(new X509PubKeyCertPath[0]);
			
			if(online)
			{
				useurls.clear();
				ArrayList list = getIssuerCert(crl, ldaphost, ldapport);
				if(list != null)
				{
					for(int i = 0 ; i < list.size() ; i++)
					{
						addCert((X509PubKeyCertificate)list.get(i), false);
					}
				}
				int level = maxPathLen;
				if(maxPathLen > 0)
					level--;
				getCert(level, this.ldaphost, this.ldapport, false);
			}
			
			//图中没有由信任锚签发的节点
			if(!existTASubject()) return (X509PubKeyCertPath[])certPathList.toArray(new X509PubKeyCertPath[0]);
			
			// Gathers vertices that could have issued the CRL. Those already marked by an anchor
			// give one-certificate paths at once.
			ArrayList crlIssuerList = new ArrayList();
			for(int i = 0 ; i < this.vertexs.size() ; i++)
			{
				Vertex v = (Vertex)vertexs.get(i);
				X509PubKeyCertificate cert = v.cert;
				if(this.isIssuer(crl,  cert))
				{
					crlIssuerList.add(cert);
					if(v.ta != null)
					{
						X509PubKeyCertificate[] certs = new X509PubKeyCertificate[1];
						certs[0]=cert;
						X509PubKeyCertPath certPath = new X509PubKeyCertPath(v.ta, certs);
						certPathList.add(certPath);
						count++;
					}
				}
			}
			if(crlIssuerList.isEmpty())return (X509PubKeyCertPath[])certPathList.toArray(new X509PubKeyCertPath[0]);//无签发者
			if(maxPathCount != NOLIMIT)
			{
				// Example: a limit of 7 with 3 paths found leaves 4.
				if(maxPathCount <= count)
				{
					return (X509PubKeyCertPath[])certPathList.toArray(new X509PubKeyCertPath[0]);
				}
				else
				{
					maxPathCount-=count;
				}
			}
			
			// Each candidate's search gets the same remaining count on its own.
			for(int i = 0 ; i < crlIssuerList.size() ; i++)
			{
				X509PubKeyCertificate cert = (X509PubKeyCertificate)crlIssuerList.get(i);
				ArrayList bfsPathList = this.bfsBuildCRLPath(cert, maxPathLen, maxPathCount);
				addCertPathList(certPathList, bfsPathList);
			}
			return (X509PubKeyCertPath[])certPathList.toArray(new X509PubKeyCertPath[0]);
		}
		
		private boolean existTASubject()
		{
			for(int i = 0 ; i < this.vertexs.size() ; i++)
			{
				Vertex v = (Vertex)vertexs.get(i);
				if(v.ta != null)return true;
			}
			return false;
		}
		
		/*
		 * 广度优先构造CRL签发者证书的路径
		 * cert: CRL签发者证书
		 */
		private ArrayList bfsBuildCRLPath(X509PubKeyCertificate cert, int maxPathLen, int maxPathCount)
		{
			LinkedList queue = new LinkedList();
			ArrayList certPathList = new ArrayList();
			int count = 0;
			// Seeds the queue with the vertices equal to the CRL issuer. Seed paths are not output
			// here, since build has already added the ones that reach an anchor directly.
			for(int i = 0 ; i < this.vertexs.size() ; i++)
			{
				Vertex v = (Vertex)vertexs.get(i);
				if(v.cert.equals(cert))
				{
					ArrayList list = addVertexInList(new ArrayList(), v);
					queue.addLast(list);
				}
			}
			if(maxPathLen == 1)return certPathList; //len=1时，已经输出了一条
			
			while(queue.size() > 0)
			{
				ArrayList templist = (ArrayList)queue.removeFirst();
				// Queue entries come out in order of size, so breaking here ends the search.
				// Example: with maxPathLen 3, a seed of size 1 is extended to 2, and size 2
				// breaks. CRL paths therefore hold at most maxPathLen - 1 certificates.
				if(maxPathLen != NOLIMIT && templist.size() >= (maxPathLen - 1))break;
				int i = templist.size()-1;
				Vertex v = (Vertex)templist.get(i);
				for(int j = 0 ; j < v.edges.size() ; j++)// for each edges of Vertext v
				{
					Edge e = (Edge)v.edges.get(j);
					Vertex vj = (Vertex)vertexs.get(e.index);
					ArrayList list = addVertexInList(templist, vj);// vj已在链中时为null，避免出现环
					if(list == null)continue;
					// Paths are queued even when they end at an anchor, so longer chains through
					// that vertex are still explored.
					queue.addLast(list);
					if(vj.ta != null)// 到达信任锚了
					{
						X509PubKeyCertPath certPath = buildCertPath(list, vj.ta);
						certPathList.add(certPath);
						count++;
						if(maxPathCount != NOLIMIT && count >= maxPathCount)
							return certPathList;
					}
				}
			}
			return certPathList;
		}
		
		/*
		 * 广度优先构造证书路径
		 * cert: which cert will be built
		 * maxPathLen: 路径最大长度
		 * maxPathCount: 路径最大数量
		 */
		private ArrayList bfsBuild(X509PubKeyCertificate cert, int maxPathLen, int maxPathCount) 
		{
			LinkedList queue = new LinkedList();
			ArrayList certPathList = new ArrayList();
			int count = 0;
			for(int i = 0 ; i < this.vertexs.size() ; i++)
			{
				Vertex v = (Vertex)vertexs.get(i);
				// Seeds with every vertex whose subject matches the target's issuer name; the
				// target's signature is not checked against them.
				if(BasicX509PubKeyCertPathValidator.X509NameEqual(v.cert.cert.getSubject(),cert.cert.getIssuer()))
				{
					ArrayList list = addVertexInList(new ArrayList(), v);
					queue.addLast(list);
					// A seed marked by an anchor gives a two-certificate path at once.
					if(v.ta != null)
					{
						X509PubKeyCertPath certPath = buildCertPath(cert, list, v.ta);
						certPathList.add(certPath);
						count++;
						if(maxPathCount != NOLIMIT && count >= maxPathCount)
							return certPathList;
					}
				}
			}
			if(maxPathLen == 2)return certPathList; //len=2时，已经输出了一条
			
			
			while(queue.size() > 0)
			{
				ArrayList templist = (ArrayList)queue.removeFirst();
				// Example: with maxPathLen 4, an entry of size 2 is extended to 3 vertices, which
				// with the target makes 4 certificates. An entry of size 3 ends the loop.
				if(maxPathLen != NOLIMIT && templist.size() >= (maxPathLen - 1))break;
				int i = templist.size()-1;
				Vertex v = (Vertex)templist.get(i);
				for(int j = 0 ; j < v.edges.size() ; j++)// for each edges of Vertext v
				{
					Edge e = (Edge)v.edges.get(j);
					Vertex vj = (Vertex)vertexs.get(e.index);
					ArrayList list = addVertexInList(templist, vj);// vj已在链中时为null，避免出现环
					if(list == null)continue;
					queue.addLast(list);
					if(vj.ta != null)// 到达信任锚了
					{
						X509PubKeyCertPath certPath = buildCertPath(cert, list, vj.ta);
						certPathList.add(certPath);
						count++;
						if(maxPathCount != NOLIMIT && count >= maxPathCount)
							return certPathList;
					}
				}
			}
			return certPathList;
		}
		
		/*
		 * 复制list并在末尾追加v
		 * 当v已在list中时返回null，不添加
		 */
		private ArrayList addVertexInList(ArrayList list, Vertex v)
		{
			// Copies the list so that sibling branches in the queue never share one. Matching is
			// done by vertex index.
			ArrayList ret = new ArrayList();
			for(int i = 0 ; i < list.size() ; i++)
			{
				if(v.index == ((Vertex)list.get(i)).index)return null;
				ret.add(list.get(i));
			}
			ret.add(v);
			return ret;
		}
		
		/**
		 * Reverses the chain so the certificate nearest the anchor comes first and the target
		 * last. Example: list [A, B], where A issued the target and B issued A, gives [B, A,
		 * cert].
		 */
		private X509PubKeyCertPath buildCertPath(X509PubKeyCertificate cert, ArrayList list, TrustAnchor ta)
		{
			int size = list.size();
			X509PubKeyCertificate[] certs = new X509PubKeyCertificate[size+1];
			certs[size]=cert;
			for(int i = size-1 ; i >= 0 ; i--)
			{
				Vertex v = (Vertex)list.get(i);
				certs[size-1-i]=v.cert;
			}
			return new X509PubKeyCertPath(ta, certs);
		}
		
		/**
		 * Same reversal without a target, so the CRL issuer ends up last.
		 */
		private X509PubKeyCertPath buildCertPath(ArrayList list, TrustAnchor ta)
		{
			int size = list.size();
			X509PubKeyCertificate[] certs = new X509PubKeyCertificate[size];
			for(int i = size-1 ; i >= 0 ; i--)
			{
				Vertex v = (Vertex)list.get(i);
				certs[size-1-i]=v.cert;
			}
			return new X509PubKeyCertPath(ta, certs);
		}
	}
	
	static String getCACertLDAPURL(String ldaphost, int ldapport, X509Name name)
	{
		// Returns null when there is no host or name, which makes callers skip the directory
		// lookup.
		if(ldaphost == null || name == null)return null;
		String url = "ldap://";
		url += ldaphost;
		if(ldapport != 0)
		{
			url += ":";
			url += Integer.toString(ldapport);
		}
		url += "/";
		url += name.ToString(false, null);
		// Requests three certificate attributes in binary form.
		url += "?cACertificate;binary,crossCertificatePair;binary,userCertificate;binary";
		return url;
	}
}
