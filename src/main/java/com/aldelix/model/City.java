/*
 * Builds a city record from one JSON object of a place lookup, keeping its text fields as strings
 * and its coordinates in an Android Location. Location is not Serializable, so the custom
 * writeObject and readObject carry it as two doubles after the default fields.
 */
package com.aldelix.model;

import android.location.Location;

import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class City implements Serializable {


    private static final long serialVersionUID = -7862920846662897592L;

    private String mIdentifiant;
    private String mName;
    private String mLink;
    private String mImage;

    private String mPopulation;

    protected transient Location mLocation;

    /**
     * optString gives an empty string for a missing key and optDouble gives NaN, so an incomplete
     * object still builds, with blank fields or NaN coordinates. Every city gets the same fixed
     * image address, whatever the JSON holds.
     */
    public City(JSONObject geoname) {
        super();
        //SetIdentifiant
        mIdentifiant = geoname.optString("geonameId");
        //SetName
        mName = geoname.optString("toponymName");
        //SetLink
        mLink = geoname.optString("wikipedia");
        //SetImageLink
        mImage = "http://www.mulesoft.com/sites/default/files/geonames-integration-connector.png";
        //SetPopulation
        mPopulation =  geoname.optString("population");
        Location tempLocation = new Location("Webservice Provider");
        tempLocation.setLatitude(geoname.optDouble("lat"));
        tempLocation.setLongitude(geoname.optDouble("lng"));
        mLocation = tempLocation;
    }

    public String getIdentifiant() {
        return mIdentifiant;
    }

    public void setIdentifiant(String identifiant) {
        this.mIdentifiant = identifiant;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public Location getLocation() {
        return mLocation;
    }

    public String getPopulation() {
        return mPopulation;
    }

    public void setPopulation(String polulation) {
        this.mPopulation = polulation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }
    /**
     * Default fields go first, then latitude and longitude; readObject must read them back in this
     * same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Write the non-transient fields;
        out.defaultWriteObject();
        if (mLocation != null){
            out.writeDouble(mLocation.getLatitude());
            out.writeDouble(mLocation.getLongitude());
        }
    }

    /**
     * Reads the default fields, then the two doubles in the order writeObject wrote them, and
     * builds a new Location from them; exceptions are printed rather than rethrown.
     */
    private void readObject(ObjectInputStream in) {
        try {
            in.defaultReadObject();  // Read the non-static and non-transient fields of the current class
            // Now, read the two double fields in specific order.
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            mLocation = new Location("");
            mLocation.setLatitude(latitude);
            mLocation.setLongitude(longitude);
        } catch (NotActiveException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
