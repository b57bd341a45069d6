/*
 * Signs a PDF with a certificate from the Windows user certificate store. key_detail must run
 * first: it loads the store into the shared ks field and fills Signer_Display's combo box with a
 * -Select- entry followed by every alias, warning in red when there are none. init then takes the
 * selected alias, reads SRC and writes a signed copy to DEST.
 */
package fendebex;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class FendeBex {

	public static String SRC = "";
	public static String DEST = "";
	public static KeyStore ks = null;
	public static PrivateKey pk = null;
	public static String alias = "";
	public static File fileToSave = null;
	public static boolean checkException = false;
	static FileOutputStream fout = null;
	public static void key_detail() {
		try {
			ks = KeyStore.getInstance("Windows-MY");
			ks.load(null, null);
			Signer_Display.jComboBox1.addItem("-Select-");
			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements()) {

				Signer_Display.jComboBox1.addItem(aliases.nextElement());

			}
			System.out.println("Signer_Display.jComboBox1--"+ Signer_Display.jComboBox1.getItemCount());
			// A count of 1 means only the placeholder was added, so the store held no aliases.
			if(Signer_Display.jComboBox1.getItemCount()==1){
                            
                               Signer_Display.jLabel5.setForeground(Color.red);
                               Signer_Display.jLabel5.setText("Refresh To Get Signatures..! ");
				}
			
		} catch (Exception e) {
                 
			e.printStackTrace();
		}
	}

	public static void init() throws Exception {

		alias = (String) Signer_Display.jComboBox1.getSelectedItem();
		System.out.println("alias--" + alias);
		// The private key is fetched with an empty password.
		pk = (PrivateKey) ks.getKey(alias, "".toCharArray());
		Certificate[] chain = ks.getCertificateChain(alias);

			System.out.println("SRC--" + SRC);
			PdfReader reader = new PdfReader(SRC);
			System.out.println("DEST-0-" + DEST);
			fout = new FileOutputStream(DEST);
			System.out.println("DEST-1-" + DEST);
			// The '\0' version argument keeps the source file's PDF version in the signed copy.
			PdfStamper stp = PdfStamper.createSignature(reader, fout, '\0');
			PdfSignatureAppearance sap = stp.getSignatureAppearance();
			sap.setCrypto(pk, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
			System.out.println("SRC-2-" + SRC);
			Rectangle r = reader.getPageSize(reader.getNumberOfPages());
			System.out.println("r----" + r.width() + "---" + r.height());
			int pageWidth = (int) r.width();
			int pageHeight = (int) r.height();
			// The visible box sits on the last page, 150 to 40 points in from the right edge and
			// 15 to 80 up from the bottom: on a 595-point-wide page it spans x 445 to 555, y 15 to
			// 80.
			sap.setVisibleSignature(new Rectangle(pageWidth - 150, 15, pageWidth - 40,80), reader.getNumberOfPages(), null);
			stp.close();

	}


}
