/*
 * Holds one beneficiary of an Assure as plain mutable fields, with getters and setters and no
 * validation. FragmentDetailRemboursement compares mIdBenef with a reimbursement's person id. That
 * fragment then displays mNomBenef and mPrenomBenef joined by a space. Dates stay as strings, and
 * a string field that was never set stays null.
 */
package com.aldelix.model;

public class Beneficiaire {

	/**
	 * Defaults to 0 until setIdBenef runs; nothing here enforces uniqueness, and the detail
	 * fragment's scan keeps the last match.
	 */
	private int mIdBenef;
	private String mNomBenef;
	private String mTypeBenef;
	private String mDateNaissance;
	private boolean mHasAutreMutuelle;
	private boolean mHasTeletransmission;
	private String mPrenomBenef;
	private String mOption;
	private String mRegime;
	private String mNumSS;
	private String mStatutTeletrans;
	private String mMotifTeletrans;
	private String mCaisseTeletrans;
	
	/**
	 * Starts false and changes only through setHidingMotifTeletrans; nothing here derives it from
	 * the teletransmission status or reason.
	 */
	private boolean mHidingMotifTeletrans = false;
	
	
	public String getDateNaissance() {
		return mDateNaissance;
	}
	public void setDateNaissance(String mDateNaissance) {
		this.mDateNaissance = mDateNaissance;
	}
	public boolean isHasAutreMutuelle() {
		return mHasAutreMutuelle;
	}
	public void setHasAutreMutuelle(boolean mHasAutreMutuelle) {
		this.mHasAutreMutuelle = mHasAutreMutuelle;
	}
	public boolean isHasTeletransmission() {
		return mHasTeletransmission;
	}
	public void setHasTeletransmission(boolean mHasTeletransmission) {
		this.mHasTeletransmission = mHasTeletransmission;
	}
	public int getIdBenef() {
		return mIdBenef;
	}
	public void setIdBenef(int mIdBenef) {
		this.mIdBenef = mIdBenef;
	}
	/**
	 * Null until it is set; the detail fragment concatenates it as it is, so an unset name prints
	 * as the text null.
	 */
	public String getNomBenef() {
		return mNomBenef;
	}
	public void setNomBenef(String mNomBenef) {
		this.mNomBenef = mNomBenef;
	}

	public String getNumSS() {
		return mNumSS;
	}

	public void setNumSS(String mNumSS) {
		this.mNumSS = mNumSS;
	}

	public String getOption() {
		return mOption;
	}

	public void setOption(String mOption) {
		this.mOption = mOption;
	}

	public String getPrenomBenef() {
		return mPrenomBenef;
	}

	public void setPrenomBenef(String mPrenomBenef) {
		this.mPrenomBenef = mPrenomBenef;
	}

	public String getRegime() {
		return mRegime;
	}

	public void setRegime(String mRegime) {
		this.mRegime = mRegime;
	}
	public String getTypeBenef() {
		return mTypeBenef;
	}
	public void setTypeBenef(String mTypeBenef) {
		this.mTypeBenef = mTypeBenef;
	}



	public String getStatutTeletrans() {
		return mStatutTeletrans;
	}



	public void setStatutTeletrans(String statutTeletrans) {
		mStatutTeletrans = statutTeletrans;
	}



	public String getMotifTeletrans() {
		return mMotifTeletrans;
	}



	public void setMotifTeletrans(String motifTeletrans) {
		mMotifTeletrans = motifTeletrans;
	}



	public String getCaisseTeletrans() {
		return mCaisseTeletrans;
	}



	public void setCaisseTeletrans(String caisseTeletrans) {
		mCaisseTeletrans = caisseTeletrans;
	}



	public boolean isHidingMotifTeletrans() {
		return mHidingMotifTeletrans;
	}



	public void setHidingMotifTeletrans(boolean hidingMotifTeletrans) {
		mHidingMotifTeletrans = hidingMotifTeletrans;
	}
	
	
}
