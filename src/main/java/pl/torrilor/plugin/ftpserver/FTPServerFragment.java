/*
 * Shows and controls an FTP server that lives in the plugin's background service, so the server
 * can keep running after this screen closes. onCreate starts and binds the service.
 * onServiceConnected then reuses the FTPServer delegate already registered for this plugin, or
 * creates and binds a new one, and stores it in mFTPServer. Until that happens mFTPServer is null,
 * which is why the menu, the switch button and updateStatus all check it first. A scheduled
 * runnable refreshes the Wi-Fi and server status while the fragment exists. The nested user and
 * port dialogs find the fragment through the host's "main" container id and hand it their input.
 */
package pl.torrilor.plugin.ftpserver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.apache.ftpserver.ftplet.FtpException;

import pl.torrilor.SEApp;
import pl.torrilor.common.gui.dialogs.Dialogs;
import pl.torrilor.common.gui.dialogs.SEDialogBuilder;
import pl.torrilor.common.interfaces.ScheduledRunnable;
import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.PluginActivity;
import pl.torrilor.common.plugin.PluginFragment;
import pl.torrilor.common.plugin.PluginService;
import pl.torrilor.common.plugin.PluginServiceDelegate;
import pl.torrilor.common.plugin.ui.PluginLayoutInflater;
import pl.torrilor.common.res.SEResources;
import pl.torrilor.filesystem.FileSystemDescriptor;
import pl.torrilor.filesystem.SEFile;
import pl.torrilor.filesystem.local.external.ExternalStoragePermissionGrant;
import pl.torrilor.filesystem.storage.LocalStorage;
import pl.torrilor.filesystem.storage.StorageDevice;
import pl.torrilor.filesystem.storage.StorageManager;
import pl.torrilor.plugins.ftpserver.R;
import pl.torrilor.util.SELog;
import pl.torrilor.util.Utils;
import pl.torrilor.util.WifiHelper;

public class FTPServerFragment extends PluginFragment implements ServiceConnection{
    private WifiHelper mWifiHelper;

    private TextView mNetworkStatusText;
    private TextView mSSIDText;
    private TextView mUserText;
    private TextView mPathText;
    private TextView mServerAddressText;
    private TextView mServerStatusText;
    private FTPServer mFTPServer;

    private Button mSwitch;
    /**
     * Holds the IP seen by the previous updateStatus call. It starts as "" rather than null so
     * that the first refresh without an IP still shows the not-connected state.
     */
    private String mIpAddress = "";
    private Identifier mPluginIdentifier;
    private Resources mPluginResources;

    /**
     * Set in onServiceConnected at the same time as mFTPServer, so onDestroy only uses it once a
     * server object exists.
     */
    PluginService.PluginServiceInterface mServiceInterface;

    /**
     * Refreshes the status views on a schedule. It is first run from onCreatePluginView, after the
     * views exist, and cancelled in onDestroy.
     */
    private ScheduledRunnable mStatusUpdater = new ScheduledRunnable(2000) {
        @Override
        protected void runBitchRun() {
            updateStatus();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mWifiHelper = new WifiHelper();
        mPluginIdentifier = getPluginIdentifier();

        // Retaining the instance keeps mFTPServer and the service binding across configuration
        // changes instead of rebinding every time.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // The service is started before it is bound, so under Android's rules it outlives the
        // unbindService call in onDestroy. Binding goes through the application context rather
        // than the activity.
        Intent intent = PluginService.getIntent();
        SEApp.get().startService(intent);
        SEApp.get().bindService(intent, this, Context.BIND_AUTO_CREATE);

        mPluginResources = getPluginResources();
        ExternalStoragePermissionGrant.getInstance().onNewActivity(getActivity());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only an inactive server is handed back to the service's unbind, and only then is a
        // running Wi-Fi access point switched off. An active server stays registered, and
        // onServiceConnected reuses it when the screen is opened again.
        if (mFTPServer != null && !mFTPServer.isActive()){
            mServiceInterface.unbind(mFTPServer);
            if (mWifiHelper.isWifiAP())
                mWifiHelper.toggleWifiAP();
        }

        mStatusUpdater.cancel();
        SEApp.get().unbindService(this);
    }

    @Override
    public void onCreatePluginOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ftp_server, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mFTPServer != null)
            menu.findItem(R.id.action_anonymous).setChecked(mFTPServer.isAnonymousAccessEnabled());
    }

    /**
     * The mode is read before the toggle. When the access point is being switched on, a
     * "starting" message is shown until the next updateStatus overwrites it.
     */
    private void toggleAP(){
        boolean starting = !mWifiHelper.isWifiAP();
        mWifiHelper.toggleWifiAP();

        if (starting)
            mNetworkStatusText.setText(mPluginResources.getString(R.string.starting_ap));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action needs the server. Before the service connects, all items return false and
        // nothing happens.
        if (mFTPServer != null) switch (item.getItemId()){
            case R.id.action_anonymous:
                try {
                    mFTPServer.setAnonymousAccessEnabled(!item.isChecked());
                    // The check mark flips only after setAnonymousAccessEnabled returns. On
                    // FtpException the menu keeps showing the server's real setting.
                    item.setChecked(!item.isChecked());

                } catch (FtpException e) {
                    SELog.e(e);
                    SEApp.toast(mPluginResources.getString(R.string.operation_failed));
                }
            break;

            case R.id.action_show_hidden:
                mFTPServer.setShowHiddenFiles(!item.isChecked());
                item.setChecked(!item.isChecked());
            break;

            case R.id.action_set_user:
                showUserDialog();
            break;

            case R.id.action_port:
                showPortDialog();
            break;

            case R.id.action_directory:
                changeDirectory();
            break;

            case R.id.action_access_point:
                toggleAP();
            break;

            case R.id.create_shortcut:
                createShortcut();
                SEApp.toast("Shortcut created");
            break;

            default: return false;
        } else return false;

        return true;
    }

    private void createShortcut(){
        // Builds an intent that reopens this fragment inside PluginActivity. The same intent is
        // used by both shortcut paths below.
        Intent shortcutIntent = PluginActivity.buildIndent(getPluginIdentifier(), FTPServerFragment.class);
        shortcutIntent.setAction("pl.torrilor.plugin.OPEN");

        String label = getPluginResources().getString(R.string.plugin_label);

        // On API 26 and later the shortcut is pinned through ShortcutManager with a bitmap icon
        // made from the plugin's drawable. Older launchers get the legacy INSTALL_SHORTCUT
        // broadcast with an icon resource taken from the plugin context.
        if (Build.VERSION.SDK_INT >= 26){
            Drawable icon = getPluginResources().getDrawable(R.mipmap.ic_ftp);
            ShortcutInfo si = new ShortcutInfo.Builder(SEApp.get(), "ftp_server")
                    .setShortLabel(label)
                    .setIcon(Icon.createWithBitmap(Utils.createLauncherIcon(getPlugin().getPluginContext(), icon)))
                    .setIntent(shortcutIntent)
                    .build();
            createPinnedShortcut(si);
        } else {
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getPlugin().getPluginContext(),
                    R.mipmap.ic_ftp);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Any exception thrown while requesting the pin is logged as a warning and swallowed. Because
     * of that, the caller's "Shortcut created" toast appears even when pinning did not happen.
     */
    @TargetApi(26)
    public static void createPinnedShortcut(ShortcutInfo shortcut) {
        ShortcutManager shortcutManager = SEApp.get().getSystemService(ShortcutManager.class);

        try {
            shortcutManager.requestPinShortcut(shortcut, null);
        } catch (Exception e) {
            SELog.w(e);
        }
    }

    @Override
    public View onCreatePluginView(PluginLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.ftp_server, container, false);
        mNetworkStatusText = (TextView)view.findViewById(R.id.text_status);
        mSSIDText = (TextView)view.findViewById(R.id.text_ssid);
        mUserText = (TextView)view.findViewById(R.id.text_user);
        mPathText = (TextView)view.findViewById(R.id.text_path);
        mServerStatusText = (TextView)view.findViewById(R.id.text_server_status);
        mServerAddressText = (TextView)view.findViewById(R.id.text_server_address);

        // Resolves the theme's medium text appearance to a style id, so the status and address
        // lines follow the current theme.
        int textAppearance = SEResources.getCurrentThemeAttributeResourceId(android.R.attr.textAppearanceMedium);

        mServerStatusText.setTextAppearance(getActivity(), textAppearance);
        mServerAddressText.setTextAppearance(getActivity(), textAppearance);
        if (Build.VERSION.SDK_INT >= 16)
            mServerAddressText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        int labelColorId = SEResources.getResourceId(getActivity(), android.R.attr.textColorSecondary);
        TextView textView = (TextView) view.findViewById(R.id.text_status_label);
        textView.setTextColor(SEResources.get().getColor(labelColorId));

        mSwitch = (Button)view.findViewById(R.id.switcher);
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click decides between start and stop from the server's real state, not from
                // the button label. Before the service connects, it does nothing.
                if (mFTPServer != null)
                    if (!mFTPServer.isActive())
                        start();
                    else stop();
            }
        });


        // A retained fragment can rebuild its view while the server is already running, so the
        // label is restored here. onServiceConnected does the same when the view already exists.
        if (mFTPServer != null && mFTPServer.isActive())
            mSwitch.setText(R.string.stop);

        // Must come after every TextView is found, because updateStatus writes into all of them.
        mStatusUpdater.run();
        getActivity().setTitle(getPluginResources().getString(R.string.plugin_label));

        return view;
    }

    /**
     * Opens the host's directory picker, starting at the current home directory. The request code
     * is not checked in onActivityResult, so any OK result delivered to this fragment is handled
     * as a pick.
     */
    void changeDirectory(){
        Intent intent = new Intent("pl.torrilor.PICK_DIRECTORY");
        intent.putExtra("extra_path", mFTPServer.getHomeDirectory());
        intent.setComponent(new ComponentName(SEApp.get(), "pl.torrilor.SEDirectoryPicker"));
        startActivityForResult(intent, 112224);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker or a missing result intent is ignored without any message.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            FileSystemDescriptor descriptor = intent.getParcelableExtra("fsdescriptor");

            // Only the local filesystem is accepted, and within it any storage device except the
            // ROOT type. Every other case falls through to the "internal dirs only" alert below.
            if (descriptor.getId() == LocalStorage.LOCAL_DESCRIPTOR.getId()) {
                SEFile file = intent.getParcelableExtra("file1");
                final StorageDevice device = StorageManager.getInstance().
                        getStorageDeviceForPath(file.getPath());

                StorageDevice.Type type = device.getType();

                // If setHomeDirectory throws, the path text is not changed and a failure toast is
                // shown. The permission step below still runs.
                if (type != StorageDevice.Type.ROOT) {
                    try{
                        mFTPServer.setHomeDirectory(file.getPath());
                        mPathText.setText(file.getPath());
                    } catch(FtpException e){
                        SELog.e(e);
                        SEApp.toast(mPluginResources.getString(R.string.operation_failed));
                    }

                    // On Lollipop and later, an external device also gets its document root
                    // requested through the permission helper. This call runs on a separate
                    // thread, not the UI thread.
                    if (type == StorageDevice.Type.EXTERNAL && Utils.isLollipop()){
                        new Thread(){
                            @Override
                            public void run(){
                                ExternalStoragePermissionGrant.getInstance()
                                        .getDocumentRoot((LocalStorage)device);
                            }
                        }.start();
                    }

                    // Returning here skips the alert, which is meant only for non-local
                    // filesystems and ROOT-type devices.
                    return;
                }
            }

            Dialogs.showAlertDialog(getActivity(), null,
                    mPluginResources.getString(R.string.internal_dirs_only), null);
        }
    }

    /**
     * The isActive check makes a repeated start a no-op. If start throws, the button label stays
     * unchanged and a toast reports the failure.
     */
    void start(){
        try{
            if (!mFTPServer.isActive()){
                mFTPServer.start();
                updateStatus();
                mSwitch.setText(R.string.stop);
            }
        } catch (FtpException e){
            SELog.e(e);
            SEApp.toast(mPluginResources.getString(R.string.unable_to_start_server));
        }
    }

    void stop(){
        mFTPServer.stop();
        updateStatus();
        mSwitch.setText(R.string.start);
    }

    void updateStatus(){
        String ip = mWifiHelper.getIP();
        if (Utils.isStringEmpty(ip) && mIpAddress != null){
            mNetworkStatusText.setText(mPluginResources.getString(R.string.not_connected));
            mSSIDText.setText(mPluginResources.getString(R.string.none));
            mNetworkStatusText.setTextColor(getPluginResources().getColor(R.color.color_warning));
        } else if(ip != null){
            if (mWifiHelper.isWifiAP())
                mNetworkStatusText.setText(mPluginResources.getString(R.string.access_point));
            else mNetworkStatusText.setText(mPluginResources.getString(R.string.connected));
            mSSIDText.setText(mWifiHelper.getSSID());
            mNetworkStatusText.setTextColor(getPluginResources().getColor(R.color.color_success));
        }

        mIpAddress = ip;

        // The server half of the status is skipped until the service has supplied mFTPServer.
        if (mFTPServer != null){
            // With anonymous access on, the anonymous label replaces the configured user name. The
            // stored user is kept and shows again once anonymous access is turned off.
            mUserText.setText(mFTPServer.isAnonymousAccessEnabled() ?
                    mPluginResources.getString(R.string.anonymous):mFTPServer.getCurrentUserName());
            mPathText.setText(mFTPServer.getHomeDirectory());
            if (mFTPServer.isActive()){
                mServerStatusText.setText(mPluginResources.getString(R.string.active));
                mServerStatusText.setTextColor(getPluginResources().getColor(R.color.color_success));
            } else {
                mServerStatusText.setText(mPluginResources.getString(R.string.inactive));
                mServerStatusText.setTextColor(getPluginResources().getColor(R.color.color_warning));
            }

            mServerAddressText.setText(mFTPServer.getPublicUrl());
        }
    }

    /**
     * Reusing an existing delegate for this plugin identifier is what lets a server started
     * earlier survive leaving the screen and coming back.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PluginService.PluginServiceInterface handle =
                ((PluginService.PluginServiceBinder)service).getInterface();
        PluginServiceDelegate delegate = handle.getDelegate(mPluginIdentifier);

        if (delegate instanceof FTPServer){
            mFTPServer = (FTPServer)delegate;

            if (mSwitch != null)
                if(mFTPServer.isActive())
                    mSwitch.setText(R.string.stop);
        } else {
            // If the FTPServer constructor throws, mFTPServer stays null and every guarded action
            // stays disabled. If only bind throws, the server object is still kept. Either way a
            // toast is shown.
            try{
                mFTPServer = new FTPServer((FTPServerPlugin)((PluginActivity)getActivity()).getPlugin(), mPluginIdentifier);
                handle.bind(mFTPServer);
            } catch (Exception e){
                SELog.e(e);
                SEApp.toast(mPluginResources.getString(R.string.unable_to_create_server));
            }
        }

        // The interface is stored even when creating the server failed. onDestroy only calls
        // unbind when mFTPServer is non-null.
        mServiceInterface = handle;
        updateStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * An invalid port is only logged. The user gets no message, and the displayed value is not
     * refreshed here.
     */
    void setPort(int port){
        try{
            mFTPServer.setPort(port);
        } catch (FtpException e){
            SELog.w(e);
        }
    }

    /**
     * An empty user name is ignored, but the password may be empty. The user label changes only if
     * setUser succeeds.
     */
    void setUserAndPassword(String user, String password){
        if (Utils.isStringEmpty(user))
            return;

        try{
            mFTPServer.setUser(user, password);
            mUserText.setText(user);
        } catch(FtpException e){
            SELog.w(e);
        }
    }

    void showUserDialog(){
        UserDialog.show(getFragmentManager(), mFTPServer.getCurrentUserName(),
                mPluginResources.getString(R.string.set));
    }

    void showPortDialog(){
        PortDialog.show(getFragmentManager(), mFTPServer.getPort(), mPluginResources.getString(R.string.set),
                mPluginResources.getString(R.string.enter_the_port_number));
    }

    /**
     * Looks up ids in the host application's package, not the plugin's. The dialogs use the host's
     * user/password layout and the host's "main" fragment container.
     */
    private static int getAppResId(String resourceName){
        return SEResources.get().getIdentifier(resourceName, "id", "pl.torrilor2");
    }

    /**
     * The current name and the button label travel in the arguments bundle, so a recreated
     * retained dialog can still read them.
     */
    public static class UserDialog extends DialogFragment{

        public static void show(FragmentManager fm, String currentName, String button){
            UserDialog dialog = new UserDialog();
            Bundle args = new Bundle();
            args.putString("name", currentName);
            args.putString("positiveButton", button);

            dialog.setArguments(args);
            dialog.show(fm, "userDialog");
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            int dialogLayout = SEResources.get()
                    .getIdentifier("dialog_user_password", "layout", "pl.torrilor2");
            // Both EditText ids come from the host's resources to match the host layout inflated
            // below.
            int usernameEdit = FTPServerFragment.getAppResId("username");
            int passwordEdit = FTPServerFragment.getAppResId("password");

            // the layout and its view ids are looked up in the host app's resources
            View view = View.inflate(getActivity(), dialogLayout, null);
            final EditText username = (EditText)view.findViewById(usernameEdit);
            final EditText password = (EditText)view.findViewById(passwordEdit);

            username.setText(getArguments().getString("name"));
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target is found through the container id at click time rather than held
                    // as a reference. The callback therefore reaches whichever FTPServerFragment
                    // currently sits in "main". If none is found, the input is dropped and the
                    // dialog still closes.
                    int fragmentId = FTPServerFragment.getAppResId("main");
                    Fragment f = getFragmentManager().findFragmentById(fragmentId);
                    if (f != null){
                        ((FTPServerFragment)f).setUserAndPassword(username.getText().toString(),
                                password.getText().toString());
                    }

                    dismiss();
                }
            };

            SEDialogBuilder builder = new SEDialogBuilder(getActivity());
            builder.setPositiveButton(getArguments().getString("positiveButton"), clickListener)
                    .promotePositiveButton().setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }).setView(view);

            return builder.buildDialog();
        }
    }

    /**
     * Works like UserDialog: the port, button label and hint travel in the arguments bundle, and
     * the result is delivered through the "main" container lookup.
     */
    public static class PortDialog extends DialogFragment{

        public static void show(FragmentManager fm, int port, String button, String hint){
            PortDialog dialog = new PortDialog();
            Bundle args = new Bundle();
            args.putInt("port", port);
            args.putString("positiveButton", button);
            args.putString("hint", hint);

            dialog.setArguments(args);
            dialog.show(fm, "portDialog");
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            final MaterialEditText editText = new MaterialEditText(getActivity());
            // The keyboard allows signs and decimals, but parseInt accepts only whole numbers.
            // "2121" reaches setPort as 2121, "-5" reaches it as -5, and "21.5" throws
            // NumberFormatException, which is logged and leaves the port unchanged.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setPrimaryColor(SEResources.getAccentColor());
            editText.setTextColor(SEResources.getAccentColorDark());
            editText.setText(String.valueOf(getArguments().getInt("port")));
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same container lookup as in UserDialog. If no fragment occupies "main",
                    // the typed port is discarded.
                    int fragmentId = FTPServerFragment.getAppResId("main");
                    Fragment f = getFragmentManager().findFragmentById(fragmentId);
                    if (f != null){
                        try {
                            ((FTPServerFragment)f).setPort(Integer.parseInt(editText.getText().toString()));
                        } catch (NumberFormatException e) {
                            SELog.w(e);
                        }
                    }

                    dismiss();
                }
            };

            SEDialogBuilder builder = new SEDialogBuilder(getActivity());
            builder.setPositiveButton(getArguments().getString("positiveButton"), clickListener)
                    .promotePositiveButton().setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }).setMessage(getArguments().getString("hint")).setView(editText);

            return builder.buildDialog();
        }
    }
}
