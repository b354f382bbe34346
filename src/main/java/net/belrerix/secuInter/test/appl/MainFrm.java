/*
 * A Swing window for managing certificates and for signing, verifying, encrypting and decrypting
 * text with them. It has three tabs. The personal certificate tree is backed by a SimpleKeyStore
 * built without arguments. The chain list is backed by the JRE cacerts file, opened with chainPs.
 * The utility tab turns the plain-text pane into Base64 output in the ciphertext pane, and back
 * again. Buttons either pass a command string to cmd_actionPerformed or call their own handler.
 * Tree nodes are labelled "CN[alias]", and delete and details find a node's keystore entry by
 * rebuilding that label for every alias and comparing. The text open and save helpers share
 * currFileName and dirty with updateCaption.
 */
package net.belrerix.secuInter.test.appl;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.belrerix.jce.SimplePKCS7SignerInfo;
import net.belrerix.secuInter.CertInfo;
import net.belrerix.secuInter.EnvelopedData;
import net.belrerix.secuInter.SignedData;
import net.belrerix.secuInter.SimpleKeyStore;
import net.belrerix.util.encoders.Base64;

public class MainFrm extends JFrame {
	private BorderLayout borderLayout1;
	private CardLayout cardLayoutMain;
	/**
	 * Password for the JRE cacerts store, 123456 until the chain password dialog (menu 选项,
	 * 证书链密码…) sets it. Both the chain list and the chain import open that store with it.
	 */
	static String chainPs;
	/**
	 * Taken from the JVM default locale in the static initializer. getResourceString looks keys up
	 * here first.
	 */
	public static Locale choosenLocale;
	/**
	 * The bundle for the default locale. Its values pass through the GBK conversion in
	 * getResourceString when the bundle's language is zh.
	 */
	public static ResourceBundle choosenResources;

	private JPanel contentPane;
	/**
	 * Set only by saveAsEnCodeFile, to the path chosen for saving the ciphertext pane.
	 */
	String currEnCodeFileName;
	String currFileName;

	public static Locale defaultLocale;
	public static ResourceBundle defaultResources;
	private DialogChainPS dialogChainPS;
	/**
	 * okToAbandon asks about saving only while this is true. openFile and saveFile set it back to
	 * false.
	 */
	boolean dirty;
	byte[] enCodeData;
	private ImageIcon image1;
	private ImageIcon image2;
	private ImageIcon image3;
	private ImageIcon image4;
	JButton jButtonAbout;
	private JButton jButtonCertDel;
	private JButton jButtonCertImport;
	private JButton jButtonChainImport;
	JButton jButtonClose;
	private JButton jButtonDeEnv;
	private JButton jButtonDeSign;
	private JButton jButtonDeSignTsa;
	private JButton jButtonEnv;
	private JButton jButtonMail;
	private JButton jButtonSign;
	private JButton jButtonSignTsa;
	private JEditorPane jEditorCertInfo;
	private JEditorPane jEditorPaneEnCode;
	private JEditorPane jEditorPaneText;
	JFileChooser jFileChooser1;
	private JLabel jLabelAlias;
	private JLabel jLabelCert;
	private JLabel jLabelCertInfo;
	private JLabel jLabelEnCode;
	private JLabel jLabelText;
	/**
	 * Shows listModel. Nothing fills it at startup; it first gets rows after a chain import or
	 * after the password dialog is accepted.
	 */
	protected JList jListChain;
	JMenuItem jMenuChain;
	private JPanel jPanelCert;
	private JPanel jPanelChain;
	private JPanel jPanelFile;
	private JPanel jPanelMain;

	JPanel jPanelStatus;

	private JScrollPane jScrollPaneEncode;
	private JScrollPane jScrollPaneText;
	JTabbedPane jTabbedPane1;
	private JTextField jTextAlias;
	protected JTree jTreeCert;
	public static String language = "";
	/**
	 * Holds "[alias]  CN" strings. getChainList only appends, so every caller clears it first to
	 * avoid duplicate rows.
	 */
	DefaultListModel listModel;

	private JLabel statusBar = new JLabel();

	private TitledBorder titledBorder1;

	/**
	 * The root is labelled 证书. Each level-1 child is a keystore entry labelled "CN[alias]", and
	 * its level-2 children are the CNs of the certificates in that entry's chain.
	 */
	protected DefaultTreeModel treeModel;

	static {
		// Loads the base bundle with no locale, then the bundle for the default locale. If either
		// is missing, the process exits with status 1 before any window is built.
		try {
			MainFrm.defaultLocale = new Locale("en");
			MainFrm.defaultResources = ResourceBundle
					.getBundle("net.belrerix.secuInter.test.appl.resources.CertAppl");
			MainFrm.choosenLocale = Locale.getDefault();
			MainFrm.choosenResources = ResourceBundle.getBundle(
					"net.belrerix.secuInter.test.appl.resources.CertAppl",
					MainFrm.choosenLocale);
		} catch (MissingResourceException mre) {
			System.err
					.println("org.webdocwf.util.processeditor.resources.ProcessEditor.properties not found");
			System.exit(1);
		}
		MainFrm.chainPs = "123456";
	}

	/**
	 * Creates the components that jbInit configures, so jbInit must run after them. An exception
	 * from jbInit is only printed, and the frame is still returned, possibly only partly laid out.
	 */
	public MainFrm() {
		this.borderLayout1 = new BorderLayout();
		this.jPanelMain = new JPanel();
		this.jPanelCert = new JPanel();
		this.jPanelFile = new JPanel();
		this.cardLayoutMain = new CardLayout();
		this.jLabelText = new JLabel();
		this.jButtonSign = new JButton();
		this.jButtonEnv = new JButton();
		this.jLabelEnCode = new JLabel();
		this.jButtonDeSign = new JButton();
		this.jButtonDeEnv = new JButton();
		this.jButtonSignTsa = new JButton();
		this.jButtonDeSignTsa = new JButton();
		this.jButtonMail = new JButton();
		this.jScrollPaneText = new JScrollPane();
		this.jEditorPaneText = new JEditorPane();
		this.jLabelCert = new JLabel();
		this.jEditorCertInfo = new JEditorPane();
		this.jLabelCertInfo = new JLabel();
		this.jButtonCertDel = new JButton();
		this.jScrollPaneEncode = new JScrollPane();
		this.jEditorPaneEnCode = new JEditorPane();
		this.jPanelChain = new JPanel();
		this.jButtonChainImport = new JButton();
		this.enCodeData = null;
		this.jFileChooser1 = new JFileChooser();
		this.currFileName = null;
		this.currEnCodeFileName = null;
		this.dirty = false;
		this.jButtonCertImport = new JButton();
		this.jTextAlias = new JTextField();
		this.jLabelAlias = new JLabel();
		this.jTabbedPane1 = new JTabbedPane();
		this.jPanelStatus = new JPanel();
		this.jButtonAbout = new JButton();
		this.jButtonClose = new JButton();
		this.jMenuChain = new JMenuItem();
		// Without this mask, processWindowEvent would not receive WINDOW_CLOSING, and closing the
		// window would not reach the exit command.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			this.jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the command string. A name that matches no branch does nothing. The event is
	 * never read, which is why processWindowEvent can pass null.
	 */
	void cmd_actionPerformed(String cmdName, ActionEvent e) {
		if (cmdName.equals("about")) {
			// Construct and show the about box
			MainFrm_AboutBox dlg = new MainFrm_AboutBox(this);
			Dimension dlgSize = new Dimension(400, 300);
			Dimension frmSize = this.getSize();
			Point loc = this.getLocation();

			// Centres the dialog over the frame using a fixed 400x300 size. For a 600x500 frame at
			// (100,50), x = (600-400)/2+100 = 200 and y = (500-300)/2+50 = 150.
			dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
					(frmSize.height - dlgSize.height) / 2 + loc.y);
			dlg.setModal(true);
			dlg.pack();
			dlg.show();
		} else if (cmdName.equals("exit")) {
			System.exit(0);
		} else if (cmdName.equals("sign")) {
			// The trimmed text is turned into bytes with the platform default charset. Both verify
			// handlers convert the text the same way, so signing and verifying in one run compare
			// the same bytes.
			byte[] content = this.jEditorPaneText.getText().trim().getBytes();
			String alias = "test";
			SignedData signdata = new SignedData();
			// Signs with the alias "test". The Base64 result goes into the ciphertext pane, which
			// is where the verify handlers read it from.
			byte[] data = signdata.sign(content, alias, 1);
			byte[] base64Data = Base64.encode(data);
			this.jEditorPaneEnCode.setText(new String(base64Data));
		}

		else if (cmdName.equals("signtsa")) {
			byte[] content = this.jEditorPaneText.getText().trim().getBytes();
			SignedData signdata = new SignedData();
			URL tsaurl = null;
			try {
				// If the URL cannot be built, the exception is swallowed and tsaurl is passed on
				// as null.
				tsaurl = new URL("http://dts.cnca.net/mstsa.asp");
			} catch (Exception etsa) {
			};
			byte[] data = signdata.signWithMSTSATimeStamp(tsaurl, content,
					"test", 1);
			byte[] base64Data = Base64.encode(data);
			this.jEditorPaneEnCode.setText(new String(base64Data));
		}

		else if (cmdName.equals("deenv")) {
			// Decodes the ciphertext pane and decrypts it. The pane is then overwritten with a
			// prefixed plaintext and the decrypt button is disabled. Only the env command enables
			// the button again.
			byte[] encodeData = Base64.decode(this.jEditorPaneEnCode.getText()
					.trim());
			EnvelopedData envdata = new EnvelopedData();

			byte[] decodeData = envdata.decrypt(encodeData);
			this.jButtonDeEnv.setEnabled(false);
			this.jEditorPaneEnCode.setText("解密后为：" + new String(decodeData));
		}

		else if (cmdName.equals("env")) {
			String alias = "test";
			byte[] content = this.jEditorPaneText.getText().trim().getBytes();
			EnvelopedData envdata = new EnvelopedData();

			// Encrypts for the fixed alias "test". Enabling the decrypt button afterwards pairs
			// each decrypt with a prior encrypt.
			byte[] data = envdata.encrypt(content, alias, 5);
			byte[] base64Data = Base64.encode(data);
			this.jEditorPaneEnCode.setText(new String(base64Data));
			this.jButtonDeEnv.setEnabled(true);
		}

		else if (cmdName.equals("certimport")) {
			String strCertAlias = this.jTextAlias.getText();
			// An empty alias shows a prompt and stops here, so the file chooser never opens.
			if (strCertAlias.length() <= 0) {
				JOptionPane.showConfirmDialog(this, "请输入证书别名！", "提示信息",
						JOptionPane.OK_OPTION);
			} else {
				if (JFileChooser.APPROVE_OPTION == this.jFileChooser1
						.showOpenDialog(this)) {
					SimpleKeyStore keystore = new SimpleKeyStore(); // 生成Keystore对象
					CertInfo cl = new CertInfo(); // 生成证书信息解析对象


					String certname = "";
					try {
						// Open, import and close happen before the tree changes. An exception at
						// any step jumps to the error dialog and leaves both the tree and the
						// alias field unchanged.
						keystore.open(); // 打开
						CertificateFactory certF = CertificateFactory
								.getInstance("X.509");
						FileInputStream fis = new FileInputStream(
								this.jFileChooser1.getSelectedFile().getPath());
						Certificate cert = certF.generateCertificate(fis);
						fis.close();
						keystore.importCert(strCertAlias, cert);
						keystore.close();

						cl.setCert((X509Certificate) cert);
						certname = cl.getCN();

						DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.treeModel
								.getRoot();
						// certificate
						DefaultMutableTreeNode node = new DefaultMutableTreeNode(
								certname + "[" + strCertAlias + "]");
						// The new node goes in at index 0 with no chain children. createNodes
						// would add chain children, but it runs only once, at startup.
						this.treeModel.insertNodeInto(node, root, 0);
						this.jTextAlias.setText("");
					} catch (Exception e5) {
						JOptionPane.showConfirmDialog(this,
								"证书导入不成功！可能原因为：证书格式不对，等。", "提示信息",
								JOptionPane.OK_OPTION);

						e5.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Runs once from jbInit, before the tree model exists. Each alias becomes a "CN[alias]" node
	 * whose children are the chain CNs. An exception stops the loop, and nodes added up to that
	 * point stay in the tree.
	 */
	private void createNodes(DefaultMutableTreeNode top) {
		SimpleKeyStore keystore = new SimpleKeyStore(); // 生成Keystore对象
		Certificate cert = null;
		Certificate[] chain = null;

		// 遍历树节点、子节点插入使用
		DefaultMutableTreeNode certNode = null;
		DefaultMutableTreeNode chainNode = null;

		Enumeration certAlias = null; // 证书别名循环指针
		String certname = "";
		CertInfo cl = new CertInfo(); // 生成证书信息解析对象
		try {
			keystore.open(); // 打开
			certAlias = keystore.getAliases(); // 得到所有证书别名

			String alias = ""; // 证书别名

			while (certAlias.hasMoreElements()) {
				alias = (String) certAlias.nextElement();

				// certificate
				cert = keystore.getCertificate(alias);
				cl.setCert((X509Certificate) cert);
				certname = cl.getCN();

				certNode = new DefaultMutableTreeNode(certname + "[" + alias
						+ "]");
				top.add(certNode);
				// certificate chain
				chain = keystore.getCertificateChain(cert);
				// The same CertInfo object is reused for every certificate, so certname must be
				// read right after each setCert.
				for (int k = 0; k < chain.length; k++) {
					cl.setCert((X509Certificate) chain[k]);
					certname = cl.getCN();

					chainNode = new DefaultMutableTreeNode(certname);
					certNode.add(chainNode);
				}
			}
		} catch (Exception e) {
			System.out.println("error getalias");
			e.printStackTrace();
		}
	}

	/**
	 * Leaves unchanged if okToAbandon returns false, for example when the user cancels the save
	 * prompt. Otherwise it loads the chosen file into the plain-text pane.
	 */
	void fileOpen() {
		if (!okToAbandon()) {
			return;
		}
		if (JFileChooser.APPROVE_OPTION == this.jFileChooser1
				.showOpenDialog(this)) {
			openFile(this.jFileChooser1.getSelectedFile().getPath());
		}
		repaint();
	}

	/**
	 * Reads every alias from the cacerts file, opened with the current chainPs, and appends one
	 * row per alias. An exception, for example when the password does not open the store, stops
	 * the listing after the rows added so far.
	 */
	private void getChainList() {
		String str_javahome = System.getProperty("java.home");
		String keystorefile = str_javahome + "/lib/security/cacerts";
		String ps = MainFrm.chainPs;
		SimpleKeyStore keystore = new SimpleKeyStore(keystorefile, ps); // 生成Keystore对象

		Certificate cert = null;
		Enumeration certAlias = null; // 证书别名循环指针
		String certname = "";
		CertInfo cl = new CertInfo(); // 生成证书信息解析对象
		try {
			keystore.open(); // 打开
			certAlias = keystore.getAliases(); // 得到所有证书别名

			String alias = ""; // 证书别名
			while (certAlias.hasMoreElements()) {
				alias = (String) certAlias.nextElement();
				cert = keystore.getCertificate(alias);
				cl.setCert((X509Certificate) cert);
				certname = cl.getCN();
				// For alias "test" with CN "Demo", the row reads "[test]  Demo".
				this.listModel.addElement("[" + alias + "]" + "  " + certname);
			}
			keystore = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the localized string for key, falling back to the base bundle. It returns null if
	 * neither bundle has the key, or if any other exception occurs.
	 */
	public static String getResourceString(String key) {
		String s;
		try {
			if (MainFrm.choosenResources.getLocale().getLanguage().equals("zh")) {
				// Properties bundles read their values as ISO-8859-1 characters. Turning them back
				// into those bytes and decoding the bytes as GBK recovers Chinese text that was
				// stored as raw GBK bytes.
				s = new String(MainFrm.choosenResources.getString(key).getBytes(
						"ISO8859-1"), "GBK");
			} else
				s = MainFrm.choosenResources.getString(key);
		} catch (MissingResourceException mre) {
			try {
				s = MainFrm.defaultResources.getString(key);
			} catch (MissingResourceException mre1) {
				s = null;
			}
		} catch (Exception e1) {
			s = null;
		}
		return s;
	}

	/**
	 * Removes the selected entry from the keystore and then from the tree. On success the two stay
	 * in step; on any exception both are left as they were in the tree.
	 */
	void jButtonCertDel_actionPerformed(ActionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.jTreeCert
				.getLastSelectedPathComponent();

		// Only level-1 nodes (directly under the root) stand for keystore entries. Level-2 nodes
		// are chain members and the root is the "证书" label. With no selection node is null.
		if (node != null && node.getLevel() == 1) { // 证书别名节点
			String strCertInfoOfTree = node.toString().trim(); // 树中原来的证书信息
			SimpleKeyStore keystore = new SimpleKeyStore(); // 生成Keystore对象

			Certificate certTemp = null;
			Enumeration certAlias = null; // 证书别名循环指针
			CertInfo cl = new CertInfo(); // 生成证书信息解析对象
			String strCertAlias = "";
			try {
				keystore.open(); // 打开
				certAlias = keystore.getAliases(); // 得到所有证书别名
				// Keystore entries carry no link to tree nodes, so each alias's label is rebuilt
				// and compared with the node text. Because aliases are unique, at most one label
				// can match.
				while (certAlias.hasMoreElements()) {
					strCertAlias = (String) certAlias.nextElement();
					// 从keystore获取证书，并将证书解析，来得到证书别名对应的证书信息
					certTemp = keystore.getCertificate(strCertAlias);
					cl.setCert((X509Certificate) certTemp);
					String certInfo = cl.getCN() + "[" + strCertAlias + "]";
					if (certInfo.equals(strCertInfoOfTree.trim())) {
						keystore.delCert(certTemp);
					}

				}
				keystore.close(); // 关闭
				// Runs only after the loop and close finish without an exception. The node is
				// removed even if no alias matched its label.
				this.treeModel.removeNodeFromParent(node);
			} catch (Exception e4) {
				e4.printStackTrace();
			}
		} else {
			JOptionPane.showConfirmDialog(this, "请选择证书别名！", "提示信息",
					JOptionPane.OK_OPTION);
		}
	}

	/**
	 * Replaces four fixed aliases in cacerts with certificates read from root0.cer to root3.cer,
	 * relative to the working directory. The deletes come first so the imports never meet an
	 * existing alias. root2.cer goes under the test_server alias and root3.cer under the
	 * individual_ca alias. An exception stops the remaining imports, the close and the list
	 * refresh.
	 */
	void jButtonChainImport_actionPerformed(ActionEvent e) {
		String str_javahome = System.getProperty("java.home");
		String keystorefile = str_javahome + "/lib/security/cacerts";
		// 证书库路径
		String ps = MainFrm.chainPs;
		// 证书库口令
		SimpleKeyStore keystore = new SimpleKeyStore(keystorefile, ps);
		try {
			keystore.open(); // 打开
			keystore.delCert("belrerix_root_ca");
			keystore.delCert("belrerix_test_root");
			keystore.delCert("belrerix_test_individual_ca");
			keystore.delCert("belrerix_test_server");
			// belrerix_root_ca

			CertificateFactory certF = CertificateFactory.getInstance("X.509");
			FileInputStream fis = new FileInputStream("root0.cer");
			Certificate cert = certF.generateCertificate(fis);
			fis.close();
			keystore.importCert("belrerix_root_ca", cert);

			// belrerix_test_root
			fis = new FileInputStream("root1.cer");
			cert = certF.generateCertificate(fis);
			fis.close();
			keystore.importCert("belrerix_test_root", cert);

			// belrerix_test_server
			fis = new FileInputStream("root2.cer");
			cert = certF.generateCertificate(fis);
			fis.close();
			keystore.importCert("belrerix_test_server", cert);

			// belrerix_test_individual_ca
			fis = new FileInputStream("root3.cer");
			cert = certF.generateCertificate(fis);
			fis.close();
			keystore.importCert("belrerix_test_individual_ca", cert);

			keystore.close();
			// 列表更新

			listModel.removeAllElements();
			this.getChainList();

		} catch (Exception e7) {
			e7.printStackTrace();
		}
	}

	/**
	 * Verifies the signature in the ciphertext pane, then checks that the signed content matches
	 * the current plain text byte for byte. It also shows the time-stamp time from the first
	 * signer info. The choice made in the first confirm dialog is not read.
	 */
	void jButtonDeSignTsa_actionPerformed(ActionEvent e) {
		byte[] signedBytes = null;
		signedBytes = Base64.decode(this.jEditorPaneEnCode.getText().trim());
		ByteArrayInputStream baIn = new ByteArrayInputStream(signedBytes);
		boolean isPass = false;
		try {
			SignedData signedData2 = new SignedData(baIn);
			isPass = signedData2.verify();
			if (isPass) {
				byte[] text = this.jEditorPaneText.getText().trim().getBytes();// 文件中的数据
				// Passing verify alone is not enough. If the embedded content differs from the
				// plain-text pane, the mismatch message is shown instead of the details.
				if (Arrays.equals(text, signedData2.getContent())) {
					JOptionPane.showConfirmDialog(this, "验证签名成功", "验证结果：",
							JOptionPane.YES_NO_CANCEL_OPTION);

					SimplePKCS7SignerInfo[] signerInfo2 = signedData2
							.getSimplePKCS7SignerInfos();

					// Only the first signer is reported. An array with no signers would throw, and
					// the outer catch would only print it.
					X509Certificate signCert = signerInfo2[0].getCertificate();
					// 显示签名证书信息及时间戳时间
					JOptionPane.showConfirmDialog(this, "签名证书的颁发者为"
							+ signCert.getIssuerDN() + "\r\n" + "签名证书的序列号为"
							+ signCert.getSerialNumber() + "\r\n" + "颁发者"
							+ "   主题为" + signCert.getSubjectDN() + "\r\n"
							+ "时间戳服务器返回的时间是"
							+ signerInfo2[0].getTSATimeStamp() + "\r\n", "验证结果",
							JOptionPane.OK_OPTION);
				} else {
					JOptionPane.showConfirmDialog(this,
							"验证失败！！____验证通过，但和原文不符", "标题", JOptionPane.OK_OPTION);
				}

			} else {
				JOptionPane.showConfirmDialog(this, "验证失败！！！！！____", "标题",
						JOptionPane.OK_OPTION);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("error\r\n");
		}

	}

	/**
	 * Same flow as the time-stamp variant, but the details come from getSignCertificates()[0] and
	 * no time is shown.
	 */
	void jButtonDeSign_actionPerformed(ActionEvent e) {
		byte[] signedBytes = null;
		signedBytes = Base64.decode(this.jEditorPaneEnCode.getText().trim());
		ByteArrayInputStream baIn = new ByteArrayInputStream(signedBytes);
		boolean isPass = false;
		try {
			SignedData signedData2 = new SignedData(baIn);
			isPass = signedData2.verify();
			if (isPass) {
				byte[] text = this.jEditorPaneText.getText().trim().getBytes();// 文件中的数据
				if (Arrays.equals(text, signedData2.getContent())) {
					JOptionPane.showConfirmDialog(this, "验证签名成功", "验证结果：",
							JOptionPane.YES_NO_CANCEL_OPTION);

					X509Certificate[] signcerts = signedData2
							.getSignCertificates();
					JOptionPane.showConfirmDialog(this, "签名证书的颁发者为"
							+ signcerts[0].getIssuerDN() + "\r\n" + "签名证书的序列号为"
							+ signcerts[0].getSerialNumber() + "\r\n" + "颁发者"
							+ "   主题为" + signcerts[0].getSubjectDN(), "验证结果",
							JOptionPane.OK_OPTION);
				} else {
					JOptionPane.showConfirmDialog(this,
							"验证失败！！____验证通过，但和原文不符", "标题", JOptionPane.OK_OPTION);
				}

			} else {
				JOptionPane.showConfirmDialog(this, "验证失败！！！！！____", "标题",
						JOptionPane.OK_OPTION);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("error\r\n");
		}
	}

	public void jMenuChain_actionPerformed(ActionEvent e) {
		// The dialog is built modal in jbInit, so setVisible blocks until it closes and getChainPS
		// then returns what was entered. An empty entry leaves chainPs and the list unchanged.
		this.dialogChainPS.setLocationRelativeTo(this);
		this.dialogChainPS.setVisible(true);
		String s = this.dialogChainPS.getChainPS();
		if (s.length() > 0) {
			MainFrm.chainPs = s;
			this.listModel.removeAllElements();
			this.getChainList();
			this.cardLayoutMain.show(this.jPanelMain, "jPanelChain");

		}
	}

	/**
	 * Shows details only for level-1 nodes; selecting the root or a chain node leaves the previous
	 * details as they were. When the selection is cleared, for example after a delete, node is
	 * null, getLevel throws, and the outer catch empties the details pane.
	 */
	void jTreeCert_valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = null;
		try {

			node = (DefaultMutableTreeNode) this.jTreeCert
					.getLastSelectedPathComponent();
			new DefaultMutableTreeNode("证书");
			switch (node.getLevel()) {
			case 1: // 证书别名信息
				SimpleKeyStore keystore = new SimpleKeyStore(); // 生成Keystore对象

				Certificate certTemp = null;
				Enumeration certAlias = null; // 证书别名循环指针
				CertInfo cl = new CertInfo(); // 生成证书信息解析对象
				try {
					keystore.open(); // 打开
					certAlias = keystore.getAliases(); // 得到所有证书别名
					String alias = "";
					while (certAlias.hasMoreElements()) {
						alias = (String) certAlias.nextElement();
						// 从keystore获取证书，并将证书解析，来得到证书别名对应的证书信息
						certTemp = keystore.getCertificate(alias);
						cl.setCert((X509Certificate) certTemp);

						String certInfo = cl.getCN() + "[" + alias + "]";
						// Matches the same way the delete handler does, by comparing the rebuilt
						// "CN[alias]" label with the node text.
						if (certInfo.equals(node.toString().trim())) {
							String details = "证书信息：" + "\t" + "\n";

							details += "证书别名:" + alias + "\t" + "\n";
							details += "姓名:" + cl.getCN() + "\t" + "\n";
							details += "电子邮件:" + cl.getEmailAddress() + "\t"
									+ "\n";
							details += "机构:" + cl.getOU() + "\t" + "\n";
							details += "部门:" + cl.getO() + "\t" + "\n";
							details += "国家:" + cl.getC() + "\t" + "\n";
							details += "省:" + cl.getST() + "\t" + "\n";
							details += "市、地区:" + cl.getL() + "\t" + "\n";
							details += "证书指纹:" + cl.getThumbprint() + "\t"
									+ "\n";

							this.jEditorCertInfo.setText(details);
						}
					}
				} catch (Exception e4) {
					e4.printStackTrace();
				}
				break;
			}
		} catch (Exception e5) {
			this.jEditorCertInfo.setText("");
			e5.printStackTrace();
		}
	}

	/**
	 * Builds the whole UI with absolute bounds inside null layouts, which is why the frame size is
	 * fixed and it is not resizable. createNodes fills the root before the tree model and JTree
	 * are made from it. The selection listener and the password dialog are attached last.
	 */
	private void jbInit() throws Exception {
		// The icons are loaded from next to this class.
		this.image1 = new ImageIcon(MainFrm.class.getResource("openFile.gif"));
		this.image2 = new ImageIcon(MainFrm.class.getResource("closeFile.gif"));
		this.image3 = new ImageIcon(MainFrm.class.getResource("help.gif"));
		this.image4 = new ImageIcon(MainFrm.class.getResource("openFile.gif"));
		this.contentPane = (JPanel) this.getContentPane();
		this.titledBorder1 = new TitledBorder("");
		this.contentPane.setLayout(this.borderLayout1);
		this.setFont(new Font("SansSerif", Font.PLAIN, 14));
		this.setResizable(false);
		this.setSize(new Dimension(600, 500));
		// Only the title and status text come from the resource bundles; every other label here is
		// a literal.
		this.setTitle(MainFrm.getResourceString("FrameTitle"));
		this.contentPane.setPreferredSize(new Dimension(600, 500));
		this.jButtonAbout.setBounds(new Rectangle(409, 0, 87, 26));
		this.jButtonAbout.setText("关于");
		this.jButtonAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.cmd_actionPerformed("about", e);
			}
		});
		this.jPanelStatus.setLayout(null);
		this.jPanelStatus.setOpaque(true);
		this.jPanelStatus.setPreferredSize(new Dimension(56, 26));
		this.statusBar.setBounds(new Rectangle(2, 0, 220, 27));
		this.jButtonClose.setBounds(new Rectangle(499, 0, 83, 25));
		this.jButtonClose.setText("关闭");
		this.jButtonClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.cmd_actionPerformed("exit", e);
			}
		});
		this.jMenuChain.setText("证书链密码…");
		this.jMenuChain.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.jMenuChain_actionPerformed(e);
			}
		});
		JMenu jMenuOption = new JMenu("选项");
		jMenuOption.add(this.jMenuChain);
		JMenuBar jMenuBar1 = new JMenuBar();
		jMenuBar1.add(jMenuOption);
		this.setJMenuBar(jMenuBar1);
		this.contentPane.add(this.jPanelMain, BorderLayout.CENTER);
		this.contentPane.add(this.jPanelStatus, BorderLayout.SOUTH);
		this.statusBar.setText(MainFrm.getResourceString("StatusBarText"));
		this.jPanelMain.setLayout(this.cardLayoutMain);
		this.jLabelText.setText("文件内容");
		this.jLabelText.setBounds(new Rectangle(272, 43, 54, 18));
		this.jPanelFile.setLayout(null);

		this.jPanelCert.setLayout(null);
		this.jButtonSign.setBounds(new Rectangle(66, 8, 59, 21));
		this.jButtonSign.setText("签名");
		this.jButtonSign.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.cmd_actionPerformed("sign", e);
			}
		});
		this.jButtonEnv.setBounds(new Rectangle(192, 6, 59, 20));
		this.jButtonEnv.setText("加密");
		this.jButtonEnv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.cmd_actionPerformed("env", e);
			}
		});
		this.jLabelEnCode.setText("密文");
		this.jLabelEnCode.setBounds(new Rectangle(293, 191, 40, 21));
		this.jButtonDeSign.setBounds(new Rectangle(128, 8, 64, 21));
		this.jButtonDeSign.setText("验证");
		this.jButtonDeSign.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.jButtonDeSign_actionPerformed(e);
			}
		});
		this.jButtonDeEnv.setBounds(new Rectangle(251, 6, 58, 20));
		this.jButtonDeEnv.setText("解密");
		this.jButtonDeEnv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.cmd_actionPerformed("deenv", e);
			}
		});
		this.jButtonSignTsa.setBounds(new Rectangle(307, 4, 98, 21));
		this.jButtonSignTsa.setText("时间戳签名");
		this.jButtonSignTsa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.cmd_actionPerformed("signtsa", e);
			}
		});
		this.jButtonDeSignTsa.setBounds(new Rectangle(404, 4, 94, 21));
		this.jButtonDeSignTsa.setText("时间戳验证");
		this.jButtonDeSignTsa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.jButtonDeSignTsa_actionPerformed(e);
			}
		});
		this.jButtonMail.setBounds(new Rectangle(497, 3, 100, 22));
		this.jButtonMail.setText("安全邮件");
		this.jScrollPaneText.setBounds(new Rectangle(4, 67, 592, 126));
		this.jEditorPaneText
				.setBorder(BorderFactory.createLineBorder(Color.black));
		this.jEditorPaneText.setText("测试数据");
		this.jLabelCert.setText("证书列表");
		this.jLabelCert.setBounds(new Rectangle(21, 4, 111, 23));
		this.jEditorCertInfo.setBorder(BorderFactory
				.createLineBorder(Color.black));
		this.jEditorCertInfo.setBounds(new Rectangle(4, 230, 551, 134));

		this.jLabelCertInfo.setText("证书详细信息");
		this.jLabelCertInfo.setBounds(new Rectangle(191, 7, 92, 18));
		this.jButtonCertDel.setBounds(new Rectangle(184, 185, 98, 18));
		this.jButtonCertDel.setBorder(BorderFactory.createRaisedBevelBorder());
		this.jButtonCertDel.setText("删除该证书");
		this.jButtonCertDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.jButtonCertDel_actionPerformed(e);
			}
		});
		this.jScrollPaneEncode.setBounds(new Rectangle(2, 215, 593, 229));
		this.jEditorPaneEnCode.setBorder(BorderFactory
				.createLineBorder(Color.black));
		this.jPanelChain.setLayout(null);
		this.jButtonChainImport.setBounds(new Rectangle(10, 258, 113, 26));
		this.jButtonChainImport.setActionCommand("导入证书链信息");
		this.jButtonChainImport.setText("导入证书链信息");
		this.jButtonChainImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.jButtonChainImport_actionPerformed(e);
			}
		});
		this.jButtonCertImport.setBounds(new Rectangle(25, 185, 91, 18));
		this.jButtonCertImport.setText("导入证书");
		this.jButtonCertImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainFrm.this.cmd_actionPerformed("certimport", e);
			}
		});
		this.jTextAlias.setBounds(new Rectangle(321, 5, 76, 18));
		this.jLabelAlias.setText("别名");
		this.jLabelAlias.setBounds(new Rectangle(290, 7, 31, 17));
		// jPanelMain uses a CardLayout, and the tabbed pane is added to it under the card name
		// "jTabbedPane1".
		this.jPanelMain.add(this.jTabbedPane1, "jTabbedPane1");
		// 证书树初始化
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("证书");
		this.createNodes(root);
		this.treeModel = new DefaultTreeModel(root);
		this.jTreeCert = new JTree(this.treeModel);

		// 证书链列表初始化

		this.jTreeCert.setBorder(BorderFactory.createLineBorder(Color.black));
		this.jTreeCert.setBounds(new Rectangle(3, 29, 553, 135));

		this.listModel = new DefaultListModel();
		this.jListChain = new JList(this.listModel);

		this.jListChain.setBorder(BorderFactory.createLineBorder(Color.black));
		this.jListChain.setBounds(new Rectangle(2, 8, 585, 228));
		this.jPanelCert.add(this.jLabelCert, null);
		this.jPanelCert.add(this.jLabelCertInfo, null);
		this.jPanelCert.add(this.jTextAlias, null);
		this.jPanelCert.add(this.jLabelAlias, null);
		this.jPanelCert.add(this.jTreeCert, null);
		this.jPanelCert.add(this.jEditorCertInfo, null);
		this.jPanelCert.add(this.jButtonCertImport, null);
		this.jPanelCert.add(this.jButtonCertDel, null);
		this.jPanelChain.add(this.jListChain, null);
		this.jPanelChain.add(this.jButtonChainImport, null);
		this.jTabbedPane1.add(this.jPanelCert, "个人证书");
		this.jPanelFile.add(this.jScrollPaneText, null);
		this.jPanelFile.add(this.jScrollPaneEncode, null);
		this.jPanelFile.add(this.jButtonMail, null);
		this.jPanelFile.add(this.jButtonDeSignTsa, null);
		this.jPanelFile.add(this.jButtonSignTsa, null);
		this.jPanelFile.add(this.jButtonEnv, null);
		this.jPanelFile.add(this.jButtonDeEnv, null);
		this.jPanelFile.add(this.jButtonDeSign, null);
		this.jPanelFile.add(this.jLabelEnCode, null);
		this.jPanelFile.add(this.jLabelText, null);
		this.jPanelFile.add(this.jButtonSign, null);
		this.jTabbedPane1.add(this.jPanelChain, "证书链");
		this.jScrollPaneEncode.getViewport().add(this.jEditorPaneEnCode, null);
		this.jScrollPaneText.getViewport().add(this.jEditorPaneText, null);
		this.jTabbedPane1.add(this.jPanelFile, "实用工具");
		this.jPanelStatus.add(this.statusBar, null);
		this.jPanelStatus.add(this.jButtonClose, null);
		this.jPanelStatus.add(this.jButtonAbout, null);

		this.jTreeCert
				.addTreeSelectionListener(new TreeSelectionListener() {
					@Override
					public void valueChanged(final TreeSelectionEvent e) {
						MainFrm.this.jTreeCert_valueChanged(e);
					}
				});
		this.dialogChainPS = new DialogChainPS(this, "geisel", true);
		this.dialogChainPS.pack();

	}

	/**
	 * Returns true at once when nothing is unsaved. Yes saves the plain-text pane and returns the
	 * result of that save, No discards, and Cancel or closing the prompt returns false.
	 */
	boolean okToAbandon() {
		if (!this.dirty) {
			return true;
		}
		int value = JOptionPane.showConfirmDialog(this, "Save changes?",
				"Text Edit", JOptionPane.YES_NO_CANCEL_OPTION);
		switch (value) {
		case JOptionPane.YES_OPTION:
			return this.saveFile(this.currFileName, 0);
		case JOptionPane.NO_OPTION:
			return true;
		case JOptionPane.CANCEL_OPTION:
		default:
			return false;
		}
	}

	/**
	 * Reads at most f.length() chars into a buffer of that size and keeps only the offset chars
	 * actually read. With a multi-byte default charset, a 10-byte file holding two 3-byte
	 * characters and four ASCII letters yields offset 6. An IOException leaves the pane,
	 * currFileName and dirty unchanged.
	 */
	void openFile(String name) {
		try {
			// Open the file
			File f = new File(name);
			int len = (int) f.length();
			int offset = 0;
			int count = 0;
			FileReader in = new FileReader(f);
			char data[] = new char[len];
			// Reads until the reader reports no more ready input, advancing offset by each chunk
			// so later reads fill the rest of the buffer.
			while (in.ready()) {
				count = in.read(data, offset, len - offset);
				offset += count;
			}
			in.close();
			this.jEditorPaneText.setText(new String(data, 0, offset));
			this.currFileName = name;
			this.dirty = false;
			this.statusBar.setText("Opened " + name);
			this.updateCaption();
		} catch (IOException e) {
			this.statusBar.setText("Error opening " + name);
		}
	}

	// Overridden so we can exit when system close button is clicked
	@Override
	protected void processWindowEvent(final WindowEvent e) {
		// The default handling runs first, then closing the window exits the process through the
		// exit command.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			this.cmd_actionPerformed("exit", null);
		}
	}

	/**
	 * Saves the ciphertext pane to the chosen path. It returns false when the chooser is
	 * cancelled, without changing currEnCodeFileName.
	 */
	boolean saveAsEnCodeFile() {
		this.repaint();

		if (JFileChooser.APPROVE_OPTION == this.jFileChooser1
				.showSaveDialog(this)) {
			this.currEnCodeFileName = this.jFileChooser1.getSelectedFile()
					.getPath();
			this.repaint();
			return this.saveFile(this.currEnCodeFileName, 1);
		} else {
			this.repaint();
			return false;
		}

	}

	/**
	 * Stores the chosen path in currFileName before saving, so the following saveFile call does
	 * not route back here.
	 */
	boolean saveAsFile() {
		this.repaint();

		if (JFileChooser.APPROVE_OPTION == this.jFileChooser1
				.showSaveDialog(this)) {
			this.currFileName = this.jFileChooser1.getSelectedFile().getPath();
			this.repaint();
			return this.saveFile(this.currFileName, 0);
		} else {
			this.repaint();
			return false;
		}
	}

	/**
	 * pane 0 writes the plain-text pane, and any other value writes the ciphertext pane. While
	 * currFileName is null, the call goes to saveAsFile, which writes the plain-text pane.
	 */
	boolean saveFile(String name, int pane) {
		if (this.currFileName == null) {
			return this.saveAsFile();
		}
		try {
			// Save the file
			File f = new File(name);
			FileWriter out = new FileWriter(f);
			String text;
			if (pane == 0) {
				text = this.jEditorPaneText.getText();
			} else {
				text = this.jEditorPaneEnCode.getText();
			}
			out.write(text);
			out.close();
			// Clears dirty no matter which pane was written.
			this.dirty = false;
			this.statusBar.setText("Saved to " + name);
			this.updateCaption();
			return true;
		} catch (IOException e) {
			this.statusBar.setText("Error saving " + this.currFileName);
			return false;
		}
	}

	/**
	 * Builds the title from currFileName and dirty. For "/tmp/a.txt" with unsaved changes it gives
	 * "Text Editor:  * /tmp/a.txt". This replaces the resource-based title set in jbInit.
	 */
	void updateCaption() {
		String title;
		if (this.currFileName == null) {
			title = "Untitled";
		} else {
			title = this.currFileName;
		}
		if (this.dirty) {
			title = "* " + title;
		}
		title = "Text Editor:  " + title;
		this.setTitle(title);
	}

}
