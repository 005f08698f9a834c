/*
 * Shows a checkbox row for each language label. The selection lives in
 * AugsLanguageSelectionActivity's static checkedLanguages map and selectedCount counter. Each
 * label must end with a two-letter code in parentheses, which both binding and clicking cut out to
 * look the language up in that map. A click flips the map entry and the counter, allowing at most
 * four languages, and shows a toast when a fifth is tried.
 */
package org.draterio.pckeyboard.augsadapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.draterio.pckeyboard.R;
import org.draterio.pckeyboard.augsactivities.AugsLanguageSelectionActivity;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    String[] languages;
    Context context;
    /**
     * The field is overwritten on every bind and click with that row's code, so it only holds the
     * last row touched.
     */
    String selectedLanguage = "en";

    public LanguageAdapter(Context context, String[] languages) {
        this.context = context;
        this.languages = languages;
    }

    // Creates the holder for one language row
    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new LanguageViewHolder(inflater.inflate(R.layout.augs_item_language, parent, false));
    }

    // Binds one language row
    @Override
    public void onBindViewHolder(LanguageViewHolder holder, final int position) {
        holder.checkBox.setText(languages[position]);
        // The code is the two characters before the last one: for "English (en)", length 12,
        // substring(9, 11) gives "en". A label shorter than three characters throws here, and a
        // code missing from checkedLanguages throws when its null value is unboxed.
        selectedLanguage = languages[position].substring(languages[position].length()-3, languages[position].length()-1);
        if(AugsLanguageSelectionActivity.checkedLanguages.get(selectedLanguage).booleanValue() == true) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // The listener captures the bound position. setChecked is called explicitly so the box
        // follows the map rather than its own toggle.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLanguage = languages[position].substring(languages[position].length()-3, languages[position].length()-1);
                CheckBox checkBox = (CheckBox)v;
                if(AugsLanguageSelectionActivity.checkedLanguages.get(selectedLanguage).booleanValue() == true) {
                    checkBox.setChecked(false);
                    AugsLanguageSelectionActivity.checkedLanguages.put(selectedLanguage, false);
                    AugsLanguageSelectionActivity.selectedCount--;
                } else {
                    // Selecting is allowed only while fewer than four are chosen, so the count
                    // stops at four. A further attempt leaves the box unchecked.
                    if(AugsLanguageSelectionActivity.selectedCount < 4) {
                        checkBox.setChecked(true);
                        AugsLanguageSelectionActivity.checkedLanguages.put(selectedLanguage, true);
                        AugsLanguageSelectionActivity.selectedCount++;
                    }
                    else {
                        Toast.makeText(context, R.string.max_languages_selected_warning, Toast.LENGTH_SHORT).show();
                        checkBox.setChecked(false);
                    }

                }
            }
        });
    }

    // Number of language rows
    @Override
    public int getItemCount() {
        return languages.length;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.item_checkbox);
            // Before API 17 the box gets 50 dp of extra left padding, converted to pixels by
            // density, once when its row is made. For example, density 2.0 adds 100 px.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) //if lower than API17
                checkBox.setPadding(checkBox.getPaddingLeft() +
                                (int) (50 * context.getResources().getDisplayMetrics().density),
                        checkBox.getPaddingTop(), checkBox.getPaddingRight(),
                        checkBox.getPaddingBottom());
        }
    }
}
