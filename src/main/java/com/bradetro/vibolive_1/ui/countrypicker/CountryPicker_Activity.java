/*
 * Shows a searchable list of countries and lets the user pick one country or, in multiple mode,
 * several. The "ref_source" and "is_multiple" intent extras decide which calling screen's static
 * cur_instance gets the result and whether picks toggle or replace one another. setCountriesList
 * pre-marks the countries that caller already holds, and a filtered copy feeds the adapter. Typing
 * narrows that copy in place. Item clicks update both the is_selected flags on the Country objects
 * and selected_countries. "Done" hands the list back to the caller and closes the screen.
 */
package com.bradetro.vibolive_1.ui.countrypicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui.phone_authenticator.activity_phone_authenticator;
import com.bradetro.vibolive_1.ui.pre_live_call_main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker_Activity extends Activity {

    private EditText searchEditText;
    private ListView countryListView;
    private CountryListAdapter adapter;
    private List<Country> countriesList = new ArrayList<>();
    private List<Country> filteredCountriesList = new ArrayList<>();
    /**
     * Collects the picked countries. On "Done" the caller receives this list object itself, not a
     * copy.
     */
    public List<Country> selected_countries=new ArrayList<>();
    RelativeLayout dv_done,dv_close_me;
    String ref_source="";
    boolean is_multiple=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_picker);

        if (getIntent().hasExtra("ref_source")){
            ref_source = getIntent().getExtras().getString("ref_source");

            // Only "yes", in any letter case, turns on multiple mode; any other value keeps single
            // mode.
            if (getIntent().getExtras().getString("is_multiple").equalsIgnoreCase("yes")){
                is_multiple=true;
            }
        }

        // Must run after ref_source is read, because setCountriesList consults ref_source to
        // pre-mark the caller's existing picks.
        setCountriesList(Country.getAllCountries());

        searchEditText = findViewById(R.id.country_code_picker_search);
        countryListView = findViewById(R.id.country_code_picker_listview);

        dv_done= findViewById(R.id.dv_done);
        dv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is assigned to the caller's instance and its refresh is called.
                // When ref_source matches neither name, as with the empty default, nothing is
                // written back and the screen just closes.
                if (ref_source.equalsIgnoreCase("pre_live_call_main")){
                    pre_live_call_main.cur_instance.selected_countries=selected_countries;
                    pre_live_call_main.cur_instance.set_the_selected_countries();
                }

                if (ref_source.equalsIgnoreCase("activity_phone_authenticator")){
                    activity_phone_authenticator.cur_instance.selected_countries=selected_countries;
                    activity_phone_authenticator.cur_instance.set_the_selected_countries();
                }


                finish();
            }
        });
        dv_close_me= findViewById(R.id.dv_close_me);
        dv_close_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // The adapter keeps this exact list object. search clears and refills it in place, so
        // reassigning the field afterwards would leave the adapter showing a stale list.
        filteredCountriesList = new ArrayList<>(countriesList.size());
        filteredCountriesList.addAll(countriesList);
        adapter = new CountryListAdapter(CountryPicker_Activity.this, filteredCountriesList);

        countryListView.setAdapter(adapter);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the filtered list the adapter shows, so the right country is
                // picked even while a search is active.
                Country selectedCountry = filteredCountriesList.get(position);


                // Multiple mode toggles the clicked country: it is added when absent and removed
                // when already present.
                if (is_multiple==true){
                    if (!check_if_already_selected(selected_countries,selectedCountry)){
                        selected_countries.add(selectedCountry);
                        selectedCountry.is_selected=true;
                        adapter.notifyDataSetChanged();
                        view.requestLayout();
                        countryListView.requestFocus();
                        hidethekeyboard();
                    }

                    else {

                        // check_if_already_selected just found a match by the same three fields,
                        // so this index is not -1.
                        int index_to_remove=index_of_object(selected_countries,selectedCountry);
                        selected_countries.remove(index_to_remove);
                        selectedCountry.is_selected=false;
                        adapter.notifyDataSetChanged();
                        view.requestLayout();
                        countryListView.requestFocus();
                        hidethekeyboard();
                    }

                }
                else {

                    // In single mode, flags are cleared (on every country, also those a search
                    // hides) and the list is emptied so that exactly one country remains selected.
                    for (int i=0;i<countriesList.size();i++){
                        countriesList.get(i).is_selected=false;
                    }
                    selected_countries.clear();
                    selected_countries.add(selectedCountry);
                    selectedCountry.is_selected=true;
                    adapter.notifyDataSetChanged();
                    view.requestLayout();
                    countryListView.requestFocus();
                    hidethekeyboard();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        hidethekeyboard();
    }


    public void hidethekeyboard(){
        View currentFocusedView = getCurrentFocus();

        if (currentFocusedView != null)
        {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }



    /**
     * Returns true at the first entry whose code, name and dial code all compare equal with ==; an
     * empty list gives false.
     */
    public boolean check_if_already_selected(List<Country> native_s_list,Country check)
    {
        boolean check_result=false;

        for (int i=0; i<native_s_list.size(); i++)
        {
            Country item=native_s_list.get(i);


            if ( item.getCode() == check.getCode()  && item.getName() == check.getName() && item.getDialCode() == check.getDialCode() )
            {
                check_result=true;
                break;
            }
        }

        return  check_result;
    }



    /**
     * Uses the same three-field match as check_if_already_selected and returns the first matching
     * position, or -1 when nothing matches.
     */
    public int index_of_object(List<Country> native_s_list,Country check)
    {
        int found_index=-1;

        for (int i=0; i<native_s_list.size(); i++)
        {
            Country item=native_s_list.get(i);


            if ( item.getCode() == check.getCode()  && item.getName() == check.getName() && item.getDialCode() == check.getDialCode() )
            {

                found_index=i;
                break;
            }
        }

        return  found_index;
    }





    @SuppressLint("DefaultLocale")
    private void search(String text) {
        // The list is rebuilt from the full countriesList on every keystroke, so deleting
        // characters widens the results again.
        filteredCountriesList.clear();

        for (Country country : countriesList) {
            // The country name is lowercased with Locale.ENGLISH and the query with the default
            // locale. For example, "IN" becomes "in" and matches "India" and "Argentina". Empty
            // text matches every country and restores the full list.
            if (country.getName().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase())) {
                filteredCountriesList.add(country);
            }
        }

        // Selection lives in each Country's is_selected flag rather than in the filtered list, so
        // ticks survive filtering and reappear when the search is cleared.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every flag on the given Country objects, then re-marks those found in the caller's
     * list and appends them to selected_countries. That way the picker opens with the caller's
     * current choice both ticked and returned unchanged if "Done" is pressed right away.
     */
    public void setCountriesList(List<Country> countriesList) {
        this.countriesList.clear();
        for (int i=0;i<countriesList.size();i++){
            countriesList.get(i).is_selected=false;
            if (ref_source.equalsIgnoreCase("pre_live_call_main")){
                if (check_if_already_selected(pre_live_call_main.cur_instance.selected_countries,countriesList.get(i))){
                    countriesList.get(i).is_selected=true;
                    selected_countries.add(countriesList.get(i));
                }
            }

            if (ref_source.equalsIgnoreCase("activity_phone_authenticator")){
                if (check_if_already_selected(activity_phone_authenticator.cur_instance.selected_countries,countriesList.get(i))){
                    countriesList.get(i).is_selected=true;
                    selected_countries.add(countriesList.get(i));
                }
            }
        }

        // The objects flagged above are the ones stored, so the adapter and the click handlers see
        // the same flags.
        this.countriesList.addAll(countriesList);
    }

}
