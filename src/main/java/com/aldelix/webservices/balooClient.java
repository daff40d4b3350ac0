/*
 * Builds SOAP 1.1 requests for a remote extranet web service and runs each on a background thread.
 * Each public method packs its arguments into a list of named properties, which are strings except
 * for one SoapCoord value, and hands the list, an operation name and a SOAP action to a new
 * SoapCallAsyncTask. The task sends the request through HttpTransportSE and branches on the
 * operation name to read the response, storing parsed data either in DataManager or in its own
 * fields. Back on the main thread it calls one OnFinishClientListener overload, chosen by
 * operation. The shared instance holds only constants, so all per-call state lives in its task.
 */
package com.aldelix.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.aldelix.data.DataManager;
import com.aldelix.model.Assure;
import com.aldelix.model.ResumeGarantie;
import com.aldelix.model.SoapCoord;
import com.smartapp.utils.Utils;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Client SOAP Baloo extranet webservice
 *
 */
public class balooClient {
    /**
     * The server's address comes from the system property baloo.server.
     */
    private static final String SERVER_URL = System.getProperty("baloo.server", "https://api.insurer.example");
    private static final String MAIN_REQUEST_URL = SERVER_URL + "/WS_MobileAssures_PROD/services/ExtranetAssureWS";
    /**
     * The trailing slash lets each SOAP action be built as NAMESPACE plus the method name, for
     * example ".../ExtranetAssureWS/getAuthentification". The same string is also the XML
     * namespace of every request element.
     */
    private static final String NAMESPACE = MAIN_REQUEST_URL + "/";
    /**
     * Base of the REST endpoints, public so other classes can build URLs from it. The SOAP calls
     * in this class all go to MAIN_REQUEST_URL instead.
     */
    public static final String API_URL = SERVER_URL + "/api";
    /**
     * Built by appending the upload path to API_URL, so it follows any change of the baloo.server
     * property.
     */
    public static final String UPLOAD_MULTIPLE_FILE_TO_ADHERENT_FMS = API_URL + "/fileserviceRAPI/uploadMultipleFileToAdherentFMS";

    // METHOD NAMES
    private static final String METHOD_GET_AUTHENTIFICATION = "getAuthentification";
    /**
     * Each METHOD_ constant does two jobs: it names the request element and it is the key
     * SoapCallAsyncTask compares against to pick a response branch and a callback overload. Each
     * SOAP_ constant is the matching action header, so every pair must change together.
     */
    private static final String SOAP_GET_AUTHENTIFICATION = NAMESPACE + METHOD_GET_AUTHENTIFICATION;

    private static final String METHOD_UPDATE_REQUIRED_INFORMATIONS = "updateRequiredInformations";
    private static final String SOAP_UPDATE_REQUIRED_INFORMATIONS = NAMESPACE + METHOD_UPDATE_REQUIRED_INFORMATIONS;

    private static final String METHOD_SET_NEW_ACCOUNT = "setNouveauCompte";
    private static final String SOAP_SET_NEW_ACCOUNT = NAMESPACE + METHOD_SET_NEW_ACCOUNT;

    private static final String METHOD_GET_REMBOURSEMENTS = "getRemboursements";
    private static final String SOAP_GET_REMBOURSEMENTS = NAMESPACE + METHOD_GET_REMBOURSEMENTS;

    private static final String METHOD_SET_PUSH_TOKEN = "setPushToken";
    private static final String SOAP_SET_PUSH_TOKEN = NAMESPACE + METHOD_SET_PUSH_TOKEN;

    private static final String METHOD_GET_LISTE_VILLES_FROM_CP = "getListeVillesFromCP";
    private static final String SOAP_GET_LISTE_VILLES_FROM_CP = NAMESPACE + METHOD_GET_LISTE_VILLES_FROM_CP;

    private static final String METHOD_GET_MENTIONS_LEGALES = "getMentionsLegales";
    private static final String SOAP_GET_MENTIONS_LEGALES = NAMESPACE + METHOD_GET_MENTIONS_LEGALES;

    private static final String METHOD_GET_GEOLOC_ADDR = "getGeoLocalisationAddr";
    private static final String SOAP_GET_GEOLOC_ADDR = NAMESPACE + METHOD_GET_GEOLOC_ADDR;

    private static final String METHOD_GET_GPS_ADRESSE = "getGPSAdresse";
    private static final String SOAP_GET_GPS_ADRESSE = NAMESPACE + METHOD_GET_GPS_ADRESSE;

    private static final String METHOD_GET_DERNIER_REMBOURSEMENTS = "getDernierRemboursements";
    private static final String SOAP_GET_DERNIER_REMBOURSEMENTS = NAMESPACE + METHOD_GET_DERNIER_REMBOURSEMENTS;

    private static final String METHOD_GET_TOP_FAQ = "getTopFAQ";
    private static final String SOAP_GET_TOP_FAQ = NAMESPACE + METHOD_GET_TOP_FAQ;

    private static final String METHOD_GET_LISTE_DECOMPTES = "getListeDecomptes";
    private static final String SOAP_GET_LIST_DECOMPTES = NAMESPACE + METHOD_GET_LISTE_DECOMPTES;

    private static final String METHOD_SET_COORDONNEES = "setCoordonnees";
    private static final String SOAP_SET_COORDONNEES = NAMESPACE + METHOD_SET_COORDONNEES;

    private static final String METHOD_GET_LISTE_ATTESTATION_TP = "getListeAttestationTP";
    private static final String SOAP_GET_LISTE_ATTESTATION_TP = NAMESPACE + METHOD_GET_LISTE_ATTESTATION_TP;

    private static final String METHOD_GET_NOTIFICATIONS = "getNotifications";
    private static final String SOAP_GET_NOTIFICATIONS = NAMESPACE + METHOD_GET_NOTIFICATIONS;

    private static final String METHOD_SET_NOTIFICATIONS = "setNotifications";
    private static final String SOAP_SET_NOTIFICATIONS = NAMESPACE + METHOD_SET_NOTIFICATIONS;

    private static final String METHOD_SET_EMAIL_BALOO2 = "setEmailBaloo2";
    private static final String SOAP_SET_EMAIL_BALOO2 = NAMESPACE + METHOD_SET_EMAIL_BALOO2;

    private static final String METHOD_GET_RESUME_GARANTIE = "getResumeGarantie";
    private static final String SOAP_GET_RESUME_GARANTIE = NAMESPACE + METHOD_GET_RESUME_GARANTIE;

    private static final String METHOD_SET_SEND_CARTE_TP = "setSendCarteTP";
    private static final String SOAP_SET_SEND_CARTE_TP = NAMESPACE + METHOD_SET_SEND_CARTE_TP;

    /**
     * The wire name sent and matched on is the string value, not the constant's identifier.
     */
    private static final String METHOD_GET_PRO_ITELIS = "getGeoLocationOpticWithLocation";
    private static final String SOAP_GET_PRO_ITELIS = NAMESPACE + METHOD_GET_PRO_ITELIS;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static balooClient mInstance;

    private balooClient() {
        super();
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static balooClient getInstance() {
        if (mInstance == null)
            mInstance = new balooClient();
        return mInstance;
    }

    /**
     * On success the task fills DataManager's current Assure from the response, stores the
     * password that was sent, and passes the extranet URL from infosContact as the message. On
     * failure the message is the server's "retour" text.
     */
    public void getAuthentificationWithSoap(Context context, String pLogin, String pPassword, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        // Properties are appended in call order, and that order becomes the order of the child
        // elements in the request body.
        addPropoertyToList("login", pLogin, properties);
        addPropoertyToList("password", pPassword, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_AUTHENTIFICATION, SOAP_GET_AUTHENTIFICATION);
        asyncTask.execute();
    }

    /**
     * A LinkedList works here because addPropoertyToList and the task accept any List. The server
     * answers with plain text: the callback receives that text as the message, and success holds
     * only when the text is exactly "OK".
     */
    public void updateRequiredInformations(final Context context, String pIdAssure, String pOldPswd, String pPswd, String pEmail, String pNom, String pCiv, final OnFinishClientListener onFinish) {

        List<PropertyInfo> properties = new LinkedList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);
        addPropoertyToList("oldPassword", pOldPswd, properties);
        addPropoertyToList("newPassword", pPswd, properties);
        addPropoertyToList("emailAssure", pEmail, properties);
        addPropoertyToList("nomAssure", pNom, properties);
        addPropoertyToList("civiliteAssure", pCiv, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_UPDATE_REQUIRED_INFORMATIONS, SOAP_UPDATE_REQUIRED_INFORMATIONS);
        asyncTask.execute();
    }

    /**
     * Success follows the response's "ok" field. On failure the server's "retour" text is passed
     * to the callback.
     */
    public void setNewAccountWithSoap(Context context, String pNumSS, String pDtnaissance, String pNom, String pPrenom, String pMdp, String pNumPortable, String pEmail, String pIdQuestion, String pReponse, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("numSS", pNumSS, properties);
        addPropoertyToList("dtNaissance", pDtnaissance, properties);
        addPropoertyToList("nom", pNom, properties);
        addPropoertyToList("prenom", pPrenom, properties);
        addPropoertyToList("password", pMdp, properties);
        addPropoertyToList("telMobile", pNumPortable, properties);
        addPropoertyToList("email", pEmail, properties);
        addPropoertyToList("idQuestion", pIdQuestion, properties);
        addPropoertyToList("reponseSecrete", pReponse, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_SET_NEW_ACCOUNT, SOAP_SET_NEW_ACCOUNT);
        asyncTask.execute();
    }

    /**
     * The callback receives only a boolean. The parsed reimbursements go into DataManager through
     * populateRemboursements, so callers read them from there once the callback fires.
     */
    public void getRemboursements(Context context, String pIdAssure, String pTypeSortie, String pIdBeneficiaire, String pIdSoins, String pIdTypeRemboursement, String pDtDeb, String pDtFin, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);
        addPropoertyToList("typeSortie", pTypeSortie, properties);
        addPropoertyToList("idBeneficiaire", pIdBeneficiaire, properties);
        addPropoertyToList("idSoins", pIdSoins, properties);
        addPropoertyToList("idTypeRemboursement", pIdTypeRemboursement, properties);
        addPropoertyToList("dtD", pDtDeb, properties);
        addPropoertyToList("dtF", pDtFin, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_REMBOURSEMENTS, SOAP_GET_REMBOURSEMENTS);
        asyncTask.execute();
    }

    /**
     * typeDevice is fixed at "1" for every call from this client. The result is read from the "ok"
     * field, with "retour" as the failure message.
     */
    public void setPushToken(Context context, String pIdAssure, String pPushToken, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);
        addPropoertyToList("token", pPushToken, properties);
        addPropoertyToList("typeDevice", "1", properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_SET_PUSH_TOKEN, SOAP_SET_PUSH_TOKEN);
        asyncTask.execute();
    }

    /**
     * The response is handed back to the caller as a raw Vector through the Vector overload,
     * without passing through DataManager. On failure that Vector may be null.
     */
    public void getListevillesFromCp(Context context, String pCp, OnFinishClientListener onFinish) {
        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("cp", pCp, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_LISTE_VILLES_FROM_CP, SOAP_GET_LISTE_VILLES_FROM_CP);
        asyncTask.execute();
    }

    /**
     * The response is stored through DataManager.populateTiersItelis, and the callback uses the
     * (boolean, String) overload. Callers read the results from DataManager.
     */
    public void getProItelis(Context context, String reseau, String idAssure, String cp, String lat, String lng, String typePresta, OnFinishClientListener onFinish) {
        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
        addPropoertyToList("reseau", reseau, properties);
        addPropoertyToList("idAssure", idAssure, properties);
        addPropoertyToList("cp", cp, properties);
        addPropoertyToList("latitude", lat, properties);
        addPropoertyToList("longitude", lng, properties);
        addPropoertyToList("typePresta", typePresta, properties);
        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_PRO_ITELIS, SOAP_GET_PRO_ITELIS);
        asyncTask.execute();
    }

    /**
     * The properties are built by hand because coordGPS carries a SoapCoord object rather than a
     * string. Only a boolean reaches the callback; the parsed result goes to
     * DataManager.populateTiers.
     */
    public void getAdressPro(Context context, String cp, String ville, String categoryPro, String lat, String lng, OnFinishClientListener onFinish) {
        Log.d("LATITUDE", "==========>" + lat);
        Log.d("LONGITUDE", "===========>" + lng);
        // The property type is set to the object's runtime class, not STRING_CLASS, so the
        // serializer treats the value as a SoapCoord and not as text.
        SoapCoord coord = new SoapCoord(lat, lng);
        PropertyInfo propCoord = new PropertyInfo();
        propCoord.setType(coord.getClass());
        propCoord.setName("coordGPS");
        propCoord.setValue(coord);

        PropertyInfo propCp = new PropertyInfo();
        propCp.setType(PropertyInfo.STRING_CLASS);
        propCp.setName("cp");
        propCp.setValue(cp);

        PropertyInfo propVille = new PropertyInfo();
        propVille.setType(PropertyInfo.STRING_CLASS);
        propVille.setName("ville");
        propVille.setValue(ville);

        PropertyInfo propCat = new PropertyInfo();
        propCat.setType(PropertyInfo.STRING_CLASS);
        propCat.setName("idCategPro");
        propCat.setValue(categoryPro);

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
        // The add order sets the element order in the body: cp, ville, coordGPS, idCategPro. This
        // differs from the order of the method's parameters.
        properties.add(propCp);
        properties.add(propVille);
        properties.add(propCoord);
        properties.add(propCat);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_GPS_ADRESSE, SOAP_GET_GPS_ADRESSE);
        asyncTask.execute();
    }

    /**
     * topX is sent as a string. The response is read as a Vector and passed to the Vector form of
     * populateRemboursements.
     */
    public void getDernierRemboursements(Context context, String pIdAssure, String pTopX, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);
        addPropoertyToList("topX", pTopX, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_DERNIER_REMBOURSEMENTS, SOAP_GET_DERNIER_REMBOURSEMENTS);
        asyncTask.execute();
    }

    /**
     * No properties are added, so the request element has no children. The server may answer with
     * a list or a single entry, and the task accepts both.
     */
    public void getTopFAQ(Context context, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();


        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_TOP_FAQ, SOAP_GET_TOP_FAQ);
        asyncTask.execute();
    }

    /**
     * The result goes into DataManager through populateDecomptes, and the callback receives only a
     * boolean. As with the FAQ call, a single returned entry is wrapped in a one-element Vector.
     */
    public void getListeDecomptes(Context context, String pIdAssure, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_LISTE_DECOMPTES, SOAP_GET_LIST_DECOMPTES);
        asyncTask.execute();
    }

    /**
     * The server answers with plain text. Success requires exactly "true", and the callback
     * receives only that boolean.
     */
    public void setCoordonnees(Context context, String pDtDebut, String pIdAssuere, String pAdresse1, String pAdresse2, String pAdresse3, String pCodePostal, String pVille, String pTelFixe, String pTelMobile, String pEmail, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("dtDebut", pDtDebut, properties);
        addPropoertyToList("idAssure", pIdAssuere, properties);
        addPropoertyToList("adresse1", pAdresse1, properties);
        addPropoertyToList("adresse2", pAdresse2, properties);
        addPropoertyToList("adresse3", pAdresse3, properties);
        addPropoertyToList("codePostal", pCodePostal, properties);
        addPropoertyToList("ville", pVille, properties);
        addPropoertyToList("telFixe", pTelFixe, properties);
        addPropoertyToList("telMobile", pTelMobile, properties);
        addPropoertyToList("email", pEmail, properties);


        // These lines write the submitted contact values to the Android log on the caller's
        // thread, before the task starts.
        Log.d("SET COORDONNEES PARAMS", "============>adresse1 / " + pAdresse1);
        Log.d("SET COORDONNEES PARAMS", "============>adresse2 / " + pAdresse2);
        Log.d("SET COORDONNEES PARAMS", "============>adresse3 / " + pAdresse3);
        Log.d("SET COORDONNEES PARAMS", "============>codePostal / " + pCodePostal);
        Log.d("SET COORDONNEES PARAMS", "============>ville / " + pVille);
        Log.d("SET COORDONNEES PARAMS", "============>telFixe / " + pTelFixe);
        Log.d("SET COORDONNEES PARAMS", "============>telMobile / " + pTelMobile);
        Log.d("SET COORDONNEES PARAMS", "============>email / " + pEmail);


        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_SET_COORDONNEES, SOAP_SET_COORDONNEES);
        asyncTask.execute();
    }

    /**
     * The response object goes to DataManager.populateCartesTP, and the callback receives only a
     * boolean.
     */
    public void getListeAttestationTP(Context context, String pIdAssure, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_LISTE_ATTESTATION_TP, SOAP_GET_LISTE_ATTESTATION_TP);
        asyncTask.execute();
    }

    /**
     * On success the callback gets two strings. The first is the response's idAlerteDecompte and
     * the second is its idAlerteNotification.
     */
    public void getNotifications(Context context, String pIdAssure, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_NOTIFICATIONS, SOAP_GET_NOTIFICATIONS);
        asyncTask.execute();
    }

    /**
     * pidNotification is sent under the element name idAlerteNotification. The result is read from
     * "ok", with "retour" as the failure message.
     */
    public void setNotifications(Context context, String pIdAssure, String pidNotification, String pIdAlerteDecompte, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);
        addPropoertyToList("idAlerteNotification", pidNotification, properties);
        addPropoertyToList("idAlerteDecompte", pIdAlerteDecompte, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_SET_NOTIFICATIONS, SOAP_SET_NOTIFICATIONS);
        asyncTask.execute();
    }

    /**
     * No parameters are sent. The server returns one string, which counts as success only when
     * Utils.isNullOrEmpty reports it non-empty; that string is then passed as the message.
     */
    public void getMentionsLegales(Context context, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_MENTIONS_LEGALES, SOAP_GET_MENTIONS_LEGALES);
        asyncTask.execute();
    }

    /**
     * Besides the three message fields, four properties are read from DataManager's current Assure
     * on the calling thread. A current Assure must therefore exist, as set by a successful
     * authentication, before this is called.
     */
    public void setEmailBaloo(Context context, String pDestinataire, String pObject, String pContent, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("destinataire", pDestinataire, properties);
        addPropoertyToList("objet", pObject, properties);
        addPropoertyToList("message", pContent, properties);
        addPropoertyToList("noSecu", DataManager.getInstance(context).getmCurrentAssure().getmNumSS(), properties);
        addPropoertyToList("nom", DataManager.getInstance(context).getmCurrentAssure().getNom(), properties);
        addPropoertyToList("prenom", DataManager.getInstance(context).getmCurrentAssure().getPrenom(), properties);
        addPropoertyToList("mailAssure", DataManager.getInstance(context).getmCurrentAssure().getEmail(), properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_SET_EMAIL_BALOO2, SOAP_SET_EMAIL_BALOO2);
        asyncTask.execute();
    }

    /**
     * On success the callback's Vector holds ResumeGarantie entries. When the server marks nothing
     * as available, the message is "notavailable" and the Vector stays null.
     */
    public void getResumeGarantie(Context context, String pIdAssure, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_RESUME_GARANTIE, SOAP_GET_RESUME_GARANTIE);
        asyncTask.execute();
    }

    /**
     * The server returns a string, which is passed to the callback as the message.
     */
    public void getGeolocAddr(Context context, String pIdAssure, String pReseau, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("monReseauGeoLoc", pReseau, properties);
        addPropoertyToList("idAssure", pIdAssure, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_GEOLOC_ADDR, SOAP_GET_GEOLOC_ADDR);
        asyncTask.execute();
    }

    /**
     * Calls the same SOAP operation as getGeolocAddr but sends idAssure with fixed userType and
     * service values. The reply is therefore handled by the same response branch and returned as
     * the message.
     */
    public void getCBPPlatformAddr(Context context, String pIdAssure, String pReseau, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("idAssure", pIdAssure, properties);
        addPropoertyToList("userType", "ASSURE", properties);
        addPropoertyToList("service", "GEOLOC", properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_GET_GEOLOC_ADDR, SOAP_GET_GEOLOC_ADDR);
        asyncTask.execute();
    }

    /**
     * The arguments are sent under the element names pNumCarte and typeAdresse. The result is read
     * from "ok", with "retour" as the failure message.
     */
    public void setSendCarteTP(Context context, String pIdCarte, String pTypeEnvoi, OnFinishClientListener onFinish) {

        ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

        addPropoertyToList("pNumCarte", pIdCarte, properties);
        addPropoertyToList("typeAdresse", pTypeEnvoi, properties);

        SoapCallAsyncTask asyncTask = new SoapCallAsyncTask(context, properties, onFinish, METHOD_SET_SEND_CARTE_TP, SOAP_SET_SEND_CARTE_TP);
        asyncTask.execute();
    }

    /**
     * Configures a SOAP 1.1 envelope. implicitTypes leaves xsi:type attributes off the elements,
     * setAddAdornments(false) omits the id and root attributes, and dotNet switches ksoap2 to its
     * .NET-compatible namespace handling for the body.
     */
    private final SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject pRequest) {
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setAddAdornments(false);
        envelope.setOutputSoapObject(pRequest);
        return envelope;
    }

    private final HttpTransportSE getHttpTransportSE() {
        // No proxy is used, and the timeout is 60000 ms, so a silent server makes the call fail
        // after about a minute. The failure then surfaces as an exception in doInBackground.
        final HttpTransportSE ht = new HttpTransportSE(Proxy.NO_PROXY, MAIN_REQUEST_URL, 60000);
        // With debug on, the transport keeps the raw request and response text on the transport
        // object.
        ht.debug = true;
        // This string is written ahead of the envelope. Its comment markers mean an XML parser
        // reads it as a comment, not as an XML declaration.
        ht.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
        return ht;
    }

    /**
     * Appends one string-typed property. Every simple parameter in this class goes through here,
     * so all of them are serialized as text whatever they hold.
     */
    private void addPropoertyToList(String tagName, String value, List<PropertyInfo> list) {

        PropertyInfo propInfo = new PropertyInfo();
        propInfo.setName(tagName);
        propInfo.setType(PropertyInfo.STRING_CLASS);
        propInfo.setValue(value);
        list.add(propInfo);
    }

    /*
     * Executer une requete SOAP asynchronement. methodname : nom de la methode du webservice,
     * soapaction : NAMESPACE + methodname
     */
    private class SoapCallAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Passed to DataManager.getInstance whenever a response has to be stored.
         */
        private Context mContext;
        private OnFinishClientListener mOnFinish;
        private List<PropertyInfo> mProperties;
        private String mMethodName;
        private String mSoapAction;
        /**
         * Starts false and is set only in doInBackground. onPostExecute reads it, and AsyncTask
         * makes the background thread's writes visible there.
         */
        private boolean isSuccess;
        /**
         * Holds either the Vector the server returned or a list of ResumeGarantie built locally.
         * It stays null for every other branch.
         */
        private Vector mVector;
        /**
         * Starts empty, so branches that never set it pass "" to the callback rather than null.
         * mMessage2 is filled only by the notifications branch.
         */
        private String mMessage = "";
        private String mMessage2 = "";

        /**
         * Only stores its arguments. An AsyncTask can be executed once, which is why every public
         * method creates a fresh task.
         */
        SoapCallAsyncTask(Context pContext, List<PropertyInfo> pPropertiesInfo, OnFinishClientListener onFinish, String pMethodName, String pSoapAction) {
            super();

            mContext = pContext;
            mProperties = pPropertiesInfo;
            mOnFinish = onFinish;
            mMethodName = pMethodName;
            mSoapAction = pSoapAction;
        }

        @Override
        protected Void doInBackground(Void... pParams) {
            try {

                // The request element is named after the operation and placed in NAMESPACE.
                final SoapObject request = new SoapObject(NAMESPACE, mMethodName);
                for (int i = 0; i < mProperties.size(); i++) {

                    // Logs property names only, never their values.
                    Log.d("PROPERTY", "========>" + mProperties.get(i).getName());
                    request.addProperty(mProperties.get(i));

                }

                final SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);

                // the body holds passwords, only the method name is logged
                Log.d("BODY OUT", "===========>" + mMethodName);

                final HttpTransportSE ht = getHttpTransportSE();
                // Blocks until the response is parsed or the 60 s timeout expires. After this call
                // the envelope holds the response body.
                ht.call(mSoapAction, envelope);

                // One branch per operation name. Each branch casts getResponse to the type that
                // operation returns, either SoapObject, SoapPrimitive or Vector, and sets
                // isSuccess.
                if (mMethodName.equals(METHOD_GET_AUTHENTIFICATION)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {
                        DataManager dataManager = DataManager.getInstance(mContext);
                        // populateAssure builds the current Assure from the response. The check
                        // below uses the current Assure to decide success.
                        dataManager.populateAssure(response, mContext);
                        Assure assure = dataManager.getmCurrentAssure();

                        if (DataManager.getInstance(mContext).getmCurrentAssure() != null) {
                            // The password is taken from the outgoing request and stored on the
                            // Assure, together with numSecu from the response.
                            assure.setPassword(request.getPropertyAsString("password"));
                            assure.setmNumSS(response.getPropertyAsString("numSecu"));

                            // infosContact may be missing. In that case mMessage stays "" while
                            // the login still counts as a success.
                            SoapObject infosContact = (SoapObject) response.getProperty("infosContact");
                            if (infosContact != null)
                                mMessage = infosContact.getPrimitivePropertyAsString("urlExtranet");

                            isSuccess = true;
                        } else {
                            // DataManager still has no current Assure, so the server's "retour"
                            // text is reported instead.
                            mMessage = response.getPrimitivePropertyAsString("retour");
                            isSuccess = false;
                        }
                    } else {
                        mMessage = response.getPrimitivePropertyAsString("retour");
                        isSuccess = false;
                    }

                } else if (mMethodName.equals(METHOD_SET_NEW_ACCOUNT)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {

                        // Boolean.valueOf returns true only for "true" in any letter case. For
                        // example "TRUE" gives true, while "1", "yes" or null give false. The same
                        // rule applies to the other "ok" checks.
                        boolean result = Boolean.valueOf(response.getPrimitivePropertyAsString("ok"));
                        if (result) {
                            isSuccess = true;

                        } else {
                            isSuccess = false;
                            mMessage = response.getPrimitivePropertyAsString("retour");
                        }
                    } else {
                        isSuccess = false;
                    }

                } else if (mMethodName.equals(METHOD_GET_LISTE_VILLES_FROM_CP)) {

                    // The response is cast straight to Vector. Unlike the FAQ and decompte
                    // branches, no single-object form is handled here, so any other response type
                    // goes to the outer catch.
                    mVector = (Vector) envelope.getResponse();

                    if (mVector != null) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }

                } else if (mMethodName.equals(METHOD_GET_GPS_ADRESSE)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {
                        // Parsed data goes to DataManager. The callback only learns whether it
                        // worked.
                        DataManager.getInstance(mContext).populateTiers(response);
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_PRO_ITELIS)) {
                    SoapObject response = (SoapObject) envelope.getResponse();
                    if (response != null) {
                        DataManager.getInstance(mContext).populateTiersItelis(response);
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_REMBOURSEMENTS)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {
                        DataManager.getInstance(mContext).populateRemboursements(response);
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_DERNIER_REMBOURSEMENTS)) {

                    // Uses the Vector form of populateRemboursements, while getRemboursements
                    // passes a single SoapObject.
                    mVector = (Vector) envelope.getResponse();

                    if (mVector != null) {
                        DataManager.getInstance(mContext).populateRemboursements(mVector);
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_TOP_FAQ)) {

                    // getResponse returns a Vector when the body holds several result elements and
                    // a single SoapObject when it holds one. The catch wraps a lone entry so
                    // populateFAQ always gets a Vector. For example, one FAQ item becomes a Vector
                    // of size 1.
                    try {

                        mVector = (Vector) envelope.getResponse();

                        if (mVector != null) {
                            DataManager.getInstance(mContext).populateFAQ(mVector);
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } catch (ClassCastException e) {
                        final SoapObject response = (SoapObject) envelope.getResponse();

                        if (response != null) {

                            Vector vector = new Vector();
                            vector.add(response);
                            DataManager.getInstance(mContext).populateFAQ(vector);
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    }
                } else if (mMethodName.equals(METHOD_GET_LISTE_DECOMPTES)) {

                    // Same handling as the FAQ branch: a single returned decompte is wrapped into
                    // a one-element Vector before populateDecomptes.
                    try {

                        mVector = (Vector) envelope.getResponse();

                        if (mVector != null) {
                            DataManager.getInstance(mContext).populateDecomptes(mVector);
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } catch (ClassCastException e) {
                        final SoapObject response = (SoapObject) envelope.getResponse();

                        if (response != null) {
                            Vector vector = new Vector();
                            vector.add(response);

                            DataManager.getInstance(mContext).populateDecomptes(vector);
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    }
                } else if (mMethodName.equals(METHOD_SET_COORDONNEES)) {

                    final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                    if (response != null) {
                        String result = (String) response.getValue();
                        // This is an exact, case-sensitive match. "TRUE" fails here, although it
                        // would pass the Boolean.valueOf checks used on the "ok" fields.
                        if (result.equals("true")) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }

                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_LISTE_ATTESTATION_TP)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {
                        DataManager.getInstance(mContext).populateCartesTP(response);
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_MENTIONS_LEGALES)) {

                    final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                    if (response != null) {
                        // The response value is cast to String and passed on as the message only
                        // when it is non-empty.
                        String uri = (String) response.getValue();
                        if (!Utils.isNullOrEmpty(uri)) {
                            mMessage = uri;
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }

                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_NOTIFICATIONS)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {
                        // Both ids are copied as strings. onPostExecute passes idAlerteDecompte
                        // first and idAlerteNotification second.
                        mMessage = response.getPrimitivePropertyAsString("idAlerteDecompte");
                        mMessage2 = response.getPrimitivePropertyAsString("idAlerteNotification");

                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }

                } else if (mMethodName.equals(METHOD_SET_NOTIFICATIONS)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {

                        boolean result = Boolean.valueOf(response.getPrimitivePropertyAsString("ok"));
                        if (result) {
                            isSuccess = true;

                        } else {
                            isSuccess = false;
                            mMessage = response.getPrimitivePropertyAsString("retour");
                        }
                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_SET_EMAIL_BALOO2)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {

                        boolean result = Boolean.valueOf(response.getPrimitivePropertyAsString("ok"));

                        if (result) {
                            isSuccess = true;

                        } else {
                            isSuccess = false;
                            mMessage = response.getPrimitivePropertyAsString("retour");
                        }
                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_RESUME_GARANTIE)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {
                        // The summary is shown when any one of the three availability flags reads
                        // "true". For example, with only availableSurcoIndiv true, the combined
                        // result is still true.
                        boolean couldBeDisplay = Boolean.valueOf(response.getPrimitivePropertyAsString("availableBase"))
                                || Boolean.valueOf(response.getPrimitivePropertyAsString("availableSurcoCollect"))
                                || Boolean.valueOf(response.getPrimitivePropertyAsString("availableSurcoIndiv"));
                        if (couldBeDisplay) {
                            mVector = new Vector<ResumeGarantie>();

                            // Base
                            mVector.add(new ResumeGarantie("BASE", response.getPrimitivePropertyAsString("uriBase"), String.valueOf(System.currentTimeMillis()) + "_BASE.pdf"));

                            // The optional entries are added only when their URI text is
                            // non-empty. The list order is therefore BASE, then SURCOI, then
                            // SURCOC.
                            if (!response.getPrimitivePropertyAsString("uriSurcoIndiv").isEmpty())
                                mVector.add(new ResumeGarantie("SURCOI", response.getPrimitivePropertyAsString("uriSurcoIndiv"), String.valueOf(System.currentTimeMillis()) + "_SURCOI.pdf"));
                            if (!response.getPrimitivePropertyAsString("uriSurcoCollect").isEmpty())
                                mVector.add(new ResumeGarantie("SURCOC", response.getPrimitivePropertyAsString("uriSurcoCollect"), String.valueOf(System.currentTimeMillis()) + "_SURCOC.pdf"));

                            isSuccess = true;
                        } else {
                            // This marker separates "nothing to show" from a transport or parse
                            // failure, in which case mMessage stays "".
                            mMessage ="notavailable";
                            isSuccess = false;
                        }

                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_GET_GEOLOC_ADDR)) {

                    final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                    if (response != null) {
                        // The primitive's value is turned into text and reported as the message.
                        String returnedAddr = response.getValue().toString();

                        if (returnedAddr != null) {
                            mMessage = returnedAddr;
                            isSuccess = true;
                        } else {
                            mMessage = null;
                            isSuccess = false;
                        }

                    } else {
                        isSuccess = false;
                    }
                } else if (mMethodName.equals(METHOD_SET_SEND_CARTE_TP)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {
                        boolean result = Boolean.valueOf(response.getPrimitivePropertyAsString("ok"));
                        if (result) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                            mMessage = response.getPrimitivePropertyAsString("retour");
                        }
                    } else {
                        isSuccess = false;
                    }

                } else if (mMethodName.equals(METHOD_SET_PUSH_TOKEN)) {

                    final SoapObject response = (SoapObject) envelope.getResponse();

                    if (response != null) {

                        boolean result = Boolean.valueOf(response.getPrimitivePropertyAsString("ok"));
                        if (result) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                            mMessage = response.getPrimitivePropertyAsString("retour");
                        }
                    } else {
                        isSuccess = false;
                    }

                } else if (mMethodName.equals(METHOD_UPDATE_REQUIRED_INFORMATIONS)) {

                    final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                    if (response != null) {
                        // The server's text is always passed back as the message. Success requires
                        // it to be exactly "OK", so for example "ok" or "OK " count as failures.
                        String updateReturn = response.getValue().toString();

                        if (updateReturn != null) {
                            mMessage = updateReturn;
                            isSuccess = updateReturn.equals("OK");
                        } else {
                            mMessage = updateReturn;
                            isSuccess = false;
                        }

                    } else
                        isSuccess = false;
                }

            } catch (final Exception e) {
                // Any exception in building, sending or parsing ends here and marks the call as
                // failed. mMessage and mVector keep whatever a branch set before the exception, or
                // their initial values.
                e.printStackTrace();
                isSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void pResult) {
            super.onPostExecute(pResult);

            if (mMethodName.equals(METHOD_GET_AUTHENTIFICATION)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);
            } else if (mMethodName.equals(METHOD_SET_NEW_ACCOUNT)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);

            } else if (mMethodName.equals(METHOD_GET_LISTE_VILLES_FROM_CP)) {
                // On failure the Vector may be null.
                mOnFinish.onFinishClient(isSuccess, mVector);

            } else if (mMethodName.equals(METHOD_GET_GPS_ADRESSE)) {
                mOnFinish.onFinishClient(isSuccess);

            } else if (mMethodName.equals(METHOD_GET_DERNIER_REMBOURSEMENTS)) {
                mOnFinish.onFinishClient(isSuccess);

            } else if (mMethodName.equals(METHOD_GET_REMBOURSEMENTS)) {
                mOnFinish.onFinishClient(isSuccess);

            } else if (mMethodName.equals(METHOD_GET_TOP_FAQ)) {
                mOnFinish.onFinishClient(isSuccess);

            } else if (mMethodName.equals(METHOD_GET_LISTE_DECOMPTES)) {
                mOnFinish.onFinishClient(isSuccess);

            } else if (mMethodName.equals(METHOD_SET_COORDONNEES)) {
                mOnFinish.onFinishClient(isSuccess);
            } else if (mMethodName.equals(METHOD_GET_LISTE_ATTESTATION_TP)) {
                mOnFinish.onFinishClient(isSuccess);
            } else if (mMethodName.equals(METHOD_GET_MENTIONS_LEGALES)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);

            } else if (mMethodName.equals(METHOD_SET_NOTIFICATIONS)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);

            } else if (mMethodName.equals(METHOD_GET_NOTIFICATIONS)) {
                mOnFinish.onFinishClient(isSuccess, mMessage, mMessage2);

            } else if (mMethodName.equals(METHOD_SET_EMAIL_BALOO2)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);

            } else if (mMethodName.equals(METHOD_GET_RESUME_GARANTIE)) {
                // On success this is the locally built ResumeGarantie list. Otherwise it is null.
                mOnFinish.onFinishClient(isSuccess, mVector);

            } else if (mMethodName.equals(METHOD_SET_SEND_CARTE_TP)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);

            } else if (mMethodName.equals(METHOD_SET_PUSH_TOKEN)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);

            } else if (mMethodName.equals(METHOD_GET_GEOLOC_ADDR)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);

            } else if (mMethodName.equals(METHOD_GET_PRO_ITELIS)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);
            } else if (mMethodName.equals(METHOD_UPDATE_REQUIRED_INFORMATIONS)) {
                mOnFinish.onFinishClient(isSuccess, mMessage);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Callers pass one implementation that must provide all four overloads, because each operation
     * calls exactly one of them. The parameter names do not always match the content: in the
     * three-argument form the second string is idAlerteDecompte and the third is
     * idAlerteNotification.
     */
    public interface OnFinishClientListener {
        void onFinishClient(boolean pResult);

        void onFinishClient(boolean pResult, String pError);

        void onFinishClient(boolean pResult, String pResult2, String pError);

        void onFinishClient(boolean pResult, Vector pResult2);
    }
}
