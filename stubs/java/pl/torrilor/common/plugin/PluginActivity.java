/*
 * Stand-in for the host app (pl.torrilor2): the screen that shows a plug-in's fragment in the
 * host's container "main".
 */
package pl.torrilor.common.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import pl.torrilor.SEApp;
import pl.torrilor2.R;

public class PluginActivity extends Activity {
    public static Intent buildIndent(Identifier identifier, Class<? extends Fragment> fragment) {
        Intent intent = new Intent(SEApp.get(), PluginActivity.class);
        intent.putExtra("extra_identifier", identifier.toString());
        intent.putExtra("fragment", fragment.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout main = new FrameLayout(this);
        main.setId(R.id.main);
        setContentView(main);

        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"), getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.main, fragment).commit();
        }
    }

    public Plugin getPlugin() {
        return Identifier.fromExtra(getIntent().getExtras().get("extra_identifier")).getPlugin();
    }
}
