// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: the member's messages to the insurer and the files sent with them.
package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public final class ContactOperations {

	static final long MAX_UPLOAD_BYTES = 10L * 1024 * 1024;

	private ContactOperations() {
	}

	/**
	 * Multipart body: an "infoDocument" part (JSON idAdherent, origineDeLUpload, typeDoc, nclientDoc) and
	 * "files" parts. Needs a valid Bearer token of the account idAdherent names. The files are kept in
	 * the account's &lt;documents&gt;; over 10 MB in all → errorCode 100 and nothing kept.
	 */
	public static RestResponse uploadMultipleFileToAdherentFMS(RestRequest r) {
		Element account = r.account();
		if (account == null)
			return RestResponse.json(401, Json.object("isSuccess", false));
		List<String[]> files = new ArrayList<>();
		Map<?, ?> info = null;
		for (String[] part : parts(r)) {
			if (part[0].equals("infoDocument"))
				info = (Map<?, ?>) Json.parse(new String(part[2].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			else if (part[0].equals("files") && part[1] != null)
				files.add(part);
		}
		if (info == null || files.isEmpty() || !Data.idAssure(account).equals(String.valueOf(info.get("idAdherent"))))
			return RestResponse.json(400, Json.object("isSuccess", false));
		long total = 0;
		for (String[] f : files)
			total += f[2].length();
		if (total > MAX_UPLOAD_BYTES)
			return RestResponse.json(Json.object("isSuccess", false, "errorCode", 100));
		Element documents = Data.sectionOrNew(account, "documents");
		for (String[] f : files) {
			Element d = account.getOwnerDocument().createElement("document");
			d.setAttribute("nom", f[1]);
			d.setAttribute("taille", String.valueOf(f[2].length()));
			d.setAttribute("typeDoc", String.valueOf(info.get("typeDoc")));
			d.setAttribute("origine", String.valueOf(info.get("origineDeLUpload")));
			d.setAttribute("date", LocalDate.now().toString());
			d.setTextContent(Base64.getEncoder().encodeToString(f[2].getBytes(StandardCharsets.ISO_8859_1)));
			documents.appendChild(d);
		}
		return RestResponse.json(Json.object("isSuccess", true));
	}

	/**
	 * destinataire, objet, message, noSecu, nom, prenom, mailAssure. The sender is the account with
	 * that numSecu; the recipient must be one of the contact addresses (motifContacts) it was given.
	 * The message is kept in the account's &lt;messages&gt;.
	 */
	public static String setEmailBaloo2(SoapRequest r) {
		Element account = null;
		for (Element a : Data.get().accounts())
			if (r.getOrEmpty("noSecu").equals(Xml.text(Data.assure(a), "numSecu")))
				account = a;
		if (account == null)
			return Xml.okRetour(false, "Assuré inconnu.");
		Element infos = Data.ownOrDefault(account, "infosContact");
		boolean known = false;
		for (Element m : Xml.children(Xml.child(infos, "motifContacts")))
			known |= r.getOrEmpty("destinataire").equals(Xml.text(m, "emailMotif"));
		if (!known)
			return Xml.okRetour(false, "Destinataire inconnu.");
		Element msg = account.getOwnerDocument().createElement("message");
		for (String f : new String[] { "destinataire", "objet", "nom", "prenom", "mailAssure" })
			msg.setAttribute(f, r.getOrEmpty(f));
		msg.setTextContent(r.getOrEmpty("message"));
		Data.sectionOrNew(account, "messages").appendChild(msg);
		return Xml.okRetour(true, "");
	}

	/** The parts of a multipart/form-data body: {name, filename or null, content as ISO-8859-1 text}. */
	static List<String[]> parts(RestRequest r) {
		List<String[]> parts = new ArrayList<>();
		String type = r.header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0)
			return parts;
		String delimiter = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int start = body.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length();
			if (body.startsWith("--", headersStart))
				break;
			int headersEnd = body.indexOf("\r\n\r\n", headersStart);
			int next = body.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = body.substring(headersStart, headersEnd);
			parts.add(new String[] { param(headers, "name"), param(headers, "filename"),
					body.substring(headersEnd + 4, next) });
			start = next + 2;
		}
		return parts;
	}

	private static String param(String headers, String name) {
		int i = headers.indexOf("; " + name + "=\"");
		if (i < 0)
			return null;
		int from = i + name.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}
}
