/*
 * A Swing dialog with fixed pixel positions that collects a password string. The constructor lays
 * it out through jbInit and packs it. The button handler stores the trimmed text in chainPS and
 * hides the dialog only when that text is non-empty. Callers read the result with getChainPS.
 */
package net.belrerix.secuInter.test.appl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DialogChainPS extends JDialog
{
	private JPanel panel1 = new JPanel();
	/**
	 * Null until the button is first pressed. clearAndHide does not reset it, so it keeps the last
	 * submitted value.
	 */
	private String chainPS;
	private JTextField jTextChainPS = new JTextField();
	private JButton jButton1 = new JButton();
	private JLabel jLabel1 = new JLabel();
	
	public DialogChainPS()
	{
		// Builds a non-modal dialog with no owner and an empty title.
		this(null, "", false);
	}
	public DialogChainPS(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		// Exceptions from jbInit are only printed, so construction still succeeds with whatever
		// layout was applied.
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
	public void clearAndHide()
	{
		// Emptying the field means a later showing starts blank. The stored chainPS is left as it
		// is.
		jTextChainPS.setText(null);
		setVisible(false);
	}
	public String getChainPS()
	{
		return chainPS;
	}
	void jButton1_actionPerformed(ActionEvent e)
	{
		// chainPS is overwritten even when the input is blank. After a blank press, getChainPS
		// returns "" while the dialog stays visible.
		chainPS = jTextChainPS.getText().trim();
		if(chainPS.length() > 0) clearAndHide();
	}
	private void jbInit() throws Exception
	{
		setSize(new Dimension(350, 50));
		setTitle("输入密码");
		setFont(new Font("AR PL KaitiM GB", Font.PLAIN, 12));
		// With no layout manager, the setBounds calls below are absolute pixel positions. The
		// preferred size set later gives pack a size to use.
		panel1.setLayout(null);
		// The field starts pre-filled, so pressing the button without editing submits this
		// default.
		jTextChainPS.setText("123456");
		jTextChainPS.setBounds(new Rectangle(75, 11, 174, 22));
		jButton1.setBounds(new Rectangle(253, 9, 71, 28));
		jButton1.setActionCommand("确定");
		jButton1.setText("确定");
		jButton1.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButton1_actionPerformed(e);
			}
		});
		panel1.setPreferredSize(new Dimension(350, 50));
		jLabel1.setText("证书链密码");
		jLabel1.setBounds(new Rectangle(7, 6, 66, 33));
		panel1.add(jLabel1, null);
		panel1.add(jTextChainPS, null);
		panel1.add(jButton1, null);
		getContentPane().add(panel1, BorderLayout.CENTER);
	}
}
