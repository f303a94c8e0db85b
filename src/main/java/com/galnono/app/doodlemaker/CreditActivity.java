/*
 * Shows the credits screen. onCreate sets the credit layout, runs
 * StringLoaderActivity(this).loadStrings(), and only then reads AppState.instance.creditTitle into
 * the action bar. populateCredits fills each credit view with fixed text and one font loaded from
 * the app's assets. It must run after setContentView, because its findViewById lookups only search
 * the current content view.
 */
package com.galnono.app.doodlemaker;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class CreditActivity extends Activity {
    /**
     * Each heading and its names are set with the same three steps: look up the view by id, set
     * fixed text, apply the shared Typeface. An id missing from activity_credit makes findViewById
     * return null, and the following setText throws.
     */
    private void populateCredits () {
        // Created once per call and reused for every label. If the named font file is not in the
        // assets folder, createFromAsset throws and the screen fails to open.
        Typeface typeFace = Typeface.createFromAsset (getAssets (), "rounded-mplus-1p-black.ttf");

        TextView bottomMessage = (TextView)findViewById (R.id.credit_message);
        bottomMessage.setText ("©2014-2017 EXAMPLE STUDIO INC. ALL THE STAMP USED IN DOODLE MARKER ARE OWNED BY EXAMPLE STUDIO, INC. AND ARE PROTECTED BY INTERNATIONAL COPYRIGHT LAWS. ALL RIGHT RESERVED.");
        bottomMessage.setTypeface (typeFace);

        // One TextView variable is reassigned for each remaining label, so each lookup must be
        // followed by its own setText and setTypeface before the next reassignment.
        TextView label = (TextView)findViewById (R.id.credit_development_team);
        label.setText ("-DEVELOPMENT TEAM-");
        label.setTypeface (typeFace);

        label = (TextView)findViewById (R.id.credit_project_lead);
        label.setText ("PROJECT LEAD");
        label.setTypeface (typeFace);

        label= (TextView)findViewById (R.id.credit_project_lead_name);
        label.setText ("TARO.A");
        label.setTypeface (typeFace);

        label = (TextView)findViewById (R.id.credit_programmer);
        label.setText ("PROGRAMMER");
        label.setTypeface (typeFace);

        label= (TextView)findViewById (R.id.credit_programmer_name);
        label.setText ("TARO.A");
        label.setTypeface (typeFace);

        label = (TextView)findViewById (R.id.credit_art_director);
        label.setText ("ART DIRECTOR");
        label.setTypeface (typeFace);

        label= (TextView)findViewById (R.id.credit_art_director_name);
        label.setText ("JIRO.B");
        label.setTypeface (typeFace);

        label = (TextView)findViewById (R.id.credit_designer);
        label.setText ("DESIGNER");
        label.setTypeface (typeFace);

        label= (TextView)findViewById (R.id.credit_designer_name_1);
        label.setText ("KENJI.C");
        label.setTypeface (typeFace);

        label= (TextView)findViewById (R.id.credit_designer_name_2);
        label.setText ("SHIRO.D");
        label.setTypeface (typeFace);

        label = (TextView)findViewById (R.id.credit_stamp_designer);
        label.setText ("STAMP DESIGNER");
        label.setTypeface (typeFace);

        label= (TextView)findViewById (R.id.credit_stamp_designer_name);
        label.setText ("YUKI.E");
        label.setTypeface (typeFace);
    }

    @Override
    protected void onCreate( Bundle i_savedInstanceState ) {
        super.onCreate(i_savedInstanceState);
        setContentView(R.layout.activity_credit);

        // Runs before the title is read, so the title reflects whatever loadStrings stores in
        // AppState.instance.
        new StringLoaderActivity(this).loadStrings();

        String l_title = AppState.instance.creditTitle;
        getActionBar().setTitle( l_title );

        populateCredits ();
    }

}
