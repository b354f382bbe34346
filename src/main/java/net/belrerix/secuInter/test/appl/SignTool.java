/*
 * A command-line signer. main takes a key alias from the first argument, defaulting to "test". It
 * asks for an input file, reads it as characters and re-encodes them to bytes. It signs the bytes
 * with SignedData, Base64-encodes the result and writes it to a file chosen in a save dialog.
 */
package net.belrerix.secuInter.test.appl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import javax.swing.JFileChooser;

import net.belrerix.secuInter.SignedData;
import net.belrerix.util.encoders.Base64;

public class SignTool
{
	JFileChooser jFileChooser1 = new JFileChooser();
	/**
	 * Path chosen in the last file dialog.
	 */
	String strFileName = null;
	public SignTool()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void fileOpen()
	{
		// If the dialog is cancelled, strFileName keeps its previous value.
		if (JFileChooser.APPROVE_OPTION == jFileChooser1.showOpenDialog(null))
			strFileName = jFileChooser1.getSelectedFile().getPath();
	}
	
	void fileSave()
	{
		// Resetting first makes a cancelled save leave null, which main checks before writing.
		strFileName = null;
		if (JFileChooser.APPROVE_OPTION == jFileChooser1.showSaveDialog(null))
			strFileName = jFileChooser1.getSelectedFile().getPath();
	}

    /**
     * Component initialization
     *
     * @throws java.lang.Exception
     */
	private void jbInit() throws Exception
	{

	}
	
	public static void main(String[] args) throws Exception
	{
		String alias = "";
		if(args.length < 1)
		{
			alias = "test";
		}
		else
		{
			alias = args[0];
		}
		try{
		SignTool objTool = new SignTool();
		objTool.fileOpen();
		File file = new File(objTool.strFileName);
		// The buffer is sized from the file length in bytes, cast to int.
		int size = (int)file.length();
		int chars_read = 0;
		FileReader fin = new FileReader(file);
		char[] strTxt = new char[size];
		// Each read fills the remaining slice from chars_read onwards and adds to the running
		// total.
		while (fin.ready())
			chars_read += fin.read(strTxt, chars_read, size - chars_read);
		fin.close();
		// only the characters actually read; multi-byte text yields fewer chars than bytes
		byte[] content = new String(strTxt, 0, chars_read).getBytes();
		SignedData signdata = new SignedData();
		// The alias and the flag 1 are passed through to SignedData.sign unchanged.
		byte[] data = signdata.sign(content, alias, 1);
		
		byte[] base64Data = Base64.encode(data);
		objTool.fileSave();
		// A cancelled save dialog ends the run without writing anything.
		if (objTool.strFileName == null)
			return;
		FileOutputStream fOut = new FileOutputStream(objTool.strFileName);
		fOut.write(base64Data);
		fOut.close();
		}
		catch(Exception e)
		{
			// Failures are printed and swallowed, so main returns normally.
			System.out.println("error !!!");
			e.printStackTrace();
		}
	}
}
