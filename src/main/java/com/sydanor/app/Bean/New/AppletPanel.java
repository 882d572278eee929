package com.sydanor.app.Bean.New;

/**
 * Plain holder. BaseDevInfo fills only mPaasId, from the "mpass_url" key.
 */
public class AppletPanel {

    public String mPaasIconUrl;   //面板图标json
    public String mPaasId;        //面板ID json
    public String mPaasName;      //面板名字



}
