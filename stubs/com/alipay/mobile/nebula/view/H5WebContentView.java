// Stand-in for mPaaS's H5WebContentView: a small replacement written from this project's callers (a type only).
package com.alipay.mobile.nebula.view;

public interface H5WebContentView {
}
