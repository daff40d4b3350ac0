// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: the data file (data.xml), held in memory as a DOM and changed by the operations.
package backend;

import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Layout of data.xml (see the comment at its top):
 * <pre>
 * &lt;backend&gt;
 *   &lt;accounts&gt;
 *     &lt;account login="..." password="..."&gt;
 *       &lt;assure&gt; the getAuthentification return of this account &lt;/assure&gt;
 *       ... per-account sections of later operations ...
 *     &lt;/account&gt;
 *   &lt;/accounts&gt;
 *   &lt;profileDefaults&gt; elements every getAuthentification return gets unless &lt;assure&gt; has its own &lt;/profileDefaults&gt;
 *   ... global sections of later operations ...
 * &lt;/backend&gt;
 * </pre>
 * Nothing is written back: each server start reads the file afresh. Operations run under the lock
 * of {@link #get()} (taken by BackendServer), so they need no locking of their own.
 */
public final class Data {

	private static Data instance;

	private final Document doc;

	private Data(Document doc) {
		this.doc = doc;
	}

	static void load(Path file) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setIgnoringComments(true);
		instance = new Data(f.newDocumentBuilder().parse(file.toFile()));
	}

	public static Data get() {
		return instance;
	}

	public Document document() {
		return doc;
	}

	/** The root element &lt;backend&gt;. */
	public Element root() {
		return doc.getDocumentElement();
	}

	/** A global section (child of the root), e.g. section("profileDefaults"), or null. */
	public Element section(String name) {
		return Xml.child(root(), name);
	}

	public List<Element> accounts() {
		return Xml.children(section("accounts"), "account");
	}

	/** The account with this login, or null. */
	public Element accountByLogin(String login) {
		if (login == null)
			return null;
		for (Element a : accounts())
			if (login.equals(a.getAttribute("login")))
				return a;
		return null;
	}

	/** The account whose &lt;assure&gt;&lt;idAssure&gt; equals this id (surrounding blanks ignored), or null. */
	public Element accountById(String idAssure) {
		if (idAssure == null)
			return null;
		String id = idAssure.trim();
		for (Element a : accounts())
			if (id.equals(idAssure(a)))
				return a;
		return null;
	}

	/** The account's &lt;assure&gt; element (its profile as getAuthentification returns it). */
	public static Element assure(Element account) {
		return Xml.child(account, "assure");
	}

	/** The account's profile (&lt;assure&gt;&lt;leProfil&gt;). */
	public static Element profil(Element account) {
		return Xml.child(assure(account), "leProfil");
	}

	/** The element of this name in the account's &lt;assure&gt;, else the one in profileDefaults, or null. */
	public static Element ownOrDefault(Element account, String name) {
		Element e = Xml.child(assure(account), name);
		return e != null ? e : Xml.child(get().section("profileDefaults"), name);
	}

	public static String idAssure(Element account) {
		String id = Xml.text(assure(account), "idAssure");
		return id == null ? null : id.trim();
	}

	public static String password(Element account) {
		return account.getAttribute("password");
	}

	public static void setPassword(Element account, String password) {
		account.setAttribute("password", password);
	}

	/** A section of the account (child of &lt;account&gt;), e.g. section(account, "remboursements"), or null. */
	public static Element section(Element account, String name) {
		return Xml.child(account, name);
	}

	/** The named child of an account (or of one of its sections), appended empty when missing. */
	public static Element sectionOrNew(Element parent, String name) {
		Element s = Xml.child(parent, name);
		if (s == null)
			s = (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
		return s;
	}
}
