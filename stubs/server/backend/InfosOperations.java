// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS), which can't be had here: the FAQ,
// the legal-notice page and its address, the members' alert settings and push tokens.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.w3c.dom.Element;

public final class InfosOperations {

	static final String PAGE_MENTIONS_LEGALES = "mentionsLegales";
	private static final Set<String> ALERTES_DECOMPTE = Set.of("0", "1");
	private static final Set<String> ALERTES_NOTIFICATION = Set.of("0", "1", "2");

	private InfosOperations() {
	}

	/** Every &lt;faq&gt;&lt;item&gt; as one {question, reponse} return. */
	public static String getTopFAQ(SoapRequest r) {
		StringBuilder sb = new StringBuilder();
		for (Element item : Xml.children(Data.get().section("faq"), "item"))
			sb.append(Xml.writeAs("return", item));
		return sb.toString();
	}

	/**
	 * The address of the legal-notice page served below, on the host and port the client called; empty
	 * when the data holds no page.
	 */
	public static String getMentionsLegales(SoapRequest r) {
		if (Data.get().section("mentionsLegales") == null)
			return Xml.el("return", "");
		return Xml.el("return", r.base() + "/" + PAGE_MENTIONS_LEGALES);
	}

	/** GET /mentionsLegales: the page built from &lt;mentionsLegales&gt; (titre, paragraphe…). */
	public static RestResponse mentionsLegales(RestRequest r) {
		Element page = Data.get().section("mentionsLegales");
		if (page == null || !r.method.equals("GET"))
			return RestResponse.status(404);
		String titre = Xml.escape(Xml.text(page, "titre"));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(titre).append("</title></head><body><h1>").append(titre).append("</h1>");
		for (Element p : Xml.children(page, "paragraphe"))
			html.append("<p>").append(Xml.escape(p.getTextContent())).append("</p>");
		html.append("</body></html>");
		return RestResponse.bytes(200, "text/html;charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** idAssure → the account's {idAlerteDecompte, idAlerteNotification}; an account without settings → Fault. */
	public static String getNotifications(SoapRequest r) {
		Element alertes = alertes(r);
		return Xml.wrap("return", Xml.el("idAlerteDecompte", Xml.text(alertes, "idAlerteDecompte"))
				+ Xml.el("idAlerteNotification", Xml.text(alertes, "idAlerteNotification")));
	}

	/**
	 * idAssure, idAlerteNotification ("0" none, "1" email, "2" push), idAlerteDecompte ("0" postal,
	 * "1" email): both are stored; any other value (or none) is refused with ok=false.
	 */
	public static String setNotifications(SoapRequest r) {
		Element alertes = alertes(r);
		String decompte = r.getOrEmpty("idAlerteDecompte").trim();
		String notification = r.getOrEmpty("idAlerteNotification").trim();
		if (!ALERTES_DECOMPTE.contains(decompte))
			return Xml.okRetour(false, "Le mode d'envoi des décomptes n'est pas valide.");
		if (!ALERTES_NOTIFICATION.contains(notification))
			return Xml.okRetour(false, "Le type de notification n'est pas valide.");
		Xml.setText(alertes, "idAlerteDecompte", decompte);
		Xml.setText(alertes, "idAlerteNotification", notification);
		return Xml.okRetour(true, "");
	}

	/** idAssure, token, typeDevice: stores the device's token on the account. */
	public static String setPushToken(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		String token = r.getOrEmpty("token").trim();
		if (account == null)
			return Xml.okRetour(false, "Compte inconnu.");
		if (token.isEmpty())
			return Xml.okRetour(false, "Jeton absent.");
		Element pushToken = Data.sectionOrNew(account, "pushToken");
		pushToken.setTextContent(token);
		pushToken.setAttribute("typeDevice", r.getOrEmpty("typeDevice"));
		return Xml.okRetour(true, "");
	}

	private static Element alertes(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		if (account == null)
			throw new IllegalArgumentException("unknown idAssure " + r.get("idAssure"));
		Element alertes = Data.section(account, "alertes");
		if (alertes == null)
			throw new IllegalStateException("no alert settings for idAssure " + r.get("idAssure"));
		return alertes;
	}
}
