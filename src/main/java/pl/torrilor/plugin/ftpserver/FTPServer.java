/*
 * Runs an embedded Apache FtpServer as a plugin service delegate. Its accounts live in a
 * properties file whose passwords are MD5-encrypted, and its settings (port, anonymous access,
 * user name, hidden files) live in the plugin's shared preferences. The constructor prepares the
 * user store and loads the settings. Each setter stores its value and then calls restartIfNeeded,
 * which rebuilds a running server so the change takes effect. start builds the server, posts an
 * ongoing foreground notification that a scheduled task refreshes, takes a wake lock and registers
 * a receiver for the notification's stop action, and stop undoes those steps.
 */
package pl.torrilor.plugin.ftpserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.Md5PasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import pl.torrilor.SEApp;
import pl.torrilor.common.interfaces.ScheduledRunnable;
import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.PluginActivity;
import pl.torrilor.common.plugin.PluginServiceDelegate;
import pl.torrilor.common.res.SEResources;
import pl.torrilor.files.MediaScanner;
import pl.torrilor.filesystem.local.LocalFile;
import pl.torrilor.plugins.ftpserver.R;
import pl.torrilor.util.Reflection;
import pl.torrilor.util.Utils;
import pl.torrilor.util.WifiHelper;

public class FTPServer extends PluginServiceDelegate {
    /**
     * Id passed to every startForeground call, so each refresh reposts the same notification
     * instead of adding a new one.
     */
    public static final int FTP_SERVER_NOTIFICATION = 9999;

    /**
     * Broadcast sent by the notification's stop button and handled by the receiver that start
     * registers.
     */
    private static final String ACTION_STOP = "pl.torrilor.plugin.ftpserver.STOP";

    private FTPServerPlugin mPlugin;
    private UserManager userManager;
    private FtpServer server;

    private String mUserName;
    private String mHomeDir;

    private NotificationCompat.Builder mNotification;

    /**
     * Package-private because the ftplet reads it on every listing command, so a change applies to
     * the next listing without a restart.
     */
    boolean mShowHiddenFiles;
    private BroadcastReceiver mReceiver;
    String renamedFile;//use internally

    /**
     * Properties file in the app's files directory that holds the FTP accounts, read and written
     * through userManager.
     */
    private File conf;

    private int port;
    /**
     * Working directory of the most recent finished upload, overwritten by the ftplet on each
     * upload.
     */
    private String pwd;

    /**
     * Reposts the notification so its text tracks the current address; start begins it and stop
     * cancels it.
     */
    private ScheduledRunnable statusRefresh = new ScheduledRunnable(2000){
        public void runBitchRun() {
            refreshNotification();
        }
    };

    private WifiHelper wifiHelper = new WifiHelper();

    /**
     * userManager must exist before the settings are applied, because getCurrentUser and
     * getAnonUser read and create accounts through it.
     */
    public FTPServer(FTPServerPlugin pl, Identifier plugin) throws FtpException, IOException {
        super(plugin);
        mPlugin = pl;

        createConfFile();

        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        userManagerFactory.setFile(conf);
        userManagerFactory.setPasswordEncryptor(new Md5PasswordEncryptor());

        try {
            userManager = userManagerFactory.createUserManager();
        } catch (Exception e) {
            conf.delete();
            try {
                createConfFile();

                userManagerFactory.setFile(conf);
                userManager = userManagerFactory.createUserManager();
            } catch (Exception eq) {
                throw new FtpException(eq);
            }
        }

        SharedPreferences s = mPlugin.getPreferences();

        // These setters write the loaded values back to the preferences, and their restartIfNeeded
        // calls do nothing here because no server has been built yet.
        setAnonymousAccessEnabled(s.getBoolean("anonymous", true));
        setPort(s.getInt("port", 9999));

        mUserName = s.getString("user", "admin");
        // If the store lacks this account, getCurrentUser creates it with home "/sdcard", so
        // mHomeDir starts from whatever home is stored.
        mHomeDir = getCurrentUser().getHomeDirectory();

        // Called only so that the anonymous account exists in the store before any server starts.
        getAnonUser();

        mShowHiddenFiles = s.getBoolean("showHidden", false);
    }

    private void createConfFile() throws FtpException, IOException{
        conf = new File(SEApp.get().getFilesDir(), "ftpconf");
        if (!conf.exists()) {
            // Only the immediate parent is created, with mkdir; a missing grandparent makes this
            // throw.
            if (!conf.getParentFile().exists() && !conf.getParentFile().mkdir()) {
                throw new FtpException();
            }
            if (!conf.createNewFile()) {
                throw new FtpException();
            }
        }
    }

    public boolean showsHiddenFiles() {
        return mShowHiddenFiles;
    }

    public void setShowHiddenFiles(boolean showHidden) {
        mShowHiddenFiles = showHidden;

        mPlugin.getPreferences().edit().putBoolean("showHidden", showHidden).apply();
    }

    public int getPort() {
        return port;
    }

    @Override
    public void onStartCommand(Intent i, int flags, int startId) {
        // Only an intent carrying "extra_path" has an effect: it moves both accounts' home there
        // and starts the server if it is not running, and failures are shown as a toast.
        String homeDirectory = i.getStringExtra("extra_path");

        if (homeDirectory != null) {
            try {
                setHomeDirectory(homeDirectory);

                if (!isActive())
                    start();
            } catch (FtpException e) {
                SEApp.toast(e.getMessage());
            }
        }
    }

    @Override
    public boolean onBindOtherComponent(PluginServiceDelegate plugin) {
        // Another plugin component may bind only while this server is not running.
        return !isActive();
    }

    /**
     * Only the preference is stored; start reads it back through isAnonymousAccessEnabled when it
     * builds the connection config.
     */
    public void setAnonymousAccessEnabled(boolean enabled) throws FtpException {
        mPlugin.getPreferences().edit().putBoolean("anonymous", enabled).apply();

        restartIfNeeded();
    }

    public boolean isAnonymousAccessEnabled() {
        return mPlugin.getPreferences().getBoolean("anonymous", true);
    }

    public void setPort(int port) throws FtpException {
        this.port = port;

        mPlugin.getPreferences().edit().putInt("port", port).apply();

        restartIfNeeded();
    }

    /**
     * Both accounts share one home directory, and both are saved before the restart so that the
     * rebuilt server reads the new path.
     */
    public void setHomeDirectory(String directory) throws FtpException {
        mHomeDir = directory;

        BaseUser user = getCurrentUser();
        user.setHomeDirectory(directory);
        userManager.save(user);

        BaseUser anon = getAnonUser();
        anon.setHomeDirectory(directory);
        userManager.save(anon);

        restartIfNeeded();
    }

    public String getHomeDirectory() {
        return mHomeDir;
    }

    /**
     * The old account is deleted first, so reusing the current name recreates it. For example,
     * with mUserName "admin" and setUser("admin", "x"), the lookup returns null after the delete,
     * so createUser makes "admin" with password "x" and the current home.
     */
    public void setUser(String user, String password) throws FtpException {
        userManager.delete(mUserName);

        BaseUser u = (BaseUser) userManager.getUserByName(user);
        if (u == null) {
            createUser(user, password, mHomeDir);
        } else {
            u.setPassword(password);
            userManager.save(u);
        }

        mUserName = user;

        mPlugin.getPreferences().edit().putString("user", user).apply();

        restartIfNeeded();
    }

    /**
     * Only a running server is rebuilt; a stopped or never-started one keeps the new values for
     * its next start.
     */
    private void restartIfNeeded() throws FtpException {
        if (this.server != null && !server.isStopped()) {
            stop();
            start();
        }
    }

    public String getCurrentUserName() {
        return mUserName;
    }

    /**
     * A missing account is created with password "admin" and home "/sdcard".
     */
    BaseUser getCurrentUser() throws FtpException {
        BaseUser user = (BaseUser) userManager.getUserByName(mUserName);

        if (user == null)
            user = createUser(mUserName, "admin", "/sdcard");

        return user;
    }

    BaseUser getAnonUser() throws FtpException {
        BaseUser user = (BaseUser) userManager.getUserByName("anonymous");

        // The anonymous account is created with a null password.
        if (user == null)
            user = createUser("anonymous", null, "/sdcard");

        return user;
    }

    /**
     * Each new account gets write permission as its only authority and is saved to the store at
     * once.
     */
    private BaseUser createUser(String user, String pass, String home) throws FtpException {
        BaseUser baseUser = new BaseUser();

        ArrayList<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        baseUser.setAuthorities(authorities);

        baseUser.setName(user);
        baseUser.setPassword(pass);
        baseUser.setHomeDirectory(home);

        userManager.save(baseUser);

        return baseUser;
    }

    /**
     * Builds a fresh server on every call from the current user manager, port and anonymous
     * setting; each login gets an SEFtpFileSystem view for that user.
     */
    public void start() throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(userManager);
        factory.setFileSystem(new FileSystemFactory() {
            @Override
            public FileSystemView createFileSystemView(User user) throws FtpException {
                return new SEFtpFileSystem(user);
            }
        });
        ListenerFactory lf = new ListenerFactory();
        lf.setPort(port);

        Map<String, Listener> map = new HashMap<>();
        // One listener, bound to the configured port.
        map.put("default", lf.createListener());

        factory.setListeners(map);

        factory.getFtplets().put("my", new MyFtplet());

        ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();
        connectionConfigFactory.setAnonymousLoginEnabled(isAnonymousAccessEnabled());

        factory.setConnectionConfig(connectionConfigFactory.createConnectionConfig());

        server = factory.createServer();
        // A failure to start is wrapped in FtpException and thrown before the notification, wake
        // lock and receiver are set up.
        if (server.isSuspended())
            server.resume();
        else if (server.isStopped()) {
            try {
                server.start();
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

        mServiceInterface.startForeground(this, FTP_SERVER_NOTIFICATION, createNotification());
        SEApp.acquireWakeLock();

        statusRefresh.run();

        // Each start registers a new receiver, and stop unregisters it; restartIfNeeded calls stop
        // before start, so only one is ever registered.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stop();
            }
        };

        SEApp.get().registerReceiver(mReceiver, new IntentFilter(ACTION_STOP));
    }

    /**
     * The server field keeps the stopped instance, so isActive and restartIfNeeded see it as
     * stopped rather than absent.
     */
    public void stop() {
        if (server != null)
            server.stop();

        mServiceInterface.stopForeground(this);
        statusRefresh.cancel();
        SEApp.releaseLock();

        SEApp.get().unregisterReceiver(mReceiver);
    }

    private void refreshNotification() {
        mServiceInterface.startForeground(this, FTP_SERVER_NOTIFICATION, createNotification());
    }

    /**
     * True only when a server exists and is neither stopped nor suspended.
     */
    public boolean isActive() {
        return server != null && !server.isStopped() && !server.isSuspended();
    }

    @SuppressWarnings("deprecation")
    private Notification createNotification() {
        // The builder, its intents and its actions are created once; later calls change only the
        // content text.
        if (mNotification == null) {
            Intent notificationIntent = new Intent(SEApp.get(), PluginActivity.class);
            notificationIntent.putExtra("fragment", FTPServerFragment.class.getName());
            notificationIntent.putExtra("extra_identifier", getPluginIdentifier());

            PendingIntent pendingIntent = PendingIntent.getActivity(SEApp.get(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            int icon = SEResources.get().getIdentifier("ic_share_white", "drawable", "pl.torrilor2");

            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(SEApp.get(), 0, new Intent(ACTION_STOP), 0);
            int cancelIcon = SEResources.get().getIdentifier("ic_close_white", "drawable", "pl.torrilor2");

            try {
                // The constructor that takes a channel id may be absent from the support library
                // at run time, so NoSuchMethodError falls back to the constructor without a
                // channel.
                mNotification = new NotificationCompat.Builder(SEApp.get(), "channel_bg_service");
            } catch (NoSuchMethodError e) {
                mNotification = new NotificationCompat.Builder(SEApp.get());
            }

            mNotification.setContentTitle(mPlugin.getPluginResources().getString(R.string.file_sharing_active))
                    .addAction(cancelIcon, mPlugin.getPluginResources().getString(R.string.stop), stopPendingIntent)
                    .setSmallIcon(icon)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);
        }

        mNotification.setContentText(getPublicUrl());

        return mNotification.build();
    }

    public String getPublicUrl() {
        String url = null;
        if(wifiHelper.getIP() != null){
            StringBuilder builder = new StringBuilder("ftp://");
            if (!isAnonymousAccessEnabled())
                builder.append(mUserName).append("@");
            builder.append(wifiHelper.getIP()).append(":").append(port);
            url = builder.toString();
        }else{
            url =  mPlugin.getPluginResources().getString(R.string.no_address);
        }
        return url;
    }

    private class MyFtplet extends DefaultFtplet{
        @Override
        public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
            // The local path is built by joining the home directory, the session's working
            // directory inside the FTP view and the uploaded name, so the media scanner sees the
            // new file.
            String name = request.getArgument();
            pwd = session.getFileSystemView().getWorkingDirectory().getAbsolutePath();
            String directory = Utils.appendPathSegment(mHomeDir, pwd);
            String path = Utils.appendPathSegment(directory, name);

            MediaScanner.getInstance().scan(new LocalFile(path));

            return super.onUploadEnd(session, request);
        }

        @Override
        public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
            if (mShowHiddenFiles) {
                // The command is lower-cased so that "LIST" and "MLSD" match in any case. The
                // argument is rewritten through reflection to add "-a", and any path the client
                // sent is kept after it.
                String command = request.getCommand().toLowerCase();

                // list hidden entries too, of the path asked for
                if (command.equals("list") || command.equals("mlsd"))
                    Reflection.setField(request, "argument", request.getArgument() == null ? "-a" : "-a " + request.getArgument());
            }

            // The request goes on to default handling carrying the possibly rewritten argument.
            return super.beforeCommand(session, request);
        }
    }
}
