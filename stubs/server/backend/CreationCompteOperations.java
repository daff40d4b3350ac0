// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: account creation by a member who has no account yet.
package backend;

import org.w3c.dom.Element;

public final class CreationCompteOperations {

	static final String DEJA_INSCRIT = "Un compte existe déjà pour ce numéro de sécurité sociale.";
	static final String INCONNU = "Aucun adhérent ne correspond au N° SS, à la date de naissance et au nom saisis.";

	private CreationCompteOperations() {
	}

	/**
	 * numSS (8 first digits), dtNaissance (yyyy-MM-ddT00:00:00Z), nom, prenom, password, telMobile, email,
	 * idQuestion, reponseSecrete. A member of &lt;adherentsSansCompte&gt; matching numSS, birth date and name
	 * (prénom only when given) becomes an account whose login is its idAssure (sent in the confirmation
	 * email); an account already holding that numSS, or no such member → ok=false with a retour.
	 */
	public static String setNouveauCompte(SoapRequest r) {
		String numSS = r.getOrEmpty("numSS").trim();
		for (Element a : Data.get().accounts())
			if (!numSS.isEmpty() && String.valueOf(Xml.text(Data.assure(a), "numSecu")).startsWith(numSS))
				return Xml.okRetour(false, DEJA_INSCRIT);
		String date = r.getOrEmpty("dtNaissance");
		String prenom = r.getOrEmpty("prenom").trim();
		for (Element assure : Xml.children(Data.get().section("adherentsSansCompte"), "assure")) {
			Element profil = Xml.child(assure, "leProfil");
			if (numSS.isEmpty() || !Xml.text(assure, "numSecu").startsWith(numSS)
					|| !date.startsWith(Xml.text(profil, "dtNaissance"))
					|| !r.getOrEmpty("nom").trim().equalsIgnoreCase(Xml.text(profil, "nom"))
					|| !(prenom.isEmpty() || prenom.equalsIgnoreCase(Xml.text(profil, "prenom"))))
				continue;
			Element account = Data.get().document().createElement("account");
			account.setAttribute("login", Xml.text(assure, "idAssure").trim());
			Data.setPassword(account, r.getOrEmpty("password"));
			account.appendChild(assure);
			Xml.setText(profil, "telephoneMobile", r.get("telMobile"));
			Xml.setText(profil, "email", r.get("email"));
			Element question = Data.get().document().createElement("questionSecrete");
			Xml.setText(question, "idQuestion", r.get("idQuestion"));
			Xml.setText(question, "reponse", r.get("reponseSecrete"));
			account.appendChild(question);
			Data.get().section("accounts").appendChild(account);
			System.out.println("setNouveauCompte: email de confirmation à " + r.get("email") + ", identifiant "
					+ account.getAttribute("login"));
			return Xml.okRetour(true, "");
		}
		return Xml.okRetour(false, INCONNU);
	}
}
