/*
 * An About dialog that shows text labels, a logo image and a vertical progress bar. A Swing Timer
 * animates the bar back and forth between 0 and 200. The timer is created and started at the end
 * of jbInit, so the animation runs from construction onwards. The OK button and the window-close
 * event both go through cancel, which stops the timer and then disposes the dialog.
 */
package net.belrerix.secuInter.test.appl;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * <p>Description:关于窗口 </p>
 */
public class MainFrm_AboutBox extends JDialog implements ActionListener
{
	/**
	 * Timer period in milliseconds, one bar step per tick. A sweep from 0 to 200 takes about 2 s,
	 * and a full round trip about 4 s.
	 */
	public static final int TIMER_DELAY = 10;

	private JPanel panel1 = new JPanel();
	private JPanel panel2 = new JPanel();
	private JPanel insetsPanel1;
	private JPanel insetsPanel2;
	private JPanel insetsPanel3;
	private JButton button1;
	private JLabel label1;
	private JLabel label2;
	private JLabel label3;
	private JLabel label4;
	private BorderLayout borderLayout1;
	private String product;
	private String version;
	private String copyright;
	private String comments;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JProgressBar jProgressBar1;
	/**
	 * Current bar value, kept within 0..200. The timer callback changes it on the event thread.
	 */
	int prog_value;

	/**
	 * Direction of the bar animation, flipped by the timer callback at 200 and at 0.
	 */
	boolean countingUp;

	private Timer timer;
	public MainFrm_AboutBox(Frame parent)
	{
		super(parent);
		product = "";
		version = "1.0";
		copyright = "Copyright (c) 2003";
		comments = "";
		insetsPanel1 = new JPanel();
		insetsPanel2 = new JPanel();
		insetsPanel3 = new JPanel();
		button1 = new JButton();
		label1 = new JLabel();
		label2 = new JLabel();
		label3 = new JLabel();
		label4 = new JLabel();
		borderLayout1 = new BorderLayout();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		// The 0..200 range matches the turnaround values tested in the timer callback.
		jProgressBar1 = new JProgressBar(0, 200);
		prog_value = 0;
		countingUp = true ;
		// Enabling window events lets processWindowEvent receive WINDOW_CLOSING without a
		// registered WindowListener.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//Close the dialog
	void cancel()
	{
		// The timer is stopped before dispose so it no longer fires for a disposed dialog.
		timer.stop();
		dispose();
	}
	//Close the dialog on a button event
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == button1)
		{
			cancel();
		}
	}
	//Overridden so the dialog is disposed when the window is closed
	protected void processWindowEvent(WindowEvent e)
	{
		// cancel runs first, then the superclass still performs the default closing handling.
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			cancel();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Static field, so the image loads once at class initialization. The resource is resolved
	 * relative to MainFrm's package.
	 */
	public static ImageIcon imageLogo = new ImageIcon(MainFrm.class.getResource("logo.jpg"));

	private void jbInit() throws Exception
	{ 
		this.setSize(new Dimension(400, 300));
		this.setFont(new Font("AR PL KaitiM GB", Font.PLAIN, 12));
		this.setTitle("About");
		panel1.setLayout(borderLayout1);
		panel2.setLayout(null);
		insetsPanel2.setLayout(null);
		insetsPanel2.setBackground(UIManager.getColor("ToolTip.background"));
		insetsPanel2.setDoubleBuffered(false);
		insetsPanel2.setBounds(new Rectangle(1, 0, 112, 261));
		label1.setBackground(Color.red);
		label1.setBorder(BorderFactory.createEtchedBorder());
		label1.setText("JAVA1.4证书管理和应用范例演示");
		label1.setBounds(new Rectangle(28, 40, 210, 22));
		label2.setText(version);
		label2.setBounds(new Rectangle(29, 68, 122, 22));
		label3.setText(copyright);
		label3.setBounds(new Rectangle(29, 148, 122, 22));
		label4.setText("Author:someone@mail.example");
		label4.setBounds(new Rectangle(29, 231, 173, 22));
		insetsPanel3.setLayout(null);
		insetsPanel3.setBackground(Color.pink);
		insetsPanel3.setBounds(new Rectangle(113, 0, 287, 261));
		button1.setMaximumSize(new Dimension(78, 29));
		button1.setPreferredSize(new Dimension(78, 29));
		button1.setText("确  定");
		button1.addActionListener(this);
		jLabel1.setPreferredSize(new Dimension(170, 18));
		jLabel1.setText("Example Company");
		jLabel1.setBounds(new Rectangle(28, 109, 154, 22));
		panel1.setBackground(Color.cyan);
		panel1.setPreferredSize(new Dimension(400, 300));
		panel2.setBorder(BorderFactory.createLineBorder(Color.black));
		jLabel2.setIcon(imageLogo);
		jLabel2.setText("jLabel2");
		jLabel2.setVerticalAlignment(SwingConstants.TOP);
		jLabel2.setBounds(new Rectangle(1, 4, 110, 129));
		jProgressBar1.setOrientation(SwingConstants.VERTICAL);
		jProgressBar1.setBackground(new Color(255, 192, 192));
		jProgressBar1.setForeground(new Color(151, 210, 230));
		jProgressBar1.setBounds(new Rectangle(39, 139, 32, 115));
		insetsPanel3.add(label1, null);
		insetsPanel3.add(label2, null);
		insetsPanel3.add(jLabel1, null);
		insetsPanel3.add(label3, null);
		insetsPanel3.add(label4, null);
		panel2.add(insetsPanel2, null);
		insetsPanel2.add(jLabel2, null);
		insetsPanel2.add(jProgressBar1, null);
		panel2.add(insetsPanel3, null);
		// panel1 uses BorderLayout with the button row in SOUTH and panel2 in CENTER. panel2 and
		// its inner panels use absolute bounds.
		panel1.add(insetsPanel1, BorderLayout.SOUTH);
		insetsPanel1.add(button1, null);
		panel1.add(panel2, BorderLayout.CENTER);
		// There is no pack call, so the window keeps the 400x300 size set above.
		this.getContentPane().add(panel1, null);
		this.setResizable(false);
		// Each tick shows the current value, then steps it. At 199 counting up, it shows 199,
		// moves to 200 and flips countingUp to false. The next tick shows 200 and moves to 199.
		// Both ends, 0 and 200, are therefore displayed.
		timer = new Timer(TIMER_DELAY, new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{

					jProgressBar1.setValue(prog_value);

					if (countingUp == true)
					{
						prog_value = prog_value + 1 ;
					}
					else
					{
						prog_value = prog_value - 1 ;
					}

					if (prog_value == 200)
					{
						countingUp = false ;
					}

					if (prog_value == 0)
					{
						countingUp = true ;
					}
				}
			});
		timer.start();
	}
}
