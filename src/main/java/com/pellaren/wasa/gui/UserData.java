/*
 * Holds a user's contact, operator and location details as nullable strings, plus a geo position,
 * with plain getters and setters. isComplete requires twelve of the string fields to be non-null
 * and non-empty. getUserDigest feeds a fixed tag and each non-null field, in a fixed order, into a
 * Digest and returns it as a string, and equals(UserData) compares two objects through that
 * string. The two methods cover different fields. The name, phone, fax, email, call code, class
 * and declaration fields are hashed but not required, while locStreet, locZip, locCity, locHeight
 * and locDistance are required but not hashed.
 */
package com.pellaren.wasa.gui;

public class UserData {

    
    private String stationCode;

	private String lastName;
	
	private String firstName;
	
	private String streetAddress;
	
	private String zipAddress;
	
	private String cityAddress;
	
	private String phoneNo;
	
	private String faxNo;
	
	private String email;
	
	private String userCallCode;
	
	private String  userClass;
	
	private String declarationNo;
	
	private String lastDeclarationDate;
        	
	private String locStreet;
        
        private String locZip;
        
        private String locCity;

    /**
     * applicant and contact are both required by isComplete and both hashed by getUserDigest.
     */
    private String applicant;

    private String contact;

    private String houseNoAddress;

    private String locHouse;

    /**
     * locHeight and locDistance are kept as strings, and isComplete only tests that they are
     * non-empty, not that they hold numbers.
     */
    private String locHeight;

    private String locDistance;

	
	

	/**
	 * Only its longitude and latitude reach the digest, each skipped when null, and isComplete
	 * does not check it at all.
	 */
	private GeoPosition geoPosition;

	public String getCityAddress() {
		return cityAddress;
	}

	public void setCityAddress(String cityAddress) {
		this.cityAddress = cityAddress;
	}


	public String getDeclarationNo() {
		return declarationNo;
	}

	public void setDeclarationNo(String declarationNo) {
		this.declarationNo = declarationNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}


	public String getLastDeclarationDate() {
		return lastDeclarationDate;
	}

	public void setLastDeclarationDate(String lastDeclarationDate) {
		this.lastDeclarationDate = lastDeclarationDate;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}


	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getUserCallCode() {
		return userCallCode;
	}

	public void setUserCallCode(String userCallCode) {
		this.userCallCode = userCallCode;
	}

	public String getUserClass() {
		return userClass;
	}

	public void setUserClass(String userClass) {
		this.userClass = userClass;
	}

	public String getZipAddress() {
		return zipAddress;
	}

	public void setZipAddress(String zipAddress) {
		this.zipAddress = zipAddress;
	}

	public GeoPosition getGeoPosition() {
		return geoPosition;
	}

	public void setGeoPosition(GeoPosition geoPosition) {
		this.geoPosition = geoPosition;
	}
        
        public String getLocCity(){
            return locCity;
        }
        
        public void setLocCity(String locCity){
            this.locCity = locCity;
        }
        
        public String getLocStreet(){
            return locStreet;
        }
        
        public void setLocStreet(String locStreet){
            this.locStreet = locStreet;
        }
        
        public String getLocZip(){
            return locZip;
        }
        
        public void setLocZip(String locZip){
            this.locZip = locZip;
        }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getHouseNoAddress() {
        return houseNoAddress;
    }

    public void setHouseNoAddress(String houseNoAddress) {
        this.houseNoAddress = houseNoAddress;
    }

    public String getLocHouse() {
        return locHouse;
    }

    public void setLocHouse(String locHouse) {
        this.locHouse = locHouse;
    }

    public String getLocHeight() {
        return locHeight;
    }

    public void setLocHeight(String locHeight) {
        this.locHeight = locHeight;
    }

    public String getLocDistance() {
        return locDistance;
    }

    public void setLocDistance(String locDistance) {
        this.locDistance = locDistance;
    }

        //the user data object counts as complete once the fields the editor requires are set
        public boolean isComplete(){
            // For example, a set applicant with contact as an empty string makes the loop return
            // false at its second entry. A null anywhere fails the same way, so no field needs a
            // separate null check.
            for (String s : new String[] {applicant, contact, streetAddress, houseNoAddress, zipAddress, cityAddress,
                    locStreet, locHouse, locZip, locCity, locDistance, locHeight}) {
                if (s == null || s.isEmpty()) return false;
            }
            return true;
        }

        public String getUserDigest(){
            Digest digest = new Digest();
            // The fixed tag always goes in first, so an object with every field null still yields
            // a digest of the tag alone.
            digest.addString("USERDATA");
            // The order of these calls is part of the result: swapping two lines changes the
            // string produced for identical data.
            if(stationCode != null) digest.addString(stationCode);
            if(lastName != null) digest.addString(lastName);
            if(firstName != null) digest.addString(firstName);
            if(streetAddress != null) digest.addString(streetAddress);
            if(zipAddress != null) digest.addString(zipAddress);
            if(cityAddress != null) digest.addString(cityAddress);
            if(phoneNo != null) digest.addString(phoneNo);
            if(faxNo != null) digest.addString(faxNo);
            if(email != null) digest.addString(email);
            if(userCallCode != null) digest.addString(userCallCode);
            if(userClass != null) digest.addString(userClass);
            if(declarationNo != null) digest.addString(declarationNo);
            if(lastDeclarationDate != null) digest.addString(lastDeclarationDate);
            // The operator fields and both house numbers join the digest; like the other loc
            // fields, locHeight and locDistance stay out. Null fields add nothing, so older data
            // keeps its digest.
            if(applicant != null) digest.addString(applicant);
            if(contact != null) digest.addString(contact);
            if(houseNoAddress != null) digest.addString(houseNoAddress);
            if(locHouse != null) digest.addString(locHouse);
            if(geoPosition != null){
                // Longitude is added before latitude, and a position with only one coordinate set
                // still contributes that one.
                Double longitude = geoPosition.getLongitude();
                if(longitude != null) digest.addDouble(longitude);
                Double latitude = geoPosition.getLatitude();
                if(latitude != null) digest.addDouble(latitude);
            }
            digest.close();
            return Digest.digestToString(digest.digest());            
        }
        
        public void setUserDigest(String d){
            
        }

    /**
     * This overloads rather than overrides equals(Object), so collections and equals(Object)
     * callers never reach it. Two objects match when their digests match, which ignores the loc
     * fields other than the house number; null never matches.
     */
    boolean equals(UserData ud) {
        // Both digests are recomputed on every call, so each comparison hashes every included
        // field of both objects.
        if(ud != null)
            return(getUserDigest().equals(ud.getUserDigest()));
        return false;
    }
}
