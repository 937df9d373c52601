/*
 * Stand-in for the host app (pl.torrilor2): the stream that writes a local file, seekable so that
 * an upload can resume.
 */
package pl.torrilor.filesystem.local;

import java.io.FilterOutputStream;
import java.io.IOException;

import pl.torrilor.filesystem.RandomAccessFileStream;

public class LocalFileOutputStream extends FilterOutputStream {
    private final RandomAccessFileStream mStream;

    public LocalFileOutputStream(LocalFile file, RandomAccessFileStream stream) {
        super(stream);
        mStream = stream;
    }

    public void seek(long position) throws IOException {
        mStream.seek(position);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        mStream.write(b, off, len);
    }
}
