// Stand-in for mPaaS's AbsTinyOptionMenuView: a small replacement written from this project's callers
// (the base of Base/TinyOptionMenuView, the capsule menu of a mini-program page).
package com.alipay.mobile.nebula.view;

public abstract class AbsTinyOptionMenuView {
}
