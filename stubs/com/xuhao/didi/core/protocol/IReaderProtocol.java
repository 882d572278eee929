// Stand-in for OkSocket's IReaderProtocol: a small replacement written from this project's callers.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

/** How the stream is cut into frames: a header of fixed length, then a body whose length the header gives. */
public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
