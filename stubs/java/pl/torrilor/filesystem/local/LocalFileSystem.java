/*
 * Stand-in for the host app (pl.torrilor2): the local file system, doing real I/O and throwing
 * SEException on failure.
 */
package pl.torrilor.filesystem.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import pl.torrilor.common.exceptions.SEException;
import pl.torrilor.filesystem.FileSystem;
import pl.torrilor.filesystem.RandomAccessFileStream;
import pl.torrilor.filesystem.SEFile;

public class LocalFileSystem extends FileSystem {
    private static File file(SEFile file) {
        return ((LocalFile) file).getFile();
    }

    public SEFile getFileInstance(String path, SEFile file) throws SEException {
        LocalFile result = new LocalFile(path);
        if (!result.exists())
            throw new SEException("No such file: " + path);
        return result;
    }

    public List<SEFile> list(SEFile directory) throws SEException {
        File[] files = file(directory).listFiles();
        if (files == null)
            throw new SEException("Unable to list " + directory.getPath());
        List<SEFile> result = new ArrayList<>();
        for (File f : files)
            result.add(new LocalFile(f.getPath()));
        return result;
    }

    public boolean mkdir(SEFile directory) throws SEException {
        return file(directory).mkdir();
    }

    public void delete(SEFile file) throws SEException {
        if (!file(file).delete())
            throw new SEException("Unable to delete " + file.getPath());
    }

    public boolean move(SEFile from, SEFile to) throws SEException {
        return file(from).renameTo(file(to));
    }

    /** Reads the file from the given byte on. */
    public InputStream read(SEFile file, long offset) throws SEException {
        try {
            FileInputStream stream = new FileInputStream(file(file));
            stream.getChannel().position(offset);
            return stream;
        } catch (IOException e) {
            throw new SEException(e.getMessage(), e);
        }
    }

    /** Writes the file from its start, or from where the stream seeks to, keeping what lies before. */
    public OutputStream getOutputStream(SEFile file) throws SEException {
        try {
            RandomAccessFile raf = new RandomAccessFile(file(file), "rw");
            return new LocalFileOutputStream((LocalFile) file, new RandomAccessFileStream(new FileOutputStream(raf.getFD())));
        } catch (IOException e) {
            throw new SEException(e.getMessage(), e);
        }
    }

    public void close() {
    }
}
