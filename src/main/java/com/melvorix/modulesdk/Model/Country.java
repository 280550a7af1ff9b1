package com.melvorix.modulesdk.Model;

/**
 * Country entry with ISO codes and phone prefix; field names keep the snake_case keys they are
 * filled from.
 */
public class Country {

    private String capital;
    private String code_2_iso;
    private String code_3_iso;
    private String country;
    private String phone_code;

    /**
     * Gets capital.
     *
     * @return the capital
     */
    public String getCapital() {
        return capital;
    }

    /**
     * Gets code 2 iso.
     *
     * @return the code 2 iso
     */
    public String getCode_2_iso() {
        return code_2_iso;
    }

    /**
     * Gets code 3 iso.
     *
     * @return the code 3 iso
     */
    public String getCode_3_iso() {
        return code_3_iso;
    }

    /**
     * Gets country.
     *
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * Gets phone code.
     *
     * @return the phone code
     */
    public String getPhone_code() {
        return phone_code;
    }

}
