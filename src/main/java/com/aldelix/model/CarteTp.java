/*
 * Holds the data of one card as plain fields with getters and setters and no logic: the id, URI
 * and destination are strings, the edition count is an int and two flags are booleans.
 */
package com.aldelix.model;

public class CarteTp {

	private String mIdCarte;
	/**
	 * Defaults to 0; no bound is enforced.
	 */
	private int mNbEdition;
	private String mURI;
	private String mDestCarte; 
	/**
	 * Both flags default to false until their setters run, and nothing here ties one to the other.
	 */
	private boolean mDroitsFermes;
	private boolean mCarteTpeExists;
	
	public String getIdCarte() {
		return mIdCarte;
	}
	public void setIdCarte(String idCarte) {
		this.mIdCarte = idCarte;
	}
	public int getNbEdition() {
		return mNbEdition;
	}
	public void setNbEdition(int nbEdition) {
		this.mNbEdition = nbEdition;
	}
	public String getURI() {
		return mURI;
	}
	public void setURI(String URI) {
		this.mURI = URI;
	}
	public String getDestCarte() {
		return mDestCarte;
	}
	public void setDestCarte(String mDestCarte) {
		this.mDestCarte = mDestCarte;
	}
	public boolean isDroitsFermes() {
		return mDroitsFermes;
	}
	public void setDroitsFermes(boolean mDroitsFermes) {
		this.mDroitsFermes = mDroitsFermes;
	}
	public boolean isCarteTpeExists() {
		return mCarteTpeExists;
	}
	public void setCarteTpeExists(boolean mCarteTpeExists) {
		this.mCarteTpeExists = mCarteTpeExists;
	}
	
}
