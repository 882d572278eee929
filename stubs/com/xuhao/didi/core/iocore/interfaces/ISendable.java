// Stand-in for OkSocket's ISendable: a small replacement written from this project's callers.
package com.xuhao.didi.core.iocore.interfaces;

/** Something to send: parse() gives the bytes that go out. */
public interface ISendable {
    byte[] parse();
}
