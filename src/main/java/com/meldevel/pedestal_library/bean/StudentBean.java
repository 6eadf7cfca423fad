/*
 * Plain holder for one student's enrolment record, with read-only getters and a single phone
 * setter. GetCacheInfoUtil rebuilds it from the JSON cached under "user_student" through Gson.
 * Gson fills the private fields directly by name, so each field name must keep matching its JSON
 * key or that value silently stays null. Every field starts as null.
 */
package com.meldevel.pedestal_library.bean;

/**
 * 学生报名信息. Written in Java so that callers may use both the property form (number) and the
 * getter (getNumber()). Every field is nullable; gender is 0 when not filled in, 1 male, 2 female.
 */
public class StudentBean {
    private String id;
    private String name;
    private String namePinyin;
    private String phone;
    private String cardNumber;
    /**
     * Boxed like gender and certificateStatus, so an absent key stays null; unboxing a null into
     * an int throws NullPointerException, so check it before comparing with a number.
     */
    private Integer cardType;
    private String number;
    private String photo;
    private String photoInch;
    private String pcdCode;
    private String pcdName;
    private String country;
    private String nation;
    private String birthDate;
    private Integer gender;
    private Integer certificateStatus;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The only setter: a changed phone number is written back into the cached copy.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Integer getCardType() {
        return cardType;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotoInch() {
        return photoInch;
    }

    public String getPcdCode() {
        return pcdCode;
    }

    public String getPcdName() {
        return pcdName;
    }

    public String getCountry() {
        return country;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getCertificateStatus() {
        return certificateStatus;
    }
}
