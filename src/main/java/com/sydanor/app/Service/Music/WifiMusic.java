/*
 * A plain holder for one remote music file's metadata: id, name, type, raw and display size,
 * download and delete URLs, and a download flag. The constructor fills the public fields.
 */
package com.sydanor.app.Service.Music;

public class WifiMusic {
    public String Name;
    public String Type;
    public long Size;
    public String SizeDes;
    public String DownLoadUrl;
    public int DownLoadFlag;
    public String Id;
    public String DeleteUrl;
    public WifiMusic(String id, String name, String type, long size, String sizeDes, String downLoadUrl, String deleteUrl,int downLoadFlag){
        Id              = id;
        Name            = name;
        Type            = type;
        Size            = size;
        SizeDes         = sizeDes;
        DownLoadUrl     = downLoadUrl;
        DeleteUrl       = deleteUrl;
        DownLoadFlag    = downLoadFlag;
    }
}
