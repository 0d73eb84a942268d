/*
 * Shows up to ten zone labels as buttons and opens the single-zone rename screen for the zone that
 * is tapped. createView inflates the layout once and fills the index-to-view maps.
 * onActivityCreated then fetches the host activity and applies the zone count, so the two must run
 * in that order. onZoneChanged keeps the labels current: id 0 re-applies visibility only when the
 * zone count changed, and any other id refreshes that zone's name. systemData and defaultZone on
 * ActivityMain are locked while they are read or written.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

@SuppressWarnings("ConstantConditions")
public class RenameZonesFragment extends FragmentBase implements View.OnClickListener {

    private ActivityMain activityMain;
    private View rootView;

    /**
     * Keyed by zone number 1 to 10 and filled by setUpLabels; processColors assumes all ten
     * entries exist.
     */
    private final SparseArray<RelativeLayout> labelLayouts = new SparseArray<>();
    private final SparseArray<TextView> labelTexts = new SparseArray<>();

    /**
     * The zone count last applied, compared in onZoneChanged to skip updates that would change
     * nothing.
     */
    private int zoneCount = 10;

    private void processColors() {
        int activeZones = 10;
        synchronized (activityMain.systemData) { activeZones = activityMain.systemData.zoneCount; zoneCount = activeZones; }

        for (int i = 1; i <= 10; i++) {
            // On the Vams model zones 1 and 2 are removed from the layout with GONE, while zones
            // above the count are INVISIBLE and keep their space. For example, a count of 6 shows
            // zones 1 to 6 and hides 7 to 10.
            if (HardwareCheck.isVamsModel() && (i == 1 || i == 2)) {
                labelLayouts.get(i).setVisibility(View.GONE);
            } else if (i <= activeZones) {
                labelLayouts.get(i).setVisibility(View.VISIBLE);

                refreshZoneName(i);
            } else {
                labelLayouts.get(i).setVisibility(View.INVISIBLE);
            }
        }
        refreshColours();
    }

    private void setUpLabels(int index, int resId) {
        RelativeLayout layout = rootView.findViewById(resId);
        labelLayouts.append(index, layout);
        ImageView image = layout.findViewById(R.id.imgZoneBtn);
        // All zone images share one view id, so the tag carries the zone number that onClick reads
        // back.
        image.setTag(index);
        image.setOnClickListener(this);
        TextView text = layout.findViewById(R.id.txtZoneName);
        labelTexts.append(index, text);
    }

    private void refreshZoneName(int zoneId)
    {
        DataZoneData zone = activityMain.getZone(zoneId);
        if (zone != null) {
            // Zone 3, for example, shows "3. " followed by its name; a null zone leaves the old
            // text in place.
            labelTexts.get(zoneId).setText(Integer.toString(zoneId) + ". " + zone.name);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_rename_zones, container, false);

            if (rootView != null) {
                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);

                setUpLabels(1, R.id.rename_zone_1);
                setUpLabels(2, R.id.rename_zone_2);
                setUpLabels(3, R.id.rename_zone_3);
                setUpLabels(4, R.id.rename_zone_4);
                setUpLabels(5, R.id.rename_zone_5);
                setUpLabels(6, R.id.rename_zone_6);
                setUpLabels(7, R.id.rename_zone_7);
                setUpLabels(8, R.id.rename_zone_8);
                setUpLabels(9, R.id.rename_zone_9);
                setUpLabels(10, R.id.rename_zone_10);

            }
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned for reuse.
            if (rootView.getParent() != null) {
                ViewGroup parent = ((ViewGroup) rootView.getParent());
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    public void onZoneChanged(int id) {
        if (id == 0) { // SystemData
            synchronized (activityMain.systemData) {
                // processColors takes the systemData lock again, which Java allows because this
                // thread already holds it.
                if (zoneCount != activityMain.systemData.zoneCount) processColors();
            }
        } else {
            // Zone Data
            refreshZoneName(id);
        }
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        activityMain = (ActivityMain) getHostActivity();
        processColors();
    }

    @Override
    public void onClick(View v) {
        String fragment;
        switch (v.getId()) {
            case R.id.imgZoneBtn:
                Integer zoneNum = (Integer) v.getTag();
                if (zoneNum == null) return;
                DataZoneData zone = activityMain.getZone(zoneNum);

                if (zone != null) {
                    // The chosen zone's values are copied into defaultZone before the screen
                    // switch; if the lookup returns null, the previous contents stay and the
                    // screen still switches.
                    synchronized (activityMain.defaultZone) {
                        activityMain.defaultZone.updateFrom(zone);
                    }
                }

                fragment = "FragmentRenameSingleZone";
                break;

            case R.id.imgBackBtn:
                fragment = "FragmentSettings";
                break;

            default:
                return;
        }

        activityMain.scheduleFragment(fragment, 0 );
    }
}
