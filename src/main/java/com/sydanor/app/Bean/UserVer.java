/*
 * Holds the version and URL of the terms and privacy documents, filled from a parsed JSON object
 * by parseUserVer.
 */
package com.sydanor.app.Bean;

import com.alibaba.fastjson.JSONObject;

public class UserVer {

     public String mVerTerm;
     public String mUrlTerm;
     public String mVerPrivacy;
     public String mUrlPrivacy;



    /**
     * An absent key leaves the matching field null.
     */
    public void parseUserVer(JSONObject jsonObject) {

        mVerTerm=jsonObject.getString("term_version");
        mUrlTerm=jsonObject.getString("term_url");
        mVerPrivacy=jsonObject.getString("privacy_version");
        mUrlPrivacy=jsonObject.getString("privacy_url");

    }


}
