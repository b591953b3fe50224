/*
 * Launcher list that pairs two string arrays by position. activity_000_titles supplies the row
 * text and activity_000_classes the class to open. The Googleplay class name is not started as an
 * activity; its runIntent is called instead.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher. It lists the entries of activity_000_classes by their titles and opens the one
 * tapped: a screen is started, the Google Play entry runs its intent.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_000);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the classes array directly, so both arrays must be the same
        // length and in the same order.
        String className = getResources().getStringArray(R.array.activity_000_classes)[position];
        if (className.equals(Googleplay_1589218000_7df2993421.class.getName())) {
            new Googleplay_1589218000_7df2993421().runIntent(this);
        } else {
            // Setting the class name against this context's package means the class must be an
            // activity of this app that is declared in its manifest.
            startActivity(new Intent().setClassName(this, className));
        }
    }
}
