/*
 * Holds one insured member's profile as plain mutable fields that are filled through setters and
 * read back by screens such as the reimbursement detail fragment. Besides personal and contact
 * data, it carries contact-office and location strings, coverage codes, a RIB and three lists of
 * related objects that other code searches by id. No method validates or parses anything: dates,
 * coordinates and phone numbers stay as strings exactly as they were set, and a String field that
 * was never set stays null. Each list getter returns the live list, so a caller that adds to it
 * changes this object.
 */
package com.aldelix.model;

import java.util.ArrayList;

public class Assure {

	/**
	 * Defaults to 0 until setIdAssure is called; nothing here enforces uniqueness.
	 */
	private int mIdAssure;
	private String mNom;
	private String mNumSS;
	private String mPrenom;
	private int mGenre;
	/**
	 * Kept as a raw string that this class never parses, so its format is whatever the setter
	 * received.
	 */
	private String mDtNaissance;
	private String mRegime;
	private String mCaisseTeletrans;
	private String mStatutTeletrans;
	private String mMotifTeletrans;
	private int mReseau;
	private String mCollegeBase;
	private String mOptionBase;
	private String mCollegeOpt;
	private String mOptionOpt;
	/**
	 * The two surco lists have no setters: the constructor creates them empty and callers fill
	 * them through the returned list.
	 */
	private ArrayList<String> mCollegeSurco;
	private ArrayList<String> mOptionSurco;
	private boolean mTeletransmission;
	private boolean mAutreMutuelle;
	private String mEmail;
	private String mAdresse1;
	private String mAdresse2;
	private String mAdresse3;
	private String mCodePostal;
	private String mVille;
	private String mTelephoneFixe;
	private String mTelephoneMobile;
	private String mReseauGeoLoc;
	private int mDroitsDeConsultation;
	/**
	 * Stays null until setRib is called, because no RIB is created by default, unlike the list
	 * fields.
	 */
	private RIB mRib;
	private int mMnuVisibilite;
	private String mRetour;
	
	private String mAdrHoraires;
	private String mAdrLocaux;
	private String mAdrPostale;
	private String mFaxContact;
	private String mHoraires;
	private String mTelContact;
	private String mTelHoraires;
	
	/**
	 * Coordinates are stored as strings; any consumer must parse them and must handle null when
	 * they were never set.
	 */
	private String mBalooLon;
	private String mBalooLat;
	
	/**
	 * Created empty in the constructor but replaceable through setMotifContacts; nothing here
	 * keeps its length equal to mEmailMotif's.
	 */
	private ArrayList<String> mMotifContacts;
	private ArrayList<String> mEmailMotif;
	
	private String mPassword;
	
	/**
	 * Plain int that defaults to 0; the class attaches no meaning to its value.
	 */
	private int mTempPassValue;
	
	/**
	 * The three related-object lists start empty, so their getters return an empty list rather
	 * than null unless a setter is handed null. FragmentDetailRemboursement scans mBeneficiaires
	 * and mNatureSoins by id.
	 */
	private ArrayList<Beneficiaire> mBeneficiaires = new ArrayList<Beneficiaire>();
	private ArrayList<NatureSoin> mNatureSoins = new ArrayList<NatureSoin>();
	private ArrayList<TypeRemboursement> mTypeRemboursements = new ArrayList<TypeRemboursement>();
	
	/**
	 * Defaults to false and changes only through setHidingMotifTeletrans.
	 */
	private boolean mHidingMotifTeletrans = false;
	
	/**
	 * Creates the four string lists that have no inline initializer, so getCollegeSurco,
	 * getOptionSurco, getMotifContacts and getEmailMotif never return null on a new instance.
	 */
	public Assure(){
		mOptionSurco = new ArrayList<String>();
		mCollegeSurco = new ArrayList<String>();
		mMotifContacts = new ArrayList<String>();
		mEmailMotif = new ArrayList<String>();
	}
	
	public int getIdAssure() {
		return mIdAssure;
	}
	public void setIdAssure(int mIdAssure) {
		this.mIdAssure = mIdAssure;
	}
	public int getDroitsDeConsultation() {
		return mDroitsDeConsultation;
	}
	public void setDroitsDeConsultation(int mDroitsDeConsultation) {
		this.mDroitsDeConsultation = mDroitsDeConsultation;
	}
	public ArrayList<Beneficiaire> getBeneficiaires() {
		return mBeneficiaires;
	}
	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through getBeneficiaires, and passing null makes the getter return null.
	 */
	public void setBeneficiaires(ArrayList<Beneficiaire> mBeneficiaires) {
		this.mBeneficiaires = mBeneficiaires;
	}

	public String getAdresse1() {
		return mAdresse1;
	}

	public String getReseauGeoLoc() {
		return mReseauGeoLoc;
	}

	public void setReseauGeoLoc(String pReseauGeoLoc) {
		this.mReseauGeoLoc = pReseauGeoLoc;
	}

	public void setAdresse1(String mAdresse1) {
		this.mAdresse1 = mAdresse1;
	}

	public String getAdresse2() {
		return mAdresse2;
	}

	public void setAdresse2(String mAdresse2) {
		this.mAdresse2 = mAdresse2;
	}

	public String getAdresse3() {
		return mAdresse3;
	}

	public void setAdresse3(String mAdresse3) {
		this.mAdresse3 = mAdresse3;
	}

	public boolean isAutreMutuelle() {
		return mAutreMutuelle;
	}

	public void setAutreMutuelle(boolean mAutreMutuelle) {
		this.mAutreMutuelle = mAutreMutuelle;
	}

	public String getCodePostal() {
		return mCodePostal;
	}

	public void setCodePostal(String mCodePostal) {
		this.mCodePostal = mCodePostal;
	}

	public String getDtNaissance() {
		return mDtNaissance;
	}

	public void setDtNaissance(String mDtNaissance) {
		this.mDtNaissance = mDtNaissance;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public int getGenre() {
		return mGenre;
	}

	public void setGenre(int mGenre) {
		this.mGenre = mGenre;
	}

	public String getNom() {
		return mNom;
	}

	public void setNom(String mNom) {
		this.mNom = mNom;
	}

	public String getCollegeBase() {
		return mCollegeBase;
	}

	public void setCollegeBase(String mCollege) {
		this.mCollegeBase = mCollege;
	}

	public String getOptionBase() {
		return mOptionBase;
	}

	public void setOptionBase(String mOption) {
		this.mOptionBase = mOption;
	}

	public String getCollegeOpt() {
		return mCollegeOpt;
	}

	public void setCollegeOpt(String mCollege) {
		this.mCollegeOpt = mCollege;
	}

	public String getOptionOpt() {
		return mOptionOpt;
	}

	public void setOptionOpt(String mOption) {
		this.mOptionOpt = mOption;
	}

	/**
	 * Returns the internal list; adding to it is the only way to fill it, because no setter
	 * exists.
	 */
	public ArrayList<String> getCollegeSurco() {
		return mCollegeSurco;
	}


	public ArrayList<String> getOptionSurco() {
		return mOptionSurco;
	}


	public String getPrenom() {
		return mPrenom;
	}

	public void setPrenom(String mPrenom) {
		this.mPrenom = mPrenom;
	}

	public String getRegime() {
		return mRegime;
	}

	public void setRegime(String mRegime) {
		this.mRegime = mRegime;
	}

	public int getReseau() {
		return mReseau;
	}

	public void setReseau(int mReseau) {
		this.mReseau = mReseau;
	}

	public String getTelephoneFixe() {
		return mTelephoneFixe;
	}

	public void setTelephoneFixe(String mTelephoneFixe) {
		this.mTelephoneFixe = mTelephoneFixe;
	}

	public String getTelephoneMobile() {
		return mTelephoneMobile;
	}

	public void setTelephoneMobile(String mTelephoneMobile) {
		this.mTelephoneMobile = mTelephoneMobile;
	}

	public boolean isTeletransmission() {
		return mTeletransmission;
	}

	public void setTeletransmission(boolean mTeletransmission) {
		this.mTeletransmission = mTeletransmission;
	}

	public String getVille() {
		return mVille;
	}

	public void setVille(String mVille) {
		this.mVille = mVille;
	}

	public RIB getRib() {
		return mRib;
	}

	public void setRib(RIB mRib) {
		this.mRib = mRib;
	}

	public int getMnuVisibilite() {
		return mMnuVisibilite;
	}

	public void setMnuVisibilite(int mMnuVisibilite) {
		this.mMnuVisibilite = mMnuVisibilite;
	}

	public ArrayList<NatureSoin> getNatureSoins() {
		return mNatureSoins;
	}

	/**
	 * Like the other list setters, this replaces the reference outright, so the old list is no
	 * longer seen by the detail fragment's id scan.
	 */
	public void setNatureSoins(ArrayList<NatureSoin> mNatureSoins) {
		this.mNatureSoins = mNatureSoins;
	}

	public String getRetour() {
		return mRetour;
	}

	public void setRetour(String mRetour) {
		this.mRetour = mRetour;
	}

	public ArrayList<TypeRemboursement> getTypeRemboursements() {
		return mTypeRemboursements;
	}

	public void setTypeRemboursements(ArrayList<TypeRemboursement> mTypeRemboursements) {
		this.mTypeRemboursements = mTypeRemboursements;
	}

	/**
	 * The accessors for mNumSS keep the m prefix in their names, so calls must use getmNumSS and
	 * setmNumSS exactly.
	 */
	public String getmNumSS() {
		return mNumSS;
	}

	public void setmNumSS(String mNumSS) {
		this.mNumSS = mNumSS;
	}

	public String getAdrHoraires() {
		return mAdrHoraires;
	}

	public void setAdrHoraires(String adrHoraires) {
		this.mAdrHoraires = adrHoraires;
	}

	public String getAdrLocaux() {
		return mAdrLocaux;
	}

	public void setAdrLocaux(String adrLocaux) {
		this.mAdrLocaux = adrLocaux;
	}

	public String getAdrPostale() {
		return mAdrPostale;
	}

	public void setAdrPostale(String adrPostale) {
		this.mAdrPostale = adrPostale;
	}

	public String getFaxContact() {
		return mFaxContact;
	}

	public void setFaxContact(String faxContact) {
		this.mFaxContact = faxContact;
	}

	public String getHoraires() {
		return mHoraires;
	}

	public void setHoraires(String horaires) {
		this.mHoraires = horaires;
	}

	public String getTelContact() {
		return mTelContact;
	}

	public void setTelContact(String telContact) {
		this.mTelContact = telContact;
	}

	public String getTelHoraires() {
		return mTelHoraires;
	}

	public void setTelHoraires(String telHoraires) {
		this.mTelHoraires = telHoraires;
	}

	public ArrayList<String> getMotifContacts() {
		return mMotifContacts;
	}

	public void setMotifContacts(ArrayList<String> motifContacts) {
		this.mMotifContacts = motifContacts;
	}

	public ArrayList<String> getEmailMotif() {
		return mEmailMotif;
	}

	public void setEmailMotif(ArrayList<String> emailMotif) {
		this.mEmailMotif = emailMotif;
	}

	public String getBalooLat() {
		return mBalooLat;
	}

	public void setBalooLat(String balooLat) {
		this.mBalooLat = balooLat;
	}
	
	public String getBalooLon() {
		return mBalooLon;
	}

	public void setBalooLon(String balooLon) {
		this.mBalooLon = balooLon;
	}

	/**
	 * Returns exactly what setPassword stored, or null until it is called.
	 */
	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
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

	/**
	 * Reads the flag that defaults to false; nothing in this class derives it from
	 * mStatutTeletrans or mMotifTeletrans, so whoever sets those fields must keep them consistent.
	 */
	public boolean isHidingMotifTeletrans() {
		return mHidingMotifTeletrans;
	}

	public void setHidingMotifTeletrans(boolean hidingMotifTeletrans) {
		mHidingMotifTeletrans = hidingMotifTeletrans;
	}
	
	

	public int getTempPassValue() {
		return mTempPassValue;
	}

	public void setTempPassValue(int mTempPassValue) {
		this.mTempPassValue = mTempPassValue;
	}

	

}
