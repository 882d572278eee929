/*
 * One country entry, filled field by field through setters; only the Chinese name can be read
 * back, through getName.
 */
package com.sydanor.app.Bean;

/**
 * 国家列表的一项（接口 GETLISTOFCOUNTRIES 返回的 "list"）
 */
public class ListOfCountries {
    /**
     * The only primitive field, so it reads 0 rather than null until setId is called.
     */
    private int id;
    private String countryCode2;
    private String countryCode3;
    private String number_code;
    private String code;
    private String name_en;
    private String name;
    private String name_tw;
    private String name_hk;

    public ListOfCountries() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCountryCode2(String countryCode2) {
        this.countryCode2 = countryCode2;
    }

    public void setCountryCode3(String countryCode3) {
        this.countryCode3 = countryCode3;
    }

    public void setNumber_code(String number_code) {
        this.number_code = number_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    /**
     * This is the only getter; the codes and the other name variants are stored but cannot be read
     * back through this class.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_tw(String name_tw) {
        this.name_tw = name_tw;
    }

    public void setName_hk(String name_hk) {
        this.name_hk = name_hk;
    }
}
