// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS), which can't be had here: the
// account's reimbursements (search with filters, latest ones), from its <remboursements> in data.xml.
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

public final class RemboursementOperations {

	private static final DateTimeFormatter DATA_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	/** idTypeRemb of the profile's typeRemboursements: 1 "Réglé sur votre compte", 2 "Réglé au professionnel". */
	private static final String TYPE_ASSURE = "1";
	private static final String TYPE_PROFESSIONNEL = "2";

	private RemboursementOperations() {
	}

	/**
	 * idAssure, typeSortie, idBeneficiaire, idSoins, idTypeRemboursement ("0" = all), dtD, dtF
	 * ("yyyy-MM-ddT00:00:00Z", settlement dates inclusive) → {rembs: the matching ones, newest first}.
	 */
	public static String getRemboursements(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		if (account == null)
			throw new IllegalArgumentException("unknown idAssure " + r.get("idAssure"));
		LocalDate from = LocalDate.parse(r.getOrEmpty("dtD").substring(0, 10));
		LocalDate to = LocalDate.parse(r.getOrEmpty("dtF").substring(0, 10));
		StringBuilder rembs = new StringBuilder();
		for (Element remb : newestFirst(account)) {
			LocalDate date = settled(remb);
			boolean assure = "Assuré".equals(Xml.text(remb, "tiers"));
			String type = r.getOrEmpty("idTypeRemboursement");
			if (matches(r.getOrEmpty("idBeneficiaire"), Xml.text(remb, "idPersonne"))
					&& matches(r.getOrEmpty("idSoins"), Xml.text(remb, "natureSoins"))
					&& (type.equals("0") || type.equals(assure ? TYPE_ASSURE : TYPE_PROFESSIONNEL))
					&& !date.isBefore(from) && !date.isAfter(to))
				rembs.append(Xml.write(remb));
		}
		return Xml.wrap("return", Xml.wrap("rembs", rembs.toString()));
	}

	/** idAssure, topX → the topX most recently settled reimbursements, one &lt;return&gt; each, newest first. */
	public static String getDernierRemboursements(SoapRequest r) {
		Element account = Data.get().accountById(r.get("idAssure"));
		if (account == null)
			return "";
		int topX = Integer.parseInt(r.getOrEmpty("topX").trim());
		StringBuilder out = new StringBuilder();
		List<Element> rembs = newestFirst(account);
		for (int i = 0; i < Math.min(topX, rembs.size()); i++)
			out.append(Xml.writeAs("return", rembs.get(i)));
		return out.toString();
	}

	private static boolean matches(String filter, String value) {
		return filter.equals("0") || filter.equals(value);
	}

	private static LocalDate settled(Element remb) {
		return LocalDate.parse(Xml.text(remb, "dtRemb"), DATA_DATE);
	}

	private static List<Element> newestFirst(Element account) {
		List<Element> rembs = new ArrayList<>(Xml.children(Data.section(account, "remboursements")));
		rembs.sort(Comparator.comparing(RemboursementOperations::settled).reversed());
		return rembs;
	}
}
