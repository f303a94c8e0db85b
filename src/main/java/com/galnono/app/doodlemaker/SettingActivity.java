/*
 * Shows the settings screen: it loads the shared strings, titles the action bar from them, and
 * adds the settings fragment on first creation only.
 */
package com.galnono.app.doodlemaker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galnono.app.doodlemaker.dialogs.SettingFragment;

public class SettingActivity extends FragmentActivity implements SettingFragment.SettingFragmentListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        //文字列をロードする
        StringLoaderActivity str = new StringLoaderActivity(this);
        str.loadStrings();
        String title = AppState.Values.settingTitle;
        getActionBar().setTitle(title);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.setting_container, new SettingFragment())
                    .commit();
        }
    }
}
