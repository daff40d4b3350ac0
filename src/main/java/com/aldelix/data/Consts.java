/*
 * Gathers app-wide constants: font file paths, integer edit-mode codes, string keys for data
 * fields and intent extras, a ten-minute duration, a sample service base address, and two logging
 * helpers that write at info level. Several constants with different names hold the same string,
 * so a key is defined by its value, not by which constant refers to it. The final fields are
 * compile-time constants shared by the other classes.
 */
package com.aldelix.data;

import android.util.Log;

public class Consts {
	/**
	 * As a static final primitive this is a compile-time constant, inlined into every class that
	 * reads it, so changing it means rebuilding those classes too; the same holds for the final
	 * String keys below.
	 */
	public static final boolean DEBUG_MODE = true;

	/**
	 * Font paths are relative, with no leading slash, and the regular and bold Arial files differ
	 * only by the "_bold" suffix.
	 */
	public static final String FONT_PATH = "fonts/arial.ttf";
	public static final String FONT_PATH_BOLD = "fonts/arial_bold.ttf";
	public static final String FONT_HELVETICA_PATH = "fonts/helvetica-neue-ultralight.ttf";

    /**
     * The edit-mode codes are seven distinct ints from 42 to 48, not ordered by name: PASSWORD 42,
     * NUMBER 43, ALL 44, MAIL 45, PHONE 46, LETTERS 47, NUMSS 48; a new mode needs a value outside
     * this range to stay distinct.
     */
    public static final int EDIT_MODE_ALL = 44;
    public static final int EDIT_MODE_MAIL = 45;
    public static final int EDIT_MODE_PHONE = 46;

    public static final int EDIT_MODE_NUMBER = 43;
    public static final int EDIT_MODE_PASSWORD = 42;
    public static final int EDIT_MODE_LETTERS = 47;
    public static final int EDIT_MODE_NUMSS = 48;

	/**
	 * Each value is the exact key string; some differ clearly from their constant names, such as
	 * TAG_DT_DEBUT holding "dtD" and TAG_MNUVISIBILITE holding "mnuVisibilite1", so match keys by
	 * value.
	 */
	public static final String TAG_OBJET = "objet";
	public static final String TAG_NUM_SECU = "numSecu";
	public static final String TAG_DEST_CARTES = "destCarte";
	public static final String TAG_DESTINATAIRE = "destinataire";
	public static final String TAG_ID_CARTE = "idCarte";
	public static final String TAG_TYPE_SORTIE = "typeSortie";
	public static final String TAG_RIB = "rib";
	public static final String TAG_OPTION = "option";
	public static final String TAG_COLLEGE_BASE = "collegeBase";
	public static final String TAG_COLLEGE_SURCO = "collegeSurco";
	public static final String TAG_NAT_SOINS = "natSoins";
	public static final String TAG_URI_BASE = "uriBase";
	public static final String TAG_URI_SURCO_INDIV = "uriSurcoIndiv";
	public static final String TAG_URI_SURCO_COLLECT = "uriSurcoCollect";
	public static final String TAG_DROIT_DE_CONSULTATION = "droitsDeConsulation";
	public static final String TAG_OPTION_BASE = "optionBase";
	public static final String TAG_OPTION_SURCO = "optionSurco";
	public static final String TAG_COLLEGE_OPT = "collegeOpt";
	public static final String TAG_LE_RIB = "leRib";
	public static final String TAG_ALT = "alt";
	public static final String TAG_MNUVISIBILITE = "mnuVisibilite1";
	public static final String TAG_CARTES_TP = "cartesTP";
	public static final String TAG_P_NUMCARTE = "pNumCarte";
	public static final String TAG_DT_DEBUT = "dtD";
	public static final String TAG_DT_FIN = "dtF";
	public static final String TAG_NATURE_SOINS = "natureSoins";
	public static final String TAG_OPTION_OPT = "optionOpt";
	public static final String TAG_LE_PROFIL = "leProfil";
	public static final String TAG_LOGIN = "login";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_NOM_BENEF = "nomBenef";
	public static final String TAG_PRENOM_BENEF = "prenomBenef";
	/**
	 * TAG_URI_BIS is lowercase "uri" while TAG_URI is "URI"; Java string equality is
	 * case-sensitive, so these are two separate keys.
	 */
	public static final String TAG_URI_BIS = "uri";
	public static final String TAG_TOP_X = "topX";
	public static final String TAG_NUM_SS = "numSS";
	/**
	 * Differs from TAG_DT_NAISSANCE, which holds "dtNaissance".
	 */
	public static final String TAG_DATE_NAISSANCE = "dateNaissance";
	public static final String TAG_TYPE_BENEF = "typeBenef";
	/**
	 * "idBenef" and the next key's "idBeneficiaire" are different strings despite their similar
	 * names.
	 */
	public static final String TAG_ID_BENEF = "idBenef";
	public static final String TAG_ID_BENEFICIAIRE = "idBeneficiaire";
	public static final String TAG_REGIME = "regime";
	public static final String TAG_TYPE_REMBOURSEMENTS = "typeRemboursements";
	public static final String TAG_ID_PERSONNE = "idPersonne";
	public static final String TAG_TOKEN = "token";
    /**
     * The _ITELIS keys use underscored spellings such as "code_postal" and "adresse_1", while
     * TAG_CODE_POSTAL is "codePostal", TAG_CP is "cp" and TAG_ADRESSE_1 is "adresse1"; each
     * spelling is its own key.
     */
    public static final String TAG_CP_ITELIS = "code_postal";
    public static final String TAG_LAT_ITELIS = "latitude";
    public static final String TAG_LONG_ITELIS = "longitude";
    public static final String TAG_ADDR_ITELIS_1 = "adresse_1";
    public static final String TAG_ADDR_ITELIS_2 = "adresse_2";
    public static final String TAG_ADDR_ITELIS_3 = "adresse_3";
    public static final String TAG_TYPE_PRESTA_ITELIS = "typePresta";
    public static final String TAG_FAX_PRO_ITELIS = "fax";
    public static final String TAG_RAISON_SOCIALE = "raison_sociale";
	/**
	 * Same string as TAG_UPDATE_PASSWORD_ID_ASSURE, so both constants name the same field.
	 */
	public static final String TAG_ID_ASSURE = "idAssure";
	public static final String TAG_QUESTION = "question";
	public static final String TAG_REPONSE_SECRETE = "reponseSecrete";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_BENEFS = "benefs";
	public static final String TAG_DECOMPTES = "decomptes";
	public static final String TAG_IBAN = "IBAN";
	public static final String TAG_NOM_BANQUE = "nomBanque";
	public static final String TAG_CODE_BIC = "codeBIC_SWIFT";
	public static final String TAG_TYPE_DEVICE = "typeDevice";
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_REPONSE = "reponse";
	public static final String TAG_RETOUR = "retour";
	public static final String TAG_IS_OK = "ok";
	public static final String TAG_RESEAU = "reseau";
	public static final String TAG_DISTANCE = "distance";
	public static final String TAG_ADRESSE_1 = "adresse1";
	public static final String TAG_ADRESSE_2 = "adresse2";
	public static final String TAG_ADRESSE_3 = "adresse3";
	/**
	 * The value "monReseauGeoLoc" shares no wording with the constant name, so searches for the
	 * key must use the value.
	 */
	public static final String TAG_NATURE_RESEAU_SANTE = "monReseauGeoLoc";
	public static final String TAG_SOUS_CATEGORIES = "sous_categories";
	public static final String TAG_TYPE_ADRESSE = "typeAdresse";
	public static final String TAG_CODE_POSTAL = "codePostal";
	public static final String TAG_VILLE = "ville";
	public static final String TAG_COORD_GPS = "coordGPS";
	public static final String TAG_FAXCONTACT = "faxContact";
	public static final String TAG_TELCONTACT = "telContact";
	public static final String TAG_PRATICIENS = "praticiens";
	public static final String TAG_LIGNE1 = "ligne1";
	public static final String TAG_LIGNE2 = "ligne2";
	public static final String TAG_LIGNE3 = "ligne3";
	public static final String TAG_LIGNE4 = "ligne4";
	public static final String TAG_LIGNE5 = "ligne5";
	public static final String TAG_TEL_FIXE = "telFixe";
	public static final String TAG_CATEGORIE = "categorie";
	public static final String TAG_SERVICE = "service";
	public static final String TAG_ID_SOIN = "idSoin";
	public static final String TAG_REMBOURSEMENTS = "remboursements";
	public static final String TAG_ENSEIGNE = "enseigne";
	public static final String TAG_LON = "lon";
	public static final String TAG_LAT = "lat";
	public static final String TAG_TELEPHONE = "telephone";
	public static final String TAG_HAS_AUTRE_MUTUELLE = "hasAutreMutuelle";
	public static final String TAG_AUTRE_MUTUELLE = "autreMutuelle";
	public static final String TAG_GENRE = "genre";
	public static final String TAG_DT_REMB = "dtRemb";
	public static final String TAG_REMBS = "rembs";
	public static final String TAG_LIBELLE_SOIN = "libelleSoin";
	public static final String TAG_DT_SOIN = "dtSoin";
	public static final String TAG_MT_FRAIS_REEL = "mtFraisReel";
	public static final String TAG_TIERS = "tiers";
	public static final String TAG_DT_REGLEMENT = "dtReglement";
	public static final String TAG_PRENOM = "prenom";
	public static final String TAG_NOM = "nom";
	public static final String TAG_ANNEE = "annee";
	public static final String TAG_MOIS = "mois";
	public static final String TAG_ID_TYPEREMB = "idTypeRemb";
	public static final String TAG_TX_REMBST = "txRembst";
	public static final String TAG_MT_REMBST_SURCOMP = "mtRembstSurcomp";
	public static final String TAG_MT_REMBST_MUTUELLE = "mtRembstMutuelle";
	public static final String TAG_MT_REMBST_SECU = "mtRembstSecu";
	public static final String TAG_ID_SOINS = "idSoins";
	/**
	 * "dtDebut" is a separate key from TAG_DT_DEBUT's "dtD".
	 */
	public static final String TAG_DATE_DEBUT = "dtDebut";
	public static final String TAG_LIBELLE_TYPEREMB = "libelleTypeRemb";
	public static final String TAG_DT_NAISSANCE = "dtNaissance";
	public static final String TAG_ID_TYPEREMBOURSEMENT = "idTypeRemboursement";
    public static final String TAG_ID_CATEG_PRO = "idCategPro";
    public static final String TAG_INFOSCONTACTS = "infosContact";
    public static final String TAG_TELEPHONE_FIXE = "telephoneFixe";
    public static final String TAG_TELEPHONE_MOBILE = "telephoneMobile";
    public static final String TAG_HORAIRES = "horaires";
    public static final String TAG_MOTIFCONTACTS = "motifContacts";
    public static final String TAG_LIBELLEMOTIF = "libelleMotif";
    public static final String TAG_EMAILMOTIF = "emailMotif";
    public static final String TAG_MAIL_ASSURE = "mailAssure";
    /**
     * TAG_PRENOM_MAIL and TAG_NOM_MAIL repeat the values of TAG_PRENOM and TAG_NOM, so both pairs
     * refer to the same fields.
     */
    public static final String TAG_NO_SECU_MAIL   = "noSecu";
    public static final String TAG_PRENOM_MAIL    = "prenom";
    public static final String TAG_NOM_MAIL       = "nom";
    public static final String TAG_ADRESSE		  = "adresse";

	public static final String TAG_EDITED = "edited";
	public static final String TAG_FILE_NAME = "fileName";
	public static final String TAG_NB_EDITION = "nbEdition";
	public static final String TAG_URI = "URI";
	/**
	 * The BENEF and LE_PROFIL teletransmission keys hold identical strings pairwise
	 * ("statutTeletrans", "motifTeletrans", "caisseTeletrans", "hidingMotifTeletrans"), the same
	 * four fields under two prefixes.
	 */
	public static final String TAG_BENEF_STATUT_TELETRANS = "statutTeletrans";
	public static final String TAG_BENEF_MOTIF_TELETRANS = "motifTeletrans";
	public static final String TAG_BENEF_CAISSE_TELETRANS = "caisseTeletrans";
    public static final String TAG_BENEF_HIDING_MOTIF_TELETRANS = "hidingMotifTeletrans";
	public static final String TAG_LE_PROFIL_STATUT_TELETRANS = "statutTeletrans";
	public static final String TAG_LE_PROFIL_MOTIF_TELETRANS = "motifTeletrans";
	public static final String TAG_LE_PROFIL_CAISSE_TELETRANS = "caisseTeletrans";
	public static final String TAG_LE_PROFIL_HIDING_MOTIF_TELETRANS = "hidingMotifTeletrans";
	/**
	 * Intent extra keys written by the click listener in DossierBeneficiaireAdapter; three are
	 * short words, while the HIDING_MOTIF key reuses "hidingMotifTeletrans", the same string as
	 * the data keys above, and the receiving screen must read extras under these exact strings.
	 */
	public static final String TAG_INTENT_BENEF_TELETRANS_STATUT = "statut";
	public static final String TAG_INTENT_BENEF_TELETRANS_MOTIF = "motif";
	public static final String TAG_INTENT_BENEF_TELETRANS_CAISSE = "caisse";
	public static final String TAG_INTENT_BENEF_TELETRANS_HIDING_MOTIF = "hidingMotifTeletrans";

	public static final String TAG_CP = "cp";
	public static final String TAG_ID_QUESTION = "idQuestion";
	public static final String TAG_ID_ALERTE_DECOMPTE = "idAlerteDecompte";
	public static final String TAG_ID_ALERTE_NOTIFICATION = "idAlerteNotification";
	public static final String TAG_USER_TYPE = "userType";
	public static final String TAG_HAS_TELETRANSMISSION = "hasTeletransmission";
	public static final String TAG_TELETRANSMISSION = "teletransmission";
	public static final String TAG_URLEXTRANET = "urlExtranet";
	/**
	 * Same value as TAG_ID_ASSURE; the other UPDATE_PASSWORD keys are distinct strings.
	 */
	public static final String TAG_UPDATE_PASSWORD_ID_ASSURE = "idAssure";
	public static final String TAG_UPDATE_PASSWORD_CIVILITE_ASSURE = "civiliteAssure";
	public static final String TAG_UPDATE_PASSWORD_NOM_ASSURE = "nomAssure";
	public static final String TAG_UPDATE_PASSWORD_EMAIL_ASSURE = "emailAssure";
	public static final String TAG_UPDATE_PASSWORD_OLD_PASSWORD = "oldPassword";
	public static final String TAG_UPDATE_PASSWORD_NEW_PASSWORD = "newPassword";
	public static final String TAG_TEL_MOBILE = "telMobile";
	public static final String TAG_TEMP_PASS_VALUE = "tempPassValue";

    public static final String TAG_ADRPOSTALE = "adrPostale";
    public static final String TAG_ADRLOCAUX = "adrLocaux";
    public static final String TAG_ADRHORAIRES = "adrHoraires";
    public static final String TAG_TELHORAIRES = "telHoraires";

	/**
	 * 10 × 60 × 1000 = 600000 milliseconds; the int product fits well within range before being
	 * widened to long.
	 */
	public static final long TEN_MINUTES = 10 * 60 * 1000;
	
	//Données de test :
	public static String BASE_URL = "http://api.geonames.org";
	/**
	 * Concatenated once when the class initializes, so assigning a new BASE_URL later leaves this
	 * holding the old base plus "/citiesJSON".
	 */
	public static String JSON_EXAMPLE_URL = BASE_URL + "/citiesJSON";
	
	
	/**
	 * Delegates to the two-argument overload under the fixed tag "TESTS ", trailing space
	 * included.
	 */
	public static void log(String mess){
		log("TESTS ", mess);
	}

	/**
	 * Writes at info level through android.util.Log.i; neither overload checks DEBUG_MODE.
	 */
	public static void log(String key, String mess){
		Log.i(key, mess);
	}

}
