/*
 * Gives one FTP user a view of the local file system rooted at their home directory, tracking the
 * working directory across commands. Names are resolved through NativeFileSystemView's path logic
 * and wrapped as SEFtpFile objects backed by a single LocalFileSystem, which dispose closes.
 */
package pl.torrilor.plugin.ftpserver;

import org.apache.ftpserver.filesystem.nativefs.impl.NativeFileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;

import pl.torrilor.common.exceptions.SEException;
import pl.torrilor.filesystem.SEFile;
import pl.torrilor.filesystem.local.LocalFile;
import pl.torrilor.filesystem.local.LocalFileSystem;

public class SEFtpFileSystem extends NativeFileSystemView
{
	private LocalFileSystem mFileSystem;
	private FtpFile mHomeDir;
	private FtpFile mWorkingDir;
	private User mUser;

	public SEFtpFileSystem(User user) throws FtpException
	{
		super(user);
		
		mFileSystem = new LocalFileSystem();
		mUser = user;
		
		mHomeDir = new SEFtpFile(mFileSystem, new LocalFile(user.getHomeDirectory()), user);
		// Every session starts in the home directory.
		mWorkingDir = mHomeDir;
	}
	
	@Override
	public FtpFile getHomeDirectory() 
	{
		return mHomeDir;
	}
	
	@Override
	public FtpFile getWorkingDirectory() 
	{
		return mWorkingDir;
	}
	
	@Override
	public boolean changeWorkingDirectory(String dir) 
	{
		FtpFile file = getFile(dir);
		
		// The working directory changes only when the resolved path is a directory; otherwise it
		// stays as it was and false is returned.
		if(file.isDirectory())
		{
			mWorkingDir = file;
			return true;
		}
		
		return false;
	}
	
	@Override
	public FtpFile getFile(String fileName) 
	{
		// Combines the home, the current FTP path and the given name into one full local path.
		String fullName = getPhysicalName(mUser.getHomeDirectory(), mWorkingDir.getAbsolutePath(), fileName, true);

		SEFtpFile result;
		try
		{
			SEFile seFile = mFileSystem.getFileInstance(fullName, SEFile.fromPath(fullName));
			result = new SEFtpFile(mFileSystem, (LocalFile) seFile, mUser);
		}
		catch(SEException e)
		{
			// If the lookup fails, a bare LocalFile for the same path is used, so callers still
			// get an object, for example for a file that is about to be uploaded.
			result = new SEFtpFile(mFileSystem, new LocalFile(fullName), mUser);
		}
		
		return result;
	}
	
	@Override
	public boolean isRandomAccessible() 
	{
		// Returning true matches the seek that SEFtpFile.createOutputStream does for resumed
		// uploads.
		return true;
	}

	@Override
	public void dispose() 
	{
		mFileSystem.close();
	}
}
