/*
 * Adapts a LocalFile to Apache FtpServer's FtpFile, so FTP commands read, write, list, move and
 * delete files through LocalFileSystem. Each instance keeps the user whose home directory serves
 * as the FTP root, and it reports paths relative to that root. File system errors are logged and
 * turned into false or empty results, except in stream creation, which rethrows them as
 * IOException.
 */
package pl.torrilor.plugin.ftpserver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;

import pl.torrilor.common.exceptions.SEException;
import pl.torrilor.filesystem.RandomAccessFileStream;
import pl.torrilor.filesystem.SEFile;
import pl.torrilor.filesystem.local.LocalFile;
import pl.torrilor.filesystem.local.LocalFileOutputStream;
import pl.torrilor.filesystem.local.LocalFileSystem;
import pl.torrilor.util.SELog;

public class SEFtpFile implements FtpFile
{
	private LocalFileSystem mFileSystem;
	private LocalFile mFile;
	private User mUser;
	private String mPath;

	public SEFtpFile(LocalFileSystem system, LocalFile file, User user)
	{
		mFileSystem = system;
		mFile = file;
		mUser = user;
		
		// The FTP path is the file path with the home prefix cut off, so the file must lie under
		// home. Home /sdcard with file /sdcard/Music gives /Music, and the home itself gives /.
		String home = user.getHomeDirectory();
		String filePath = file.getPath();
		if(filePath.length() == home.length())
			mPath = "/";
		else mPath = filePath.substring(home.length(), filePath.length());
	}

	@Override
	public String getAbsolutePath()
	{
		return mPath;
	}

	@Override
	public String getName()
	{
		return mFile.getName();
	}
	
	@Override
	public boolean isHidden()
	{
		return mFile.isHidden();
	}

	@Override
	public boolean isDirectory()
	{
		return mFile.isDirectory();
	}

	@Override
	public boolean isFile()
	{
		return mFile.isFile();
	}

	@Override
	public boolean doesExist()
	{
		return mFile.exists();
	}

	@Override
	public boolean isReadable()
	{
		return mFile.canRead();
	}

	@Override
	public boolean isWritable()
	{
		// A file that does not exist yet counts as writable, so uploads and mkdir can create it.
		if(!mFile.exists()) return true; 
		return mFile.canWrite();
	}

	@Override
	public boolean isRemovable()
	{
		// The FTP root, which is the user's home directory, is never removable.
		return !mPath.equals("/");
	}

	@Override
	public String getOwnerName()
	{
		// Owner and group are fixed names; no real ownership is looked up.
		return "user";
	}

	@Override
	public String getGroupName()
	{
		return "group";
	}

	@Override
	public int getLinkCount()
	{
		return 0;
	}

	@Override
	public long getLastModified()
	{
		return mFile.getTimestamp();
	}

	@Override
	public boolean setLastModified(long timestamp)
	{
		return mFile.getFile().setLastModified(timestamp);
	}

	@Override
	public long getSize()
	{
		return mFile.getSize();
	}

	public Object getPhysicalFile()
	{
		return mFile.getFile();
	}

	@Override
	public boolean mkdir()
	{
		boolean result = false;
		
		try
		{
			result = mFileSystem.mkdir(mFile);
		}
		catch(SEException e)
		{
			SELog.i(e);
		}

		return result;
	}

	@Override
	public boolean delete()
	{
		boolean result = false;

		try
		{
			mFileSystem.delete(mFile);
			// Success means only that delete returned without throwing.
			result = true;
		}
		catch(SEException e)
		{
			SELog.i(e);
		}

		return result;
	}

	@Override
	public boolean move(FtpFile ftpFile)
	{
		boolean result = false;

		try
		{
			// The target must be an SEFtpFile, as SEFtpFileSystem.getFile produces; any other
			// FtpFile throws ClassCastException.
			result = mFileSystem.move(mFile, ((SEFtpFile)ftpFile).mFile);
		}
		catch(SEException e)
		{
			SELog.i(e);
		}

		return result;
	}

	@Override
	public List<FtpFile> listFiles()
	{
		List<FtpFile> result = new ArrayList<FtpFile>();

		try
		{
			// Children keep the same user, so their paths are cut against the same home. A listing
			// error yields an empty list.
			for(SEFile file : mFileSystem.list(mFile))
				result.add(new SEFtpFile(mFileSystem, (LocalFile) file, mUser));
		}
		catch(SEException e)
		{
			SELog.i(e);
		}

		return result;
	}

	@Override
	public OutputStream createOutputStream(long offset) throws IOException
	{
		OutputStream result = null;
		try
		{
			result = mFileSystem.getOutputStream(mFile);
			
			// Offset 0 writes with the stream as returned, and a larger offset resumes at that
			// byte. In that case a stream that is not a LocalFileOutputStream must be a
			// FileOutputStream to be wrapped.
			if(offset > 0)
			{
				// resuming a transfer needs a seekable stream
				if(!(result instanceof LocalFileOutputStream))
					result = new LocalFileOutputStream(mFile, new RandomAccessFileStream((FileOutputStream)result));
				((LocalFileOutputStream)result).seek(offset);
			}
		}
		catch(SEException e)
		{
			SELog.i(e);
			// Unlike the boolean methods, stream failures reach the caller as IOException with the
			// original cause attached.
			throw new IOException(e.getMessage(), e);
		}

		return result;
	}

	@Override
	public InputStream createInputStream(long offset) throws IOException
	{
		InputStream result = null;
		
		try
		{
			// The offset goes straight to LocalFileSystem.read, so resumed downloads start at that
			// byte.
			result = mFileSystem.read(mFile, offset);
		}
		catch(SEException e)
		{
			SELog.i(e);
			throw new IOException(e.getMessage(), e);
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Equality and hashCode both rest only on the wrapped LocalFile, ignoring user and FTP
		// path.
		if(obj instanceof SEFtpFile)
			return ((SEFtpFile)obj).mFile.equals(mFile);
		else return false;
	}
	
	@Override
	public int hashCode()
	{
		return mFile.hashCode();
	}
}
