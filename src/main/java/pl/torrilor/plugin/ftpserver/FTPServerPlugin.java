/*
 * Registers an FTP server plugin with two entry points, and both reach one FTPServer delegate held
 * by PluginService. The main interface opens FTPServerFragment through PluginActivity. When the
 * service launches it, the main interface creates an FTPServer, binds it and starts it. The file
 * tool interface adds a context menu entry for one local directory. Choosing that entry binds to
 * PluginService, makes sure an FTPServer delegate exists under the main interface's identifier,
 * and then starts the service with the chosen path in "extra_path".
 */
package pl.torrilor.plugin.ftpserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import java.util.Collection;
import java.util.regex.Pattern;

import pl.torrilor.SEApp;
import pl.torrilor.common.exceptions.SEException;
import pl.torrilor.common.interfaces.MenuInterface;
import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.Plugin;
import pl.torrilor.common.plugin.PluginActivity;
import pl.torrilor.common.plugin.PluginService;
import pl.torrilor.common.plugin.PluginServiceDelegate;
import pl.torrilor.common.plugin.interfaces.FileToolMenuInterface;
import pl.torrilor.common.plugin.interfaces.FileToolPlugin;
import pl.torrilor.common.plugin.interfaces.GeneralPurposePlugin;
import pl.torrilor.common.plugin.interfaces.PluginInterface;
import pl.torrilor.files.DirectoryMatcher;
import pl.torrilor.files.ObjectMatcher;
import pl.torrilor.filesystem.FileSystem;
import pl.torrilor.filesystem.SEFile;
import pl.torrilor.plugins.ftpserver.R;
import pl.torrilor.util.SELog;

public class FTPServerPlugin extends Plugin
{

	@Override
	public PluginInterface getInterface(Identifier id)
	{
		// Type 8 yields the main interface and every other type yields the context menu interface.
		// The context menu interface gets a type 8, index 0 identifier, so it looks up the same
		// service delegate that the main interface binds.
		if(id.getType() == 8)
			return new MainInterface(this, id);
		else return new ContextMenuInterface(this, id, new Identifier(this, 8, 0));
	}

	@Override
	public int getTypes()
	{
		return 24;
	}

	@Override
	public int getInterfaceCount(int type)
	{
		// Each type exposes a single interface, so getInterface never looks at the identifier's
		// index.
		return 1;
	}
	
	static class MainInterface extends GeneralPurposePlugin
	{
		public MainInterface(Plugin delegate, Identifier identifier)
		{
			super(delegate, identifier);
		}

		@Override
		public void launch(Context context)
		{
			Intent intent = PluginActivity.buildIndent(getIdentifier(), FTPServerFragment.class);
			// SINGLE_TOP reuses the activity if it is already on top, instead of stacking a second
			// copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}

		@Override
		public void launch(PluginService.PluginServiceInterface serviceInterface, Intent intent)
		{
			try
			{
				FTPServer ftpServer = new FTPServer((FTPServerPlugin) getPlugin(), getIdentifier());
				// The server is started only after the service accepts the binding; a refused bind
				// leaves it unstarted and shows a toast.
				if(serviceInterface.bind(ftpServer))
					ftpServer.start();
				else SEApp.toast("Unable to launch FTP server");
			}
			catch(Exception e)
			{
				// Any exception while creating, binding or starting the server is logged and its
				// message shown, so it does not propagate to the service.
				SELog.e(e);
				SEApp.toast(e.getMessage());
			}
		}

		@Override
		public Drawable getIcon(MenuInterface.Variant variant)
		{
			// The light variant gets the grey icon and any other variant gets the white one.
			int id = variant == MenuInterface.Variant.LIGHT ? R.drawable.ic_phonelink_grey : R.drawable.ic_phonelink_white;
			return getPlugin().getPluginResources().getDrawable(id);
		}

		@Override
		public CharSequence getLabel()
		{
			return getPlugin().getPluginResources().getString(R.string.plugin_label);
		}

		@Override
		public long getId()
		{
			return 0;
		}
	}
	
	static class ContextMenuInterface extends FileToolPlugin
	{
		/**
		 * Identifier under which the shared FTPServer delegate is stored in PluginService; it is
		 * the main interface's identifier, not this interface's own.
		 */
		private Identifier mServiceIdentifier;

		public ContextMenuInterface(Plugin delegate, Identifier identifier, Identifier serviceIdentifier)
		{
			super(delegate, identifier);
			mServiceIdentifier = serviceIdentifier;
		}
		
		@Override
		public void process(final Context context, final Collection<SEFile> files, FileSystem fileSystem) throws SEException
		{
			// One intent serves both for binding and, once connected, for startService with the
			// path extra added.
			final Intent intent = new Intent(context, PluginService.class);
			ServiceConnection serviceConnection = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName componentName, IBinder binder)
				{
					boolean error = false;
					PluginService.PluginServiceInterface serviceInterface = ((PluginService.PluginServiceBinder) binder).getInterface();
					PluginServiceDelegate delegate = serviceInterface.getDelegate(mServiceIdentifier);
					// A registered FTPServer delegate is reused; only when none is found is a new
					// one created and bound here, without being started.
					if (!(delegate instanceof FTPServer))
					{
						try
						{
							FTPServer ftpServer = new FTPServer((FTPServerPlugin) getPlugin(), mServiceIdentifier);
							serviceInterface.bind(ftpServer);
						}
						catch (Exception e)
						{
							SELog.e(e);
							SEApp.toast(getPlugin().getPluginResources().getString(R.string.unable_to_create_server));
							error = true;
						}
					}

					// The service is started only if creating a missing server did not fail; on
					// failure the toast is the only feedback.
					if(!error)
					{
						// Only the first selected file is sent, and the matcher below accepts a
						// single element. An empty collection would throw from next().
						intent.putExtra("extra_path", files.iterator().next().getPath());
						context.startService(intent);
					}
					context.unbindService(this);
				}

				@Override
				public void onServiceDisconnected(ComponentName componentName)
				{
				}
			};
			// BIND_AUTO_CREATE creates PluginService if it is not running, so the delegate lookup
			// in onServiceConnected works even on first use.
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		@Override
		public FileToolMenuInterface getMenuInterface()
		{
			return new FileToolMenuInterface()
			{
				// Offers the entry only for local directories fitting this pattern. The pattern
				// needs at least one character after /storage/, /mnt/ or /sdcard/, so a bare
				// /storage/ does not fit.
				DirectoryMatcher mMatcher = new DirectoryMatcher(Pattern.compile("/storage/.+|/mnt/.+|/sdcard/.+"))
				{
					@Override
					protected boolean accept(SEFile object)
					{
						return super.accept(object) && object.isLocal();
					}

					public int getAcceptedElementCount()
					{
						return 1;
					}
				};
				
				@Override
				public ObjectMatcher<SEFile> getMatcher()
				{
					return mMatcher;
				}

				@Override
				public Drawable getIcon(MenuInterface.Variant variant)
				{
					return getPlugin().getPluginResources().getDrawable(R.drawable.ic_phonelink_grey);
				}

				@Override
				public CharSequence getLabel()
				{
					return getPlugin().getPluginResources().getString(R.string.context_menu_label);
				}

				@Override
				public long getId()
				{
					return 0;
				}
			};
		}
	}
	
}
