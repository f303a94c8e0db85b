/*
 * Builds the settings screen as a list of section headers and tappable rows. A tapped row opens a
 * web page, a credits screen or an email chooser. buildItems takes each label from AppState and
 * gives each SettingItem an id, which onItemClick switches on. The hosting activity must implement
 * SettingFragmentListener, or onAttach throws.
 */
package com.galnono.app.doodlemaker.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.CreditActivity;
import com.galnono.app.doodlemaker.R;
import com.galnono.app.doodlemaker.SettingItem;
import com.galnono.app.doodlemaker.SettingSection;
import com.galnono.app.doodlemaker.SettingsAdapter;

import java.util.LinkedList;
import java.util.List;

public class SettingFragment extends Fragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String argument1;
    private String argument2;

    private SettingFragmentListener listener;
    private ListView list;

    /**
     * List order is display order: SettingSection entries are headers, and SettingItem rows carry
     * ids 0 to 4, which onItemClick maps to actions.
     */
    private List<Object> buildItems() {
        List<Object> items = new LinkedList<>();

        items.add(new SettingSection(AppState.state.applicationInformation));
        items.add(new SettingItem(AppState.state.privacyPolicy, 0));
        items.add(new SettingItem(AppState.state.termsOfService, 1));
        items.add(new SettingItem(AppState.state.credit, 2));
        items.add(new SettingSection(AppState.state.contactUs));
        items.add(new SettingItem(AppState.state.inquiry, 3));
        items.add(new SettingSection(AppState.state.applicationVersion));
        // The version row shows the label, a colon and two spaces, then the numeric code, e.g.
        // label + ":  " + 12. It uses getContext(), so buildItems only works while the fragment is
        // attached.
        items.add(new SettingItem(AppState.state.version + ":  " + getVersionCode(getContext()), 4));

        return items;
    }

    /**
     * コードからバージョンを取ってくる。
     */
    public int getVersionCode(Context context){
        // Looks up this app's own package; if the lookup throws NameNotFoundException the trace is
        // printed and 0 is returned, so the row shows 0.
        PackageManager packageManager = context.getPackageManager();

        int versionCode = 0;
        try{
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host check runs as soon as the fragment attaches, so a host that does not implement
        // the interface fails before any view is built.
        if (context instanceof SettingFragmentListener) {
            listener = (SettingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; when none are set, both fields stay null.
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        list = (ListView) v.findViewById(R.id.list);
        // A new adapter and item list are built each time the view is created, so the labels
        // follow the AppState text current at that moment.
        list.setAdapter(new SettingsAdapter(getActivity(), buildItems()));
        list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so the fragment holds no reference to the activity it left.
        listener = null;
    }

    public interface SettingFragmentListener {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is fetched through the ListView by position, and positions count header rows as
        // well as items.
        SettingItem settingItem = (SettingItem) list.getItemAtPosition(position);

        // アイテム毎のclick処理
        switch (settingItem.getId()) {
            // Ids 0 and 1 open a page in whatever app handles ACTION_VIEW; id 4, the version row,
            // has no case, so tapping it does nothing.
            case 0:
                Uri uri = Uri.parse("https://www.apps-sample.example/doodlemaker/native/privacy.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

            case 1:
                uri = Uri.parse("https://www.apps-sample.example/doodlemaker/native/termsofservice.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

            case 2:
                startActivity(new Intent(getActivity(), CreditActivity.class));
                break;

            case 3:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                // Intent.setData clears any type set before it, so the intent sent carries only
                // the mailto data.
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:info@apps-sample.example")); // only email app should handle this
                // The mail subject is the same localized inquiry text used as the row label, and
                // the chooser is shown with no title.
                intent.putExtra(Intent.EXTRA_SUBJECT, AppState.state.inquiry);
                startActivity(Intent.createChooser(intent, null));
                break;
        }
    }
}
