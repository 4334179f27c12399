/*
 * Shows one list of radio stations in a grid, picked by the saved "streamurl" setting: the home
 * panel, the favorites, the user's custom stations, or the stations of a named category read
 * through DatabaseManager. Each loader fetches a Cursor, binds it through a cursor adapter, closes
 * the cursor of the adapter it replaces, and retitles the toolbar. Clicking a row of a category or
 * favorites list stores the station id in sid; showMenu then either starts a player activity at
 * once or shows a player menu, and onItemSelected later starts the chosen player with that same
 * sid. Custom rows offer edit and delete dialogs that write to the database and reload the list,
 * and a broadcast receiver is registered in onResume and unregistered in onPause.
 */
package com.lanmetia.radio;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.lanmetia.adapters.SimpleCursorAdapters;
import com.lanmetia.adapters.SimpleCursorAdaptersCustomRadio;
import com.lanmetia.database.DatabaseManager;
import com.lanmetia.menu.ActionMenu;
import com.lanmetia.menu.ActionMenuItem;
import com.lanmetia.players.CustomRadioPlayerActivity;
import com.lanmetia.players.RadioPlayerActivity;
import com.lanmetia.players.UstreamPlayerActivity;
import com.lanmetia.players.YoutubePlayerActivity;
import com.lanmetia.utilities.ButtonDesigner;
import com.lanmetia.utilities.FontDesigner;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.TitleCleaner;
import com.lanmetia.utilities.Toast;

/**
 * Acts as its own click listener for the category and favorites grids and as the listener of the
 * player-selection ActionMenu, so both callbacks share the sid field below.
 */
public class RadioFragment extends Fragment implements AdapterView.OnItemClickListener, ActionMenu.OnItemSelectedListener {
    /**
     * Item ids for the player-selection menu; onItemSelected switches on them, so they must stay
     * distinct. The custom-station menu uses its own ids 0 and 1 with a separate listener, so
     * those do not collide with these.
     */
    private final static int USTREAM_SELECT = 0;
    private final static int RADIOPLAYER_SELECT = 1;
    private final static int YOUTUBE_SELECT = 2;

    private static final String TAG = "RadioFragment" ;

    /**
     * Action string of the IntentFilter the receiver is registered with in onResume.
     */
    public static final String LOAD_COMPLETE = "COMPLETE";
    private GridView stationGrid;
    private LinearLayout stationHolder, noResultHolder, homeHolder;
    private TextView emptyMessage;
    private Button addRadioFirst;

    /**
     * Holds the "streamurl" choice read in onActivityCreated and the "lastposition" scroll index
     * written on configuration change and read by loadStations.
     */
    private GetThis settings;

    private FontDesigner fontDesigner;

    /**
     * Created lazily in onResume and kept across pause and resume cycles, so the same instance is
     * registered and unregistered each time.
     */
    public loadCompleteReceiver loadCompleted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Runs after onCreateView, so the inflated layout exists; the views are looked up through the
     * activity, so they must be reachable from the activity's view tree, and updateHeader relies
     * on the same for the toolbar views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = new GetThis(getActivity());
        homeHolder = getActivity().findViewById(R.id.homeHolder);
        stationHolder = getActivity().findViewById(R.id.stationHolder);
        noResultHolder = getActivity().findViewById(R.id.noResultHolder);
        addRadioFirst = getActivity().findViewById(R.id.addRadioFirst) ;
        emptyMessage = getActivity().findViewById(R.id.emptyMessage) ;

        stationGrid  = getActivity().findViewById(R.id.listContent);
        fontDesigner = new FontDesigner(getActivity());

        // The setting defaults to "home" when absent. Any value other than "home", "favorites" or
        // "custom" is treated as a category name and passed as-is to loadStations, which also uses
        // it for the header, e.g. a stored "news" shows "NEWS STATIONS".
        if(!"home".equals(settings.getThisString("streamurl", "home"))){
            switch(settings.getThisString("streamurl", "home")){
                case "favorites":
                    loadFavoriteStations();
                    break;

                case "custom":
                    loadCustomRadio();
                    break;

                default:
                    loadStations(settings.getThisString("streamurl", "home"));
            }

        }else{
            loadHome();
        }
    }



    /**
     * Switches to the home panel; noResultHolder is left as it is.
     */
    public void loadHome(){
        stationHolder.setVisibility(View.GONE);
        homeHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Only loadStations scrolls back to the saved index, so the favorites and custom lists do not
     * use it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //will set scroll to last position based on last landscape/portrait position
        settings.saveThisInt("lastposition", stationGrid.getFirstVisiblePosition());
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the stations of one category. The panels are switched first, so a failed adapter build
     * still leaves the grid panel visible, and the header is updated even after a caught
     * exception.
     */
    public void loadStations(String category){
        stationHolder.setVisibility(View.VISIBLE);
        homeHolder.setVisibility(View.GONE);
        noResultHolder.setVisibility(View.GONE);

        DatabaseManager myDb = new DatabaseManager(getContext());
        myDb.open();
        Cursor c = myDb.getStationListsByRegion(category);
        myDb.close() ;

        // fromField and toField are matched by position: the n-th column is bound to the n-th view
        // id, so both arrays must keep the same length and order. The _id column goes to tvId,
        // which onItemClick later parses as the station id.
        String[] fromField = { "_id", "station_name", "station_category", "station_band", "isustreamonly", "isyoutubeonly", "station_logo"} ;
        int[] toField = { R.id.tvId, R.id.tvStationName, R.id.tvStationsCategory, R.id.tvStationsBand , R.id.tvUstream, R.id.tvYoutube, R.id.ivStationLogos} ;
        try{
            SimpleCursorAdapters sca = new SimpleCursorAdapters(getActivity(), R.layout.list_row, c, fromField, toField, false);
            sca.notifyDataSetChanged();
            // Must run before setAdapter: it closes the cursor of the adapter still on the grid,
            // and after setAdapter it would close the cursor just bound.
            closeListedCursor();
            stationGrid.setAdapter(sca);
            // Scrolls to the index saved by onConfigurationChanged, or to 0 when none was saved.
            stationGrid.smoothScrollToPosition(settings.getThisInt("lastposition", 0));
            stationGrid.setOnItemClickListener(this);
        }catch(Exception e){e.printStackTrace();}


        updateHeader(category);

        Log.d("Category", c+" "+category) ;

    }


    /**
     * Shows the user's custom stations, or the empty panel with an add button when the query
     * returns no rows. Rows here get their own click listener and never reach onItemClick or
     * showMenu.
     */
    public void loadCustomRadio(){
        stationHolder.setVisibility(View.VISIBLE);
        homeHolder.setVisibility(View.GONE);
        noResultHolder.setVisibility(View.GONE);

        DatabaseManager myDb = new DatabaseManager(getContext());
        myDb.open();
        Cursor c = myDb.getStationListsFromCustomRadio();
        myDb.close() ;
        // A count of 0 takes the else branch, which closes the cursor itself since no adapter
        // takes it over.
        if(c.getCount()>0){
            String[] fromField = { "_id", "station_name", "serverurl"} ;
            int[] toField = { R.id.tvId, R.id.tvStationName, R.id.tvServerUrl } ;

            try{
                SimpleCursorAdaptersCustomRadio sca = new SimpleCursorAdaptersCustomRadio(getActivity(), R.layout.list_row_custom, c, fromField, toField);
                sca.notifyDataSetChanged();
                closeListedCursor();
                stationGrid.setAdapter(sca);
                // A row click wires the row's menu and play views, then starts the custom player
                // for the row id. The id, name and URL are read back from the row's TextViews, so
                // tvId must hold a parseable integer or Integer.parseInt throws.
                stationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        final TextView idView = view.findViewById(R.id.tvId);
                        final TextView nameView = view.findViewById(R.id.tvStationName);
                        final TextView serverUrlView = view.findViewById(R.id.tvServerUrl);

                        ImageView menuButton = view.findViewById(R.id.menuButtonCustom);
                        LinearLayout playButton = view.findViewById(R.id.customPlayButton);

                        // This listener is set while handling a row click and captures that row's
                        // TextViews, so edit and delete use the id, name and URL those views hold
                        // when the menu item is chosen.
                        menuButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActionMenu menu = new ActionMenu(getContext());
                                menu.setHeaderTitle(nameView.getText().toString());
                                // Menu item id 0 means edit and 1 means delete; the switch below
                                // depends on these ids.
                                menu.add(0, getResources().getString(R.string.action_main_custom_edit))
                                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_custom_pop_up_list_edit));
                                menu.add(1, getResources().getString(R.string.action_main_custom_delete))
                                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_custom_pop_up_list_delete));
                                menu.show();
                                menu.setOnItemSelectedListener(new ActionMenu.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(ActionMenuItem item) {
                                        switch(item.getItemId()){
                                            case 0:
                                                showCustomRadioEditForm(Integer.parseInt(idView.getText().toString()), nameView.getText().toString(), serverUrlView.getText().toString()) ;
                                                break;

                                            case 1:
                                                // Delete asks for confirmation first: the left
                                                // button only dismisses, the center button deletes.
                                                final AppCompatDialog dialog = new AppCompatDialog(getContext());
                                                dialog.setContentView(R.layout.dialog_box);

                                                TextView titleDialog    = dialog.findViewById(R.id.titleDialog);
                                                TextView messageDialog  = dialog.findViewById(R.id.messageDialog);

                                                titleDialog.setText(getResources().getString(R.string.custom_title_delete));
                                                messageDialog.setText(getResources().getString(R.string.custom_title_delete_message));

                                                final Button btnLeft    = dialog.findViewById(R.id.btn_left);
                                                final Button btnCenter  = dialog.findViewById(R.id.btn_center);
                                                new ButtonDesigner(getContext()).applyButtonGradients(btnLeft);
                                                new ButtonDesigner(getContext()).applyButtonGradients(btnCenter);

                                                btnLeft.setText(getResources().getString(R.string.dialog_button_cancel));
                                                btnCenter.setText(getResources().getString(R.string.dialog_button_yes));

                                                dialog.show();

                                                btnLeft.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                                btnCenter.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        DatabaseManager myDb = new DatabaseManager(getContext());
                                                        myDb.open()  ;
                                                        // Only a successful delete reloads the list and
                                                        // shows the toast; the database is closed and the
                                                        // dialog dismissed either way. Reloading through
                                                        // loadCustomRadio closes the old cursor and, when
                                                        // the last row was removed, shows the empty panel.
                                                        if(myDb.deleteCustomRadioInDatabase(Integer.parseInt(idView.getText().toString()))){
                                                            loadCustomRadio();
                                                            new Toast(getContext()).showToast(nameView.getText().toString()+" has been delete!");
                                                        }
                                                        myDb.close() ;
                                                        dialog.dismiss();
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });

                            }
                        });

                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                        // Runs on every row click after the listeners are set, so a plain tap on a
                        // row starts the custom player.
                        playCustomRadioPlayer(Integer.parseInt(idView.getText().toString()));
                    }
                });
            }catch (Exception e){e.printStackTrace();}
        }else{
            // No custom rows: hide the grid, show the no-result panel, and let its button open the
            // add form.
            stationHolder.setVisibility(View.GONE);
            noResultHolder.setVisibility(View.VISIBLE);
            c.close();

            new ButtonDesigner(getContext()).applyButtonGradients(addRadioFirst);
            addRadioFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCustomRadioForm(getActivity());
                }
            });
        }

        updateHeader("custom");

        Log.d(TAG, "CUSTOM STATION COUNT:"+c.getCount());
    }

    /**
     * Opens the add-station dialog. It is not cancelable, so back presses and outside taps do not
     * close it; only Cancel or a successful Save does.
     */
    public void showCustomRadioForm(final Context context){
        final AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.dialog_box_addradio);

        TextView titleDialog    = dialog.findViewById(R.id.titleDialog);
        TextView messageDialog  = dialog.findViewById(R.id.messageDialog);

        final Button btnLeft    = dialog.findViewById(R.id.btn_left);
        final Button btnCenter  = dialog.findViewById(R.id.btn_center);
        final Button btnRight   = dialog.findViewById(R.id.btn_right);

        titleDialog.setText(getResources().getString(R.string.custom_title));
        messageDialog.setText(getResources().getString(R.string.dialog_add_custom_radio_message));

        new ButtonDesigner(getContext()).applyButtonGradients(btnLeft);
        new ButtonDesigner(getContext()).applyButtonGradients(btnRight);
        new ButtonDesigner(getContext()).applyButtonGradients(btnCenter);


        btnLeft.setText(getResources().getString(R.string.dialog_button_cancel));
        btnRight.setText(getResources().getString(R.string.dialog_button_save));
        btnCenter.setVisibility(View.GONE);

        try{
            dialog.setCancelable(false);
            dialog.show();
        }catch(Exception e){e.printStackTrace(); dialog.dismiss();}

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // On a failed save the dialog stays open so the entered text can be corrected;
        // saveStationIntoDatabase has already shown the reason as a toast.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(saveStationIntoDatabase(dialog)){
                    loadCustomRadio();
                    new Toast(getContext()).showToast("Custom radio has been added");
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Validates the add form and inserts a row, returning true only when the insert succeeds.
     * Checks run in order and stop at the first failure: empty name, empty URL, then a URL that
     * Patterns.WEB_URL rejects; the first two also move focus to the offending field. The
     * emptiness test compares with "" exactly, so a name of only spaces passes.
     */
    private Boolean saveStationIntoDatabase(AppCompatDialog dialog){
        TextView customRadioName = dialog.findViewById(R.id.customRadioName);
        TextView customRadioUrl = dialog.findViewById(R.id.customRadioUrl);
        if("".equals(customRadioName.getText().toString())){
            customRadioName.requestFocus();
            new Toast(getContext()).showToast("Radio name is required!");
            return false;
        }else if("".equals(customRadioUrl.getText().toString())) {
            customRadioUrl.requestFocus();
            new Toast(getContext()).showToast("Stream URL is required!");
            return false;
        }else if(!Patterns.WEB_URL.matcher(customRadioUrl.getText().toString()).matches()) {
            new Toast(getContext()).showToast("Invalid Stream URL!");
            return false;
        }


        ContentValues insert = new ContentValues();
        // The name is passed through TitleCleaner before storage, while the URL is stored exactly
        // as typed. The four extra columns are filled with empty strings.
        insert.put("station_name", new TitleCleaner().cleanNow(customRadioName.getText().toString()));
        insert.put("serverurl", customRadioUrl.getText().toString()) ;
        insert.put("extra1", "");
        insert.put("extra2", "");
        insert.put("extraint1", "");
        insert.put("extraint2", "");

        DatabaseManager myDb = new DatabaseManager(getContext());
        myDb.open() ;
        // The fields are cleared only after a successful insert, and the database is closed on
        // both paths before returning.
        if(myDb.insertRadioInCustom(insert)){
            customRadioName.setText("");
            customRadioUrl.setText("");
            myDb.close();
            return true;
        }else{
            new Toast(getContext()).showToast("Database Problem!");
            myDb.close();
            return false;
        }
    }

    /**
     * Opens the same dialog layout as the add form, prefilled with the row's values. The id
     * travels inside the dialog in the customRadioId field, which updateStationIntoDatabase reads
     * back, so both methods must use the same view id.
     */
    private void showCustomRadioEditForm(int id, String name, String serverurl){
        final AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.setContentView(R.layout.dialog_box_addradio);

        TextView titleDialog    = dialog.findViewById(R.id.titleDialog);
        TextView messageDialog  = dialog.findViewById(R.id.messageDialog);

        final Button btnLeft    = dialog.findViewById(R.id.btn_left);
        final Button btnCenter  = dialog.findViewById(R.id.btn_center);
        final Button btnRight   = dialog.findViewById(R.id.btn_right);

        EditText customRadioId      = dialog.findViewById(R.id.customRadioId);
        EditText customRadioName    = dialog.findViewById(R.id.customRadioName);
        EditText customRadioUrl     = dialog.findViewById(R.id.customRadioUrl);

        customRadioId.setText(String.valueOf(id));
        customRadioName.setText(name);
        customRadioUrl.setText(serverurl);

        titleDialog.setText(getResources().getString(R.string.custom_title_edit_radio)+" "+name);
        messageDialog.setText(getResources().getString(R.string.dialog_add_custom_radio_message));

        new ButtonDesigner(getContext()).applyButtonGradients(btnLeft);
        new ButtonDesigner(getContext()).applyButtonGradients(btnRight);
        new ButtonDesigner(getContext()).applyButtonGradients(btnCenter);


        btnLeft.setText(getResources().getString(R.string.dialog_button_cancel));
        btnRight.setText(getResources().getString(R.string.dialog_button_save));
        btnCenter.setText(getResources().getString(R.string.dialog_button_test));
        btnCenter.setVisibility(View.GONE);

        try{
            dialog.setCancelable(false);
            dialog.show();
        }catch(Exception e){e.printStackTrace(); dialog.dismiss();}

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // On success the toast is shown before the list reloads and the dialog closes; on failure
        // the dialog stays open.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(updateStationIntoDatabase(dialog)){
                    new Toast(getContext()).showToast("Update Success");
                    loadCustomRadio();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Same validation chain as saveStationIntoDatabase, then an update of the row whose id is
     * parsed from the customRadioId field. The field holds String.valueOf of the original id, so
     * parsing returns that id, e.g. 7 becomes "7" and back to 7; non-numeric text there would
     * throw NumberFormatException. Returns false for any failed check or failed update, leaving
     * the fields untouched.
     */
    private Boolean updateStationIntoDatabase(AppCompatDialog dialog) {
        TextView customRadioId = dialog.findViewById(R.id.customRadioId);
        TextView customRadioName = dialog.findViewById(R.id.customRadioName);
        TextView customRadioUrl = dialog.findViewById(R.id.customRadioUrl);
        if("".equals(customRadioName.getText().toString())){
            customRadioName.requestFocus();
            new Toast(getContext()).showToast("Radio name is required!");
            return false;
        }else if("".equals(customRadioUrl.getText().toString())) {
            customRadioUrl.requestFocus();
            new Toast(getContext()).showToast("Stream URL is required!");
            return false;
        }

        if(!Patterns.WEB_URL.matcher(customRadioUrl.getText().toString()).matches()) {
            new Toast(getContext()).showToast("Invalid Stream URL!");
            return false;
        }

        Log.d(TAG, "Station Name:"+customRadioName.getText().toString());
        Log.d(TAG, "Station URL:"+customRadioUrl.getText().toString());
        Log.d(TAG, "SaveStation");

        ContentValues insert = new ContentValues();
        insert.put("station_name", new TitleCleaner().cleanNow(customRadioName.getText().toString()));
        insert.put("serverurl", customRadioUrl.getText().toString()) ;
        insert.put("extra1", "");
        insert.put("extra2", "");
        insert.put("extraint1", "");
        insert.put("extraint2", "");

        DatabaseManager myDb = new DatabaseManager(getContext());
        myDb.open() ;
        boolean update = false;
        // The database is closed after this branch whatever the result.
        if(myDb.updateRadioInCustom(Integer.parseInt(customRadioId.getText().toString()), insert)){
            update = true;
            customRadioName.setText("");
            customRadioUrl.setText("");
        }
        myDb.close();
        return update;
    }


    /**
     * Shows the favorite stations, or a message-only empty panel. Unlike loadStations, the
     * database stays open until after the adapter is built, and the grid is not scrolled to a
     * saved position.
     */
    public void loadFavoriteStations(){
        homeHolder.setVisibility(View.GONE);
        DatabaseManager myDb = new DatabaseManager(getContext());
        myDb.open();
        Cursor favs = myDb.getStationListsFromFavorites();
        if(favs.getCount()>0){
            stationHolder.setVisibility(View.VISIBLE);
            noResultHolder.setVisibility(View.GONE);

            // Favorites bind station_id rather than _id to tvId, so onItemClick parses a station
            // id here just as for a category list, and showMenu looks up that station.
            String[] fromField = { "station_id", "station_name", "station_category", "station_band", "isustreamonly", "isyoutubeonly", "station_logo"} ;
            int[] toField = { R.id.tvId, R.id.tvStationName, R.id.tvStationsCategory, R.id.tvStationsBand , R.id.tvUstream, R.id.tvYoutube, R.id.ivStationLogos} ;
            try{
                SimpleCursorAdapters sca = new SimpleCursorAdapters(getActivity(), R.layout.list_row, favs, fromField, toField, true);
                sca.notifyDataSetChanged();
                closeListedCursor();
                stationGrid.setAdapter(sca);
                stationGrid.setOnItemClickListener(this);

            }catch (Exception e){e.printStackTrace();}
        }else{
            // Empty favorites: the add button is hidden and the message replaced; the cursor is
            // closed here since no adapter owns it.
            stationHolder.setVisibility(View.GONE);
            noResultHolder.setVisibility(View.VISIBLE);
            addRadioFirst.setVisibility(View.GONE);
            emptyMessage.setText(R.string.no_favorite_message);
            favs.close();
        }
        myDb.close() ;
        updateHeader("favorites");
        Log.d(TAG, "Favorites: = "+favs.getCount());

    }


    /** Closes the cursor of the list the grid shows, before a new list replaces it. */
    private void closeListedCursor(){
        // The cast requires every adapter put on the grid to be a CursorAdapter; each caller runs
        // this inside its try block, so a throw here is caught before setAdapter and leaves the
        // old adapter in place.
        if(stationGrid.getAdapter() != null){
            ((CursorAdapter) stationGrid.getAdapter()).getCursor().close();
        }
    }

    /**
     * Sets the toolbar title from the category, e.g. "custom" gives "CUSTOM STATIONS". toUpperCase
     * uses the default locale, so in a Turkish locale an "i" becomes a dotted capital İ.
     */
    public void updateHeader(String category){
        TextView header  = getActivity().findViewById(R.id.toolbarTitle);
        TextView slogan  = getActivity().findViewById(R.id.toolbarSlogan);

        header.setText(category.toUpperCase()+" STATIONS");
        fontDesigner.setFont("arial", header) ;
        header.setTextSize(20F);
        slogan.setVisibility(View.GONE);
    }


    /**
     * Inflates without attaching to container; the fragment manager adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stations_fragment, container, false);
    }

    /**
     * Static, so it holds no reference to the fragment. Its onReceive has an empty body, so a
     * LOAD_COMPLETE broadcast causes no work here.
     */
    private static class loadCompleteReceiver extends BroadcastReceiver {
        loadCompleteReceiver(){}

        @Override
        public void onReceive(Context context, final Intent intent) {

        }
    }

    /**
     * Station id of the row last clicked in a category or favorites list. It is kept in a field
     * because the player menu reports its choice later through onItemSelected, which has no row to
     * read.
     */
    int sid = 0;
    /**
     * Reads the station id from the row's tvId text; a non-integer there throws
     * NumberFormatException before any menu is shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        TextView tvId = itemView.findViewById(R.id.tvId);
        final TextView nameView = itemView.findViewById(R.id.tvStationName);

        sid = Integer.parseInt(tvId.getText().toString());

        showMenu(itemView, nameView.getText().toString(), sid);
    }

    /**
     * Decides, from the database checks on this.sid, whether to start a player at once or show a
     * menu. The sid parameter carries the same value as the field when called from onItemClick.
     */
    private void showMenu(View view, String name, int sid){
        boolean showPopUp = false;
        boolean showRadio = true;
        boolean showUstream = true;
        boolean showYoutube = true;

        DatabaseManager myDb = new DatabaseManager(getContext());
        myDb.open() ;
        // The checks run in order and the first true one wins: a Ustream-only or YouTube-only
        // station starts that player directly, a YouTube-and-Ustream-only station gets a menu
        // without the radio entry, and with only checkIfHasUstream true the menu offers radio and
        // Ustream.
        if(myDb.checkIfUstreamOnly(this.sid)){
            playUstreamPlayer(this.sid);
        }else if(myDb.checkIfYoutubeOnly(this.sid)){
            playYoutubePlayer(this.sid);
        }else if(myDb.checkIfYoutubeUstreamOnly(this.sid)){
            showPopUp = true;
            showRadio = false;
        }
        else if(myDb.checkIfHasUstream(this.sid) && !myDb.checkIfHasYoutube(this.sid)){
            showPopUp = true;
            showYoutube = false;
        }else if(!myDb.checkIfHasUstream(this.sid) && myDb.checkIfHasYoutube(this.sid)){
            showPopUp = true;
            showUstream = false;
        }else if(myDb.checkIfHasUstream(this.sid) || myDb.checkIfHasYoutube(this.sid)){
            showPopUp = true;
        }else{
            playRadioPlayer(this.sid);
        }
        myDb.close();
        // Entries are added only for the players left enabled above, each with its matching
        // *_SELECT id, and the menu is anchored to the clicked row.
        if(showPopUp) {
            ActionMenu popUpMenu = new ActionMenu(getActivity());
            popUpMenu.setHeaderTitle("SELECT PLAYER");
            popUpMenu.setOnItemSelectedListener(this);
            if (showRadio) {
                popUpMenu.add(RADIOPLAYER_SELECT, getString(R.string.popup_play_radio))
                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.pop_radio_player));
            }
            if (showUstream) {
                popUpMenu.add(USTREAM_SELECT, getString(R.string.popup_play_ustream))
                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.pop_ustream_player));
            }
            if (showYoutube) {
                popUpMenu.add(YOUTUBE_SELECT, getString(R.string.popup_play_youtube))
                        .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.pop_youtube_player));
            }

            popUpMenu.show(view);
        }
    }

    /**
     * Each play method starts its player activity with the station id under "id" and a "from" tag
     * naming the list; a failing startActivity is logged, the method still returns normally, and
     * showProgressDialog runs in finally either way.
     */
    private void playYoutubePlayer(int sid){
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), YoutubePlayerActivity.class);
            intent.putExtra("id", sid);
            intent.putExtra("from", "radio_list");
            startActivity(intent);
        }catch(Exception e){e.printStackTrace();}
        finally{ showProgressDialog("Youtube"); }
        Log.d("YOUTUBE-SID", ""+sid);
    }

    /**
     * Same launch pattern as playYoutubePlayer, with RadioPlayerActivity; also the direct path in
     * showMenu when no check is true.
     */
    private void playRadioPlayer(int sid){
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), RadioPlayerActivity.class);
            intent.putExtra("id", sid);
            intent.putExtra("from", "radio_list");
            startActivity(intent);
        }catch(Exception e){e.printStackTrace();}
        finally{ showProgressDialog("Radio"); }
        Log.d("RADIO-SID", ""+sid);
    }

    /**
     * Used for custom stations: the id is the custom row's _id and "from" is "custom_list", where
     * the other players get "radio_list".
     */
    private void playCustomRadioPlayer(int sid){
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CustomRadioPlayerActivity.class);
            intent.putExtra("id", sid);
            intent.putExtra("from", "custom_list");
            startActivity(intent);
        }catch(Exception e){e.printStackTrace();}
        finally{ showProgressDialog("Radio"); }
        Log.d("RADIO-SID", ""+sid);
    }

    /**
     * Same launch pattern with UstreamPlayerActivity; showMenu also calls it directly for
     * Ustream-only stations.
     */
    private void playUstreamPlayer(int sid){
        try {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UstreamPlayerActivity.class);
            intent.putExtra("id", sid);
            intent.putExtra("from", "radio_list");
            startActivity(intent);
        }catch(Exception e){e.printStackTrace();}
        finally{ showProgressDialog("Ustream"); }
        Log.d("USTREAM-SID", ""+sid);
    }

    /**
     * Maps a player-menu choice back to a launch, using the sid stored by the last onItemClick;
     * ids other than the three constants are ignored.
     */
    @Override
    public void onItemSelected(ActionMenuItem item) {
        switch(item.getItemId()){
            case RADIOPLAYER_SELECT:
                playRadioPlayer(sid);
                break;


            case USTREAM_SELECT:
                playUstreamPlayer(sid);
                break;

            case YOUTUBE_SELECT:
                playYoutubePlayer(sid);
                break;
        }
    }

    /**
     * Called from the finally block of every play method with the player type; its body is empty,
     * so those calls have no effect.
     */
    public void showProgressDialog(String type){
    }

    /**
     * The receiver is created once and reused. On API 26 and later the flags overload of
     * registerReceiver is used with RECEIVER_EXPORTED; older versions use the overload without
     * flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(loadCompleted == null){
            loadCompleted = new loadCompleteReceiver();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getActivity().registerReceiver(loadCompleted, new IntentFilter(LOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        }else{
            getActivity().registerReceiver(loadCompleted, new IntentFilter(LOAD_COMPLETE));
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver is registered once at a time.
        if(loadCompleted != null){
            // unregisterReceiver throws IllegalArgumentException for a receiver not currently
            // registered, so this depends on onResume having run before each onPause.
            getActivity().unregisterReceiver(loadCompleted);
        }
        super.onPause();
    }
}
