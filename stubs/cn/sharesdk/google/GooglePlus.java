// Stand-in for cn.sharesdk.google.GooglePlus: a small replacement written from this project's callers (the platform name).
package cn.sharesdk.google;

public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
