// Stand-in for cn.sharesdk.wechat.friends.Wechat: a small replacement written from this project's callers (the platform name).
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
