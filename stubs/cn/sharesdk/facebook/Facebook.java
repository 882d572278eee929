// Stand-in for cn.sharesdk.facebook.Facebook: a small replacement written from this project's callers (the platform name).
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
