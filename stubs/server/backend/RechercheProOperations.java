// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: the search for health professionals (towns of a postal code, professionals by town or
// around a position, the partner network's practitioners) and the address of each network's
// geolocation site.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public final class RechercheProOperations {

	/** Professionals within this distance of the position are "around" it. */
	static final double RAYON_KM = 10;

	private RechercheProOperations() {
	}

	/**
	 * cp → the pairs (town code, town name) of the postal code, all xsd:string; for an unknown or empty
	 * postal code, the one pair (cp, "NULLY"), a name that the app drops.
	 */
	public static String getListeVillesFromCP(SoapRequest r) {
		String cp = r.getOrEmpty("cp").trim();
		StringBuilder sb = new StringBuilder();
		for (Element v : Xml.children(Data.get().section("villes"), "ville"))
			if (v.getAttribute("cp").equals(cp))
				sb.append(Xml.str("return", v.getAttribute("code"))).append(Xml.str("return", v.getTextContent()));
		if (sb.length() == 0)
			sb.append(Xml.str("return", cp)).append(Xml.str("return", "NULLY"));
		return sb.toString();
	}

	/**
	 * cp, ville, coordGPS {lat, lon}, idCategPro → {tiers: the professionals of the category in that
	 * postal code and town, or, without a postal code, within RAYON_KM of the position, nearest first}.
	 */
	public static String getGPSAdresse(SoapRequest r) {
		String cp = r.getOrEmpty("cp").trim();
		Element coord = r.child("coordGPS");
		List<Element> found = cp.isEmpty()
				? around(r.get("idCategPro"), null, Xml.text(coord, "lat"), Xml.text(coord, "lon"))
				: inPostalCode(r.get("idCategPro"), null, cp, r.getOrEmpty("ville").trim());
		StringBuilder tiers = new StringBuilder();
		for (Element p : found) {
			String adresse = Xml.el("ligne1", Xml.text(p, "adresse1")) + Xml.el("ligne2", Xml.text(p, "adresse2"))
					+ Xml.el("ligne3", Xml.text(p, "adresse3")) + Xml.el("ligne4", "") + Xml.el("ligne5", "")
					+ Xml.el("codePostal", Xml.text(p, "codePostal")) + Xml.el("ville", Xml.text(p, "ville"));
			String coordGPS = Xml.el("alt", "") + Xml.el("lat", Xml.text(p, "lat")) + Xml.el("lon", Xml.text(p, "lon"));
			tiers.append(Xml.wrap("item", Xml.wrap("adresse", adresse) + Xml.wrap("coordGPS", coordGPS)
					+ Xml.el("nom", Xml.text(p, "nom")) + Xml.el("telephone", Xml.text(p, "telephone"))));
		}
		return Xml.wrap("return", Xml.wrap("tiers", tiers.toString()));
	}

	/**
	 * reseau, idAssure, cp, latitude, longitude, typePresta → {praticiens: the network's practitioners
	 * of that kind in the postal code, or, without one, within RAYON_KM of the position, nearest first}.
	 * An unknown account is refused.
	 */
	public static String getGeoLocationOpticWithLocation(SoapRequest r) {
		if (Data.get().accountById(r.get("idAssure")) == null)
			throw new IllegalArgumentException("unknown idAssure");
		String cp = r.getOrEmpty("cp").trim();
		String lat = r.get("latitude");
		String lon = r.get("longitude");
		List<Element> found = cp.isEmpty() ? around(r.get("typePresta"), r.get("reseau"), lat, lon)
				: inPostalCode(r.get("typePresta"), r.get("reseau"), cp, null);
		StringBuilder praticiens = new StringBuilder();
		for (Element p : found) {
			String distance = cp.isEmpty() ? String.format(Locale.ROOT, "%.1f", km(p, Double.parseDouble(lat), Double.parseDouble(lon))) : "";
			praticiens.append(Xml.wrap("praticien", Xml.el("nom", Xml.text(p, "nom")) + Xml.el("prenom", Xml.text(p, "prenom"))
					+ Xml.el("raison_sociale", Xml.text(p, "raisonSociale")) + Xml.el("enseigne", Xml.text(p, "enseigne"))
					+ Xml.el("categorie", "1".equals(p.getAttribute("categorie")) ? "Opticiens" : "Chirurgiens Dentistes")
					+ Xml.el("sous_categories", "") + Xml.el("adresse_1", Xml.text(p, "adresse1"))
					+ Xml.el("adresse_2", Xml.text(p, "adresse2")) + Xml.el("adresse_3", Xml.text(p, "adresse3"))
					+ Xml.el("code_postal", Xml.text(p, "codePostal")) + Xml.el("ville", Xml.text(p, "ville"))
					+ Xml.el("latitude", Xml.text(p, "lat")) + Xml.el("longitude", Xml.text(p, "lon"))
					+ Xml.el("telephone", Xml.text(p, "telephone")) + Xml.el("fax", Xml.text(p, "fax"))
					+ Xml.el("distance", distance)));
		}
		return Xml.wrap("return", Xml.wrap("praticiens", praticiens.toString()));
	}

	/**
	 * Either monReseauGeoLoc + idAssure, or idAssure + userType + service (the network is then the
	 * account's) → the address of the network's geolocation site; nothing for an unknown account or a
	 * network without a site.
	 */
	public static String getGeoLocalisationAddr(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		if (account == null)
			return "";
		String url = site(r.has("monReseauGeoLoc") ? r.get("monReseauGeoLoc") : Xml.text(Data.assure(account), "monReseauGeoLoc"));
		return url == null ? "" : Xml.el("return", url);
	}

	/** Bearer token of the account, {"idAssure", "userType", "service"} → {"isSuccess":true,"url": its network's site}. */
	public static RestResponse getCBPPlatformURL(RestRequest r) {
		Element account = r.ownAccount();
		if (account == null)
			return RestResponse.json(401, Json.object("isSuccess", false));
		String url = site(Xml.text(Data.assure(account), "monReseauGeoLoc"));
		return RestResponse.json(url == null ? Json.object("isSuccess", false) : Json.object("isSuccess", true, "url", url));
	}

	private static String site(String reseau) {
		for (Element s : Xml.children(Data.get().section("sitesGeoLoc"), "site"))
			if (s.getAttribute("reseau").equals(reseau))
				return s.getTextContent().trim();
		return null;
	}

	/** Professionals of the category (and network, when given); the town too when given. */
	private static List<Element> inPostalCode(String categorie, String reseau, String cp, String ville) {
		List<Element> list = new ArrayList<>();
		for (Element p : professionnels(categorie, reseau))
			if (cp.equals(Xml.text(p, "codePostal")) && (ville == null || ville.equalsIgnoreCase(Xml.text(p, "ville"))))
				list.add(p);
		return list;
	}

	private static List<Element> around(String categorie, String reseau, String lat, String lon) {
		double la = Double.parseDouble(lat);
		double lo = Double.parseDouble(lon);
		List<Element> list = new ArrayList<>();
		for (Element p : professionnels(categorie, reseau))
			if (km(p, la, lo) <= RAYON_KM)
				list.add(p);
		list.sort(Comparator.comparingDouble(p -> km(p, la, lo)));
		return list;
	}

	private static List<Element> professionnels(String categorie, String reseau) {
		List<Element> list = new ArrayList<>();
		for (Element p : Xml.children(Data.get().section("professionnels"), "pro"))
			if (p.getAttribute("categorie").equals(categorie)
					&& (reseau == null || List.of(p.getAttribute("reseaux").split(" ")).contains(reseau)))
				list.add(p);
		return list;
	}

	/** Great-circle distance in km from the professional to the point. */
	private static double km(Element p, double lat, double lon) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(Xml.text(p, "lat")));
		double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(Xml.text(p, "lon")) - lon);
		double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
