// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: the member's statements (décomptes) and third-party payment card (carte de tiers payant),
// their PDF documents and the card's editions.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Per-account data: {@code <decomptes><decompte>} with annee, mois, edited, fileName and its
 * {@code <ligne>}s; {@code <carteTP>} with droitsFermes, {@code <cartes><carte>} (idCarte, destCarte)
 * and {@code <editions><edition annee="yyyy">n</edition>}: the editions counted per year. No carte →
 * the account has no card. At most {@link #MAX_EDITIONS} editions a year.
 */
public final class CarteDecomptesOperations {

	static final int MAX_EDITIONS = 2;
	private static final String[] MOIS = { "janvier", "février", "mars", "avril", "mai", "juin", "juillet", "août",
			"septembre", "octobre", "novembre", "décembre" };

	private CarteDecomptesOperations() {
	}

	// ---------------------------------------------------------------- SOAP

	/** idAssure → one return per décompte (annee, mois, edited, fileName, uri on this server); none for an unknown account. */
	public static String getListeDecomptes(SoapRequest r) {
		StringBuilder sb = new StringBuilder();
		for (Element d : decomptes(Data.get().accountById(r.get("idAssure"))))
			sb.append(Xml.wrap("return", Xml.el("annee", Xml.text(d, "annee")) + Xml.el("mois", Xml.text(d, "mois"))
					+ Xml.el("edited", Xml.text(d, "edited")) + Xml.el("fileName", Xml.text(d, "fileName"))
					+ Xml.el("uri", r.base() + "/decomptes/" + Xml.text(d, "fileName") + ".pdf")));
		return sb.toString();
	}

	/** idAssure → {URI of the account's card PDF, cartesTP: {idCarte, nbEdition of this year, destCarte}}; nothing for an unknown account. */
	public static String getListeAttestationTP(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		if (account == null)
			return null;
		String nb = String.valueOf(editions(account, LocalDate.now().getYear()));
		StringBuilder cartes = new StringBuilder();
		for (Element c : cartes(account))
			cartes.append(Xml.wrap("carte", Xml.el("idCarte", Xml.text(c, "idCarte")) + Xml.el("nbEdition", nb)
					+ Xml.el("destCarte", Xml.text(c, "destCarte"))));
		return Xml.wrap("return", Xml.el("URI", r.base() + "/attestationsTP/" + Data.idAssure(account) + ".pdf")
				+ Xml.wrap("cartesTP", cartes.toString()));
	}

	/** pNumCarte, typeAdresse ("0": the email address) → counts an edition of this year and sends the card, or {ok false, why}. */
	public static String setSendCarteTP(SoapRequest r) {
		for (Element account : Data.get().accounts())
			for (Element c : cartes(account))
				if (Xml.text(c, "idCarte").equals(r.get("pNumCarte"))) {
					int year = LocalDate.now().getYear();
					String refus = refus(account, year, "0".equals(r.get("typeAdresse")));
					if (refus == null)
						setEditions(account, year, editions(account, year) + 1);
					return Xml.okRetour(refus == null, refus);
				}
		return Xml.okRetour(false, "Carte de tiers payant inconnue.");
	}

	// ---------------------------------------------------------------- REST

	/** {idAssure, year} of the token's account → {isSuccess, carteTpeExists, isDroitsFermes, nbEdition}; isSuccess false for another account. */
	public static RestResponse getCarteTPInfo(RestRequest r) {
		Element account = r.ownAccount();
		if (account == null)
			return RestResponse.json(Json.object("isSuccess", false));
		return RestResponse.json(Json.object("isSuccess", true, "carteTpeExists", !cartes(account).isEmpty(),
				"isDroitsFermes", droitsFermes(account), "nbEdition", editions(account, year(r))));
	}

	/** {idAssure, year, typeCarte, ...} → the card PDF of the token's account; 401 for another account, 404 without an open card. */
	public static RestResponse getCarteTPFile(RestRequest r) {
		Element account = r.ownAccount();
		if (account == null)
			return RestResponse.status(401);
		if (cartes(account).isEmpty() || droitsFermes(account))
			return RestResponse.status(404);
		return RestResponse.bytes(200, "application/pdf", cartePdf(account, year(r), r.string("typeCarte")));
	}

	/** {idAssure, year, typeCarte, incrementNbEdition, ...} → emails the card and counts an edition; isSuccess false once the year's limit is reached. */
	public static RestResponse envoyerCarteTPParMail(RestRequest r) {
		Element account = r.ownAccount();
		if (account == null)
			return RestResponse.status(401);
		String refus = refus(account, year(r), true);
		if (refus == null && r.bool("incrementNbEdition"))
			setEditions(account, year(r), editions(account, year(r)) + 1);
		return RestResponse.json(refus == null ? Json.object("isSuccess", true) : Json.object("isSuccess", false, "message", refus));
	}

	/** GET /decomptes/&lt;fileName&gt;.pdf with the Bearer token of the décompte's account → its PDF; 401 without, 404 for another's. */
	public static RestResponse decomptes(RestRequest r) {
		Element account = r.account();
		if (account == null)
			return RestResponse.status(401);
		for (Element d : decomptes(account))
			if (r.segments.length == 2 && r.segments[1].equals(Xml.text(d, "fileName") + ".pdf")) {
				List<String> lines = new ArrayList<>();
				lines.add("Décompte de remboursements - " + MOIS[Integer.parseInt(Xml.text(d, "mois").trim()) - 1] + " "
						+ Xml.text(d, "annee"));
				lines.add(Pdf.adherent(account));
				for (Element l : Xml.children(d, "ligne"))
					lines.add(l.getTextContent().trim());
				return RestResponse.bytes(200, "application/pdf", Pdf.page(Xml.text(d, "fileName") + ".pdf", lines));
			}
		return RestResponse.status(404);
	}

	/** GET /attestationsTP/&lt;idAssure&gt;.pdf (the URI of getListeAttestationTP) with that account's token → its card PDF. */
	public static RestResponse attestationsTP(RestRequest r) {
		Element account = r.account();
		if (account == null || r.segments.length != 2 || !r.segments[1].equals(Data.idAssure(account) + ".pdf"))
			return RestResponse.status(401);
		if (cartes(account).isEmpty() || droitsFermes(account))
			return RestResponse.status(404);
		return RestResponse.bytes(200, "application/pdf", cartePdf(account, LocalDate.now().getYear(), "NORMAL"));
	}

	// ---------------------------------------------------------------- helpers

	private static int year(RestRequest r) {
		Long y = r.integer("year");
		return y == null ? LocalDate.now().getYear() : y.intValue();
	}

	private static List<Element> decomptes(Element account) {
		return Xml.children(account == null ? null : Data.section(account, "decomptes"), "decompte");
	}

	private static List<Element> cartes(Element account) {
		return Xml.children(Xml.child(Data.section(account, "carteTP"), "cartes"), "carte");
	}

	private static boolean droitsFermes(Element account) {
		return Boolean.parseBoolean(Xml.text(Data.section(account, "carteTP"), "droitsFermes"));
	}

	private static Element edition(Element account, int year) {
		for (Element e : Xml.children(Xml.child(Data.section(account, "carteTP"), "editions"), "edition"))
			if (e.getAttribute("annee").equals(String.valueOf(year)))
				return e;
		return null;
	}

	static int editions(Element account, int year) {
		Element e = edition(account, year);
		return e == null ? 0 : Integer.parseInt(e.getTextContent().trim());
	}

	private static void setEditions(Element account, int year, int n) {
		Element e = edition(account, year);
		if (e == null) {
			Element editions = Data.sectionOrNew(Data.section(account, "carteTP"), "editions");
			e = editions.getOwnerDocument().createElement("edition");
			e.setAttribute("annee", String.valueOf(year));
			editions.appendChild(e);
		}
		e.setTextContent(String.valueOf(n));
	}

	/** Why the card can't be edited (once more this year), or null. */
	private static String refus(Element account, int year, boolean byEmail) {
		if (cartes(account).isEmpty() || droitsFermes(account))
			return "Votre situation ne permet pas l'édition de votre carte de tiers payant.";
		if (editions(account, year) >= MAX_EDITIONS)
			return "Nombre de rééditions autorisé atteint pour " + year + ".";
		if (byEmail && Xml.text(Data.profil(account), "email").trim().isEmpty())
			return "Aucune adresse email dans votre dossier.";
		return null;
	}

	/** The card: member, social security number, card number, year, format, then one line per beneficiary. */
	private static byte[] cartePdf(Element account, int year, String typeCarte) {
		Element assure = Data.assure(account);
		List<String> lines = new ArrayList<>();
		lines.add("Carte de tiers payant " + year + " (" + typeCarte + ")");
		lines.add(Pdf.adherent(account));
		lines.add("N° de sécurité sociale : " + Xml.text(assure, "numSecu"));
		for (Element c : cartes(account))
			lines.add("Carte n° " + Xml.text(c, "idCarte") + " - " + Xml.text(c, "destCarte"));
		for (Element b : Xml.children(Xml.child(assure, "benefs"), "benef"))
			lines.add("Bénéficiaire : " + Xml.text(b, "nomBenef") + " " + Xml.text(b, "prenomBenef") + " - " + Xml.text(b, "typeBenef"));
		return Pdf.page(lines.get(0), lines);
	}
}
