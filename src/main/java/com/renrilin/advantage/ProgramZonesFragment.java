/*
 * Shows up to ten zone toggles for the schedule being edited and lets the user mark each zone open
 * or closed in the activity's shared scheduleData. onCreateView binds the views for each slot once
 * into SparseArrays keyed by zone numbers 1 to 10. onResume fills them from statusData and
 * scheduleData. A tap on a zone image flips that zone's activeZones flag and redraws its slot.
 * Save passes the activity to ApiRequests.sendSchedule and returns to the programs screen, while
 * back returns to the set-days screen.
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

public class ProgramZonesFragment extends BaseThemedFragment implements View.OnClickListener {

    private View rootView;
    private ActivityMain activity;
    /**
     * Keyed by zone numbers 1 to 10, not from 0, matching the activeZones indexes.
     */
    private final SparseArray<RelativeLayout> zoneLayouts = new SparseArray<>();
    private final SparseArray<ImageView> zoneImages = new SparseArray<>();
    private final SparseArray<TextView> zoneNameViews = new SparseArray<>();
    private final SparseArray<TextView> zoneStateViews = new SparseArray<>();

    /**
     * Slots above statusData.zoneCount become invisible but keep their space. A visible slot takes
     * the zone's name when getZone returns a zone, and otherwise keeps its previous text.
     */
    private void loadColours() {
        for (int i = 1; i <= 10; i++) {
            // statusData is held while scheduleData is taken inside it, so the two locks are
            // nested in that order.
            synchronized (activity.statusData) {
                if (i <= activity.statusData.zoneCount) {
                    zoneLayouts.get(i).setVisibility(View.VISIBLE);

                    DataZoneData zone = activity.getZone(i);

                    TextView nameView = zoneNameViews.get(i);
                    if (zone != null)
                        nameView.setText(zone.name);

                    TextView tv = zoneStateViews.get(i);
                    ImageView img = zoneImages.get(i);

                    // Clear the text view tags
                    nameView.setTag(null);
                    tv.setTag(null);

                    boolean open;
                    synchronized (activity.scheduleData) {
                        // activeZones is read at indexes 1 to 10, so zone numbers map straight to
                        // array indexes.
                        open = activity.scheduleData.activeZones[i];
                        tv.setText(open ? "OPEN" : "CLOSED");
                    }

                    img.setImageResource(open ? R.drawable.zone_button_on : R.drawable.zone_button_off);
                    img.setOnClickListener(this);

                } else {
                    zoneLayouts.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }
        refreshColours();
    }

    /**
     * Caches the slot's layout, image, name and state views under idx. The image's tag holds idx
     * so that onClick can tell which zone was tapped.
     */
    private void bindZone(int idx, int zoneLayout) {
        View rl = rootView.findViewById(zoneLayout);
        zoneLayouts.append(idx, (RelativeLayout) rl);

        ImageView v = rl.findViewById(R.id.imgZoneBtn);
        v.setOnClickListener(this);
        v.setTag(idx);
        zoneImages.append(idx, v);

        TextView tv = rl.findViewById(R.id.txtZoneName);
        zoneNameViews.append(idx, tv);

        tv = rl.findViewById(R.id.txtZoneOpenClosed);
        zoneStateViews.append(idx, tv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound once. On reuse it is detached from its old parent so it
        // can be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_program_zones, container, false);

            if (rootView != null) {
                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.btnSave).setOnClickListener(this);
                rootView.findViewById(R.id.btnSave).setOnClickListener(this);
                bindZone(1, R.id.program_zone_1);
                bindZone(2, R.id.program_zone_2);
                bindZone(3, R.id.program_zone_3);
                bindZone(4, R.id.program_zone_4);
                bindZone(5, R.id.program_zone_5);
                bindZone(6, R.id.program_zone_6);
                bindZone(7, R.id.program_zone_7);
                bindZone(8, R.id.program_zone_8);
                bindZone(9, R.id.program_zone_9);
                bindZone(10, R.id.program_zone_10);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity is set only here, and loadColours and onClick depend on it.
        activity = (ActivityMain) getActivity();
        loadColours();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                ApiRequests.sendSchedule(activity);
                ActivityMain.scheduleFragment("FragmentPrograms", 0);
                break;

            case R.id.imgBackBtn:
                ActivityMain.scheduleFragment("FragmentProgramSetDays", 0);

                break;

            case R.id.imgZoneBtn:
                // All zone images share the imgZoneBtn id, so the tag set in bindZone identifies
                // the zone.
                Integer zone = (Integer) v.getTag();

                if (zone == null) {
                    // Nothing to do - belt and braces
                    return;
                }

                boolean open;
                // Toggles the flag under the lock, then updates only this slot's text and image
                // from the new value instead of reloading every slot.
                synchronized (activity.scheduleData) {
                    // Toggle state of this zone
                    open = !activity.scheduleData.activeZones[zone];
                    activity.scheduleData.activeZones[zone] = open;
                }

                TextView tv = zoneStateViews.get(zone);

                tv.setText(open ? "OPEN" : "CLOSED");

                ImageView image = zoneImages.get(zone);
                image.setImageResource(open ? R.drawable.zone_button_on : R.drawable.zone_button_off);
                break;
        }
    }
}
