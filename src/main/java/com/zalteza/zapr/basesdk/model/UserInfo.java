package com.zalteza.zapr.basesdk.model;

/**
 * User information that an app gives to serve more relevant ads
 */
public class UserInfo {

    private String gender;

    private int yob;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @return year of birth
     */
    public int getYob() {
        return yob;
    }

    public void setYob(int yob) {
        this.yob = yob;
    }
}
