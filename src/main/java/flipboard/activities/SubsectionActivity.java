/*
 * Builds a plain list of the user's sections, filtered by service and excluding the origin
 * section, and returns the picked section's id as the activity result.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Lists the signed-in user's sections of a service (EXTRA_SERVICE; all when none) other than the
 * one it was opened from; the chosen one is the result, as "sid".
 */
public class SubsectionActivity extends FlipboardActivity {
    public static final String EXTRA_SERVICE = "extra_service";
    public static final String EXTRA_SECTION_ID = "extra_section_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String service = getIntent().getStringExtra(EXTRA_SERVICE);
        String from = getIntent().getStringExtra(EXTRA_SECTION_ID);
        // sections and titles are filled in step, so a list position indexes both; for example,
        // position 1 is the second section kept.
        final List<Section> sections = new ArrayList<Section>();
        List<String> titles = new ArrayList<String>();
        for (Section section : FlipboardManager.instance.getUser().sections) {
            // A missing service extra keeps the sections of every service.
            if ((service == null || service.equals(section.getServiceName())) && !section.isSameSection(from)) {
                sections.add(section);
                titles.add(section.getTitle());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The result intent carries the section id under "sid"; backing out sets no result
            // here.
            setResult(RESULT_OK, new Intent().putExtra("sid", sections.get(position).getSectionId()));
            finish();
        });
        setContentView(list);
    }
}
