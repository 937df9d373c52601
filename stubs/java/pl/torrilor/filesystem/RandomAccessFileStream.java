/*
 * Stand-in for the host app (pl.torrilor2): a file stream that writes from any position. The
 * file ends where writing ended when the stream is closed.
 */
package pl.torrilor.filesystem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class RandomAccessFileStream extends OutputStream {
    private final FileOutputStream mStream;

    public RandomAccessFileStream(FileOutputStream stream) {
        mStream = stream;
    }

    public void seek(long position) throws IOException {
        mStream.getChannel().position(position);
    }

    @Override
    public void write(int b) throws IOException {
        mStream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        mStream.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        FileChannel channel = mStream.getChannel();
        channel.truncate(channel.position());
        mStream.close();
    }
}
