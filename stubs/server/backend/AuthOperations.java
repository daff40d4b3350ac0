// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: login, required updates (password, email) and the REST API's tokens.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.w3c.dom.Element;

public final class AuthOperations {

	static final String BAD_CREDENTIALS = "Identifiant ou mot de passe incorrect.";

	/** Fields of a refusal's empty profile: every element the client reads, without values. */
	private static final String[] PROFIL_FIELDS = { "adresse1", "adresse2", "adresse3", "autreMutuelle", "codePostal",
			"collegeBase", "collegeOpt", "collegeSurco", "dtNaissance", "email", "genre", "nom", "optionBase", "optionOpt",
			"optionSurco", "prenom", "regime", "reseau", "telephoneFixe", "telephoneMobile", "teletransmission", "ville",
			"statutTeletrans", "motifTeletrans", "caisseTeletrans", "hidingMotifTeletrans" };
	private static final String[] RIB_FIELDS = { "IBAN", "codeBIC_SWIFT", "nomBanque" };

	private AuthOperations() {
	}

	// ---------------------------------------------------------------- SOAP

	/**
	 * login + password → the account's profile; an unknown login or a wrong password → a profile
	 * without values, droitsDeConsulation 0 and a retour text. An account without rights answers its
	 * own profile, whose droitsDeConsulation is below 100 and whose retour says why.
	 */
	public static String getAuthentification(SoapRequest r) {
		String login = r.getOrEmpty("login").trim();
		Element account = Data.get().accountByLogin(login);
		if (account == null || !Data.password(account).equals(r.get("password")))
			return Xml.wrap("return", refusal(BAD_CREDENTIALS));
		return Xml.wrap("return", profile(account));
	}

	/**
	 * idAssure, oldPassword, newPassword, emailAssure, nomAssure, civiliteAssure.
	 * A new password needs the right old one ("ORIGINALKO" otherwise); it replaces the stored one
	 * and ends the temporary password (tempPassValue 0). A non-blank email is stored. "OK" once
	 * something was stored; "KO" for an unknown account or nothing to store.
	 */
	public static String updateRequiredInformations(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		if (account == null)
			return Xml.el("return", "KO");
		String newPassword = r.getOrEmpty("newPassword");
		String email = r.getOrEmpty("emailAssure").trim();
		boolean stored = false;
		if (!newPassword.isEmpty()) {
			if (!r.getOrEmpty("oldPassword").equals(Data.password(account)))
				return Xml.el("return", "ORIGINALKO");
			Data.setPassword(account, newPassword);
			Xml.setText(Data.assure(account), "tempPassValue", "0");
			stored = true;
		}
		if (!email.isEmpty()) {
			Xml.setText(Data.profil(account), "email", email);
			stored = true;
		}
		return Xml.el("return", stored ? "OK" : "KO");
	}

	/** The account's getAuthentification return: its &lt;assure&gt; plus the profileDefaults it lacks. */
	static String profile(Element account) {
		StringBuilder sb = new StringBuilder(Xml.writeChildren(Data.assure(account)));
		for (Element d : Xml.children(Data.get().section("profileDefaults")))
			if (Data.ownOrDefault(account, d.getLocalName()) == d)
				sb.append(Xml.write(d));
		return sb.toString();
	}

	/** A profile with every field present and empty, rights 0 and the given retour. */
	static String refusal(String retour) {
		StringBuilder sb = new StringBuilder();
		sb.append(Xml.el("idAssure", "")).append(Xml.el("droitsDeConsulation", "0"))
				.append(Xml.el("tempPassValue", "")).append(Xml.el("numSecu", "")).append(Xml.el("benefs", ""));
		StringBuilder profil = new StringBuilder();
		for (String f : PROFIL_FIELDS)
			profil.append(Xml.el(f, ""));
		sb.append(Xml.wrap("leProfil", profil.toString()));
		StringBuilder rib = new StringBuilder();
		for (String f : RIB_FIELDS)
			rib.append(Xml.el(f, ""));
		sb.append(Xml.wrap("leRib", rib.toString()));
		sb.append(Xml.el("mnuVisibilite1", "")).append(Xml.el("monReseauGeoLoc", "")).append(Xml.el("retour", retour));
		sb.append(Xml.writeChildren(Data.get().section("profileDefaults")));
		return sb.toString();
	}

	// ---------------------------------------------------------------- REST

	/**
	 * {"login": idAssure, "password": lowercase hex SHA-256 of the password, ...} →
	 * {"isSuccess":true,"token":"..."} or {"isSuccess":false}.
	 */
	public static RestResponse loginUser(RestRequest r) {
		Element account = Data.get().accountById(r.string("login"));
		String hash = r.string("password");
		if (account == null || hash == null || !hash.equalsIgnoreCase(sha256Hex(Data.password(account))))
			return RestResponse.json(Json.object("isSuccess", false));
		return RestResponse.json(Json.object("isSuccess", true, "token", Sessions.issue(account)));
	}

	/** {"token": "..."} → {"isSuccess": whether the token is known and unexpired}. */
	public static RestResponse isTokenValid(RestRequest r) {
		return RestResponse.json(Json.object("isSuccess", Sessions.isValid(r.string("token"))));
	}

	static String sha256Hex(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
