// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: the documents it serves, as small one-page PDF files.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** A valid one-page A4 PDF 1.4 with its title, showing lines of text (Helvetica 12, WinAnsi: French accents kept). */
public final class Pdf {

	private static final Charset WIN_ANSI = Charset.forName("windows-1252");

	private Pdf() {
	}

	public static byte[] page(String title, List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
		for (String line : lines)
			text.append('(').append(escape(line)).append(") '\n");
		byte[] content = text.append("ET").toString().getBytes(WIN_ANSI);
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 6 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Title (" + escape(title) + ") >>", "<< /Length " + content.length + " >>\nstream\n" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<>();
		out.writeBytes("%PDF-1.4\n".getBytes(WIN_ANSI));
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.size());
			out.writeBytes(((i + 1) + " 0 obj\n" + objects[i]).getBytes(WIN_ANSI));
			if (i == objects.length - 1)
				out.writeBytes(content);
			out.writeBytes((i == objects.length - 1 ? "\nendstream" : "").concat("\nendobj\n").getBytes(WIN_ANSI));
		}
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int o : offsets)
			xref.append(String.format("%010d 00000 n \n", o));
		xref.append("trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R /Info 5 0 R >>\nstartxref\n" + out.size() + "\n%%EOF\n");
		out.writeBytes(xref.toString().getBytes(WIN_ANSI));
		return out.toByteArray();
	}

	/** The line naming the account's member: "Adhérent : nom prenom (idAssure)". */
	public static String adherent(Element account) {
		Element profil = Data.profil(account);
		return "Adhérent : " + Xml.text(profil, "nom") + " " + Xml.text(profil, "prenom") + " (" + Data.idAssure(account) + ")";
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}
}
