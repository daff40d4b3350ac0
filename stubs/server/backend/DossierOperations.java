// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: the member's file ("Mon dossier"): changed coordinates, the contracts and their
// garanties summaries (résumés de garanties) as PDF documents.
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Per-account data: {@code <contrats><contrat>} with mlpoin, option, typeContrat (BASE, SURCO_INDIV,
 * SURCO_COLLECT) and, when the summary exists, {@code <resumeGarantie fichier="name.pdf">} holding a
 * {@code <titre>} and one {@code <garantie>} line per guarantee. Coordinates changed with a future
 * effective date wait in {@code <coordonneesAVenir dtDebut="...">}.
 */
public final class DossierOperations {

	private static final String[] COORDONNEES = { "adresse1", "adresse2", "adresse3", "codePostal", "ville", "telFixe",
			"telMobile", "email" };
	private static final String[] PROFIL_NAMES = { "adresse1", "adresse2", "adresse3", "codePostal", "ville",
			"telephoneFixe", "telephoneMobile", "email" };

	private DossierOperations() {
	}

	// ---------------------------------------------------------------- SOAP

	/**
	 * dtDebut ("yyyy-MM-ddT00:00:00Z"), idAssure and the eight coordinates. Effective today or
	 * earlier → they replace the profile's values; later → kept with their date. "true" once
	 * stored, "false" for an unknown account or an unreadable date.
	 */
	public static String setCoordonnees(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		String dtDebut = r.getOrEmpty("dtDebut");
		LocalDate debut;
		try {
			debut = LocalDate.parse(dtDebut.substring(0, Math.min(10, dtDebut.length())));
		} catch (DateTimeParseException e) {
			debut = null;
		}
		if (account == null || debut == null)
			return Xml.el("return", "false");
		Element target;
		if (debut.isAfter(LocalDate.now())) {
			Element old = Data.section(account, "coordonneesAVenir");
			if (old != null)
				account.removeChild(old);
			target = account.getOwnerDocument().createElement("coordonneesAVenir");
			target.setAttribute("dtDebut", debut.toString());
			account.appendChild(target);
		} else {
			target = Data.profil(account);
		}
		for (int i = 0; i < COORDONNEES.length; i++)
			Xml.setText(target, PROFIL_NAMES[i], r.getOrEmpty(COORDONNEES[i]));
		return Xml.el("return", "true");
	}

	/**
	 * idAssure → {availableBase, availableSurcoCollect, availableSurcoIndiv, uriBase, uriSurcoIndiv,
	 * uriSurcoCollect}: a flag per contract type whose summary exists, and its address
	 * (/resumes/&lt;fichier&gt; on this server), or "" without a summary.
	 */
	public static String getResumeGarantie(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		String prefix = r.base() + "/resumes/";
		String[][] types = { { "BASE", "Base" }, { "SURCO_COLLECT", "SurcoCollect" }, { "SURCO_INDIV", "SurcoIndiv" } };
		StringBuilder flags = new StringBuilder();
		StringBuilder uris = new StringBuilder();
		for (String[] t : types) {
			Element resume = null;
			for (Element c : contrats(account))
				if (t[0].equals(Xml.text(c, "typeContrat")) && Xml.child(c, "resumeGarantie") != null)
					resume = Xml.child(c, "resumeGarantie");
			flags.append(Xml.el("available" + t[1], String.valueOf(resume != null)));
			uris.append(Xml.el("uri" + t[1], resume == null ? "" : prefix + resume.getAttribute("fichier")));
		}
		return Xml.wrap("return", flags.toString() + uris);
	}

	// ---------------------------------------------------------------- REST

	/** The token's account → {"isSuccess":true,"listeSanteContrat":[{mlpoin, option, typeContrat, isResumeGarantieRenseigne}]}. */
	public static RestResponse getContratsAssure(RestRequest r) {
		Element account = r.ownAccount();
		if (account == null)
			return RestResponse.json(401, Json.object("isSuccess", false));
		List<Object> list = new ArrayList<>();
		for (Element c : contrats(account))
			list.add(Json.object("mlpoin", Long.valueOf(Xml.text(c, "mlpoin").trim()), "option", Xml.text(c, "option"),
					"typeContrat", Xml.text(c, "typeContrat"), "isResumeGarantieRenseigne",
					Xml.child(c, "resumeGarantie") != null));
		return RestResponse.json(Json.object("isSuccess", true, "listeSanteContrat", list));
	}

	/** {idAssure, date, mlpoin, applicationOrigine} → the PDF summary of that contract of the token's account, or 404. */
	public static RestResponse getResumeGarantieFile(RestRequest r) {
		Element account = r.ownAccount();
		if (account == null)
			return RestResponse.status(401);
		for (Element c : contrats(account))
			if (String.valueOf(r.integer("mlpoin")).equals(Xml.text(c, "mlpoin").trim()) && Xml.child(c, "resumeGarantie") != null)
				return RestResponse.bytes(200, "application/pdf", pdf(account, c, r.string("date")));
		return RestResponse.status(404);
	}

	/** GET /resumes/&lt;fichier&gt; (the addresses of getResumeGarantie) → that summary as PDF, or 404. */
	public static RestResponse resumes(RestRequest r) {
		String fichier = r.segments.length > 1 ? r.segments[1] : "";
		for (Element account : Data.get().accounts())
			for (Element c : contrats(account)) {
				Element resume = Xml.child(c, "resumeGarantie");
				if (resume != null && resume.getAttribute("fichier").equals(fichier))
					return RestResponse.bytes(200, "application/pdf", pdf(account, c, LocalDate.now().toString()));
			}
		return RestResponse.status(404);
	}

	// ---------------------------------------------------------------- helpers

	private static List<Element> contrats(Element account) {
		return account == null ? new ArrayList<>() : Xml.children(Data.section(account, "contrats"), "contrat");
	}

	/** A one-page PDF: the summary's title, the member, the date, then one line per guarantee. */
	static byte[] pdf(Element account, Element contrat, String date) {
		Element resume = Xml.child(contrat, "resumeGarantie");
		List<String> lines = new ArrayList<>();
		lines.add(Xml.text(resume, "titre"));
		lines.add(Pdf.adherent(account));
		lines.add("Contrat " + Xml.text(contrat, "mlpoin").trim() + " - " + Xml.text(contrat, "option") + " - édité le " + date);
		for (Element g : Xml.children(resume, "garantie"))
			lines.add(g.getTextContent().trim());
		return Pdf.page(resume.getAttribute("fichier"), lines);
	}
}
