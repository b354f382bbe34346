/*
 * Builds a certificate-selection dialog from nested panels with no layout manager. It holds a
 * caption, a list inside a scroll pane and a confirm toggle button. The constructor creates the
 * components before calling jbInit, and clearAndHide only hides the window.
 */
package net.belrerix.secuInter.test.appl;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * <p>Description: 证书选择对话框</p>
 */
public class DialogPKAlias extends JDialog
{
	private JPanel jPanel1;
	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private JList jListPK;
	private JToggleButton jToggleButton1;
	private JPanel panel1 = new JPanel();
	public DialogPKAlias()
	{
		this(null, "", false);
	}
	public DialogPKAlias(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		// These must exist before jbInit runs, because jbInit dereferences each of them.
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jScrollPane1 = new JScrollPane();
		jListPK = new JList();
		jToggleButton1 = new JToggleButton();
		try
		{
			jbInit();
			pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Only hides the window. The list contents and its selection are untouched.
	 */
	public void clearAndHide()
	{
		setVisible(false);
	}
	private void jbInit() throws Exception
	{
		// pack runs after jbInit in the constructor and recomputes the window size from the
		// content's preferred size.
		setSize(new Dimension(154, 286));
		setTitle("选择证书");
		setFont(new Font("AR PL KaitiM GB", Font.PLAIN, 12));
		panel1.setLayout(null);
		// jPanel1 sits at (10,10) inside panel1, and its children's bounds are relative to
		// jPanel1.
		jPanel1.setBounds(new Rectangle(10, 10, 132, 271));
		jPanel1.setLayout(null);
		jLabel1.setToolTipText("");
		jLabel1.setText("选择证书");
		jLabel1.setBounds(new Rectangle(6, 5, 123, 21));
		jScrollPane1.setBounds(new Rectangle(5, 25, 115, 193));
		jToggleButton1.setText("确定");
		jToggleButton1.setBounds(new Rectangle(27, 226, 73, 25));
		getContentPane().add(panel1);
		panel1.add(jPanel1, null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(jScrollPane1, null);
		jPanel1.add(jToggleButton1, null);
		// The list goes into the viewport rather than the panel, so it scrolls within the 115x193
		// area.
		jScrollPane1.getViewport().add(jListPK, null);
	}
}
