/*
 * Calls a set of JSON-over-POST endpoints under one base path for the insured person held by
 * DataManager, and each call sends a bearer token from APITokenManager. Four methods create and
 * close an Apache HttpClient per call, parse the JSON reply and map it onto a CarteTp, a list of
 * ContratData, a URL string or a success flag, returning null, an empty list or false when
 * anything fails. The two file downloads use HttpsURLConnection instead, stream the binary reply
 * into a File given by the caller, and retry up to three times. Callers reach every method through
 * the lazily built shared instance, and every call blocks on network I/O. A current Assure must be
 * set in DataManager; without one, the call fails inside its catch.
 */
package com.aldelix.webservices;

import android.content.Context;
import android.util.Log;

import com.aldelix.data.DataManager;
import com.aldelix.model.Assure;
import com.aldelix.model.CarteTp;
import com.aldelix.model.ContratData;
import com.aldelix.utils.NoSSLv3Factory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SApiCartesTPServicesManager {
    /**
     * Every endpoint below is this base path plus an action name, so the server root comes only
     * from balooClient.API_URL.
     */
    private static final String SANTE_ASSURE_SERVICE_API_PATH = balooClient.API_URL + "/santeassureserviceRAPI";
    private static final String SANTE_ASSURE_SERVICE_RAPI_GET_CARTETP_INFO_ACTION =
            SANTE_ASSURE_SERVICE_API_PATH + "/getCarteTPInfo";
    private static final String SANTE_ASSURE_SERVICE_RAPI_GET_RESUME_GARANTIE_FILE_ACTION =
            SANTE_ASSURE_SERVICE_API_PATH + "/getResumeGarantieFile";
    private static final String SANTE_ASSURE_SERVICE_RAPI_ENVOYER_CARTETP_PAR_MAIL_ACTION =
            SANTE_ASSURE_SERVICE_API_PATH + "/envoyerCarteTPParMail";
    private static final String SANTE_ASSURE_SERVICE_RAPI_GET_CBP_PLATFORM_URL =
            SANTE_ASSURE_SERVICE_API_PATH + "/getCBPPlatformURL";
    private static final String SANTE_ASSURE_SERVICE_RAPI_GET_CONTRATS_ASSURE =
            SANTE_ASSURE_SERVICE_API_PATH + "/getContratsAssure";
    private static final String SANTE_ASSURE_SERVICE_RAPI_GET_CARTETP_FILE_ACTION =
            SANTE_ASSURE_SERVICE_API_PATH + "/getCarteTPFile";


    /**
     * Header names and values used by the HttpClient methods; the two download methods reuse the
     * Content-type pair but send an Accept of application/octet-stream instead of JSON.
     */
    private static final String POST_HEADER_ACCEPT_KEY = "Accept";
    private static final String POST_HEADER_ACCEPT_VALUE = "application/json";
    private static final String POST_HEADER_CONTENT_TYPE_KEY = "Content-type";
    private static final String POST_HEADER_CONTENT_TYPE_VALUE = "application/json";
    /**
     * Charset used to decode JSON replies and to encode the request body that the download methods
     * write.
     */
    private static final String CHARSET_NAME = "UTF-8";
    /**
     * 1048576 bytes, the size of the read buffer allocated for each download.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Lazily created shared instance; it is the only mutable field, so every method rebuilds its
     * request from the context on each call.
     */
    private static SApiCartesTPServicesManager instance = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static SApiCartesTPServicesManager getInstance() {
        if (instance == null) {
            instance = new SApiCartesTPServicesManager();
        }
        return instance;
    }

    /**
     * Récupère les informations de la carte TP de l'assuré courant pour l'année en cours.
     *
     * @param applicationContext
     * @return les informations de la carte TP, ou null en cas d'échec
     */
    public CarteTp getCarteTPInfo(Context applicationContext) {
        // Stays null unless a 200 reply is parsed, so null covers a transport failure, a non-200
        // status and any exception, while a non-null result means the server answered.
        CarteTp carteTp = null;
        //Récupération du token de vérification
        String token = APITokenManager.getInstance(applicationContext).getToken();
        // The token is read before the try, so an exception from APITokenManager escapes the
        // method; everything from client creation on is caught and logged.
        CloseableHttpClient httpClient = null;
        try {
            // A new client is built from system properties on each call and is closed in the
            // finally block on every path.
            httpClient = HttpClients.createSystem();
            HttpPost httpPost = new HttpPost(SANTE_ASSURE_SERVICE_RAPI_GET_CARTETP_INFO_ACTION);
            httpPost.setHeader(POST_HEADER_ACCEPT_KEY, POST_HEADER_ACCEPT_VALUE);
            httpPost.setHeader(POST_HEADER_CONTENT_TYPE_KEY, POST_HEADER_CONTENT_TYPE_VALUE);
            //Construction du header avec le token...
            httpPost.setHeader("Authorization", "Bearer " + token);
            // The year comes from the device clock and default time zone, not from the server.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            Assure assure = DataManager.getInstance(applicationContext).getmCurrentAssure();
            // accumulate on a fresh JSONObject stores one value per key, so the body is a flat
            // object such as {"idAssure":..., "year":...}.
            JSONObject json = new JSONObject();
            json.accumulate("idAssure", assure.getIdAssure());
            json.accumulate("year", year);
            StringEntity reqEntity = new StringEntity(json.toString());
            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                // Any status other than 200 skips parsing and leaves carteTp null.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    String res = EntityUtils.toString(entity, CHARSET_NAME);
                    JSONObject jsonResponse = new JSONObject(res);
                    carteTp = new CarteTp();
                    // getBoolean throws when isSuccess is missing or not a boolean, and the catch
                    // turns that into a null result.
                    boolean isSuccess = jsonResponse.getBoolean("isSuccess");
                    if (isSuccess) {
                        // The opt getters fall back to false or 0 when a key is absent, so a
                        // sparse success reply yields a card that does not exist, has open rights
                        // and has zero editions.
                        carteTp.setCarteTpeExists(jsonResponse.optBoolean("carteTpeExists"));
                        carteTp.setDroitsFermes(jsonResponse.optBoolean("isDroitsFermes"));
                        carteTp.setNbEdition(jsonResponse.optInt("nbEdition"));
                    } else {
                        // A server-side failure still returns a card, marked as closed rights with
                        // no card and zero editions, which callers can tell apart from the null
                        // returned on errors.
                        carteTp.setDroitsFermes(true); //Si pas de droit = droit fermé
                        carteTp.setCarteTpeExists(false);
                        carteTp.setNbEdition(0);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(getClass().getSimpleName(), ex.getMessage(), ex);
            // Resets to null so a card built before a later parse exception is not returned
            // half-filled.
            carteTp = null;
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException ex) {
                    Log.d(getClass().getSimpleName(), ex.getMessage(), ex);
                }
            }
        }
        return carteTp;
    }

    /**
     * Retourner l'URL correspondant à la plateforme CBP.
     */
    public String getCBPPlatformAddr(Context applicationContext) {

        // Stays null on any failure or when isSuccess is false; on success without a url key,
        // optString returns an empty string rather than null.
        String retour = null;
        //Récupération du token de vérification
        String token = APITokenManager.getInstance(applicationContext).getToken();
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.createSystem();
            HttpPost httpPost = new HttpPost(SANTE_ASSURE_SERVICE_RAPI_GET_CBP_PLATFORM_URL);
            httpPost.setHeader(POST_HEADER_ACCEPT_KEY, POST_HEADER_ACCEPT_VALUE);
            httpPost.setHeader(POST_HEADER_CONTENT_TYPE_KEY, POST_HEADER_CONTENT_TYPE_VALUE);
            //Construction du header avec le token...
            httpPost.setHeader("Authorization", "Bearer " + token);
            Assure assure = DataManager.getInstance(applicationContext).getmCurrentAssure();
            JSONObject json = new JSONObject();
            json.accumulate("idAssure", assure.getIdAssure());
            // Fixed values identify the caller as ASSURE and the requested service as GEOLOC.
            json.accumulate("userType", "ASSURE");
            json.accumulate("service", "GEOLOC");
            StringEntity reqEntity = new StringEntity(json.toString());
            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    String res = EntityUtils.toString(entity, CHARSET_NAME);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean isSuccess = jsonResponse.getBoolean("isSuccess");
                    if (isSuccess) {
                        retour = jsonResponse.optString("url");
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(getClass().getSimpleName(), ex.getMessage(), ex);
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException ex) {
                    Log.d(getClass().getSimpleName(), ex.getMessage(), ex);
                }
            }
        }
        return retour;
    }

    /**
     * Télécharge le fichier de la carte TP (format MINI) associée à l'assuré courant et à l'année
     * en cours. Jusqu'à trois tentatives sont effectuées.
     *
     * @param applicationContext
     * @param cartetpFile fichier de destination
     * @return true si le téléchargement a réussi, false sinon
     */
    public boolean getCarteTPFile(Context applicationContext, File cartetpFile) {
        // Counts failed attempts: each non-200 status or exception adds one, and the loop runs
        // while the count is below 3. Attempts run with counts 0, 1 and 2, and the third failure
        // raises the count to 3 and leads to false.
        int attempsCount = 0;
        do {
            // Everything, including fetching the token, happens inside the try, so each retry asks
            // APITokenManager again, and an exception at any step counts as one attempt.
            try {
                //Récupération du token de vérification
                String token = APITokenManager.getInstance(applicationContext).getToken();
                //Sets the SSL Factory
                HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
                // First create a URL object
                URL url = new URL(SANTE_ASSURE_SERVICE_RAPI_GET_CARTETP_FILE_ACTION);
                // setDefaultSSLSocketFactory above replaces the factory for every
                // HttpsURLConnection opened later in the process, not just this one.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty(POST_HEADER_ACCEPT_KEY, "application/octet-stream");
                urlConnection.setRequestProperty(POST_HEADER_CONTENT_TYPE_KEY, POST_HEADER_CONTENT_TYPE_VALUE);
                //Construction du header avec le token...
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setDoInput(true);
                // setDoOutput(true) is needed to write the JSON body; without it getOutputStream
                // throws.
                urlConnection.setDoOutput(true);
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                Assure assure = DataManager.getInstance(applicationContext).getmCurrentAssure();
                JSONObject json = new JSONObject();
                json.accumulate("idAssure", assure.getIdAssure());
                json.accumulate("year", year);
                // Asks for the MINI card for the current year without incrementing the edition
                // count; envoyerCarteTPParMail sends NORMAL with incrementNbEdition true, and both
                // send provenance 5.
                json.accumulate("typeCarte", "MINI");
                json.accumulate("incrementNbEdition", false);
                json.accumulate("provenance", 5);

                // Getting the output stream opens the connection, so the later connect() call has
                // no further effect; the body must be fully written and closed before
                // getResponseCode, which sends it and reads the status.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARSET_NAME));
                writer.write(json.toString());

                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                // A non-200 status goes to the else and counts as a failed attempt without being
                // logged.
                if (urlConnection.getResponseCode() == HttpStatus.SC_OK) {
                    InputStream response = urlConnection.getInputStream();
                    // Any earlier file is removed first, so a failed copy leaves a partial file
                    // rather than the old one, and an empty body still produces an empty file and
                    // returns true.
                    if (cartetpFile.exists()) {
                        cartetpFile.delete();
                    }
                    cartetpFile.createNewFile();
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(cartetpFile);
                        int bufferLength = 0; //used to store a temporary size of the buffer
                        // Copies chunks of up to MEGABYTE bytes until read returns -1 at the end
                        // of the stream.
                        byte[] buffer = new byte[MEGABYTE];
                        //now, read through the input buffer and write the contents to the file
                        while ((bufferLength = response.read(buffer)) > 0) {
                            //add the data in the buffer to the file output stream
                            fileOutputStream.write(buffer, 0, bufferLength);
                        }
                        // Returns from inside the try; the finally block closes the file stream
                        // before the method exits.
                        return true;
                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                } else {
                    attempsCount = attempsCount + 1;
                }
            } catch (Exception ex) {
                // Only the exception from the third attempt, when the count is still 2, is logged;
                // earlier ones are retried silently.
                if (attempsCount == 2) {
                    Log.d(SApiCartesTPServicesManager.class.getSimpleName(), ex.getMessage(), ex);
                }
                attempsCount = attempsCount + 1;
            }
        } while (attempsCount < 3);
        // Reached only after three failed attempts.
        return false;
    }

    public List<ContratData> getContratsAssure(Context applicationContext) {
        // Never null: on failure the list is returned as filled so far, which is empty unless an
        // exception occurs mid-loop after some contracts were already added.
        List<ContratData> datas = new ArrayList<>();
        //Récupération du token de vérification
        String token = APITokenManager.getInstance(applicationContext).getToken();
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.createSystem();
            HttpPost httpPost = new HttpPost(SANTE_ASSURE_SERVICE_RAPI_GET_CONTRATS_ASSURE);
            httpPost.setHeader(POST_HEADER_ACCEPT_KEY, POST_HEADER_ACCEPT_VALUE);
            httpPost.setHeader(POST_HEADER_CONTENT_TYPE_KEY, POST_HEADER_CONTENT_TYPE_VALUE);
            //Construction du header avec le token...
            httpPost.setHeader("Authorization", "Bearer " + token);
            Assure assure = DataManager.getInstance(applicationContext).getmCurrentAssure();
            JSONObject json = new JSONObject();
            json.accumulate("idAssure", assure.getIdAssure());
            StringEntity reqEntity = new StringEntity(json.toString());
            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    String res = EntityUtils.toString(entity, CHARSET_NAME);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean isSuccess = jsonResponse.getBoolean("isSuccess");
                    if (isSuccess) {
                        // getJSONArray throws when listeSanteContrat is absent, which leads to the
                        // catch and an empty list.
                        JSONArray contratsArray = jsonResponse.getJSONArray("listeSanteContrat");
                        if (contratsArray != null) {
                            for (int i = 0; i < contratsArray.length(); i++) {
                                JSONObject contratJson = contratsArray.getJSONObject(i);
                                ContratData contratData = new ContratData();
                                // optDouble yields NaN when mlpoin is missing;
                                // getResumeGarantieFile sends this same kind of value back as
                                // mlpoin after truncating it to an int.
                                contratData.setMlpoin(contratJson.optDouble("mlpoin"));
                                contratData.setOption(contratJson.optString("option"));
                                contratData.setTypeContrat(contratJson.optString("typeContrat"));
                                contratData.setResumeGarantieRenseigne(contratJson.optBoolean("isResumeGarantieRenseigne"));
                                datas.add(contratData);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(getClass().getSimpleName(), ex.getMessage(), ex);
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException ex) {
                    Log.d(getClass().getSimpleName(), ex.getMessage(), ex);
                }
            }
        }
        return datas;
    }

    /**
     * Télécharge le résumé des garanties du contrat indiqué. Jusqu'à trois tentatives sont effectuées.
     *
     * @param applicationContext
     * @param idLigneContrat identifiant (mlpoin) du contrat
     * @param resumeGarantieFile fichier de destination
     * @return true si le téléchargement a réussi, false sinon
     */
    public boolean getResumeGarantieFile(Context applicationContext, Double idLigneContrat, File resumeGarantieFile) {
        // Same retry rule as getCarteTPFile: at most three attempts, counted on non-200 statuses
        // and on exceptions.
        int attempsCount = 0;
        do {
            try {
                //Récupération du token de vérification
                String token = APITokenManager.getInstance(applicationContext).getToken();
                //Sets the SSL Factory
                HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
                // First create a URL object
                URL url = new URL(SANTE_ASSURE_SERVICE_RAPI_GET_RESUME_GARANTIE_FILE_ACTION);
                // The default SSL factory is set again on each attempt, and the change lasts
                // beyond this call for the whole process.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty(POST_HEADER_ACCEPT_KEY, "application/octet-stream");
                urlConnection.setRequestProperty(POST_HEADER_CONTENT_TYPE_KEY, POST_HEADER_CONTENT_TYPE_VALUE);
                //Construction du header avec le token...
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Today's date as a four-digit year, month and day, taken from the device clock in
                // its default time zone.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateAsString = dateFormat.format(new Date());
                Assure assure = DataManager.getInstance(applicationContext).getmCurrentAssure();
                JSONObject json = new JSONObject();
                json.accumulate("idAssure", assure.getIdAssure());
                json.accumulate("date", dateAsString);
                // intValue truncates the double, so 123.0 becomes 123 and NaN becomes 0; a null
                // idLigneContrat throws here and counts as a failed attempt.
                json.accumulate("mlpoin", idLigneContrat.intValue());
                // Unlike the card download, this body carries a date, a contract id and an origin
                // tag instead of a year and a card type.
                json.accumulate("applicationOrigine", "MOBILE_FS");

                // The body must be written and closed before getResponseCode sends the request and
                // reads the status.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARSET_NAME));
                writer.write(json.toString());

                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpStatus.SC_OK) {
                    InputStream response = urlConnection.getInputStream();
                    // The destination is replaced, not appended to, and a failed copy leaves a
                    // partial file in place of any earlier one.
                    if (resumeGarantieFile.exists()) {
                        resumeGarantieFile.delete();
                    }
                    resumeGarantieFile.createNewFile();
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(resumeGarantieFile);
                        int bufferLength = 0; //used to store a temporary size of the buffer
                        // Copies chunks of up to MEGABYTE bytes until read returns -1.
                        byte[] buffer = new byte[MEGABYTE];
                        //now, read through the input buffer and write the contents to the file
                        while ((bufferLength = response.read(buffer)) > 0) {
                            //add the data in the buffer to the file output stream
                            fileOutputStream.write(buffer, 0, bufferLength);
                        }
                        return true;
                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                } else {
                    attempsCount = attempsCount + 1;
                }
            } catch (Exception ex) {
                // Only the third failure is logged; the first two exceptions are retried without a
                // trace.
                if (attempsCount == 2) {
                    Log.d(SApiCartesTPServicesManager.class.getSimpleName(), ex.getMessage(), ex);
                }
                attempsCount = attempsCount + 1;
            }
        } while (attempsCount < 3);
        return false;
    }

    /**
     * Envoi la carte TP de l'assuré courant à son adresse mail.
     *
     * @param applicationContext
     * @return true si l'envoi par mail a réussi, false sinon...
     */
    public boolean envoyerCarteTPParMail(Context applicationContext) {
        // Becomes true only when a 200 reply carries isSuccess true; optBoolean treats a missing
        // or non-boolean key as false.
        boolean retour = false;
        //Récupération du token de vérification
        String token = APITokenManager.getInstance(applicationContext).getToken();
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.createSystem();
            HttpPost httpPost = new HttpPost(SANTE_ASSURE_SERVICE_RAPI_ENVOYER_CARTETP_PAR_MAIL_ACTION);
            httpPost.setHeader(POST_HEADER_ACCEPT_KEY, POST_HEADER_ACCEPT_VALUE);
            httpPost.setHeader(POST_HEADER_CONTENT_TYPE_KEY, POST_HEADER_CONTENT_TYPE_VALUE);
            //Construction du header avec le token...
            httpPost.setHeader("Authorization", "Bearer " + token);
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            Assure assure = DataManager.getInstance(applicationContext).getmCurrentAssure();
            JSONObject json = new JSONObject();
            json.accumulate("idAssure", assure.getIdAssure());
            json.accumulate("year", year);
            // Requests the NORMAL card with incrementNbEdition true, where the MINI download sends
            // false.
            json.accumulate("typeCarte", "NORMAL");
            json.accumulate("incrementNbEdition", true);
            json.accumulate("provenance", 5);
            StringEntity reqEntity = new StringEntity(json.toString());
            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    String res = EntityUtils.toString(entity, CHARSET_NAME);
                    JSONObject jsonResponse = new JSONObject(res);
                    // The reply is read only for its success flag; any other field is ignored.
                    retour = jsonResponse.optBoolean("isSuccess");
                }
            }
        } catch (Exception ex) {
            Log.d(getClass().getSimpleName(), ex.getMessage(), ex);
            // Keeps the result false on any exception, including a reply body that is not valid
            // JSON.
            retour = false;
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException ex) {
                    Log.d(getClass().getSimpleName(), ex.getMessage(), ex);
                }
            }
        }
        return retour;
    }
}
