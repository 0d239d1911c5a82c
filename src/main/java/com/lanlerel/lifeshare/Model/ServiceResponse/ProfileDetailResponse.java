/*
 * Holds one user's profile as private fields with plain getters and setters, plus the public
 * bloodArrayString, which is read and written directly. Serializable with a fixed
 * serialVersionUID, so an instance can be put into an Intent extra as long as every field stays
 * serializable, which the int and String fields here are. Nothing is checked or derived:
 * coordinates, height and weight stay as text, and an unset field is 0 or null.
 */
package com.lanlerel.lifeshare.Model.ServiceResponse;

import java.io.Serializable;

/**
 * A user's profile (userDetail), handed to the edit screens as the "data" extra.
 */
public class ProfileDetailResponse implements Serializable {
    /**
     * Fixed at 1 so that instances stay readable after fields are added. Changing it makes data
     * written with the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    // JSON array text of {bloodgroup, qty} (hospitals and blood banks)
    public String bloodArrayString;
    private int id;
    /**
     * An int here but a String in DonorListResponse, so this class compares the user type as a
     * number.
     */
    private int user_type;
    private String fname;
    private String lname;
    private String contact;
    private String address;
    private String email;
    private String password;
    private String dob;
    private String height;
    private String weight;
    private String last_donation_date;
    private String last_donation_place;
    private String profile_pic;
    /**
     * Coordinates are kept as text. Turning them into numbers with Double.parseDouble throws on
     * null or non-numeric text.
     */
    private String latitude;
    private String longitude;
    private String bloodGroup;
    /**
     * bloodGroup and bloodGroupQty are separate fields beside bloodArrayString, and the class does
     * not keep them in step.
     */
    private String bloodGroupQty;
    private String location;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getLast_donation_date() {
        return last_donation_date;
    }

    public void setLast_donation_date(String last_donation_date) {
        this.last_donation_date = last_donation_date;
    }

    public String getLast_donation_place() {
        return last_donation_place;
    }

    public void setLast_donation_place(String last_donation_place) {
        this.last_donation_place = last_donation_place;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getlatitude() {
        return latitude;
    }

    public void setlatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getlongitude() {
        return longitude;
    }

    public void setlongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getBloodGroupQty() {
        return bloodGroupQty;
    }

    public void setBloodGroupQty(String bloodGroupQty) {
        this.bloodGroupQty = bloodGroupQty;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
