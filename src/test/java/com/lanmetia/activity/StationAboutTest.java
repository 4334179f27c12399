/*
 * Robolectric tests for StationAbout that launch it with an intent carrying a station id, name,
 * description and address. They check the toolbar title and the two text views, and that an empty
 * description and address hide their holder views.
 */
package com.lanmetia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanmetia.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationAboutTest {

    /**
     * Builds the intent the screen reads and drives the activity through create, start and resume
     * with setup(), so the views are filled before the assertions read them.
     */
    private StationAbout open(String description, String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationAbout.class).putExtra("station_id", 7)
                .putExtra("station_name", "Valley Classics").putExtra("station_description", description)
                .putExtra("station_address", address);
        return Robolectric.buildActivity(StationAbout.class, intent).setup().get();
    }

    @Test
    public void showsDescriptionAndAddress() {
        StationAbout about = open("Classical music for the valley.", "8 Roxas Ave, Davao");
        // The expected title is the station name upper-cased behind an ABOUT prefix.
        assertEquals("ABOUT VALLEY CLASSICS", ((TextView) about.findViewById(R.id.toolbarTitleAbout)).getText().toString());
        assertEquals("Classical music for the valley.", ((TextView) about.findViewById(R.id.stationAbout)).getText().toString());
        assertEquals("8 Roxas Ave, Davao", ((TextView) about.findViewById(R.id.stationAddress)).getText().toString());
    }

    @Test
    public void emptyDetailsHideTheirHolders() {
        StationAbout about = open("", "");
        assertEquals(View.GONE, about.findViewById(R.id.descriptionHolder).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.addressHolder).getVisibility());
    }
}
