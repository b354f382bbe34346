/*
 * Reads and writes single entries of a cert.properties file in the working directory, loading the
 * whole file on each call. getProperty opens, loads and closes the file per call. setProperty
 * loads the file, sets one key and rewrites the whole file with a header comment, so other keys
 * are kept. main is a manual check that prints two keys and then writes new values for them.
 */
package net.belrerix.secuInter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertyFile {

  static FileInputStream fis; 
  static FileOutputStream fos; 
  
  /**
   * Returns null both when the key is missing and when the file cannot be opened or read.
   */
  public String getProperty(String propertyName) {
    Properties prop = new Properties();
    try {
    	fis = new FileInputStream("cert.properties");
      prop.load(fis);
      String propertyValue = prop.getProperty(propertyName);
      fis.close();
      return propertyValue;
    }
    catch (Exception e) {
      // Close errors are ignored so the method still returns null.
      try { fis.close(); } catch (Exception e2) { }
      return null;
    }
  }
  

  public static void main(String[] args) {
    PropertyFile test = new PropertyFile();
    String value1 = test.getProperty("keystorefile");
    String value2 = test.getProperty("keypassword");
    System.out.println("\nkeystorefile: " + value1);
    System.out.println("\nkeypassword: " + value2);
    
    test.setProperty("keystorefile", "tomcat_server_new");
    test.setProperty("keypassword", "KEYSTORE_PASSWORD_PLACEHOLDER");
    
  }
  
  
   /**
    * Loads the existing file first so the rewrite keeps all other keys, and the file is reopened
    * for output only after the input stream is closed.
    */
   public void setProperty(String propertyName, String propertyValue) {

		 Properties prop = new Properties();
		 try {
			  
			 fis = new FileInputStream("cert.properties");
		     prop.load(fis); 

		    prop.getProperty("keystorefile"); 
			    prop.getProperty("keypassword"); 
			    fis.close(); 
			 
			    // write into cert.properties 
			    fos = new FileOutputStream("cert.properties");
			    prop.setProperty(propertyName, propertyValue);
			    
			    // Writes every loaded key plus the new one, after the given comment and a
			    // timestamp line.
			    prop.save(fos, "--a new properties file－"); 
					fos.close(); 
			    }catch (Exception e) { 
			    System.out.println("err: " + e.getMessage()); 
			    try { fis.close(); fos.close(); } catch (Exception e2) { }
			 } 
 
   }
}
