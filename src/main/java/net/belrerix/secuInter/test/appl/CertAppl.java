package net.belrerix.secuInter.test.appl;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Starts the certificate tool: creates the main frame, centres it on the screen and shows it.
 */
public class CertAppl
{
  public static void main(String[] args)
  {
    MainFrm frame = new MainFrm();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = frame.getSize();
    frame.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
    frame.setVisible(true);
  }
}
