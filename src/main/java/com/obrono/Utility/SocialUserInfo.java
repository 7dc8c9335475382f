/*
 * Serializable bean holding a login method from Enumeration.LogInUsing, a Gender and several
 * profile strings. It is created empty by the no-argument constructor and filled through setters
 * with no validation, so any field never set stays null.
 */
package com.obrono.Utility;

import java.io.Serializable;

public class SocialUserInfo implements Serializable{

    /**
     * Fixed at 1 so that serialized instances still read back after compatible field changes.
     * Changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Enumeration.LogInUsing LoginMethod;

    private String LoginId;
    private String Name;
    private String BirthDay;
    private String Location;

    private Gender gender;
    private String NickName;
    private String ImageUrl;

    public SocialUserInfo() {
    }

    public Enumeration.LogInUsing getLoginMethod() {
        return LoginMethod;
    }

    public String getLoginId() {
        return LoginId;
    }

    public String getName() {
        return Name;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public String getLocation() {
        return Location;
    }

    public Gender getGender() {
        return gender;
    }

    public String getNickName() {
        return NickName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setLoginMethod(Enumeration.LogInUsing loginMethod) {
        LoginMethod = loginMethod;
    }

    public void setLoginId(String loginId) {
        LoginId = loginId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setBirthDay(String birthDay) {
        BirthDay = birthDay;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }


    /**
     * Java serializes enum values by constant name, so renaming Male, Female or Other breaks
     * reading previously serialized objects that hold them.
     */
    public enum Gender
    {
        Male,
        Female,
        Other
    }

}
