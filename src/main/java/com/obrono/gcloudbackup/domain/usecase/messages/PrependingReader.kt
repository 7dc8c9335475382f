/*
 * Wraps a BufferedReader and yields one '[' character ahead of its content, then reads straight
 * through to the source.
 */
package com.obrono.gcloudbackup.domain.usecase.messages

import java.io.BufferedReader
import java.io.Reader

internal class PrependingReader(private val reader: BufferedReader) : Reader() {
    private var prependConsumed = false

    override fun read(cbuf: CharArray, off: Int, len: Int): Int {
        // On the first call, '[' fills cbuf[off] and the rest of the request reads from the
        // source. For example, with len 100 and 40 chars read, it returns 41; an exhausted source
        // still returns 1.
        if (!prependConsumed) {
            prependConsumed = true
            cbuf[off] = '['
            return if (len == 1) 1 else {
                val read = reader.read(cbuf, off + 1, len - 1)
                if (read == -1) 1 else 1 + read
            }
        }
        return reader.read(cbuf, off, len)
    }

    override fun close() = reader.close()
}
