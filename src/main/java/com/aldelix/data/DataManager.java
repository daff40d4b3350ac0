/*
 * Holds one shared in-memory model of the signed-in user's data and turns SOAP responses into
 * model objects. getInstance stores a single DataManager on the BalooApplication and hands it back
 * to every screen, so all of them read the same fields. Each populate method copies one response
 * into its own field: insured profile, third-party lists, reimbursements, FAQ, statements or
 * cards. Most of them empty the target list first and then refill it in place. The reimbursement
 * and statement loads end by reordering their list. The remaining fields only hold values screens
 * pass to each other through plain getters and setters.
 */
package com.aldelix.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.aldelix.BalooApplication;
import com.aldelix.model.Assure;
import com.aldelix.model.Beneficiaire;
import com.aldelix.model.CarteTp;
import com.aldelix.model.Decompte;
import com.aldelix.model.NatureSoin;
import com.aldelix.model.RIB;
import com.aldelix.model.Remboursement;
import com.aldelix.model.Tiers;
import com.aldelix.model.TiersItelis;
import com.aldelix.model.TypeRemboursement;
import com.smartapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * One instance lives on the Application object and is reached through getInstance, so its state
 * lasts as long as the process rather than any single Activity.
 */
public class DataManager
{
    /**
     * Device position pushed in by callers; it stays 0 until a setter runs and is reachable
     * through two equivalent accessor pairs.
     */
    private double mUserLatitude = 0; 
    private double mUserLongitude = 0;
    /**
     * Plain flag kept for callers; nothing in this class reads it.
     */
    private boolean isOnDisconnectAction;
    /**
     * Starts as an empty Assure, is replaced on every populateAssure call, and becomes null if
     * that call fails, so readers must handle both an empty and a null value.
     */
    private Assure mCurrentAssure = new Assure();
    /**
     * Filled by populateTiers, which clears and refills whatever list this field refers to at the
     * time.
     */
    private ArrayList<Tiers> mTiers = new ArrayList<>();
    /**
     * Filled by populateTiersItelis with the same clear-then-fill rule.
     */
    private ArrayList<TiersItelis> mTiersItelis = new ArrayList<>();
    /**
     * Filled by either populateRemboursements overload; after a full load its order is type 1
     * entries first, then type 0.
     */
    private ArrayList<Remboursement> mRemboursements = new ArrayList<>();
    /**
     * Selected reimbursement, set and read by callers; no populate method touches it.
     */
    private Remboursement mCurrentRemboursement;
    /**
     * Parallel to mReponsesFAQ: index i of the questions belongs with index i of the answers,
     * because populateFAQ appends to both in the same step.
     */
    private ArrayList<String> mQuestionsFAQ = new ArrayList<>();
    private ArrayList<String> mReponsesFAQ = new ArrayList<>();
    /**
     * Filled by populateDecomptes and kept sorted by year, newest first.
     */
    private ArrayList<Decompte> mDecomptes = new ArrayList<>();
    /**
     * Filled by populateCartesTP; every card in one load carries the same document URI.
     */
    private ArrayList<CarteTp> mCartesTP = new ArrayList<>();
    /**
     * Flag stored for callers only; nothing in this class reads it.
     */
    private boolean isGarantiesSlected;
    /**
     * The edit fields below only carry values from one screen to the next; this class stores and
     * returns them without checking them.
     */
    private String mCurrentItemToEdit;
    private String mCurrentEditedValue;
    private String mCurrentEditedvalueBis;
    private String mCurrentOldValueToEdit;
    private String mCurrentTag;
    private int mCurrentEditMode;
    private Decompte mCurrentDecompte;
    /**
     * Stored and returned as given; this class does no timing with it.
     */
    private long mCurrentTimePaused;

    /**
     * Lazily creates the shared instance on first use and stores it on the application, so later
     * calls from any screen return the same object. The context must be the BalooApplication
     * itself or an Activity whose application is a BalooApplication; any other Context type fails
     * the cast.
     */
    public static DataManager getInstance(Context context)
    {
        BalooApplication application;
        if (context instanceof Application)
        {
            // An Application context is cast directly; the cast only succeeds because the app's
            // Application class is BalooApplication.
            application = (BalooApplication) context;
        } else
        {
            // Any non-Application context is assumed to be an Activity so that its owning
            // application can be reached.
            application = (BalooApplication) ((Activity) context).getApplication();
        }
        // The instance is only created when none exists yet, which keeps one shared model for the
        // whole process.
        if (application.getDataManager() == null)
        {
            application.setDataManager(new DataManager());
        }
        return application.getDataManager();
    }

    /**
     * Rebuilds the current insured person from a login-style response: top-level ids,
     * beneficiaries, profile, contact info, bank details, care natures and reimbursement types.
     * Every sub-object is optional and skipped when absent. Any exception, such as a non-numeric
     * id or a date shorter than 11 characters, is caught. mCurrentAssure is then null, and
     * whatever was parsed before the failure is discarded.
     */
    public void populateAssure(SoapObject response, Context mContext)
    {
        try
        {
            // A fresh object is created first, so the lists filled below start from this new
            // Assure instead of adding to the previous load's data.
            mCurrentAssure = new Assure();
            // Numeric fields are only parsed when present; a value that is present but not numeric
            // throws NumberFormatException and ends in the catch block below.
            if (!Utils.isNullOrEmpty(response.getPrimitivePropertyAsString("idAssure")))
            {
                mCurrentAssure.setIdAssure(Integer.valueOf(response.getPrimitivePropertyAsString("idAssure")));
            }
            if (!Utils.isNullOrEmpty(response.getPrimitivePropertyAsString("droitsDeConsulation")))
            {
                mCurrentAssure.setDroitsDeConsultation(Integer.valueOf(response.getPrimitivePropertyAsString("droitsDeConsulation")));
            }
            // When absent, tempPassValue falls back to 0, unlike the other numeric fields, which
            // keep whatever default Assure gives them.
            if (!Utils.isNullOrEmpty(response.getPrimitivePropertyAsString("tempPassValue")))
            {
                mCurrentAssure.setTempPassValue(Integer.valueOf(response.getPrimitivePropertyAsString("tempPassValue")));
            }
            else
            {
                mCurrentAssure.setTempPassValue(0);
            }
            // The benefs container holds one child SoapObject per beneficiary, read by position.
            SoapObject benefs = (SoapObject) response.getProperty("benefs");
            if (benefs != null)
            {
                for (int i = 0; i < benefs.getPropertyCount(); i++)
                {
                    SoapObject benefSoap = (SoapObject) benefs.getProperty(i);
                    if (benefSoap != null)
                    {
                        Beneficiaire beneficiaire = new Beneficiaire();
                        String dateNaissance = benefSoap.getPrimitivePropertyAsString("dateNaissance");
                        // Drops the last 11 characters before splitting, so with an 11-character
                        // suffix after "1980-05-12" only the date part remains; a value shorter
                        // than 11 characters throws here and the whole load fails.
                        dateNaissance = dateNaissance.substring(0, dateNaissance.length() - 11);
                        // Rewrites year-month-day as day/month/year, for example "1980-05-12"
                        // becomes "12/05/1980".
                        String[] separated = dateNaissance.split("-");
                        if (separated != null)
                        {
                            if (separated.length >= 3)
                            {
                                String year = separated[0];
                                String month = separated[1];
                                String day = separated[2];
                                dateNaissance = day+"/"+month+"/"+year;
                                beneficiaire.setDateNaissance(dateNaissance);
                            }
                            else
                            {
                                // With fewer than three parts the raw value from the response is
                                // stored, including the part that was cut off above.
                                beneficiaire.setDateNaissance(benefSoap.getPrimitivePropertyAsString("dateNaissance"));
                            }
                        }
                        else
                        {
                            beneficiaire.setDateNaissance(benefSoap.getPrimitivePropertyAsString("dateNaissance"));
                        }

                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // non-empty text gives false.
                        if (!Utils.isNullOrEmpty(benefSoap.getPrimitivePropertyAsString("hasAutreMutuelle")))
                        {
                            beneficiaire.setHasAutreMutuelle(Boolean.valueOf(benefSoap.getPrimitivePropertyAsString("hasAutreMutuelle")));
                        }
                        if (!Utils.isNullOrEmpty(benefSoap.getPrimitivePropertyAsString("hasTeletransmission")))
                        {
                            beneficiaire.setHasTeletransmission(Boolean.valueOf(benefSoap.getPrimitivePropertyAsString("hasTeletransmission")));
                        }
                        if (!Utils.isNullOrEmpty(benefSoap.getPrimitivePropertyAsString("idBenef")))
                        {
                            beneficiaire.setIdBenef(Integer.valueOf(benefSoap.getPrimitivePropertyAsString("idBenef")));
                        }
                        // Fields read without an emptiness check are stored exactly as
                        // getPrimitivePropertyAsString returns them.
                        beneficiaire.setNomBenef(benefSoap.getPrimitivePropertyAsString("nomBenef"));
                        if (!Utils.isNullOrEmpty(benefSoap.getPrimitivePropertyAsString("numSS")))
                        {
                            beneficiaire.setNumSS(benefSoap.getPrimitivePropertyAsString("numSS"));
                        }
                        beneficiaire.setOption(benefSoap.getPrimitivePropertyAsString("option"));
                        beneficiaire.setPrenomBenef(benefSoap.getPrimitivePropertyAsString("prenomBenef"));
                        // The regime code is trimmed and then mapped to a localized label, so the
                        // beneficiary stores display text, not the code; a missing regime makes
                        // trim throw and fails the whole load.
                        String regimeFromWS = benefSoap.getPrimitivePropertyAsString("regime").trim();
                        String regime = getRegimeData(mContext, regimeFromWS);
                        beneficiaire.setRegime(regime);
                        beneficiaire.setTypeBenef(benefSoap.getPrimitivePropertyAsString("typeBenef"));
                        if (!Utils.isNullOrEmpty(benefSoap.getPrimitivePropertyAsString("statutTeletrans")))
                        {
                            beneficiaire.setStatutTeletrans(benefSoap.getPrimitivePropertyAsString("statutTeletrans"));
                        }
                        if (!Utils.isNullOrEmpty(benefSoap.getPrimitivePropertyAsString("motifTeletrans")))
                        {
                            beneficiaire.setMotifTeletrans(benefSoap.getPrimitivePropertyAsString("motifTeletrans"));
                        }
                        if (!Utils.isNullOrEmpty(benefSoap.getPrimitivePropertyAsString("caisseTeletrans")))
                        {
                            beneficiaire.setCaisseTeletrans(benefSoap.getPrimitivePropertyAsString("caisseTeletrans"));
                        }
                        if (!Utils.isNullOrEmpty(benefSoap.getPrimitivePropertyAsString("hidingMotifTeletrans")))
                        {
                            beneficiaire.setHidingMotifTeletrans(Boolean.valueOf(benefSoap.getPrimitivePropertyAsString("hidingMotifTeletrans")));
                        }
                        // Beneficiaries are appended in response order.
                        mCurrentAssure.getBeneficiaires().add(beneficiaire);
                    }
                }
            }
            // Profile fields of the insured person themselves, separate from the beneficiary
            // entries above.
            SoapObject infosProfil = (SoapObject) response.getProperty("leProfil");
            if (infosProfil != null)
            {
                mCurrentAssure.setAdresse1(infosProfil.getPrimitivePropertyAsString("adresse1"));
                mCurrentAssure.setAdresse2(infosProfil.getPrimitivePropertyAsString("adresse2"));
                mCurrentAssure.setAdresse3(infosProfil.getPrimitivePropertyAsString("adresse3"));
                if (!Utils.isNullOrEmpty(infosProfil.getPrimitivePropertyAsString("autreMutuelle")))
                {
                    mCurrentAssure.setAutreMutuelle(Boolean.valueOf(infosProfil.getPrimitivePropertyAsString("autreMutuelle")));
                }
                mCurrentAssure.setCodePostal(infosProfil.getPrimitivePropertyAsString("codePostal"));
                mCurrentAssure.setCollegeBase(infosProfil.getPrimitivePropertyAsString("collegeBase"));
                mCurrentAssure.setCollegeOpt(infosProfil.getPrimitivePropertyAsString("collegeOpt"));
                // Inserting at index i into the new Assure's list keeps the response order; each
                // child is cast to String, so a child of any other type fails the load.
                SoapObject listeCollegeSurco = (SoapObject) infosProfil.getProperty("collegeSurco");
                if (listeCollegeSurco != null)
                {
                    for (int i = 0; i < listeCollegeSurco.getPropertyCount(); i++)
                    {
                        mCurrentAssure.getCollegeSurco().add(i, (String) listeCollegeSurco.getProperty(i));
                    }
                }
                // Unlike the beneficiary date, this one is split without cutting a suffix, so
                // "1980-05-12" becomes "12/05/1980" but any trailing time text stays attached to
                // the day part.
                String dateNaissance = infosProfil.getPrimitivePropertyAsString("dtNaissance");
                String[] separated = dateNaissance.split("-");
                if (separated != null)
                {
                    if (separated.length >= 3)
                    {
                        String year = separated[0];
                        String month = separated[1];
                        String day = separated[2];
                        dateNaissance = day+"/"+month+"/"+year;
                        mCurrentAssure.setDtNaissance(dateNaissance);
                    }
                    else
                    {
                        mCurrentAssure.setDtNaissance(infosProfil.getPrimitivePropertyAsString("dtNaissance"));
                    }
                }
                else
                {
                    mCurrentAssure.setDtNaissance(infosProfil.getPrimitivePropertyAsString("dtNaissance"));
                }
                mCurrentAssure.setEmail(infosProfil.getPrimitivePropertyAsString("email"));
                if (!Utils.isNullOrEmpty(infosProfil.getPrimitivePropertyAsString("genre")))
                {
                    mCurrentAssure.setGenre(Integer.valueOf(infosProfil.getPrimitivePropertyAsString("genre")));
                }
                mCurrentAssure.setNom(infosProfil.getPrimitivePropertyAsString("nom"));
                mCurrentAssure.setOptionBase(infosProfil.getPrimitivePropertyAsString("optionBase"));
                mCurrentAssure.setOptionOpt(infosProfil.getPrimitivePropertyAsString("optionOpt"));
                SoapObject listeOptionSurco = (SoapObject) infosProfil.getProperty("optionSurco");
                if (listeOptionSurco != null)
                {
                    for (int i = 0; i < listeOptionSurco.getPropertyCount(); i++)
                    {
                        mCurrentAssure.getOptionSurco().add(i, (String) listeOptionSurco.getProperty(i));
                    }
                }
                mCurrentAssure.setPrenom(infosProfil.getPrimitivePropertyAsString("prenom"));
                // Same trim and label mapping as for beneficiaries, through getRegimeData.
                String regimeFromWS = infosProfil.getPrimitivePropertyAsString("regime").trim();
                String regime = getRegimeData(mContext, regimeFromWS);
                mCurrentAssure.setRegime(regime);
                if (!Utils.isNullOrEmpty(infosProfil.getPrimitivePropertyAsString("reseau")))
                {
                    mCurrentAssure.setReseau(Integer.valueOf(infosProfil.getPrimitivePropertyAsString("reseau")));
                }
                mCurrentAssure.setTelephoneFixe(infosProfil.getPrimitivePropertyAsString("telephoneFixe"));
                mCurrentAssure.setTelephoneMobile(infosProfil.getPrimitivePropertyAsString("telephoneMobile"));
                if (!Utils.isNullOrEmpty(infosProfil.getPrimitivePropertyAsString("teletransmission")))
                {
                    mCurrentAssure.setTeletransmission(Boolean.valueOf(infosProfil.getPrimitivePropertyAsString("teletransmission")));
                }
                mCurrentAssure.setVille(infosProfil.getPrimitivePropertyAsString("ville"));
                if (!Utils.isNullOrEmpty(infosProfil.getPrimitivePropertyAsString("statutTeletrans")))
                {
                    mCurrentAssure.setStatutTeletrans(infosProfil.getPrimitivePropertyAsString("statutTeletrans"));
                }
                if (!Utils.isNullOrEmpty(infosProfil.getPrimitivePropertyAsString("motifTeletrans")))
                {
                    mCurrentAssure.setMotifTeletrans(infosProfil.getPrimitivePropertyAsString("motifTeletrans"));
                }
                if (!Utils.isNullOrEmpty(infosProfil.getPrimitivePropertyAsString("caisseTeletrans")))
                {
                    mCurrentAssure.setCaisseTeletrans(infosProfil.getPrimitivePropertyAsString("caisseTeletrans"));
                }
                if (!Utils.isNullOrEmpty(infosProfil.getPrimitivePropertyAsString("hidingMotifTeletrans")))
                {
                    mCurrentAssure.setHidingMotifTeletrans(Boolean.valueOf(infosProfil.getPrimitivePropertyAsString("hidingMotifTeletrans")));
                }
            }
            // Contact details for the organisation, stored on the same Assure object.
            SoapObject infosContact = (SoapObject) response.getProperty("infosContact");
            if (infosContact != null)
            {
                mCurrentAssure.setAdrHoraires(infosContact.getPrimitivePropertyAsString("adrHoraires"));
                mCurrentAssure.setAdrLocaux(infosContact.getPrimitivePropertyAsString("adrLocaux"));
                mCurrentAssure.setAdrPostale(infosContact.getPrimitivePropertyAsString("adrPostale"));
                mCurrentAssure.setFaxContact(infosContact.getPrimitivePropertyAsString("faxContact"));
                mCurrentAssure.setHoraires(infosContact.getPrimitivePropertyAsString("horaires"));
                mCurrentAssure.setTelContact(infosContact.getPrimitivePropertyAsString("telContact"));
                mCurrentAssure.setTelHoraires(infosContact.getPrimitivePropertyAsString("telHoraires"));
                // Latitude and longitude are kept as the response's strings; no numeric parsing
                // happens here.
                SoapObject coordGPS = (SoapObject) infosContact.getProperty("coordGPS");
                if (coordGPS != null)
                {
                    Log.d("LAT/LON", "============>"+coordGPS.getPrimitivePropertyAsString("lat")+" / "+coordGPS.getPrimitivePropertyAsString("lon"));
                    mCurrentAssure.setBalooLat(coordGPS.getPrimitivePropertyAsString("lat"));
                    mCurrentAssure.setBalooLon(coordGPS.getPrimitivePropertyAsString("lon"));
                }
                // Each reason adds one label and one email in the same step, so index i of
                // getMotifContacts matches index i of getEmailMotif.
                SoapObject motifsContact = (SoapObject) infosContact.getProperty("motifContacts");
                if (motifsContact != null)
                {
                    for (int i = 0; i < motifsContact.getPropertyCount(); i++)
                    {
                        SoapObject motif = (SoapObject) motifsContact.getProperty(i);
                        if (motif != null)
                        {
                            mCurrentAssure.getMotifContacts().add(motif.getPrimitivePropertyAsString("libelleMotif"));
                            mCurrentAssure.getEmailMotif().add(motif.getPrimitivePropertyAsString("emailMotif"));
                        }
                    }
                }
            }
            // A RIB is only attached when the response contains leRib; otherwise the new Assure
            // keeps whatever default it has.
            SoapObject ribSoap = (SoapObject) response.getProperty("leRib");
            if (ribSoap != null)
            {
                RIB rib = new RIB();
                rib.setIBAN(ribSoap.getPrimitivePropertyAsString("IBAN"));
                rib.setCodeBIC_SWIFT(ribSoap.getPrimitivePropertyAsString("codeBIC_SWIFT"));
                rib.setNomBanque(ribSoap.getPrimitivePropertyAsString("nomBanque"));
                mCurrentAssure.setRib(rib);
            }
            // The menu visibility value is read from the property named mnuVisibilite1 and parsed
            // as an integer.
            if (!Utils.isNullOrEmpty(response.getPrimitivePropertyAsString("mnuVisibilite1")))
            {
                Log.d("VISIBILITE WS", " ===========>"+response.getPrimitivePropertyAsString("mnuVisibilite1"));
                mCurrentAssure.setMnuVisibilite(Integer.valueOf(response.getPrimitivePropertyAsString("mnuVisibilite1")));
            }
            if (!Utils.isNullOrEmpty(response.getPrimitivePropertyAsString("monReseauGeoLoc")))
            {
                Log.d("Nature GEOLOC WS", " ===========>"+response.getPrimitivePropertyAsString("monReseauGeoLoc"));
                mCurrentAssure.setReseauGeoLoc(response.getPrimitivePropertyAsString("monReseauGeoLoc"));
            }
            // Each care nature keeps its numeric id, parsed only when present, together with its
            // label.
            SoapObject natureSoins = (SoapObject) response.getProperty("natSoins");
            if (natureSoins != null)
            {
                for (int i = 0; i < natureSoins.getPropertyCount(); i++)
                {
                    SoapObject natSoinSoap = (SoapObject) natureSoins.getProperty(i);
                    if (natSoinSoap != null)
                    {
                        NatureSoin natSoin = new NatureSoin();
                        if (!Utils.isNullOrEmpty(natSoinSoap.getPrimitivePropertyAsString("idSoin")))
                        {
                            natSoin.setIdSoin(Integer.valueOf(natSoinSoap.getPrimitivePropertyAsString("idSoin")));
                        }
                        natSoin.setLibelleSoin(natSoinSoap.getPrimitivePropertyAsString("libelleSoin"));
                        mCurrentAssure.getNatureSoins().add(natSoin);
                    }
                }
            }
            // Stored as raw text with no check.
            mCurrentAssure.setRetour(response.getPrimitivePropertyAsString("retour"));
            // Reimbursement types follow the same pattern as care natures: an optional id and a
            // label, appended in response order.
            SoapObject typeRembs = (SoapObject) response.getProperty("typeRemboursements");
            if (typeRembs != null)
            {
                for (int i = 0; i < typeRembs.getPropertyCount(); i++)
                {
                    SoapObject rembSoap = (SoapObject) typeRembs.getProperty(i);
                    if (rembSoap != null)
                    {
                        TypeRemboursement typeRemboursement = new TypeRemboursement();
                        if (!Utils.isNullOrEmpty(rembSoap.getPrimitivePropertyAsString("idTypeRemb")))
                        {
                            typeRemboursement.setIdTypeRemb(Integer.valueOf(rembSoap.getPrimitivePropertyAsString("idTypeRemb")));
                        }
                        typeRemboursement.setLibelleTypeRemb(rembSoap.getPrimitivePropertyAsString("libelleTypeRemb"));
                        mCurrentAssure.getTypeRemboursements().add(typeRemboursement);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Null is the failure signal for callers; the exception itself is only printed.
            mCurrentAssure = null;
            e.printStackTrace();
        }
    }

    /**
     * Maps a trimmed regime code to a label from the string resources. It checks five known codes
     * with exact, case-sensitive equals, and any other code, including an empty one, yields the
     * GENERAL label. A null code throws NullPointerException.
     */
    @NonNull
    protected String getRegimeData(Context mContext, String regimeFromWS)
    {
        // GENERAL is the default, so only a match below replaces it.
        String regime = mContext.getString(ERegimeType.GENERAL.getLibelleId());
        if (regimeFromWS.equals(ERegimeType.ALSACE_MOSELLE.getCode()))
        {
            regime = mContext.getString(ERegimeType.ALSACE_MOSELLE.getLibelleId());
        } else if (regimeFromWS.equals(ERegimeType.EXPATRIE.getCode()))
        {
            regime = mContext.getString(ERegimeType.EXPATRIE.getLibelleId());
        } else if (regimeFromWS.equals(ERegimeType.MONEGASQUE.getCode()))
        {
            regime = mContext.getString(ERegimeType.MONEGASQUE.getLibelleId());
        } else if (regimeFromWS.equals(ERegimeType.CFE.getCode()))
        {
            regime = mContext.getString(ERegimeType.CFE.getLibelleId());
        } else if (regimeFromWS.equals(ERegimeType.DIVERS.getCode()))
        {
            regime = mContext.getString(ERegimeType.DIVERS.getLibelleId());
        }
        return regime;
    }

    /**
     * Replaces the third-party list with the entries under "tiers". Parsing exceptions are not
     * caught here. They reach the caller and leave the list holding only the entries added before
     * the failure.
     */
    public void populateTiers(SoapObject response)
    {
        // Clearing first means an absent "tiers" property leaves the list empty rather than stale.
        mTiers.clear();
        SoapObject tiers = (SoapObject) response.getProperty("tiers");
        if (tiers != null)
        {
            for (int i = 0; i < tiers.getPropertyCount(); i++)
            {
                SoapObject tiersSoap = (SoapObject) tiers.getProperty(i);
                if (tiersSoap != null)
                {
                    Tiers currentTiers = new Tiers();
                    SoapObject adresse = (SoapObject) tiersSoap.getProperty("adresse");
                    if (adresse != null)
                    {
                        currentTiers.setAdresse1(adresse.getPrimitivePropertyAsString("ligne1"));
                        currentTiers.setAdresse2(adresse.getPrimitivePropertyAsString("ligne2"));
                        currentTiers.setAdresse3(adresse.getPrimitivePropertyAsString("ligne3"));
                        currentTiers.setAdresse4(adresse.getPrimitivePropertyAsString("ligne4"));
                        currentTiers.setAdresse5(adresse.getPrimitivePropertyAsString("ligne5"));
                        currentTiers.setCodePostal(adresse.getPrimitivePropertyAsString("codePostal"));
                        currentTiers.setVille(adresse.getPrimitivePropertyAsString("ville"));
                    }
                    // Coordinates, altitude included, are stored as strings exactly as received.
                    SoapObject coordGPS = (SoapObject) tiersSoap.getProperty("coordGPS");
                    if (coordGPS != null)
                    {
                        currentTiers.setAlt(coordGPS.getPrimitivePropertyAsString("alt"));
                        currentTiers.setLat(coordGPS.getPrimitivePropertyAsString("lat"));
                        currentTiers.setLon(coordGPS.getPrimitivePropertyAsString("lon"));
                    }
                    // Every space is removed from the name, not only leading and trailing ones, so
                    // "DUPONT MARTIN" becomes "DUPONTMARTIN"; a missing name throws here.
                    String nom = tiersSoap.getPrimitivePropertyAsString("nom").replace(" ", "");
                    currentTiers.setNom(nom);
                    currentTiers.setTelephone(tiersSoap.getPrimitivePropertyAsString("telephone"));
                    mTiers.add(currentTiers);
                }
            }
        }
    }

    /**
     * Replaces the practitioner list from "praticiens", whose entries are flat rather than nested.
     * Exceptions reach the caller, as in populateTiers.
     */
    public void populateTiersItelis(SoapObject response)
    {
        mTiersItelis.clear();
        SoapObject tiers = (SoapObject) response.getProperty("praticiens");
        if (tiers != null)
        {
            for (int i = 0; i < tiers.getPropertyCount(); i++)
            {
                SoapObject tiersSoap = (SoapObject) tiers.getProperty(i);
                if (tiersSoap != null)
                {
                    TiersItelis currentTiers = new TiersItelis();
                    currentTiers.setAdresse1(tiersSoap.getPrimitivePropertyAsString("adresse_1"));
                    currentTiers.setAdresse2(tiersSoap.getPrimitivePropertyAsString("adresse_2"));
                    currentTiers.setAdresse3(tiersSoap.getPrimitivePropertyAsString("adresse_3"));
                    currentTiers.setCodePostal(tiersSoap.getPrimitivePropertyAsString("code_postal"));
                    currentTiers.setVille(tiersSoap.getPrimitivePropertyAsString("ville"));
                    currentTiers.setLat(tiersSoap.getPrimitivePropertyAsString("latitude"));
                    currentTiers.setLon(tiersSoap.getPrimitivePropertyAsString("longitude"));
                    // As in populateTiers, every space is removed from the name and the first
                    // name, and a missing value throws.
                    String nom = tiersSoap.getPrimitivePropertyAsString("nom").replace(" ", "");
                    currentTiers.setNom(nom);
                    String prenom = tiersSoap.getPrimitivePropertyAsString("prenom").replace(" ", "");
                    currentTiers.setPrenom(prenom);
                    currentTiers.setTelephone(tiersSoap.getPrimitivePropertyAsString("telephone"));
                    currentTiers.setDistance(tiersSoap.getPrimitivePropertyAsString("distance"));
                    currentTiers.setEnseigne(tiersSoap.getPrimitivePropertyAsString("enseigne"));
                    currentTiers.setFax(tiersSoap.getPrimitivePropertyAsString("fax"));
                    currentTiers.setCategorie(tiersSoap.getPrimitivePropertyAsString("categorie"));
                    currentTiers.setSsCategorie(tiersSoap.getPrimitivePropertyAsString("sous_categories"));
                    currentTiers.setRSociale(tiersSoap.getPrimitivePropertyAsString("raison_sociale"));
                    mTiersItelis.add(currentTiers);
                }
            }
        }
    }

    /**
     * Fills reimbursements from a raw Vector of SoapObjects and then reorders them. Numbers are
     * parsed without emptiness checks, so a missing or malformed amount throws to the caller. The
     * list then holds the entries read so far, still unsorted.
     */
    @SuppressWarnings("rawtypes")
    public void populateRemboursements(Vector vector)
    {
        // Clearing first also means an empty Vector leaves an empty list.
        mRemboursements.clear();
        for (int i = 0; i < vector.size(); i++)
        {
            // Unlike the SoapObject overload, entries here are not null-checked, so a null element
            // throws on the next line.
            SoapObject soapRemb = (SoapObject) vector.get(i);
            Remboursement remboursement = new Remboursement();
            remboursement.setDtReglement(soapRemb.getPrimitivePropertyAsString("dtRemb"));
            remboursement.setDtSoin(soapRemb.getPrimitivePropertyAsString("dtSoin"));
            // Amounts go through Double.valueOf and ids through Integer.valueOf, so values like
            // "12.5" and "3" are fine but an empty string throws NumberFormatException.
            remboursement.setIdPersonne(Integer.valueOf(soapRemb.getPrimitivePropertyAsString("idPersonne")));
            remboursement.setMtFraisReel(Double.valueOf(soapRemb.getPrimitivePropertyAsString("mtFraisReel")));
            remboursement.setMtRembstMutuelle(Double.valueOf(soapRemb.getPrimitivePropertyAsString("mtRembstMutuelle")));
            remboursement.setMtRembstSecu(Double.valueOf(soapRemb.getPrimitivePropertyAsString("mtRembstSecu")));
            remboursement.setMtRembstSurcomp(Double.valueOf(soapRemb.getPrimitivePropertyAsString("mtRembstSurcomp")));
            remboursement.setNatureSoins(Integer.valueOf(soapRemb.getPrimitivePropertyAsString("natureSoins")));
            remboursement.setTiers(soapRemb.getPrimitivePropertyAsString("tiers"));
            // Type 0 is only used when the tiers text is exactly "Assuré", with the accent and
            // matching case; every other value, including the empty string, becomes type 1.
            if (remboursement.getTiers().equals("Assuré"))
            {
                remboursement.setType(0);
            } else
            {
                remboursement.setType(1);
            }
            remboursement.setTxRembst(Double.valueOf(soapRemb.getPrimitivePropertyAsString("txRembst")));
            mRemboursements.add(remboursement);
        }
        // Reorders the finished list so type 1 entries come before type 0 entries.
        sortRemboursements();
    }

    /**
     * Same parsing as the Vector overload, but it reads entries from the "rembs" container and
     * skips null children.
     */
    public void populateRemboursements(SoapObject response)
    {
        mRemboursements.clear();
        SoapObject rembs = (SoapObject) response.getProperty("rembs");
        // When "rembs" is absent the list stays empty after the clear above, and no sort is
        // needed.
        if (rembs != null)
        {
            for (int i = 0; i < rembs.getPropertyCount(); i++)
            {
                SoapObject soapRemb = (SoapObject) rembs.getProperty(i);
                if (soapRemb != null)
                {
                    Remboursement remboursement = new Remboursement();
                    remboursement.setDtReglement(soapRemb.getPrimitivePropertyAsString("dtRemb"));
                    remboursement.setDtSoin(soapRemb.getPrimitivePropertyAsString("dtSoin"));
                    remboursement.setIdPersonne(Integer.valueOf(soapRemb.getPrimitivePropertyAsString("idPersonne")));
                    remboursement.setMtFraisReel(Double.valueOf(soapRemb.getPrimitivePropertyAsString("mtFraisReel")));
                    remboursement.setMtRembstMutuelle(Double.valueOf(soapRemb.getPrimitivePropertyAsString("mtRembstMutuelle")));
                    remboursement.setMtRembstSecu(Double.valueOf(soapRemb.getPrimitivePropertyAsString("mtRembstSecu")));
                    remboursement.setMtRembstSurcomp(Double.valueOf(soapRemb.getPrimitivePropertyAsString("mtRembstSurcomp")));
                    remboursement.setNatureSoins(Integer.valueOf(soapRemb.getPrimitivePropertyAsString("natureSoins")));
                    remboursement.setTiers(soapRemb.getPrimitivePropertyAsString("tiers"));
                    if (remboursement.getTiers().equals("Assuré"))
                    {
                        remboursement.setType(0);
                    } else
                    {
                        remboursement.setType(1);
                    }
                    remboursement.setTxRembst(Double.valueOf(soapRemb.getPrimitivePropertyAsString("txRembst")));
                    mRemboursements.add(remboursement);
                }
            }
            // Runs once after the loop, on the complete list.
            sortRemboursements();
        }
    }

    /**
     * Rebuilds the two parallel FAQ lists from a Vector of question/answer objects.
     */
    @SuppressWarnings("rawtypes")
    public void populateFAQ(Vector vector)
    {
        // Both lists are cleared together so their indexes stay aligned.
        mQuestionsFAQ.clear();
        mReponsesFAQ.clear();
        for (int i = 0; i < vector.size(); i++)
        {
            SoapObject soapFAQ = (SoapObject) vector.get(i);
            // A null entry is skipped in both lists at once, so the pairing by index is kept.
            if (soapFAQ != null)
            {
                mQuestionsFAQ.add(soapFAQ.getPrimitivePropertyAsString("question"));
                mReponsesFAQ.add(soapFAQ.getPrimitivePropertyAsString("reponse"));
            }
        }
    }

    /**
     * Rebuilds statements from a Vector and sorts them newest year first. Year and month must be
     * numeric, or the parse throws to the caller and the list is left unsorted.
     */
    @SuppressWarnings("rawtypes")
    public void populateDecomptes(Vector vector)
    {
        mDecomptes.clear();
        for (int i = 0; i < vector.size(); i++)
        {
            SoapObject soapDecompte = (SoapObject) vector.get(i);
            if (soapDecompte != null)
            {
                Decompte decompte = new Decompte();
                // A missing or non-numeric year or month throws here.
                decompte.setAnnee(Integer.valueOf(soapDecompte.getPrimitivePropertyAsString("annee")));
                decompte.setMois(Integer.valueOf(soapDecompte.getPrimitivePropertyAsString("mois")));
                decompte.setEdited(Boolean.valueOf(soapDecompte.getPrimitivePropertyAsString("edited")));
                decompte.setUri(soapDecompte.getPrimitivePropertyAsString("uri"));
                decompte.setFileName(soapDecompte.getPrimitivePropertyAsString("fileName"));
                mDecomptes.add(decompte);
            }
        }
        // Sorts only after every entry has been added.
        sortDecomptes();
    }

    /**
     * Rebuilds the card list from "cartesTP"; every card gets the single document URI read from
     * the top level of the response.
     */
    public void populateCartesTP(SoapObject response)
    {
        mCartesTP.clear();
        // The URI is read once, before the loop, and shared by all cards.
        String pdfURI = response.getPrimitivePropertyAsString("URI");
        SoapObject cartes = (SoapObject) response.getProperty("cartesTP");
        if(cartes != null)
        {
            for (int i = 0; i < cartes.getPropertyCount(); i++)
            {
                SoapObject soapCarte = (SoapObject) cartes.getProperty(i);
                if (soapCarte != null)
                {
                    CarteTp carte = new CarteTp();
                    carte.setIdCarte(soapCarte.getPrimitivePropertyAsString("idCarte"));
                    String nbEditionStr = soapCarte.getPrimitivePropertyAsString("nbEdition");
                    int nbEdition = 0;
                    // A missing or empty count also keeps the default of 0.
                    if (nbEditionStr != null && !nbEditionStr.isEmpty()) {
                        try {
                            nbEdition = Integer.parseInt(nbEditionStr);
                        } catch (NumberFormatException e) {
                            // malformed value: keep 0
                        }
                    }
                    carte.setNbEdition(nbEdition);
                    // The same URI string goes to every card built in this call.
                    carte.setURI(pdfURI);
                    carte.setDestCarte(soapCarte.getPrimitivePropertyAsString("destCarte"));
                    mCartesTP.add(carte);
                }
            }
        }
    }

    /**
     * Reorders mRemboursements so all type 1 entries come first and all type 0 entries after them,
     * keeping their original relative order. For example [A0, B1, C0, D1] becomes [B1, D1, A0,
     * C0]. Any type other than 1 lands in the second group.
     */
    private void sortRemboursements()
    {
        ArrayList<Remboursement> rembAssure = new ArrayList<Remboursement>();
        ArrayList<Remboursement> rembPro = new ArrayList<Remboursement>();
        // A single pass splits the entries into two temporary lists, so the result keeps each
        // group's original order.
        for (int i = 0; i < mRemboursements.size(); i++)
        {
            if (mRemboursements.get(i).getType() == 1)
            {
                rembPro.add(mRemboursements.get(i));
            } else
            {
                rembAssure.add(mRemboursements.get(i));
            }
        }
        // The same list object is refilled rather than replaced, so references already handed out
        // by getRemboursements see the new order.
        mRemboursements.clear();
        mRemboursements.addAll(rembPro);
        mRemboursements.addAll(rembAssure);
    }

    /**
     * Sorts statements by year, newest first, without comparing months. Collections.sort is
     * stable, so statements with the same year keep their load order. For example years 2019,
     * 2021, 2020 become 2021, 2020, 2019.
     */
    private void sortDecomptes()
    {
        Collections.sort(mDecomptes, new Comparator<Decompte>()
        {

            @Override
            public int compare(Decompte d1, Decompte d2)
            {
                // Returns d2 minus d1, which puts larger years first; for realistic year values
                // the subtraction cannot overflow.
                return d2.getAnnee() - d1.getAnnee();
            }
        });
    }

    /**
     * May return an empty Assure before any load, or null after a failed populateAssure.
     */
    public Assure getmCurrentAssure()
    {
        return mCurrentAssure;
    }

    public void setmCurrentAssure(Assure mCurrentAssure)
    {
        this.mCurrentAssure = mCurrentAssure;
    }

    /**
     * Reads the same field as getmUserLatitude; the two accessor pairs are interchangeable.
     */
    public double getUserLatitude()
    {
        return mUserLatitude;
    }

    public void setUserLatitude(double userLatitude)
    {
        mUserLatitude = userLatitude;
    }

    /**
     * Reads the same field as getmUserLongitude.
     */
    public double getUserLongitude()
    {
        return mUserLongitude;
    }

    public void setUserLongitude(double userLongitude)
    {
        mUserLongitude = userLongitude;
    }

    /**
     * Returns the live list, not a copy, so the next populateTiers call clears and refills what
     * the caller holds.
     */
    public ArrayList<Tiers> getTiers()
    {
        return mTiers;
    }

    /**
     * Replaces the list reference; a later populateTiersItelis then clears and fills the list
     * passed in here.
     */
    public void setTiersItelis(ArrayList<TiersItelis> tiers)
    {
        mTiersItelis = tiers;
    }

    public ArrayList<TiersItelis> getTiersItelis()
    {
        return mTiersItelis;
    }

    /**
     * Same field as setmTiers; a later populateTiers clears and refills the list passed in.
     */
    public void setTiers(ArrayList<Tiers> tiers)
    {
        mTiers = tiers;
    }

    /**
     * Returns the live list, already ordered type 1 first after a complete load.
     */
    public ArrayList<Remboursement> getRemboursements()
    {
        return mRemboursements;
    }

    /**
     * Replaces the reference without sorting; order is only imposed by the populate methods.
     */
    public void setRemboursements(ArrayList<Remboursement> remboursements)
    {
        mRemboursements = remboursements;
    }

    public Remboursement getCurrentRemboursement()
    {
        return mCurrentRemboursement;
    }

    public void setCurrentRemboursement(Remboursement currentRemboursement)
    {
        this.mCurrentRemboursement = currentRemboursement;
    }

    /**
     * Live list, index-aligned with getReponsesFAQ.
     */
    public ArrayList<String> getQuestionsFAQ()
    {
        return mQuestionsFAQ;
    }

    /**
     * Replacing only one of the two FAQ lists can break the pairing by index until the next
     * populateFAQ.
     */
    public void setQuestionsFAQ(ArrayList<String> questionsFAQ)
    {
        this.mQuestionsFAQ = questionsFAQ;
    }

    public ArrayList<String> getReponsesFAQ()
    {
        return mReponsesFAQ;
    }

    public void setReponsesFAQ(ArrayList<String> reponsesFAQ)
    {
        this.mReponsesFAQ = reponsesFAQ;
    }

    /**
     * Duplicate accessor over mUserLatitude, matching getUserLatitude.
     */
    public double getmUserLatitude()
    {
        return mUserLatitude;
    }

    public void setmUserLatitude(double mUserLatitude)
    {
        this.mUserLatitude = mUserLatitude;
    }

    public double getmUserLongitude()
    {
        return mUserLongitude;
    }

    public void setmUserLongitude(double mUserLongitude)
    {
        this.mUserLongitude = mUserLongitude;
    }

    /**
     * Same live list as getTiers.
     */
    public ArrayList<Tiers> getmTiers()
    {
        return mTiers;
    }

    public void setmTiers(ArrayList<Tiers> mTiers)
    {
        this.mTiers = mTiers;
    }

    public ArrayList<Remboursement> getmRemboursements()
    {
        return mRemboursements;
    }

    public void setmRemboursements(ArrayList<Remboursement> mRemboursements)
    {
        this.mRemboursements = mRemboursements;
    }

    public Remboursement getmCurrentRemboursement()
    {
        return mCurrentRemboursement;
    }

    public void setmCurrentRemboursement(Remboursement mCurrentRemboursement)
    {
        this.mCurrentRemboursement = mCurrentRemboursement;
    }

    public ArrayList<String> getmQuestionsFAQ()
    {
        return mQuestionsFAQ;
    }

    public void setmQuestionsFAQ(ArrayList<String> mQuestionsFAQ)
    {
        this.mQuestionsFAQ = mQuestionsFAQ;
    }

    public ArrayList<String> getmReponsesFAQ()
    {
        return mReponsesFAQ;
    }

    public void setmReponsesFAQ(ArrayList<String> mReponsesFAQ)
    {
        this.mReponsesFAQ = mReponsesFAQ;
    }

    /**
     * Live list, sorted newest year first after populateDecomptes.
     */
    public ArrayList<Decompte> getmDecomptes()
    {
        return mDecomptes;
    }

    public void setmDecomptes(ArrayList<Decompte> mDecomptes)
    {
        this.mDecomptes = mDecomptes;
    }

    /**
     * Live list; all cards from one load share a single URI.
     */
    public ArrayList<CarteTp> getmCartesTP()
    {
        return mCartesTP;
    }

    public void setmCartesTP(ArrayList<CarteTp> mCartesTP)
    {
        this.mCartesTP = mCartesTP;
    }

    /**
     * Simple flag accessor; this class attaches no logic to the value.
     */
    public boolean isGarantiesSlected()
    {
        return isGarantiesSlected;
    }

    public void setGarantiesSlected(boolean isGarantiesSlected)
    {
        this.isGarantiesSlected = isGarantiesSlected;
    }

    public String getCurrentItemToEdit()
    {
        return mCurrentItemToEdit;
    }

    public void setCurrentItemToEdit(String currentItemToEdit)
    {
        this.mCurrentItemToEdit = currentItemToEdit;
    }

    public String getCurrentEditedValue()
    {
        return mCurrentEditedValue;
    }

    public void setCurrentEditedValue(String currentEditedValue)
    {
        this.mCurrentEditedValue = currentEditedValue;
    }

    public String getCurrentOldValueToEdit()
    {
        return mCurrentOldValueToEdit;
    }

    public void setCurrentOldValueToEdit(String currentOldValueToEdit)
    {
        this.mCurrentOldValueToEdit = currentOldValueToEdit;
    }

    public String getCurrentTag()
    {
        return mCurrentTag;
    }

    public void setCurrentTag(String currentTag)
    {
        this.mCurrentTag = currentTag;
    }

    public int getCurrentEditMode()
    {
        return mCurrentEditMode;
    }

    public void setCurrentEditMode(int currentEditMode)
    {
        this.mCurrentEditMode = currentEditMode;
    }

    /**
     * Returns whatever setmCurrentDecompte stored last, or null if it was never set.
     */
    public Decompte getCurrentDecompte()
    {
        return mCurrentDecompte;
    }

    public void setmCurrentDecompte(Decompte currentDecompte)
    {
        this.mCurrentDecompte = currentDecompte;
    }

    public String getCurrentEditedvalueBis()
    {
        return mCurrentEditedvalueBis;
    }

    public void setCurrentEditedvalueBis(String currentEditedvalueBis)
    {
        this.mCurrentEditedvalueBis = currentEditedvalueBis;
    }

    /**
     * Returns the stored value unchanged, 0 until the setter runs.
     */
    public long getCurrentTimePaused()
    {
        return mCurrentTimePaused;
    }

    public void setCurrentTimePaused(long currentTimePaused)
    {
        this.mCurrentTimePaused = currentTimePaused;
    }

    /**
     * Returns the stored flag, false until setOnDisconnectAction is called.
     */
    public boolean isOnDisconnectAction()
    {
        return isOnDisconnectAction;
    }

    public void setOnDisconnectAction(boolean isOnDisconnectAction)
    {
        this.isOnDisconnectAction = isOnDisconnectAction;
    }
}
